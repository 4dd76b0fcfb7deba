/*
 * Stand-in for the MobileAppTracker attribution SDK, which can't be had: only the members the app
 * uses. The install-referrer receiver: keeps the referrer for the tracker's measurements.
 */
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Tracker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getApplicationContext().getSharedPreferences(MobileAppTracker.PREFS, Context.MODE_PRIVATE)
                    .edit().putString(MobileAppTracker.KEY_REFERRER, referrer).commit();
        }
    }
}
