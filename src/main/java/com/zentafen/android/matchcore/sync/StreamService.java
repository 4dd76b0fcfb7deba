/*
 * Starts a background fetch of the photo stream and attaches the device's best last known
 * coordinates when any exist. getStreamData packs the location and an optional no-logging flag
 * into an intent. doHandleIntent, run by the MatchService base, picks the located or plain path,
 * calls StreamRequest, and always broadcasts on the STREAM category.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.StreamRequest;

import java.util.List;

public class StreamService extends MatchService {
	private static final String TAG = StreamService.class.getSimpleName();
	private static final String GET_PATH_LOCATION = "/photostream?secondaryPhotosPerProfile=1&latitude=%s&longitude=%s";
	private static final String GET_PATH = "/photostream?secondaryPhotosPerProfile=1";

	/**
	 * Start this service to fetch the photo stream, near the last known
	 * location when one is available.
	 */
	public static void getStreamData(Context context, boolean logPageCode) {

		final Intent intent = new Intent(context, StreamService.class);
		intent.setAction("com.zentafen.intent.action.GET");
		intent.addCategory("com.zentafen.intent.category.STREAM");
        if (!logPageCode) {
        	// Checking if we don't want to log this call.
        	intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
        }
		// Without any stored fix the extras are left out, so the handler reads 0 for both and
		// falls back to the plain path.
		Location lastKnownLocation = getLastKnownLocation(context);
		if (lastKnownLocation != null) {
			intent.putExtra("com.zentafen.intent.extra.LATITUDE", (float) lastKnownLocation.getLatitude());
			intent.putExtra("com.zentafen.intent.extra.LONGITUDE", (float) lastKnownLocation.getLongitude());
		}
		context.startService(intent);
	}

	public StreamService() {
		super(TAG);
	}

	public StreamService(String name) {
		super(name);
	}

	@Override
	protected void doHandleIntent(Intent intent, Intent resultIntent) throws MatchException {
		final String action = intent.getAction();
		String path;
		
		final Intent broadcastIntent = new Intent(action).addCategory("com.zentafen.intent.category.STREAM");
		boolean logPageCode = intent.getBooleanExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", true);
		
		RequestBase.Method method = RequestBase.Method.GET;
		float latitude = intent.getFloatExtra("com.zentafen.intent.extra.LATITUDE", 0);
		float longitude = intent.getFloatExtra("com.zentafen.intent.extra.LONGITUDE", 0);
		// Both coordinates must be nonzero, so a fix with latitude exactly 0 or longitude exactly
		// 0 also takes the plain path.
		if (latitude != 0 && longitude != 0) {
			path = String.format(GET_PATH_LOCATION, latitude, longitude);
		} else {
			path = String.format(GET_PATH);
		}
		// Any of the low three flag bits set skips the request, yet the broadcast below still
		// fires so listeners hear back.
		if ((intent.getFlags() & 7) == 0) { // Ignore queue
			StreamRequest request = null;
			request = new StreamRequest(getApplicationContext(), method, path, logPageCode);
			request.call();
		}
		this.sendBroadcast(broadcastIntent);
	}

	/**
	 * Scans every provider and keeps the preferred fix. A reading replaces the current one if it
	 * has a smaller accuracy radius or is more than ten minutes newer, e.g. a 100 m fix taken
	 * eleven minutes after a 20 m fix wins. Once the kept fix came from an enabled provider,
	 * disabled providers are skipped. Returns null when no provider has a fix.
	 */
	private static Location getLastKnownLocation(Context context) {
		final long TEN_MINUTES = 1000 * 60 * 10;

		Location lastLocation = null;

		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getAllProviders();

		boolean lastProviderEnabled = false;
		for (String provider : providers) {
			if (lastProviderEnabled && !lm.isProviderEnabled(provider))
				continue;

			final Location location = lm.getLastKnownLocation(provider);
			if (location == null)
				continue;

			// uses a combination both of accuracy and how recently it was. A new, less accurate reading could be better than a
			// previous one that is old.
			if (lastLocation == null || lastLocation.getAccuracy() > location.getAccuracy() || location.getTime() - lastLocation.getTime() > TEN_MINUTES) {
				lastLocation = location;
				lastProviderEnabled = lm.isProviderEnabled(provider); // only if this is a better provider
			}
		}

		return lastLocation;
	}

}
