package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.SpotlightProfile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.SpotlightProvider;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.SearchRequest;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SpotlightService extends MatchService
{
    /**
     * Filled in by doHandleIntent in the order page, page size, latitude, longitude, seeking code.
     * %f prints six decimals, so a latitude of 32.5 becomes "32.500000".
     */
    private static final String GET_PATH = "/spotlight/page=%d/maxresults=%d/latitude=%f/longitude=%f/GenderGenderSeek=%s";
    private static final String GET_PATH_CMS_SPOTLIGHT = "/spotlight/UseCMSSpotlight=true/ImageSize=200/maxresults=60/gender=2/latitude=%f/longitude=%f";
    private static final String TAG = SpotlightService.class.getSimpleName();

    /**
     * Maps an intent action to the URI that gets notified after a successful fetch. Only the GET
     * action is registered, so any other action would notify a null URI.
     */
    private static final HashMap<String, Uri> mNotifyUris = new HashMap<String, Uri>(1);
    private static HashMap<String, String> mPaths = new HashMap<String, String>(1);

    static {
        mNotifyUris.put("com.zentafen.intent.action.GET", SpotlightProvider.CONTENT_URI);
        mPaths.put("com.zentafen.intent.action.GET", GET_PATH_CMS_SPOTLIGHT);
    }


	/**
	 * Start this service to fetch a page of spotlight profiles.  If
	 * the data was updated successfully, the service will notify the content
	 * resolver to cause the {@link SpotlightProvider} to requery.
	 */
    public static void getSpotlightProfiles(Context context, int pageNumber, int pageSize, int serviceFlags)
    {
    	getSpotlightProfiles(context, pageNumber, pageSize, serviceFlags, true);
    }
    

	/**
	 * Start this service to fetch a page of spotlight profiles.  If
	 * the data was updated successfully, the service will notify the content
	 * resolver to cause the {@link SpotlightProvider} to requery.
	 */
	public static void getSpotlightProfiles(Context context, int pageNumber, int pageSize, int serviceFlags, boolean logPageCode)
	{
	    MatchLog.v(TAG, "spotlight: SpOtLiGhT getSpotlightProfiles()");
	    final Intent intent = new Intent(context, SpotlightService.class);
	    intent.setAction("com.zentafen.intent.action.GET");
	    intent.addCategory("com.zentafen.intent.category.SPOTLIGHT_PROFILE");
	    intent.putExtra("com.zentafen.intent.extra.PAGE", pageNumber);
	    // The PATH extra decides the branch in doHandleIntent. Only an exact match with GET_PATH
	    // takes the paged route; anything else is treated as the CMS path.
	    intent.putExtra("com.zentafen.intent.extra.PATH", GET_PATH);
	    Location lastKnownLocation = getLastKnownLocation(context);
	    if (lastKnownLocation != null) {
	    	// The location is narrowed to float because doHandleIntent reads it back with
	    	// getFloatExtra. With no known location, both extras are absent and the handler uses
	    	// 0, 0.
	    	intent.putExtra("com.zentafen.intent.extra.LATITUDE", (float)lastKnownLocation.getLatitude());
	    	intent.putExtra("com.zentafen.intent.extra.LONGITUDE", (float)lastKnownLocation.getLongitude());
	    }
	    intent.putExtra("com.zentafen.intent.extra.PAGESIZE", pageSize);
	    // The extra is written only when it is false. The handler's default is true, so leaving it
	    // out means the page code is logged.
	    if (!logPageCode) {
	    	intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
	    }

	    // These flags travel with the intent. doHandleIntent tests them: if any of the low three
	    // bits is set, no request is made, and bit 8 is passed on to the request.
	    intent.setFlags(serviceFlags);
	    context.startService(intent);
	}


	/**
	 * Start this service to fetch the CMS spotlight profiles.  If
	 * the data was updated successfully, the service will notify the content
	 * resolver to cause the {@link SpotlightProvider} to requery.
	 */
    public static void getSpotlightCmsProfiles(Context context, int serviceFlags)
    {
    	getSpotlightCmsProfiles(context, serviceFlags, true);
    }
    

	/**
	 * Start this service to fetch the CMS spotlight profiles.  If
	 * the data was updated successfully, the service will notify the content
	 * resolver to cause the {@link SpotlightProvider} to requery.
	 */
	public static void getSpotlightCmsProfiles(Context context, int serviceFlags, boolean logPageCode)
	{
	    final Intent intent = new Intent(context, SpotlightService.class);
	    intent.setAction("com.zentafen.intent.action.GET");
	    intent.putExtra("com.zentafen.intent.extra.PATH", GET_PATH_CMS_SPOTLIGHT);
	    intent.addCategory("com.zentafen.intent.category.SPOTLIGHT_PROFILE");
	    if (!logPageCode) {
	    	intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
	    }

	    Location lastKnownLocation = getLastKnownLocation(context);
	    if (lastKnownLocation != null) {
	    	intent.putExtra("com.zentafen.intent.extra.LATITUDE", (float)lastKnownLocation.getLatitude());
	    	intent.putExtra("com.zentafen.intent.extra.LONGITUDE", (float)lastKnownLocation.getLongitude());
	    }
	    intent.setFlags(serviceFlags);
	    context.startService(intent);
	}

    
    public SpotlightService() {
        super(TAG);
    }

    /**
     * Walks every provider and returns the best cached fix, or null if no provider has one. This
     * never asks for a new fix.
     */
    private static Location getLastKnownLocation(Context context) {
    	// 1000 * 60 * 10 = 600000 ms.
    	final long TEN_MINUTES = 1000 * 60 * 10;

    	Location lastLocation = null;
    	
    	LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    	List<String> providers = lm.getAllProviders();
    	
    	// Once the chosen fix comes from an enabled provider, later disabled providers are
    	// skipped. Until then, fixes from disabled providers are still considered.
    	boolean lastProviderEnabled = false;
    	for (String provider : providers) {
    		if (lastProviderEnabled && !lm.isProviderEnabled(provider))
    			continue;
    		
    		final Location location = lm.getLastKnownLocation(provider);
    		if (location == null)
    			continue;
    		
    		// uses a combination both of accuracy and how recently it was. A new, less accurate reading could be better than a previous one that is old.
    		if (lastLocation == null
    				|| lastLocation.getAccuracy() > location.getAccuracy()
    				|| location.getTime() - lastLocation.getTime() > TEN_MINUTES) {
    			lastLocation = location;
    			lastProviderEnabled = lm.isProviderEnabled(provider); // only if this is a better provider
    		}
    	}
    	
    	return lastLocation;
    }
    
    @Override
    protected void doHandleIntent(Intent intent, Intent resultIntent) throws MatchException
    {
        final String action = intent.getAction();
        final Intent broadcastIntent = new Intent(action).addCategory("com.zentafen.intent.category.SPOTLIGHT_PROFILE");
        RequestBase.Method method = RequestBase.Method.GET;
        String path = intent.getStringExtra("com.zentafen.intent.extra.PATH");
        boolean logPageCode = intent.getBooleanExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", true);

        // Handle request for a page of spotlight profiles
        if (TextUtils.equals(path, GET_PATH)) {
            Profile currentUser = ProfileProvider.getCurrentUserProfile(getApplicationContext());
            int pageNumber = intent.getIntExtra("com.zentafen.intent.extra.PAGE", 0);
            int pageSize = intent.getIntExtra("com.zentafen.intent.extra.PAGESIZE", 16);
            float latitude = intent.getFloatExtra("com.zentafen.intent.extra.LATITUDE", 0);
            float longitude = intent.getFloatExtra("com.zentafen.intent.extra.LONGITUDE", 0);
            // If there is no current user profile, the seeking code is built from these defaults.
            String gender = "Male";
            String genderseek = "Female";
            if(currentUser != null){
                gender = currentUser.mGender;
                genderseek = currentUser.mSeeking;
            }
            // For example, page 2 with size 16 gives "/spotlight/page=2/maxresults=16/latitude=…".
            path = String.format(Locale.US, path, pageNumber, pageSize, latitude, longitude, ServerData.getSeekingValue(gender, genderseek));
            
            MatchLog.Verbose(TAG, "SPOTLIGHT PATH = " + path);
            if ((intent.getFlags() & 7) == 0) { // Ignore queue
                SearchRequest request = null;
    			request = new SearchRequest(this, method, path, SpotlightProfile.class.getName(),
    					(intent.getFlags() & 8) != 0, pageNumber, pageSize, logPageCode);
                request.call();
                getContentResolver().notifyChange(mNotifyUris.get(action), null);
            }
        }
        else {
            // Handle request for the CMS spotlight profiles
        	MatchLog.Verbose(TAG, "SPOTLIGHT PATH = " + path);
            if ((intent.getFlags() & 7) == 0) { // Ignore queue
                SearchRequest request = null;
                float latitude = intent.getFloatExtra("com.zentafen.intent.extra.LATITUDE", 0);
                float longitude = intent.getFloatExtra("com.zentafen.intent.extra.LONGITUDE", 0);
                // The CMS path takes only latitude and longitude. Page and size are fixed at 0 and
                // 50 in the request below.
                path = String.format(Locale.US, path, latitude, longitude);
    			request = new SearchRequest(this, method, path, SpotlightProfile.class.getName(),
    					(intent.getFlags() & 8) != 0, 0, 50, logPageCode);
                request.call();
                getContentResolver().notifyChange(mNotifyUris.get(action), null);
            }
        }
        // The broadcast is sent even when the flags skip the request, so receivers cannot tell
        // whether anything was fetched.
        this.sendBroadcast(broadcastIntent);
    }

}
