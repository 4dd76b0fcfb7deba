/*
 * On a click, sets result code 2000 on the stop activity and then calls its closeActivity.
 */
package com.zentafen.android.reachmobile;

import android.view.View;

class StopActivityCloseListener implements View.OnClickListener {

    final StopActivity stopActivity;

    StopActivityCloseListener ( StopActivity _stopActivity ) {
        stopActivity = _stopActivity;
    }

    @Override
    public void onClick( View view ) {
        stopActivity.setResult( 2000 );
        stopActivity.closeActivity();
    }
}
