/*
 * Receives the success callback of a MobileAppTracker measurement and writes the returned JSON
 * data to the verbose log.
 */
package com.zentafen.android.reachmobile.utility;

import com.zentafen.android.matchcore.utility.MatchLog;
import com.mobileapptracker.MATResponse;

import org.json.JSONObject;

/**
 * Logs the outcome of each MobileAppTracker measurement.
 */
public class MobileAppTrackerCallback implements MATResponse {

    private static final String TAG = MobileAppTrackerCallback.class.getSimpleName();

    @Override
    public void didSucceedWithData(JSONObject data) {
        MatchLog.v(TAG, "MobileAppTracker measured: " + data);
    }
}
