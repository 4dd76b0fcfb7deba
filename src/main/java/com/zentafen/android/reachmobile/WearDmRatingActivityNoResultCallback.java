/*
 * Receives the outcome of the Wearable message sent by the no listener, writing an error log with
 * the returned status only when the send did not succeed.
 */
package com.zentafen.android.reachmobile;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

class WearDmRatingActivityNoResultCallback implements ResultCallback<MessageApi.SendMessageResult> {

    final WearDmRatingActivityNoListener noListener;

    WearDmRatingActivityNoResultCallback( WearDmRatingActivityNoListener _noListener ) {
        noListener = _noListener;
    }

    @Override
    public void onResult( MessageApi.SendMessageResult sendMessageResult ) {
        // Success is silent, and nothing here retries a failed send.
        if ( !sendMessageResult.getStatus().isSuccess() ) {
            Log.e( WearDmRatingActivity.TAG, "Failed to connect to Google Api Client with status: " + sendMessageResult.getStatus() );
        }
    }
}
