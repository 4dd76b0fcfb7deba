package com.zentafen.android.reachmobile.utility;

import android.widget.Toast;

/**
 * Shows toasts so that a new one can take the place of the one still on screen.
 */
public class ToastHelper {

    private static Toast current;

    private ToastHelper() {
    }

    /**
     * @param replaceCurrent true to cancel the toast this helper showed last before showing this
     */
    public static synchronized void show(Toast toast, boolean replaceCurrent) {
        if (replaceCurrent && current != null) {
            current.cancel();
        }
        current = toast;
        toast.show();
    }
}
