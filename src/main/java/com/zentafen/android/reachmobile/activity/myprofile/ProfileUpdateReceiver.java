package com.zentafen.android.reachmobile.activity.myprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.utility.ErrorHandler;

/**
 * Answer to ProfileService.updateProfileByUserId (action UPDATE, category PROFILE) for the two
 * own-profile screens: the progress ends, an error is reported, otherwise the screen shows the
 * stored profile as the server took it.
 */
public class ProfileUpdateReceiver extends BroadcastReceiver {

    private final EditProfilePage editPage;
    private final MyProfilePage profilePage;

    public ProfileUpdateReceiver(EditProfilePage editPage) {
        this.editPage = editPage;
        this.profilePage = null;
    }

    public ProfileUpdateReceiver(MyProfilePage profilePage) {
        this.editPage = null;
        this.profilePage = profilePage;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MatchError error = intent.hasExtra("com.zentafen.intent.extra.ERROR")
                ? (MatchError) intent.getParcelableExtra("com.zentafen.intent.extra.ERROR") : null;
        if (editPage != null) {
            editPage.hideProgress();
            if (error != null) {
                ErrorHandler.handleError(editPage, error, null);
                return;
            }
            Profile profile = ProfileProvider.getCurrentUserProfile(editPage);
            if (profile != null) {
                editPage.profile = profile;
                editPage.loadAnswers();
                editPage.updateAboutText();
                editPage.updateStatus();
            }
        } else {
            profilePage.dismissProgressDialog();
            if (error != null) {
                ErrorHandler.handleError(profilePage, error, null);
                return;
            }
            Profile profile = ProfileProvider.getCurrentUserProfile(profilePage);
            if (profile != null) {
                profilePage.profile = profile;
                profilePage.refreshProfile();
            }
        }
    }
}
