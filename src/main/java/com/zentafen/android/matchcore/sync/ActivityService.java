package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.dto.ActivityDto;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ActivityProvider;
import com.zentafen.android.matchcore.restmethod.ActivityRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;

/**
 * Tx service for reading Activity status.
 */
public class ActivityService extends MatchService {
	private static final String TAG = ActivityService.class.getSimpleName();

	public ActivityService() {
		super(TAG);
	}

	/**
	 * Only one endpoint exists, so GET and any other action share this path.
	 */
	private static final String PATH_ACTIVITY = "/activity";  

	/**
	 * Starts a GET of the activity status with the given intent flags.
	 */
	public static void getActivityByUserId(Context context, int flags) {
		Intent intent = new Intent(context, ActivityService.class);
		intent.setAction("com.zentafen.intent.action.GET");
		intent.addCategory("com.zentafen.intent.category.USER_ACTIVITY");
		intent.setFlags(flags);
		
		context.startService(intent);		
	}

	@Override
	protected void doHandleIntent(Intent intent , Intent result) throws MatchException {
		// extract action  
		String action = intent.getAction();
		
		// 	use - for broadcast
		Intent broadCastIntent = new Intent(action);
		broadCastIntent.addCategory("com.zentafen.intent.category.USER_ACTIVITY");

		// determine method
		RequestBase.Method method = RequestBase.Method.PUT;
		// Any action other than GET is sent as PUT.
		if ("com.zentafen.intent.action.GET".equals(action)) {
			method = RequestBase.Method.GET;
		} else {
			method = RequestBase.Method.PUT;
		}
		
		String path = PATH_ACTIVITY;

		// A request is made only when none of the low three flag bits are set; otherwise just the
		// broadcast below is sent.
		if ( ((intent.getFlags() & 7) == 0))  {
			// make the request
			ActivityRequest ar = new ActivityRequest(this, method, path);	
			ActivityDto about = ar.call();
			ActivityProvider.save(getApplicationContext(), about);
			
			// send notification to generally inform listeners that 
			// ACTIVITY table has been updated
			getContentResolver().notifyChange(ActivityProvider.CONTENT_URI, null);
		}
		// The broadcast is sent whether or not the request ran.
		sendBroadcast(broadCastIntent);
	}
}
