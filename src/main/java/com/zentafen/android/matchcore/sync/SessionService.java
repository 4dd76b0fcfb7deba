package com.zentafen.android.matchcore.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.SessionRequest;
import com.zentafen.android.matchcore.utility.MatchLog;

/**
 * 
 * The <code>SessionService</code> handles sending the "create session" request.
 *    
 */
public class SessionService extends IntentService {

    /**
     * Used for logging purposes.
     */
    private static final String TAG = SessionService.class.getSimpleName();



    /**
     * Starts the service. Each intent triggers one create-session request.
     */
    public static void startSession(Context context) { 
    	MatchIntent intent = new MatchIntent(context, SessionService.class);
        context.startService(intent);
    }


    /**
     * Default Constructor passes the TAG to super as the name of the
     * <code>SessionService</code> to aid in debugging.
     */
    public SessionService() {
        super(TAG);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		// A failure is only logged. There is no retry and no result is broadcast.
		try {
            SessionRequest request = new SessionRequest(this);
            request.call();
            
        } catch (MatchException e) {
            MatchLog.Error(TAG, "Error in SessionService." , e);
        }
	}




}
