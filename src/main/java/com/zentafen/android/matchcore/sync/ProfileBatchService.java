/*
 * Requests several profiles in one GET built from a single id string, and then notifies observers
 * of the profile provider URI. The two static helpers differ only in the daily-five marker, which
 * the handler turns into the search type passed to ProfileRequest. The request's return value is
 * not read here. The broadcast carries only the action and the batch-search category, no profile
 * data.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.restmethod.ProfileRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;

/**
 * Fetches a batch of profiles in one request for the ids given as a single string and broadcasts
 * on "com.zentafen.intent.category.BATCH_SEARCH".
 */
public class ProfileBatchService extends MatchService {
    private static final String TAG = ProfileBatchService.class.getSimpleName();
    /**
     * An instance field, formatted with the id string as is. For example, "42" gives
     * "/profilelist/ByPassSessionCalls=true?data=/useridlist=42", and a null id becomes the text
     * "null".
     */
    private String PATH = "/profilelist/ByPassSessionCalls=true?data=/useridlist=%s";

    public ProfileBatchService() {
        super(TAG);
    }

    public ProfileBatchService(String name) {
        super(name);
    }

    public static void getBatchProfilesById(Context context, String userId,
            int flags, boolean isLoggable) {
        Intent intent = new Intent(context, ProfileBatchService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.BATCH_SEARCH");
        intent.setFlags(flags);
        intent.putExtra("com.zentafen.intent.extra.user.ID", userId);

        // The log extra is added only when it is false, so its absence stands for true.
        if (!isLoggable) {
            intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", isLoggable);
        }

        context.startService(intent);
    }

    public static void getBatchDmProfilesById(Context context, String userId,
            int flags, boolean isLoggable) {
        Intent intent = new Intent(context, ProfileBatchService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.BATCH_SEARCH");
        intent.setFlags(flags);
        // Makes the handler send searchType "dm" instead of "search".
        intent.putExtra("com.zentafen.intent.extra.DAILY_FIVE", true);
        intent.putExtra("com.zentafen.intent.extra.user.ID", userId);

        if (!isLoggable) {
            intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", isLoggable);
        }

        context.startService(intent);
    }

    @Override
    protected void doHandleIntent(Intent intent, Intent responseIntent) throws MatchException {

        String action = intent.getAction();
        RequestBase.Method method = RequestBase.Method.GET;

        String userId = intent.getStringExtra("com.zentafen.intent.extra.user.ID");

        String path = String.format(PATH, userId);
        Intent broadcastIntent = new Intent(action).addCategory("com.zentafen.intent.category.BATCH_SEARCH");

        boolean dailyMatches = intent.getBooleanExtra("com.zentafen.intent.extra.DAILY_FIVE", false);
        String searchType = "search";

        if (dailyMatches) {
            searchType = "dm";
        }

        //if response to frontend was flagged to be cached, return, otherwise proceed to call
        //server.
        if ((intent.getFlags() & 7) == 0) {
            // Runs only when none of the low three flag bits is set. With flags 8, 8 & 7 is 0 and
            // the request runs; with flags 4 the request is skipped.
            ProfileRequest request = new ProfileRequest(
                    this,
                    method,
                    path,
                    searchType);
            request.call();

            // Fires only after the request call has returned, so observers re-query once it has
            // finished.
            getContentResolver().notifyChange(ProfileProvider.PROFILE_CONTENT_URI, null);
        }

        // Sent whether or not a request was made.
        sendBroadcast(broadcastIntent);
    }
}
