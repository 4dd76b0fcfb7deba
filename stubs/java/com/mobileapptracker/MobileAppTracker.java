/*
 * Stand-in for the MobileAppTracker attribution SDK, which can't be had: only the members the app
 * uses. The attribution backend is out of reach, so each measurement (a session or a named action,
 * with the stored install referrer) is counted in the app's preferences and handed to the response
 * set with a(MATResponse).
 */
package com.mobileapptracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAppTracker {

    private static final String TAG = "MobileAppTracker";
    static final String PREFS = "com.mobileapptracker";
    static final String KEY_REFERRER = "install_referrer";

    private static MobileAppTracker sInstance;

    private final SharedPreferences mPrefs;
    private final String mAdvertiserId;
    private MATResponse mResponse;

    private MobileAppTracker(Context context, String advertiserId) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mAdvertiserId = advertiserId;
    }

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        sInstance = new MobileAppTracker(context, advertiserId);
    }

    /**
     * @return the tracker made by init, or null before it
     */
    public static synchronized MobileAppTracker getInstance() {
        return sInstance;
    }

    /**
     * Sets the response told of each measurement.
     */
    public void a(MATResponse response) {
        mResponse = response;
    }

    /**
     * Measures a session (an app open).
     */
    public void c() {
        measure("session");
    }

    /**
     * Measures a named action, such as a purchase.
     */
    public void measureAction(String action) {
        measure(action);
    }

    private synchronized void measure(String action) {
        String countKey = "count_" + action;
        int count = mPrefs.getInt(countKey, 0) + 1;
        mPrefs.edit().putInt(countKey, count).commit();
        Log.i(TAG, "measured " + action + " #" + count + " for advertiser " + mAdvertiserId);
        if (mResponse != null) {
            try {
                JSONObject data = new JSONObject();
                data.put("action", action);
                data.put("count", count);
                data.put("referrer", mPrefs.getString(KEY_REFERRER, ""));
                mResponse.didSucceedWithData(data);
            } catch (JSONException e) {
                Log.e(TAG, "measure " + action, e);
            }
        }
    }
}
