/*
 * Stand-in for the AdX attribution SDK, which can't be had: only the members the app uses.
 * The install-referrer receiver: keeps the referrer for the events AdXConnect reports.
 */
package com.AdX.tag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdXAppTracker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getApplicationContext().getSharedPreferences(AdXConnect.PREFS, Context.MODE_PRIVATE)
                    .edit().putString(AdXConnect.KEY_REFERRER, referrer).commit();
        }
    }
}
