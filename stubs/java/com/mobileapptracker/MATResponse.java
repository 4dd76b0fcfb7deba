/*
 * Stand-in for the MobileAppTracker attribution SDK, which can't be had.
 * Told the outcome of each measurement the tracker makes.
 */
package com.mobileapptracker;

import org.json.JSONObject;

public interface MATResponse {

    void didSucceedWithData(JSONObject data);
}
