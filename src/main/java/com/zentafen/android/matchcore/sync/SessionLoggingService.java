/*
 * Logs session events to the server, away from the caller's thread. The two static senders drop
 * null input, then start this service with a profile type path, a session type and, for
 * who-viewed-me, the viewed user's ID. onHandleIntent turns the session type into an event path.
 * For who-viewed-me it also sends two analytics page views. It then posts the path and the profile
 * type path through SessionLoggingRequest. A failed request is logged, not retried.
 */
package com.zentafen.android.matchcore.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.SessionLoggingRequest;
import com.zentafen.android.matchcore.utility.MatchLog;

/**
 * 
 * The <code>SessionLoggingService</code> handles the calls pertaining to the session (Who Viewed Me page opens, 
 * Profile page opens, etc).
 *    
 */
public class SessionLoggingService extends IntentService {

    /**
     * Used for logging purposes.
     */
    private static final String TAG = SessionLoggingService.class.getSimpleName();

    /**
     * %d takes the user ID; an intent without the ID extra gives useridviewed=0.
     */
    private String PATH_WVM = "/event/eventtype=session/useridviewed=%d";
    private String PATH_PATH = "/event/eventtype=session";

    private static final String EXTRA_PROFILE_TYPE_PATH = "com.zentafen.intent.extra.profile.type.path";

    private static final String EXTRA_PROFILE_SESSION_TYPE = "com.zentafen.intent.extra.session.type";

    private static final int SESSION_TYPE_WHO_VIEWED_ME = 1;
    
    /**
     * Also the type used when the intent has no session type extra.
     */
    private static final int SESSION_TYPE_PATH = 2;



    /**
     * Does nothing if context or profileTypePath is null; userId is not checked.
     */
    public static void sendWVM(Context context, String profileTypePath, long userId) {
        if (context == null) return;
        if (profileTypePath == null) return;
        
        MatchIntent intent = new MatchIntent(context, SessionLoggingService.class);
        intent.putExtra(EXTRA_PROFILE_TYPE_PATH, profileTypePath);
        intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
        intent.putExtra(EXTRA_PROFILE_SESSION_TYPE, SESSION_TYPE_WHO_VIEWED_ME);
        context.startService(intent);
        
    }

	/**
	 * Adds no user ID, so the handler uses the plain session path.
	 */
	public static void sendPageSession(Context context, String profileTypePath) {
        if (context == null) return;
        if (profileTypePath == null) return;
        
        MatchIntent intent = new MatchIntent(context, SessionLoggingService.class);
        intent.putExtra(EXTRA_PROFILE_TYPE_PATH, profileTypePath);
        intent.putExtra(EXTRA_PROFILE_SESSION_TYPE, SESSION_TYPE_PATH);
        context.startService(intent);
        
    }


    /**
     * Default Constructor passes the TAG to super as the name of the
     * <code>SessionLoggingService</code> to aid in debugging.
     */
    public SessionLoggingService() {
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService can deliver a null intent, so that case is only logged.
        if (intent == null) {
            MatchLog.e(TAG, "NULL intent passed into SessionLoggingService! Cannot complete request.");
        } else {
            String profilePath = intent.getStringExtra(EXTRA_PROFILE_TYPE_PATH);
            Long userId = intent.getLongExtra("com.zentafen.intent.extra.user.ID", 0L);
            int sessionType = intent.getIntExtra(EXTRA_PROFILE_SESSION_TYPE, SESSION_TYPE_PATH);
            
            String path = null;
            
            // Any session type other than 1 or 2 leaves path null, and it is still passed to the
            // request.
            if (sessionType == SESSION_TYPE_WHO_VIEWED_ME){
                path = String.format(PATH_WVM, userId);
                // track
                AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/ProfileSwipePV"));
            	AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/ProfilePV"));
                
            } else if (sessionType == SESSION_TYPE_PATH){
            	// String.format with no arguments returns PATH_PATH unchanged because it has no
            	// placeholders.
            	path = String.format(PATH_PATH);
            }
            

            // The exception is caught for each intent, so one failed log does not stop later
            // intents.
            try {
				MatchLog.v(TAG, "openclose: session: " + path + ", " + profilePath);
                SessionLoggingRequest serverCall = new SessionLoggingRequest(
                        this, path, profilePath);
                serverCall.call();
            } catch (MatchException e) {
                MatchLog.Error(TAG, "Error in SessionLoggingService." , e);
            }
        }
    }

}
