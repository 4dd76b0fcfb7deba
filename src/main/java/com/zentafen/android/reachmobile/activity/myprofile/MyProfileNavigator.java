package com.zentafen.android.reachmobile.activity.myprofile;

import android.app.Activity;
import android.content.Intent;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileStatus;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.utility.SiteCode;
import com.zentafen.android.reachmobile.fragment.profilewizard.ProfileWizard;
import com.zentafen.android.reachmobile.fragment.profilewizard.ProfileWizardLocalized;

/**
 * The way into the member's own profile. A profile never submitted for approval goes to the
 * profile wizard (the localized one outside site 1); a submitted one opens the profile page, or the
 * profile editor for the editor forms. Every screen is started for a result under the caller's
 * request code.
 */
public final class MyProfileNavigator {

    private MyProfileNavigator() {
    }

    public static void launch(Activity activity, int requestCode) {
        openMyProfile(activity, requestCode);
    }

    public static void open(Activity activity, int requestCode) {
        openMyProfile(activity, requestCode);
    }

    public static void start(Activity activity, int requestCode) {
        openMyProfile(activity, requestCode);
    }

    public static void openMyProfile(Activity activity, int requestCode) {
        if (!openWizardIfNotSubmitted(activity, requestCode)) {
            activity.startActivityForResult(new Intent(activity, MyProfilePage.class), requestCode);
        }
    }

    public static void openEditScreen(Activity activity, int requestCode) {
        openProfileEditor(activity, requestCode);
    }

    /**
     * Site 1 edits through the category pages; the other sites through the server's profile
     * survey, which the editor loads itself.
     */
    public static void openProfileEditor(Activity activity, int requestCode) {
        if (openWizardIfNotSubmitted(activity, requestCode)) {
            return;
        }
        if (SiteCode.getSiteCode() == 1) {
            EditProfilePage.openForResult(activity, requestCode);
        } else {
            EditProfileActivity.startForResult(activity, requestCode, null);
        }
    }

    private static boolean openWizardIfNotSubmitted(Activity activity, int requestCode) {
        Profile profile = ProfileProvider.getCurrentUserProfile(activity.getApplicationContext());
        if (profile == null || ProfileStatus.getProfileStatus(profile).isSubmitted) {
            return false;
        }
        Class<?> wizard = SiteCode.getSiteCode() == 1 ? ProfileWizard.class : ProfileWizardLocalized.class;
        activity.startActivityForResult(new Intent(activity, wizard), requestCode);
        return true;
    }
}
