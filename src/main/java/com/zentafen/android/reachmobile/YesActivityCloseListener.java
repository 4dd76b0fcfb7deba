/*
 * On a click, sets result code 2000 on the yes activity and then calls its closeActivity.
 */
package com.zentafen.android.reachmobile;

import android.view.View;

class YesActivityCloseListener implements View.OnClickListener {

    final YesActivity yesActivity;

    YesActivityCloseListener ( YesActivity _yesActivity ) {
        yesActivity = _yesActivity;
    }

    @Override
    public void onClick( View view ) {
        yesActivity.setResult( 2000 );
        yesActivity.closeActivity();
    }
}
