/*
 * On a click, launches NoActivity, sends a Wearable message to the stored node and closes the
 * rating activity with result code 999.
 */
package com.zentafen.android.reachmobile;

import android.view.View;

import com.google.android.gms.wearable.Wearable;

class WearDmRatingActivityNoListener implements View.OnClickListener {

    final WearDmRatingActivity ratingActivity;

    WearDmRatingActivityNoListener ( WearDmRatingActivity _ratingActivity ) {
        ratingActivity = _ratingActivity;
    }

    @Override
    public void onClick( View view ) {
        // String.format fills the user id into DM_NO, which becomes the message path; DM_NO needs
        // a placeholder matching userId.
        String sendUserIdString = String.format( ratingActivity.DM_NO, ratingActivity.userId );
        NoActivity.launchNoActivity( ratingActivity );
        // The outcome arrives later through the callback, after the activity has already been
        // closed here; the payload is empty.
        Wearable.MessageApi.sendMessage(
                ratingActivity.mGoogleApiClient, ratingActivity.node, sendUserIdString, new byte[0] ).setResultCallback(
                new WearDmRatingActivityNoResultCallback( this ) );

        ratingActivity.setResult( 999 );

        ratingActivity.closeActivity();
    }
}
