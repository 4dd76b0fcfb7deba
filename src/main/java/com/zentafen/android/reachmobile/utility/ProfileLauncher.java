package com.zentafen.android.reachmobile.utility;

import android.app.Activity;

/**
 * Opens a profile of the given Constants PROFILE_* type, such as PROFILE_SPOTLIGHT for the
 * profiles shown before sign-in.
 */
public class ProfileLauncher {

    private ProfileLauncher() {
    }

    public static void openProfile(Activity activity, int memberId, int requestCode, int profileType) {
        ProfileNavigator.showProfile(activity, memberId, requestCode, profileType);
    }
}
