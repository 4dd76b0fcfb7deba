/*
 * Loads the user's TopSpot status or starts TopSpot, then broadcasts the server's result.
 * getStatus sends a LOAD intent with the TOPSPOT_STATUS category, and startTopSpot sends a POST
 * intent with the TOPSPOT_START category. doHandleIntent maps the action to GET or POST on the
 * same status path and runs TopSpotStatusRequest. It then notifies TOPSPOT_CONTENT_URI and
 * broadcasts the results within this app's package, under the category of the request. Unlike the
 * impression service, nothing is broadcast when the intent flags skip the request or the call
 * throws, since every MatchException propagates.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.MatchDataProvider;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.TopSpotStatusRequest;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.HashMap;

/**
 * Service that loads the user's TopSpot status and starts TopSpot.
 *
 */
public class TopSpotStatusService extends MatchService {
	private static final String LOAD_PATH = "/topspot/status";

	private static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI
			+ ".topspot");
	public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.topspot";	
	public static final Uri TOPSPOT_CONTENT_URI = Uri.parse(TopSpotStatusService.CONTENT_URI + "/topspot");
	public static final String TOPSPOT_TABLE_NAME = "TopSpot";		
	
	private static final String TAG = TopSpotStatusService.class.getSimpleName();

	private static HashMap<String, RequestBase.Method> mMethods = new HashMap<String, RequestBase.Method>(
			4);
	private static HashMap<String, String> mPaths = new HashMap<String, String>(4);
	private static HashMap<String, Uri> mNotifyUris = new HashMap<String, Uri>(
			3);

	static {
		// Both actions share the same path and notify URI and differ only in HTTP method; mMethods
		// supplies the method passed to the request.
		mMethods.put("com.zentafen.intent.action.LOAD", RequestBase.Method.GET);
		mMethods.put("com.zentafen.intent.action.POST", RequestBase.Method.POST);
		mPaths.put("com.zentafen.intent.action.LOAD", LOAD_PATH);
		mPaths.put("com.zentafen.intent.action.POST", LOAD_PATH);

		mNotifyUris.put("com.zentafen.intent.action.LOAD", TOPSPOT_CONTENT_URI);
		mNotifyUris.put("com.zentafen.intent.action.POST", TOPSPOT_CONTENT_URI);		
	}
	

    /**
     * Only a false log-page-code is stored, as the handler defaults it to true; receivers of the
     * reply register with getTSStatusIntentFilter.
     */
    public static void getStatus(Context context, boolean logPageCode) {
    	Intent intent = new Intent(context, TopSpotStatusService.class);
    	
    	intent.setAction("com.zentafen.intent.action.LOAD");
    	intent.addCategory("com.zentafen.intent.category.TOPSPOT_STATUS");
    	
        if (!logPageCode) {
        	intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
        }
            
    	context.startService(intent);
    }
    
    /**
     * Uses POST and the TOPSPOT_START category, which the handler copies onto its broadcast so
     * getTSStatusStartIntentFilter matches the reply.
     */
    public static void startTopSpot(Context context, boolean logPageCode) {
    	Intent intent = new Intent(context, TopSpotStatusService.class);
    	
    	intent.setAction("com.zentafen.intent.action.POST");
    	intent.addCategory("com.zentafen.intent.category.TOPSPOT_START");
    	
        if (!logPageCode) {
        	intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
        }      
     
    	context.startService(intent);
    }
        
	public static IntentFilter getTSStatusIntentFilter(){
		IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.LOAD");

		intentFilter.addCategory("com.zentafen.intent.category.TOPSPOT_STATUS");		
		
		return intentFilter;
	}
	
	public static IntentFilter getTSStatusStartIntentFilter(){
		IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.POST");

		intentFilter.addCategory("com.zentafen.intent.category.TOPSPOT_START");		
		
		return intentFilter;
	}	
	
	public TopSpotStatusService() {
		super(TAG);
	}

	@Override
	protected void doHandleIntent(Intent intent, Intent result)
			throws MatchException {
		MatchLog.v(TAG, "topspot:status doHandleIntent() " + intent.getAction() + ", flags=" + intent.getFlags());
        
		String action = intent.getAction();
		Intent dataIntent = new Intent(action);
		
		// Each launcher adds one category; TOPSPOT_START is echoed back and any other category
		// yields TOPSPOT_STATUS, so status replies and start replies reach different filters.
		if (intent.getCategories().contains("com.zentafen.intent.category.TOPSPOT_START"))
			dataIntent.addCategory("com.zentafen.intent.category.TOPSPOT_START");
		else
			dataIntent.addCategory("com.zentafen.intent.category.TOPSPOT_STATUS");		
		
		RequestBase.Method method = RequestBase.Method.GET;
		String path = null;
    	
        boolean logPageCode = intent.getBooleanExtra(
                "com.zentafen.intent.extra.LOG_PAGE_CODE", true);
        
		if ("com.zentafen.intent.action.LOAD".equals(action)) {
			method = RequestBase.Method.GET;
			// LOAD_PATH has no format specifier, so the PAGE extra has no effect and the path is
			// /topspot/status for both actions.
			path = String.format(LOAD_PATH,
					intent.getIntExtra("com.zentafen.intent.extra.PAGE", 0));		
		}
		else if ("com.zentafen.intent.action.POST".equals(action)) {
			method = RequestBase.Method.POST;
			path = String.format(LOAD_PATH,
					intent.getIntExtra("com.zentafen.intent.extra.PAGE", 0));				
		}

		
		// The request takes its HTTP method from this lookup: GET for LOAD, POST for POST, null
		// for any other action.
		RequestBase.Method m = mMethods.get(action);

		// Only run the request when none of the low three flag bits is set.
		if ((intent.getFlags() & 7) == 0) {		
			// Flag bit 8 of the incoming intent is passed to the request as a boolean.
			TopSpotStatusRequest request = new TopSpotStatusRequest(this, m, path,
					(intent.getFlags() & 8) != 0, logPageCode);

			request.call();
			// Content observers are notified before the broadcast goes out, and only after call()
			// returned without throwing.
			getContentResolver().notifyChange(mNotifyUris.get(action),
					null);
			
			dataIntent.putExtra("com.zentafen.android.topspot.status", request.getResults());
			// Limits delivery to receivers in this app's package.
			dataIntent.setPackage(getPackageName());
			sendBroadcast(dataIntent);
		}
	}
}
