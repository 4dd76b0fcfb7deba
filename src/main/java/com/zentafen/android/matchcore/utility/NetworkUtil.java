/*
 * Reports whether the device has a connected active network, and shows a long toast with the
 * generic network error message.
 */
package com.zentafen.android.matchcore.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.zentafen.android.matchcore.R;

/**
 * Connectivity checks for the screens that open web flows.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline, so the check
        // returns false instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showConnectionError(Context context) {
        Toast.makeText(context, R.string.GENERIC_NETWORK_ERROR_MSG, Toast.LENGTH_LONG).show();
    }
}
