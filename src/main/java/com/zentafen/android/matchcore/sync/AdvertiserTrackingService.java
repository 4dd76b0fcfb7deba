/*
 * Records one advertiser tracking event by its name. sendAdvertiserTrackingInfo puts the name in a
 * MatchIntent extra and starts the service. onHandleIntent runs on the IntentService worker
 * thread, reads the name back under the same key and makes one AdvertiserTrackingRequest call, so
 * the two key strings must stay identical. A MatchException is only logged; nothing is broadcast
 * or returned to the caller.
 */
package com.zentafen.android.matchcore.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.AdvertiserTrackingRequest;
import com.zentafen.android.matchcore.utility.MatchLog;

/**
 * A background service to manage recording conversions and clicks for advertisers.
 */
public class AdvertiserTrackingService extends IntentService {

	private static final String TAG = AdvertiserTrackingService.class
			.getSimpleName();

	public AdvertiserTrackingService() {
		super(TAG);
	}

	public static void sendAdvertiserTrackingInfo(Context context,
			String advertiserTrackingEvent) {
		MatchIntent intent = new MatchIntent(context,
				AdvertiserTrackingService.class);
		intent.putExtra("com.zentafen.intent.extra.EXTRA_ADVERTISER_EVENT_NAME",
				advertiserTrackingEvent);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String advertiserTrackingEventName = null;

		try {
			// If the extra is absent this yields null, and that null name is passed to the request
			// as is.
			advertiserTrackingEventName = intent
					.getStringExtra("com.zentafen.intent.extra.EXTRA_ADVERTISER_EVENT_NAME");

			AdvertiserTrackingRequest advertiserTrackingRequest = new AdvertiserTrackingRequest(
					this, advertiserTrackingEventName);

			advertiserTrackingRequest.call();
		} catch (MatchException e) {
			MatchLog.Error(TAG, "Error in AdvertiserTrackingService.", e);
		}
	}
}
