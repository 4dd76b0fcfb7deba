/*
 * Stand-in for the Urban Airship push SDK, which can't be had: only the members the app uses,
 * plus deliver, the way a push reaches the app here.
 * The channel id is made once and kept in the app's preferences; a delivered push goes to the
 * app's receivers as the push service's RECEIVE broadcast.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class PushManager {

    private static final String PREFS = "com.urbanairship.push";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_NOTIFICATIONS_ENABLED = "user_notifications_enabled";

    private final Context mContext;
    private final SharedPreferences mPrefs;

    public PushManager(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!mPrefs.contains(KEY_CHANNEL_ID)) {
            mPrefs.edit().putString(KEY_CHANNEL_ID, UUID.randomUUID().toString()).commit();
        }
    }

    /**
     * @return this installation's channel id
     */
    public String t() {
        return mPrefs.getString(KEY_CHANNEL_ID, null);
    }

    /**
     * Sets whether the SDK shows its own notification for a push.
     */
    public void a(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_NOTIFICATIONS_ENABLED, enabled).commit();
    }

    /**
     * Hands a push, given as its extras, to the app's receivers of the push service's RECEIVE
     * broadcast.
     */
    public void deliver(Bundle extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(mContext.getPackageName());
        intent.putExtras(extras);
        mContext.sendBroadcast(intent);
    }
}
