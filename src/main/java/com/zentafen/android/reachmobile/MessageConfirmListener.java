/*
 * Click handler that launches the email action screen, then sets result code 619 on the confirm
 * activity, then closes it, in that order.
 */
package com.zentafen.android.reachmobile;

import android.view.View;

class MessageConfirmListener implements View.OnClickListener {
    final MessageConfirmActivity activity;

    MessageConfirmListener(MessageConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EmailActionActivity.launchEmailActivity(activity);
        activity.setResult(619);
        activity.closeActivity();
    }
}
