package io.liftoff.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the install referrer broadcast and reports the install, with its referrer, to Liftoff.
 * Liftoff must have been initialised with getInstance(Context, String) first; otherwise
 * getInstance() throws.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing referrer extra is passed on as null, which Liftoff records as known-absent.
        String referrer = intent.getStringExtra("referrer");
        Liftoff.getInstance().registerInstall(referrer);
    }
}
