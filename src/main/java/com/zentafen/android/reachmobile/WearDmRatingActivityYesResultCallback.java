/*
 * Receives the outcome of the Wearable message sent by the yes listener and logs an error with the
 * returned status whenever the send did not succeed.
 */
package com.zentafen.android.reachmobile;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

class WearDmRatingActivityYesResultCallback implements ResultCallback<MessageApi.SendMessageResult> {

    final WearDmRatingActivityYesListener yesListener;

    WearDmRatingActivityYesResultCallback( WearDmRatingActivityYesListener _yesListener ) {
        yesListener = _yesListener;
    }

    @Override
    public void onResult( MessageApi.SendMessageResult sendMessageResult ) {
        // Successful sends produce no log, and a failed send is not retried.
        if ( !sendMessageResult.getStatus().isSuccess() ) {
            Log.e( WearDmRatingActivity.TAG, "Failed to connect to Google Api Client with status: " + sendMessageResult.getStatus() );
        }
    }
}
