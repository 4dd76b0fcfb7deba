/*
 * Sends tracking information in the background: sendTrackingInfo starts the service, and each
 * start runs one TrackingRequest on the IntentService worker thread, logging and swallowing any
 * MatchException so nothing reaches the caller.
 */
package com.zentafen.android.matchcore.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.TrackingRequest;
import com.zentafen.android.matchcore.utility.MatchLog;

public class TrackingService extends IntentService
{
	private static final String TAG = TrackingService.class.getSimpleName();

	/**
	 * notify service that track info can be sent
	 */
	public static void sendTrackingInfo (Context context)
	{
		// A null context is ignored and nothing is started.
		if (context != null)
		{
			MatchIntent intent = new MatchIntent(context, TrackingService.class);
			context.startService(intent);
		}
	}

	public TrackingService() {
	    super(TAG);
	}

	@Override
    protected void onHandleIntent(Intent intent) {

		try
		{
			TrackingRequest request = new TrackingRequest(this);
			request.call();
		}
		catch (MatchException e)
		{
			MatchLog.Error(TAG, "Error in TrackingRequest." , e);
		}
	}
}
