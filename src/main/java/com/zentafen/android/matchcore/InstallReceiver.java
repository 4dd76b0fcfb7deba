package com.zentafen.android.matchcore;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.AdX.tag.AdXAppTracker;
import com.facebook.appevents.AppEventsLogger;
import com.zentafen.android.matchcore.sync.AdvertiserTrackingService;
import com.zentafen.android.matchcore.sync.TipsNTricksDownloadService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.mobileapptracker.Tracker;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import io.liftoff.sdk.ReferrerReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Broadcast receiver for the install referrer: hands the intent to the MAT, Liftoff and AdX
 * trackers, stores the referrer locally and in Genetics, and logs an install event.
 */
public class InstallReceiver extends BroadcastReceiver
{
    private final static String TAG = "InstallReceiver";
    private static boolean INSTALL_DEBUG = false;
    
    //Match Internal tracking 
    public final static String SAMSUNG_BANNER_ID = "831447";
    public final static String SAMSUNG_TRACKING_ID = "526834"; 
    public final static String SAMSUNG_REFERRER = "referrer=utm_source=Match%20Direct%20Domain&utm_medium=831447&utm_campaign=526834";
    public final static String AMAZON_BANNER_ID = "738308";
    public final static String AMAZON_TRACKING_ID = "526623"; 
    public final static String AMAZON_REFERRER = "referrer=utm_source=Match%20Direct%20Domain&utm_medium=738308&utm_campaign=526623";
    public final static String GETJAR_BANNER_ID = "674168";
    public final static String GETJAR_TRACKING_ID = "526142"; 
    public final static String GETJAR_REFERRER = "referrer=utm_source=Match%20Direct%20Domain&utm_medium=674168&utm_campaign=526142";
    /*
     * Google Play sign up related constants
     */
    public final static String G_PLAY_SIGNUP_BANNER_ID = "1362605";
    public final static String G_PLAY_SIGNUP_TRACKING_ID = "527312";
    public final static String G_PLAY_TRACKING_KEY = "utm_campaign";
    public final static String G_PLAY_BANNER_KEY = "utm_medium";
    
    public final static String UTM_CAMPAIGN = "utm_campaign=";

    public final static String UTM_CONTENT = "utm_content=";

    public final static String UTM_MEDIUM = "utm_medium=";
    
    private final static String UTM_ = "utm_";

    
	private Genetics mGenetics;

    // Local database holding the install referrer
    private static DatabaseHelper mDatabaseHelper;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Tracker tracker = new Tracker();
        tracker.onReceive(context, intent);
        // May be null when the broadcast carries no referrer extra; formatReferrer then returns
        // without parsing anything.
        String referrer = intent.getStringExtra("referrer");
        formatReferrer(referrer);
        // Stored before Genetics is updated, so the local database holds the referrer even if a
        // later step throws.
        if (referrer != null)
            setReferrer(context, referrer);
        mGenetics = Genetics.getInstance(context);
        mGenetics.setReferrer(referrer);
        
        // Needs mGenetics, so it must come after Genetics.getInstance above.
        sendAdvertiserTrackingInfoToG3(context);
        // Add Liftoff asset monitoring to our 
        // tracking for install counts.
        sendReferrerToLiftOff(context, intent);

        // AdX - add for install counts
        sendReferrerToADX(context, intent);
        
        if(INSTALL_DEBUG) Log.d("Match", "InstallReceiver onReceive context: " + context + " intent: " + intent);

        MatchLog.v(TAG, "Install Receiver Activated...");
        
        
        // Runs after every tracker has been handed the intent, so a failure in the marking cannot
        // stop the install counts.
        mGenetics.setFirstAppLaunch();
        
        AppEventsLogger.newLogger(context).logEvent("install");

