/*
 * Click handler that starts speech-to-text input on the profile action activity, whichever view
 * was clicked.
 */
package com.zentafen.android.reachmobile;

import android.view.View;

class ProfileSpeechListener implements View.OnClickListener {
    final ProfileActionActivity activity;

    ProfileSpeechListener(ProfileActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startSpeechToText();
    }
}
