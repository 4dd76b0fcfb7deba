/*
 * On a click, sets result code 2000 on the wink action activity and then calls its closeActivity.
 */
package com.zentafen.android.reachmobile;

import android.view.View;

class WinkActionActivityCloseListener implements View.OnClickListener {

    final WinkActionActivity winkActionActivity;

    WinkActionActivityCloseListener ( WinkActionActivity _activity ) {
        winkActionActivity = _activity;
    }

    @Override
    public void onClick( View view ) {
        winkActionActivity.setResult( 2000 );
        winkActionActivity.closeActivity();
    }
}
