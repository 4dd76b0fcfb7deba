/*
 * Sends one AnalyticsData parcel to the analytics API from the IntentService worker thread.
 * sendAnalytics drops the call silently when the context or the data is null; otherwise it stores
 * the data as a parcelable extra. onHandleIntent reads it back under the same key and makes one
 * AnalyticsRequest call. Failures show up only as a logged MatchException, and no broadcast is
 * sent.
 */
package com.zentafen.android.matchcore.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.AnalyticsRequest;
import com.zentafen.android.matchcore.utility.MatchLog;

/**
 * 
 * This service will hit the Analytics API for us.
 *
 */
public class AnalyticsService extends IntentService {

	private static final String TAG = AnalyticsService.class.getSimpleName();

	public AnalyticsService() {
		super(TAG);
	}
	
	public static void sendAnalytics(Context context,
			AnalyticsData analyticsData) {
		// Returning here means a null argument starts no service and gives no error.
		if (context == null || analyticsData == null) {
			return;
		}
		MatchIntent intent = new MatchIntent(context,
				AnalyticsService.class);
		intent.putExtra("com.zentafen.intent.extra.ANALYTICS", analyticsData);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// get data passed in intent
			AnalyticsData analyticsData = (AnalyticsData) intent
					.getParcelableExtra("com.zentafen.intent.extra.ANALYTICS");
			// Make call
			AnalyticsRequest analyticsRequest = new AnalyticsRequest(this,
					analyticsData);
			analyticsRequest.call();
		} catch (MatchException e) {
			MatchLog.Error(TAG, "Error in AnalyticsService.", e);
		}
	}
}
