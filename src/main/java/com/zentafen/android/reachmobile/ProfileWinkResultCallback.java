/*
 * Receives the outcome of the wink message send. On failure it logs an error with the send status
 * under the profile action activity's tag. On success it does nothing, and it never retries the
 * send or tells the user about a failed send.
 */
package com.zentafen.android.reachmobile;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

class ProfileWinkResultCallback implements ResultCallback<MessageApi.SendMessageResult> {

    final ProfileWinkListener winkListener;

    ProfileWinkResultCallback(ProfileWinkListener winkListener) {
        this.winkListener = winkListener;
    }

    @Override
    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
        if (!sendMessageResult.getStatus().isSuccess()) {
            Log.e(ProfileActionActivity.TAG, "Failed to connect to Google Api Client with status: "
                    + sendMessageResult.getStatus());
        }
    }
}
