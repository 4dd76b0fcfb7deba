package com.zentafen.android.reachmobile.utility;

import android.app.Activity;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.reachmobile.activity.ProfileView;

/**
 * Opens a member's profile in ProfileView for a result. Every form ends in
 * ProfileView.start(activity, memberId, requestCode, viewType, pageType): the view type is one of
 * MatchIntent's EXTRA_PROFILE_VIEW_TYPE_* codes, the page type a title code or one of the
 * Constants PROFILE_* types, PROFILE_USER unless the caller names another.
 */
public class ProfileNavigator {

    private ProfileNavigator() {
    }

    public static void openProfile(Activity activity, long memberId, int requestCode) {
        showProfile(activity, memberId, requestCode, Constants.PROFILE_USER);
    }

    public static void showProfile(Activity activity, long memberId, int requestCode) {
        showProfile(activity, memberId, requestCode, Constants.PROFILE_USER);
    }

    /**
     * @param profileType one of the Constants PROFILE_* types, e.g. PROFILE_PUBLIC_VIEW for the
     *            member's own profile as others see it
     */
    public static void showProfile(Activity activity, long memberId, int requestCode, int profileType) {
        open(activity, memberId, requestCode, MatchIntent.EXTRA_PROFILE_VIEW_TYPE_USER, profileType);
    }

    public static void viewProfile(Activity activity, long memberId, int requestCode) {
        showProfile(activity, memberId, requestCode, Constants.PROFILE_USER);
    }

    /**
     * Shows the member's own profile as other members see it.
     */
    public static void viewProfile(Activity activity, Profile profile) {
        showProfile(activity, profile.mUserId, 9998, Constants.PROFILE_PUBLIC_VIEW);
    }

    public static void launchProfile(Activity activity, long memberId, int requestCode) {
        showProfile(activity, memberId, requestCode, Constants.PROFILE_USER);
    }

    public static void navigateToProfile(Activity activity, long memberId, int requestCode) {
        showProfile(activity, memberId, requestCode, Constants.PROFILE_USER);
    }

    public static void open(Activity activity, long memberId, int requestCode, int viewType, int pageType) {
        ProfileView.start(activity, memberId, requestCode, viewType, pageType);
    }
}