        MatchLog.v(TAG, "Referrer: " + referrer);
        if(INSTALL_DEBUG) Log.d("Match", "referrer: " + referrer);
        formatReferrer(referrer);
    }
    
    
    private void sendAdvertiserTrackingInfoToG3(Context context)
    {
        
    	// Without an auth token the event cannot be sent now, so it is queued in Genetics instead.
    	if ( Genetics.sAuthToken != null )
    	{
    		AdvertiserTrackingService.sendAdvertiserTrackingInfo(context, "install");
    	}
    	else
    	{
    		mGenetics.setIsSendInstallEventQueued(true);
    	}
    }
    
    /**
     *  Add Liftoff asset monitoring to our tracking for install counts.
     */
    private void sendReferrerToLiftOff(Context context, Intent intent) 
    {
    	// Third-party receiver failures are swallowed so they cannot abort the remaining install
    	// handling.
    	try
    	{
    		ReferrerReceiver referrerReceiver = new ReferrerReceiver();
    		referrerReceiver.onReceive(context, intent);
    	}
    	catch ( Exception e )
    	{
    		// intentionally blank
    	}
    }

    /**
     *  Add AdX asset monitoring to our tracking for install counts.
     */
    private void sendReferrerToADX(Context context, Intent intent)
    {
    	try 
    	{
    		new AdXAppTracker().onReceive(context, intent);	
    	}
    	catch ( Exception e )
    	{
    		// intentionally blank
    	}
    }

    /**
     * Parses and logs medium, campaign and content; nothing is returned or stored. Does nothing
     * for a null referrer.
     */
    public static void formatReferrer (String referrer)
    {
        if (referrer == null)
            return;
        // Plain "%20" is turned into spaces before URL decoding; other escapes are left for
        // parseReferrer.
        referrer = referrer.replace("%20", " ");
        if (INSTALL_DEBUG)
            Log.d("Match", "formatReferrer: " + referrer);

        String resultMedium = parseReferrer(referrer, UTM_MEDIUM);
        String resultCampaign = parseReferrer(referrer, UTM_CAMPAIGN);
        String resultContent = parseReferrer(referrer, UTM_CONTENT);

        MatchLog.v("TRACKING", "result medium: " + resultMedium + " campaign: "
                + resultCampaign + " content: " + resultContent);

        if (INSTALL_DEBUG)
            Log.d("Match", "result medium: " + resultMedium + " campaign: "
                    + resultCampaign + " content: " + resultContent);

    }
    
    /**
     * Download resource files that are used by the tips and tricks
     */
    public void downloadTipsNTricksImages(Context context)
    {
        // each screen density has different files for the female seeking male 
        // tips and tricks.  we have to download the correct files.
    	try
    	{
    		// The density picks which file set is checked and downloaded.
    		int screenDensity = Genetics.getInstance(context).getScreenDensity();
    		
    		final String FEMALE_SEEKING_MALE = "FEMALE";
    		// One service start per gender set, and only for sets not already present for this
    		// density.
    		if ( !TipsNTricksDownloadService.filesAlreadyDownloaded(context, screenDensity, FEMALE_SEEKING_MALE))
    		{
    			Intent tipsNTricksServiceIntent = new Intent(context, TipsNTricksDownloadService.class);
    			tipsNTricksServiceIntent.putExtra("com.zentafen.android.matchcore.sync.TipsNTricksDownloadService.EXTRA_GENDER_SEEKING", FEMALE_SEEKING_MALE);
    			tipsNTricksServiceIntent.putExtra("com.zentafen.android.matchcore.sync.TipsNTricksDownloadService.EXTRA_RESOLUTION", screenDensity);
    			context.startService(tipsNTricksServiceIntent);
    		}
    		
    		final String MALE_SEEKING_FEMALE = "MALE";
    		if ( !TipsNTricksDownloadService.filesAlreadyDownloaded(context, screenDensity, MALE_SEEKING_FEMALE))
    		{
    			Intent tipsNTricksServiceIntent = new Intent(context, TipsNTricksDownloadService.class);
    			tipsNTricksServiceIntent.putExtra("com.zentafen.android.matchcore.sync.TipsNTricksDownloadService.EXTRA_GENDER_SEEKING", MALE_SEEKING_FEMALE);
    			tipsNTricksServiceIntent.putExtra("com.zentafen.android.matchcore.sync.TipsNTricksDownloadService.EXTRA_RESOLUTION", screenDensity);
    			context.startService(tipsNTricksServiceIntent);
    		}
    	}
    	catch ( Exception e )
    	{
            MatchLog.e(TAG, "InstallReceiver couldn't load tips n tricks");
    	}
    }
    
    /**
     * Parses out a campaign source from the referrer string
     * @param referrerString the referrer string
     * @param keyName the key whose value is parsed out
     * @return the value following the key, or an empty string if not found
     */
    public static String parseReferrer (String referrerString, String keyName)
    {
        // Empty string when the key is absent or decoding fails.
        String result = "";
        try
        {
            // A null referrerString throws NullPointerException here, which the catch below does
            // not handle.
            String utm = URLDecoder.decode(referrerString, "UTF-8");
            if (utm.contains(keyName))
            {
                int startIndex = utm.indexOf(keyName);
                startIndex += keyName.length();
    
                String tail = utm.substring(startIndex, utm.length());
                // Value ends one character before the next "utm_", dropping the "&" separator.
                // With "utm_medium=831447&utm_campaign=526834" and key "utm_medium=", the tail is
                // "831447&utm_campaign=526834", indexOf("utm_") is 7, so endIndex 6 gives
                // "831447".
                int endIndex = tail.indexOf(UTM_) - 1;
                // No later "utm_" key, so the rest of the string is the value.
                if (endIndex < 0)
                    endIndex = tail.length();
                result = utm.substring(startIndex, startIndex + endIndex);
    
                if (INSTALL_DEBUG)
                    Log.d("Match", keyName + ": " + result);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
   
    /**
     * Figures out if a user was sent to Match from the google play store after clicking a sign up now button.
     * @param context
     * @return
     */
    public static boolean isCampagnFromGoogleSignup(Context context)
    {
        // Both pairs must match; doesReferrerContainValues rejects maps with fewer than two
        // entries.
        HashMap<String, String> checkPairs = new HashMap<String, String>();
        checkPairs.put(G_PLAY_BANNER_KEY, G_PLAY_SIGNUP_BANNER_ID);
        checkPairs.put(G_PLAY_TRACKING_KEY, G_PLAY_SIGNUP_TRACKING_ID);
        return doesReferrerContainValues(context, checkPairs);
    }
    
    /**
     * This checks for the existence pairs in the referrer string, and also ensures they
     * are paired together.  In order to be paired together, the key portion and the
     * value portion must be on the same side of the ampersand; one complete segment
     * necessary to be considered valid.
     * @param context Android application context object
     * @param pairs HashMap&lt;String, String&gt; containing referrer values to be matched for.</p>
     * <u>Notes:</u><ul>
     *     <li>Keys are case sensitive</li>
     *     <li>Values are not case sensitive</li>
     *     <li>Key/Value pairs must be on the same side of an ampersand ('&amp;') </li>
     *     <li>The key portion of a key/value pair must exist </li>
     *     <li>The value portion of a key/value pair must exist</li>
     *     <li>A key/value must exist in the referrer string in order for the key/value 
     *     pair to be considered found</li>
     *     </ul>
     * @return true if every pair in 'pairs' is found, false otherwise
     */
    private static boolean doesReferrerContainValues(final Context context, final Map<String, String> pairs)
    {
        // Stays false on every early return or exception.
        boolean            ret_val          = false;
        Genetics           genetics         = null;
        String             referrer         = null;

        try
        {
            // Stop now if invalid inputs given
            if ((pairs == null) || (pairs.size() < 2))
                return false;
    
            // Stop now if invalid referred (invalid / empty)
            genetics = Genetics.getInstance(context);
            referrer = genetics.getReferrer();
            // Reads the referrer saved in Genetics, not the one in the local database.
            if ((referrer == null) || (referrer.length() < 20))
                return false;  /* known install referrer info is at least this long */
    
            MatchLog.v(TAG, "InstallReceiver referrer = " + referrer);
            // Boolean array of found key/value pair
            final boolean []   isFound          = new boolean[pairs.size()];
    
            // Array of all keys from our given key/value pairs
            final String [] keys = new String[pairs.size()];
            String []          keysArray        = pairs.keySet().toArray(keys);
    
            // Cycle through each key/value pair
            for (int pairIndex = 0; pairIndex < pairs.size(); pairIndex++)
            {
                // Prepare our index into isFound array
                isFound[pairIndex] = false;
    
                // Does our key/value pair exist as a segment (one 'segment' at a time?)
                final StringTokenizer tokenizer = new StringTokenizer(referrer, "&");
                
                // A referrer with no "&" has a single segment and cannot match any pair.
                if (tokenizer.countTokens() < 2)
                    continue; /* invalid referrer string */
    
                while (tokenizer.hasMoreTokens())
                {
                    final String token = tokenizer.nextToken();
                    // Segments under 10 characters are skipped even if they hold a wanted pair.
                    if ((token == null) || (token.length() < 10)) /* known install referrer segment length is at least this long */
                        continue;
                    
                    // Look for an equals to split between key/value pair
                    final int indexEquals = token.indexOf("=");
                    if (indexEquals < 1)
                        continue; /* invalid or missing referrer segment key */
                    
                    // Get key and value from segment
                    final String key = token.substring(0, indexEquals);
                    // The value keeps its leading "=", so "utm_medium=1362605" gives val
                    // "=1362605"; the contains check still matches.
                    final String val = token.substring(indexEquals);
    
                    // Keys or values (including the "=") shorter than 5 characters are ignored.
                    if ((key == null) || (val == null) || (key.length() < 5) || (val.length() < 5)) /* known install referrer segment key and/or value length is at least this long */
                        continue;
    
                    // Does this token contain a key and value we're looking for?
                    //  Note: Do not match case for either key nor value
                    if (key.toLowerCase().contains(keysArray[pairIndex]) == true)
                    {
                        if (val.toLowerCase().contains(pairs.get(keysArray[pairIndex])) == true)
                        {
                           isFound[pairIndex] = true;
                           MatchLog.v(TAG, "InstallReceiver Found (" + key + "=" + val + ")");
                        }
                    }
                } /* each reference token */
            } /* each given key/value pair */
            
            // Is every key/vale pair found?
            boolean isEveryValueFound = true;
            // The result is true only when every pair was found in some segment.
            for (int i = 0; i < pairs.size(); i++) 
            {
                 isEveryValueFound &= isFound[i]; 
                 ret_val = isEveryValueFound;
            }
        }
        catch (Exception e)
        {
            MatchLog.e(TAG, "Caught exception while processing referrer values: " + e.getMessage());
            ret_val = false;
        }
        return ret_val;
    }


    /**
     * One-table database whose referrer column is the primary key, so the same referrer cannot be
     * stored twice.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {

        public DatabaseHelper (Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate (SQLiteDatabase db)
        {
            // Routes SQL through New Relic instrumentation whenever db is a SQLiteDatabase.
            if(!(db instanceof SQLiteDatabase)){
            	db.execSQL("CREATE TABLE install_referrer (referrer TEXT PRIMARY KEY NOT NULL);");
            }else{
            	SQLiteInstrumentation.execSQL( db, "CREATE TABLE install_referrer (referrer TEXT PRIMARY KEY NOT NULL);");
            }

        }

        @Override
        public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Version stays at 1; a version bump would leave the schema untouched.
            if (INSTALL_DEBUG)
                Log.d("Match", "Database upgrade not supported");
            // Upgrades not supported right now
        }

    }

    /**
     * A new helper is built on every call; synchronized keeps writers and readers from
     * overlapping.
     */
    public static synchronized void setReferrer (Context context,
            String referrer)
    {
        mDatabaseHelper = new DatabaseHelper(context, "match_referrer.db",
                null, 1);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("referrer", referrer);
        long result = -1;
        if(!(db instanceof SQLiteDatabase)){
        	result = db.insert("install_referrer", null, values);	
        }else{
        	result = SQLiteInstrumentation.insert(db,  "install_referrer", null, values);
        }
        
        // Insert returns -1 on failure, for example a duplicate primary key or a null referrer.
        if (result == -1)
        {
            MatchLog.d(
                    TAG,
                    "failed inserting referrer. Will try to update");
            int updateResult = -1;
            if(!(db instanceof SQLiteDatabase)){
            	// Update has no WHERE clause, so every row is overwritten with this referrer.
            	updateResult = db.updateWithOnConflict("install_referrer", values, null, null, SQLiteDatabase.CONFLICT_REPLACE);
            }else{
            	updateResult = SQLiteInstrumentation.updateWithOnConflict(db, "install_referrer", values, null, null, SQLiteDatabase.CONFLICT_REPLACE);
            }

            MatchLog.d(
                    TAG,
                    "%s saving install_referrer: %s",
                    (updateResult > 0 ? "success" : "failure"), referrer);
        }
        db.close();
    }

    public static synchronized String getReferrer (Context context)
    {
        mDatabaseHelper = new DatabaseHelper(context, "match_referrer.db",
                null, 1);
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String referrer = null;
		Cursor c;
		
        String [] args = {"referrer"};
		if(!(db instanceof SQLiteDatabase)){
			c = db.query("install_referrer", args, null, null, null, null, null);
		}else{
			c = SQLiteInstrumentation.query(db, "install_referrer", args, null, null, null, null, null);

		}
        
        // Takes the last row returned; null when the table is empty.
        if (c.moveToLast())
        {
            referrer = c.getString(0);
        }
        db.close();
        c.close();
        return referrer;
    }
    
}
