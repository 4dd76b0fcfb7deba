/*
 * On a click, launches YesActivity, tries to ensure the API client is connected, sends a Wearable
 * message built from DM_YES and the user id to the stored node, then sets result 999 and closes
 * the rating activity.
 */
package com.zentafen.android.reachmobile;

import android.util.Log;
import android.view.View;

import com.google.android.gms.wearable.Wearable;

class WearDmRatingActivityYesListener implements View.OnClickListener {

    final WearDmRatingActivity ratingActivity;

    WearDmRatingActivityYesListener ( WearDmRatingActivity _ratingActivity ) {
        ratingActivity = _ratingActivity;
    }

    @Override
    public void onClick( View view ) {
        YesActivity.launchYesActivity( ratingActivity );

        boolean connected = ratingActivity.mGoogleApiClient.isConnected();

        if ( !connected ) {
            // connect() returns without waiting for the connection, so the isConnected check right
            // after it can still report false.
            ratingActivity.mGoogleApiClient.connect();
            connected = ratingActivity.mGoogleApiClient.isConnected();
        }

        // The message is sent whatever connected holds; this log only records which state was
        // seen.
        Log.v( WearDmRatingActivity.TAG, "isConnected: " + connected + "  Sending the message now..." );

        String sendUserIdString = String.format( ratingActivity.DM_YES, ratingActivity.userId );

        // The send result is delivered later to the callback, after the activity has been closed
        // below.
        Wearable.MessageApi.sendMessage(
                ratingActivity.mGoogleApiClient, ratingActivity.node, sendUserIdString, new byte[0] ).setResultCallback(
                new WearDmRatingActivityYesResultCallback( this ) );

        ratingActivity.setResult( 999 );

        ratingActivity.closeActivity();
    }
}
