/*
 * Searches profiles by username near the device's last known location and broadcasts the matches.
 * get stores the username, the best last-known coordinates as floats and the caller's flags on the
 * intent. doHandleIntent acts only when a current user profile exists: it formats the search path,
 * runs UsernameSearchRequest and puts the resulting profile list into the result intent it
 * broadcasts. getLastKnownLocation chooses among all location providers by accuracy and age.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import com.zentafen.android.matchcore.dto.UsernameSearchProfile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.UsernameSearchRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Service that searches profiles by username near the last known location.
 * 
 */
public class UsernameSearchService extends MatchService {
	private static final String TAG = UsernameSearchService.class.getSimpleName();
	
	/**
	 * The handle is URI-encoded and the coordinates are floats formatted with %s, e.g. 40.75f
	 * gives "40.75"; maxresults is fixed at 100 in the path, separate from the page size passed to
	 * the request.
	 */
	private static final String PATH = "/search/handlesearch?handle=%s&maxresults=100&latitude=%s&longitude=%s";

	
	public UsernameSearchService() {
		super(TAG);
	}
	
	public static void get(Context context, String username, int flags, boolean logPageCode) {
        Intent intent = new Intent(context, UsernameSearchService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.USERNAME_SEARCH");

        // The username is URL-encoded when it is formatted into the path.
        intent.putExtra("username", username);
        
        if (!logPageCode) {
        	intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
        }
                
        // Without a known location no coordinates are stored and the handler searches at 0.0, 0.0.
        Location location = getLastKnownLocation(context);
        if (location != null) {
	        intent.putExtra("com.zentafen.intent.extra.LATITUDE", (float) location.getLatitude());
	        intent.putExtra("com.zentafen.intent.extra.LONGITUDE", (float) location.getLongitude());
        }        
        
        // setFlags replaces all flags; the low three bits make the handler skip the request but
        // still broadcast.
        intent.setFlags(flags);
        context.startService(intent);
	}
	
	@Override
	protected void doHandleIntent(Intent intent, Intent result)
			throws MatchException {
		// With no current user profile the intent is dropped without any broadcast.
		if (ProfileProvider.getCurrentUserProfile(this) != null)
		{
			String action = intent.getAction();
	
	        String userName = intent.getStringExtra("username");
	
	        // Copies the request's categories onto the result, so the broadcast carries
	        // USERNAME_SEARCH even when the request is skipped.
	        for (String category : intent.getCategories()) {
	            result.addCategory(category);
	        }
			
			RequestBase.Method method = RequestBase.Method.GET;
			float lng = intent.getFloatExtra("com.zentafen.intent.extra.LONGITUDE", 0.0f);
			float lat = intent.getFloatExtra("com.zentafen.intent.extra.LATITUDE", 0.0f);
			String path = String.format(PATH, Uri.encode(userName), lat, lng);
			String name = null;
	
	        boolean logPageCode = intent.getBooleanExtra(
	                "com.zentafen.intent.extra.LOG_PAGE_CODE", true);
	        // The get launcher sets neither PAGE nor PAGESIZE, so its searches use page 0 and size
	        // 50.
	        int newPage = intent.getIntExtra("com.zentafen.intent.extra.PAGE", 0);
	        int maxResults = intent.getIntExtra("com.zentafen.intent.extra.PAGESIZE", 50);
			// Only run the request when none of the low three flag bits is set.
			if ((intent.getFlags() & 7) == 0) {
				UsernameSearchRequest request = new UsernameSearchRequest(this,
						method, path, name,
						(intent.getFlags() & 8) != 0, newPage, maxResults, logPageCode);
				request.call();
				ArrayList<UsernameSearchProfile> resultList = request.getResults();
				Bundle extras = new Bundle();
				extras.putParcelableArrayList("USERNAME_SEARCH_PROFILES", resultList);
				result.putExtras(extras);
				// Action and category are set here only when the request ran.
				result.addCategory("com.zentafen.intent.category.USERNAME_SEARCH");
				result.setAction("com.zentafen.intent.action.GET");
	
			}
	
			sendBroadcast(result);
		}
	}
	
	/**
	 * Returns the best last-known fix over all providers, or null if none has one. A fix replaces
	 * the current best when there is no best yet, when its accuracy value is smaller, or when it
	 * is more than ten minutes (600000 ms) newer. For example, a 50 m fix is replaced by a 20 m
	 * one, or by a 100 m fix taken eleven minutes later.
	 */
	private static Location getLastKnownLocation(Context context) {
		Location bestResult = null;
		LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

	    List<String> matchingProviders = mgr.getAllProviders();
	    boolean bestIsEnabled = false;
	    for (String provider: matchingProviders) {
	        // Disabled providers are still considered until the best fix comes from an enabled
	        // provider; after that they are skipped.
	        if (bestIsEnabled && !mgr.isProviderEnabled(provider)) {
	            continue;
	        }

	        Location location = mgr.getLastKnownLocation(provider);
	        if (location != null && (bestResult == null
	        		|| location.getAccuracy() < bestResult.getAccuracy()
				 	|| (location.getTime() - bestResult.getTime() > 1000 * 60 * 10))) {
	            bestResult = location;
	            bestIsEnabled = mgr.isProviderEnabled(provider);
	        }
	    }

	    return bestResult;
	}
}
