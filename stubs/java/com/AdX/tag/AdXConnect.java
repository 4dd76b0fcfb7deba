/*
 * Stand-in for the AdX attribution SDK, which can't be had: only the members the app uses.
 * The AdX backend is out of reach, so each event is counted in the app's preferences and logged
 * with the install referrer AdXAppTracker kept.
 */
package com.AdX.tag;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AdXConnect {

    private static final String TAG = "AdXConnect";
    static final String PREFS = "com.AdX.tag";
    static final String KEY_REFERRER = "install_referrer";

    private AdXConnect() {
    }

    /**
     * Reports an event, with optional data (such as an amount) and its currency.
     */
    public static synchronized void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int count = prefs.getInt("count_" + event, 0) + 1;
        prefs.edit().putInt("count_" + event, count).commit();
        Log.i(TAG, "event " + event + " #" + count + " data=" + data + " currency=" + currency
                + " referrer=" + prefs.getString(KEY_REFERRER, ""));
    }
}
