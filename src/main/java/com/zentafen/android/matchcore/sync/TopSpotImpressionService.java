/*
 * Loads the list of TopSpot users who viewed the profile, or only their count, and broadcasts the
 * outcome. The static launchers build a LOAD intent with the TOPSPOT_IMPRESSION category and start
 * the service. doHandleIntent then reads the since-date, count-only and log-page-code extras,
 * chooses the plain or the date-filtered path, runs TopSpotImpressionRequest and notifies
 * TOPSPOT_CONTENT_URI. The broadcast goes to this app's package and matches
 * getTSImpressionsIntentFilter. It is sent when the request succeeds, when the intent flags skip
 * it, and when it fails with a server error, which is carried in the ERROR extra.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.exceptions.MatchServerException;
import com.zentafen.android.matchcore.provider.MatchDataProvider;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.TopSpotImpressionRequest;
import com.zentafen.android.matchcore.utility.DateUtils;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

/**
 * Requests List of TopSpot users that have viewed your profile
 *
 */
public class TopSpotImpressionService extends MatchService {
	private static final String LOAD_PATH = "/topspot/impression";
	/**
	 * The %s receives the URL-encoded UTC date string built in doHandleIntent.
	 */
	private static final String LOAD_PATH_SINCE_DATE = "/topspot/impression?sinceDate=%s";

