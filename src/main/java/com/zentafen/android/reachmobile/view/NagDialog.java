package com.zentafen.android.reachmobile.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.myprofile.EditProfilePage;

/**
 * Reminds the member to complete the profile. The reminder comes back at most once per the
 * user's profile-complete nag interval, counted in days; an interval of 0 or less reminds every
 * time. The time of the last reminder is kept in the default preferences.
 */
public class NagDialog implements DialogInterface.OnClickListener {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Request code under which the profile editor is opened from the reminder.
     */
    private static final int EDIT_PROFILE_REQUEST = 0x1a;

    private final Activity activity;
    private final User user;
    private AlertDialog dialog;

    public NagDialog(Activity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    public void showNag() {
        if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        long lastShown = prefs.getLong(Constants.MATCH_PROFILE_COMPLETE_NAG_INTERVAL, 0);
        int intervalDays = user != null ? user.mProfileCompleteNagInterval : 0;
        long now = System.currentTimeMillis();
        if (intervalDays > 0 && now - lastShown < intervalDays * DAY_MILLIS) {
            return;
        }
        prefs.edit().putLong(Constants.MATCH_PROFILE_COMPLETE_NAG_INTERVAL, now).commit();

        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.nag_complete_profile)
                .setPositiveButton(R.string.btn_finish_profile, this)
                .setNegativeButton(R.string.dismiss, this)
                .create();
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            EditProfilePage.openForResult(activity, EDIT_PROFILE_REQUEST);
        }
        dialogInterface.dismiss();
    }
}
