/*
 * Sends a DebugLogData parcel to the backend in the background: logDebug puts it into a
 * MatchIntent and starts this service, and doHandleIntent reads it back and issues a
 * DebugLogRequest.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.matchcore.dto.DebugLogData;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.DebugLogRequest;
import com.zentafen.android.matchcore.utility.MatchLog;

public class DebugLogService extends MatchService {

    private static final String TAG = DebugLogService.class.getSimpleName();

    public DebugLogService() {
        super(TAG);
    }    
        
    /**
     * Send application logs to the backend.
     * 
     * @param context applications context.
     * @param debugLogData the debug log data object.
     */
    public static void logDebug(Context context, DebugLogData debugLogData) {
        
        // A null context or null data starts nothing.
        if (context != null && debugLogData != null) {
            MatchIntent logDebugIntent = new MatchIntent(context, DebugLogService.class);
            logDebugIntent.putExtra("com.zentafen.intent.extra.DEBUG_LOG", debugLogData);
            context.startService(logDebugIntent);
        }
    
    }

    @Override
    protected void doHandleIntent(Intent intent, Intent result) throws MatchException {
        // A MatchException from the request is logged and swallowed, so a failed upload never
        // propagates out of doHandleIntent.
        try {
            DebugLogData debugLogData = intent.getParcelableExtra("com.zentafen.intent.extra.DEBUG_LOG");
            DebugLogRequest debugLogServiceRequest = new DebugLogRequest(this, debugLogData);
            debugLogServiceRequest.call();
        } catch (MatchException e) {
            MatchLog.Error(TAG, "Error in DebugLogService.", e);
        }
    }
}
