package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.dto.AbTest;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.AbTestProvider;
import com.zentafen.android.matchcore.restmethod.AbTestRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.utility.MatchLog;

/**
 * Tx service to get AbTest data
 */
public class AbTestService extends MatchService {
	
	/**
	 * Doubles as the worker thread name passed to the superclass and as the log tag.
	 */
	private static final String TAG = AbTestService.class.getSimpleName();
	
	public AbTestService () {
		super(TAG);
	}
	
	private final static String PATH_ABTEST = "/abtest";

	/**
	 * Starts a GET of the AbTest data with the given intent flags.
	 */
	public static void getAbTest(Context context, int flags) {
		Intent intent = new Intent(context, AbTestService.class);
		intent.setAction("com.zentafen.intent.action.GET");
		intent.addCategory("com.zentafen.intent.category.ABTEST");
		intent.setFlags(flags);

		context.startService(intent);
	}

	@Override
	protected void doHandleIntent(Intent intent , Intent result) throws MatchException {
		
		// extract action
		String action = intent.getAction();
		
		// use - for broadcast
		Intent broadCastIntent = new Intent(action);
		broadCastIntent.addCategory("com.zentafen.intent.category.ABTEST");
		
		// determine method
		RequestBase.Method method = RequestBase.Method.PUT;
		// Any action other than GET falls through to PUT, yet only the GET helper below creates
		// intents for this service.
		if ("com.zentafen.intent.action.GET".equals(action)) {
			method = RequestBase.Method.GET;
		} else {
			method = RequestBase.Method.PUT;
		}
		
		// Only one endpoint exists, so every action hits the same path.
		String path = PATH_ABTEST;

		// if we should call out to the service
		if (0 == (intent.getFlags() & 7)) {
			// make the request
			AbTestRequest abTestRequest = new AbTestRequest(this, method, path);
			// The call's result is dereferenced below without a null check, so a null return here
			// would throw before the save.
			AbTest abTestCall = abTestRequest.call();
			
			MatchLog.v(TAG, "abtest: activity=" + abTestCall.mTestName + ", isInText=" + abTestCall.mIsInTest);
			//insert into db. 
			AbTestProvider.save(getApplicationContext(), abTestCall);
			
			// send notification to generally inform listeners that the AbTest table has been updated
			getContentResolver().notifyChange(AbTestProvider.CONTENT_URI, null);	
		}
		
		// The broadcast goes out whether or not a request was made, so listeners hear back even
		// when the low three flag bits skip the network call.
		sendBroadcast(broadCastIntent);
	}
}
