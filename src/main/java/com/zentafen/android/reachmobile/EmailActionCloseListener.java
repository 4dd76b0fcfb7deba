/*
 * Click handler that sets result code 2000 on the email action activity and then closes it, so the
 * result is set before the activity finishes.
 */
package com.zentafen.android.reachmobile;

import android.view.View;

class EmailActionCloseListener implements View.OnClickListener {
    final EmailActionActivity activity;

    EmailActionCloseListener(EmailActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(2000);
        activity.closeActivity();
    }
}