	private static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI
			+ ".topspot");
	public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.topspot";	
	/**
	 * Built by appending "/topspot" to CONTENT_URI, which is itself the provider URI plus
	 * ".topspot"; observers of this URI are notified after a successful load.
	 */
	public static final Uri TOPSPOT_CONTENT_URI = Uri.parse(TopSpotImpressionService.CONTENT_URI + "/topspot");
	public static final String TOPSPOT_TABLE_NAME = "TopSpot";		
	
	private static final String TAG = TopSpotImpressionService.class.getSimpleName();

	/**
	 * Lookup tables keyed by the action string; only LOAD is registered, so mMethods yields GET
	 * for it and null for any other action.
	 */
	private static HashMap<String, RequestBase.Method> mMethods = new HashMap<String, RequestBase.Method>(
			4);
	private static HashMap<String, String> mPaths = new HashMap<String, String>(4);
	/**
	 * Gives the URI passed to notifyChange after a successful request.
	 */
	private static HashMap<String, Uri> mNotifyUris = new HashMap<String, Uri>(
			3);

	static {
		mMethods.put("com.zentafen.intent.action.LOAD", RequestBase.Method.GET);
		mPaths.put("com.zentafen.intent.action.LOAD", LOAD_PATH);

		mNotifyUris.put("com.zentafen.intent.action.LOAD", TOPSPOT_CONTENT_URI);		
	}
	
    /**
     * The log-page-code extra is added only when false and count-only only when true, because
     * doHandleIntent defaults them to true and false; with count-only set the broadcast carries
     * the count but no impression list.
     */
    public static void getImpressions(Context context, boolean countOnly, boolean logPageCode) {
    	Intent intent = new Intent(context, TopSpotImpressionService.class);
    	
    	intent.setAction("com.zentafen.intent.action.LOAD");
    	intent.addCategory("com.zentafen.intent.category.TOPSPOT_IMPRESSION");
    	
        if (!logPageCode) {
        	intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
        }      
        
        if (countOnly)
    		intent.putExtra("com.zentafen.android.topspot.count_only", countOnly);
    	
    	context.startService(intent);
    }
    
    /**
     * The date travels as epoch milliseconds; a null date adds no extra, so the handler falls back
     * to the unfiltered path.
     */
    public static void getImpressionsSince(Context context, Date sinceDate, boolean logPageCode) {
    	Intent intent = new Intent(context, TopSpotImpressionService.class);
    	
    	intent.setAction("com.zentafen.intent.action.LOAD");
    	intent.addCategory("com.zentafen.intent.category.TOPSPOT_IMPRESSION");
    	
	    if (sinceDate != null)
	        intent.putExtra("com.zentafen.android.topspot.since_date", sinceDate.getTime());
	    
        if (!logPageCode) {
        	intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
        }          	  
    	
    	context.startService(intent);
    }
	
	public TopSpotImpressionService() {
		super(TAG);
	}

	
	@Override
	protected void doHandleIntent(Intent intent, Intent result)
			throws MatchException {
		MatchLog.v(TAG, "topspot: doHandleIntent() " + intent.getAction() + ", flags=" + intent.getFlags());
        
		String action = intent.getAction();
		// The broadcast carries the same action and category as getTSImpressionsIntentFilter, so
		// receivers in this app registered with that filter get it.
		Intent dataIntent = new Intent(action).addCategory("com.zentafen.intent.category.TOPSPOT_IMPRESSION");
		// Limits delivery of the broadcast to receivers in this app's package.
		dataIntent.setPackage(getPackageName());
		
		RequestBase.Method method = RequestBase.Method.GET;
		String path = null;
		Date sinceDate = null;
    	
        // Defaults to true, which is why the launchers only ever store a false value.
        boolean logPageCode = intent.getBooleanExtra(
                "com.zentafen.intent.extra.LOG_PAGE_CODE", true);
    	boolean	countOnly = intent.getBooleanExtra("com.zentafen.android.topspot.count_only", false);
    	
	    // The since date is used only if the key is present and its value is not -1; it is also
	    // copied into the broadcast so receivers see which window the results cover. Example: a
	    // date of epoch 0 is kept, since only -1 counts as absent.
	    Bundle extras = intent.getExtras();	       
		if (extras != null) {
			if (extras.containsKey("com.zentafen.android.topspot.since_date")) {
				long sinceDateTime = intent.getLongExtra("com.zentafen.android.topspot.since_date", -1);
				if (sinceDateTime != -1) {
					sinceDate = new Date(sinceDateTime);
					dataIntent.putExtra("com.zentafen.android.topspot.since_date", sinceDateTime);
				}
			}		
		}   
        
		// For any action other than LOAD the path stays null.
		if ("com.zentafen.intent.action.LOAD".equals(action)) {
			if (sinceDate != null) {
				// The first conversion is only logged; the encoded copy goes into the path, and if
				// encoding throws, the exception is ignored and the unencoded string is used.
				String date = DateUtils.toUtcDateString(sinceDate);

				try {
					MatchLog.v(TAG, "date before encoding: " + date);
					date = URLEncoder.encode(DateUtils.toUtcDateString(sinceDate), "UTF-8");
				}
				catch (Exception e) {}	
				
				path = String.format(LOAD_PATH_SINCE_DATE, date);
			}
	    	else
	    		path = LOAD_PATH;
		}

		MatchLog.v(TAG, "doHandleIntent::path=" + path);

		// The request takes its HTTP method from this lookup, so a LOAD intent is sent as GET.
		RequestBase.Method m = mMethods.get(action);

		// Only run the request when none of the low three flag bits is set.
		if ((intent.getFlags() & 7) == 0) {		
			// Flag bit 8 of the incoming intent is handed to the request as a boolean.
			TopSpotImpressionRequest request = new TopSpotImpressionRequest(this, m, path,
					(intent.getFlags() & 8) != 0, logPageCode);
			try {
				request.call();
				// The count is attached on every successful call; the full list only when
				// count-only was not requested.
				dataIntent.putExtra("com.zentafen.android.topspot.impression_count", request.getImpressionCount());
				
				if (!countOnly) {
					dataIntent.putExtra("com.zentafen.android.topspot.impressions", request.getResults());
				}

				getContentResolver().notifyChange(mNotifyUris.get(action),
						null);
			} catch (MatchServerException mse) {
				dataIntent.putExtra("com.zentafen.intent.extra.ERROR", new MatchError(mse));
			}
		}
		// Reached on success, on a caught server error and when the flags skip the request; in the
		// last case the broadcast carries at most the since date.
		sendBroadcast(dataIntent);
	}
	
	/**
	 * Matches the action and category set on the broadcast, for receivers that register for
	 * impression results.
	 */
	public static IntentFilter getTSImpressionsIntentFilter(){
		IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.LOAD");

		intentFilter.addCategory("com.zentafen.intent.category.TOPSPOT_IMPRESSION");		
		
		return intentFilter;
	}
}
