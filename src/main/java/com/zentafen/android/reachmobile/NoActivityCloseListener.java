/*
 * Click handler that sets result code 2000 on the activity before asking it to close.
 */
package com.zentafen.android.reachmobile;

import android.view.View;

class NoActivityCloseListener implements View.OnClickListener {
    final NoActivity activity;

    NoActivityCloseListener(NoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(2000);
        activity.closeActivity();
    }
}
