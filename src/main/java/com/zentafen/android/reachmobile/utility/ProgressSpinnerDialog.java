package com.zentafen.android.reachmobile.utility;

import android.app.ProgressDialog;
import android.content.Context;

import com.zentafen.android.reachmobile.R;

/**
 * An indeterminate progress dialog in the given dialog theme, saying it is loading.
 */
public class ProgressSpinnerDialog extends ProgressDialog {

    public ProgressSpinnerDialog(Context context, int theme) {
        super(context, theme);
        setIndeterminate(true);
        setMessage(context.getString(R.string.LOADING));
    }
}
