/*
 * Click handler that shows the wink confirmation screen, sends a wink message to the peer node and
 * then closes the profile action activity.
 */
package com.zentafen.android.reachmobile;

import android.view.View;

import com.google.android.gms.wearable.Wearable;

class ProfileWinkListener implements View.OnClickListener {
    final ProfileActionActivity activity;

    ProfileWinkListener(ProfileActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WinkActionActivity.launchWinkActionActivity(activity);
        // The message path is the activity's WINK format filled in with the user id; the payload
        // is empty because the path carries everything.
        String userid = String.format(activity.WINK, activity.userId);
        // The send is asynchronous, so the activity closes without waiting, and only
        // ProfileWinkResultCallback sees the outcome.
        Wearable.MessageApi.sendMessage(activity.mGoogleApiClient, activity.node, userid, new byte[0]).setResultCallback(new ProfileWinkResultCallback(this));
        activity.closeActivity();
    }
}
