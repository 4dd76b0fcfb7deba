/*
 * Fetches or updates a user's profile survey through ProfileEditRequest and keeps the last result
 * in a static cache keyed by user id. The static helper starts a GET. doHandleIntent uses PUT for
 * any other action, runs the request unless the low flag bits are set, stores the survey with
 * setCachedSurvey, and reports it in a local broadcast. Readers call getCachedSurvey with the id
 * they expect. The synchronized static accessors keep the survey and its id changing together for
 * all callers in the process.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileSurvey;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.ProfileEditRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.utility.MatchLog;

public class ProfileEditService extends MatchService {
    private static final String TAG = ProfileEditService.class.getSimpleName();
    /**
     * Read and written only inside the synchronized static methods below.
     */
    private static ProfileSurvey sCachedSurvey;
    private static long sCachedSurveyUserId;

    public ProfileEditService() {
        super(TAG);
    }

    /**
     * The skip extra is the string "false", not a boolean, because the handler reads it with
     * getStringExtra.
     */
    public static void getProfileQAByUserId(Context context, long userId,
            Profile profile, boolean broadcastResult) {
        Intent intent = new Intent(context, ProfileEditService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.PROFILE_EDIT");
        intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
        intent.putExtra("com.zentafen.intent.extra.user.PROFILE", profile);
        intent.putExtra("com.zentafen.intent.extra.user.EXTRA_SKIP_WVM", "false");
        intent.putExtra("com.zentafen.intent.extra.BROADCAST_RESULT", broadcastResult);
        context.startService(intent);
    }

    @Override
    protected void doHandleIntent(Intent intent, Intent responseIntent) throws MatchException {
        String action = intent.getAction();
        String wvm = intent.getStringExtra("com.zentafen.intent.extra.user.EXTRA_SKIP_WVM");
        Profile user = intent.getParcelableExtra("com.zentafen.intent.extra.user.PROFILE");
        Intent broadcastIntent = new Intent(action);
        broadcastIntent.addCategory("com.zentafen.intent.category.PROFILE_EDIT");
        intent.getBooleanExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", true);
        // Any action other than GET becomes a PUT.
        RequestBase.Method m = "com.zentafen.intent.action.GET".equals(action) ? RequestBase.Method.GET : RequestBase.Method.PUT;

        // Handle and target id are copied into the broadcast only when UserProvider returns a user
        // and TOID is non-zero. getProfileQAByUserId sets neither, so its broadcasts carry no such
        // extras.
        if (UserProvider.getUser(getApplicationContext()) != null) {
            String handle = intent.getStringExtra("com.zentafen.intent.extra.HANDLE");
            long toId = intent.getLongExtra("com.zentafen.intent.extra.TOID", 0);

            if (toId != 0) {
                Bundle bundle = new Bundle();
                bundle.putString("com.zentafen.intent.extra.HANDLE", handle);
                bundle.putLong("com.zentafen.intent.extra.user.ID", toId);
                broadcastIntent.putExtras(bundle);
            }
        }
        // Defaults to true, so intents built without this extra still broadcast.
        boolean broadcastResult = intent.getBooleanExtra("com.zentafen.intent.extra.BROADCAST_RESULT", true);
        //if response to frontend was flagged to be cached, return, otherwise proceed to call
        //server.
        if ((intent.getFlags() & 7) == 0) {
            long userId = intent.getLongExtra("com.zentafen.intent.extra.user.ID", 0);

            ProfileEditRequest request = new ProfileEditRequest(
                    this,
                    m,
                    userId,
                    user,
                    wvm);

            // The returned survey replaces the cache for userId even when it is null.
            ProfileSurvey profileSurvey = request.call();
            broadcastIntent.putExtra("com.zentafen.intent.result.PROFILE_SURVEY", profileSurvey);
            setCachedSurvey(profileSurvey, userId);
        }
        if (broadcastResult) {
            // Unlike the other services' sendBroadcast, LocalBroadcastManager delivers only to
            // receivers in this process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }
    }


    /**
     * Overwrites any earlier entry, so only one user's survey is held at a time.
     */
    public synchronized static void setCachedSurvey(final ProfileSurvey survey, final long forUserId) {
        MatchLog.d(TAG, "setCachedSurvey: %s, forId: %d", survey, forUserId);
        sCachedSurvey = survey;
        sCachedSurveyUserId = forUserId;
    }

    /**
     * A mismatch clears the survey but keeps the stored id. After setCachedSurvey(s, 5),
     * getCachedSurvey(6) returns null, and a later getCachedSurvey(5) also returns null.
     */
    public synchronized static ProfileSurvey getCachedSurvey(final long forId) {
        MatchLog.d(TAG, "getCachedSurvey: %s, forId: %d", sCachedSurvey, forId);
        MatchLog.d(TAG, "cached user id: %d", sCachedSurveyUserId);
        if (forId == sCachedSurveyUserId) {
            return sCachedSurvey;
        } else {
            // cached survey belongs to another user, drop it
            sCachedSurvey = null;
            return null;
        }
    }
}
