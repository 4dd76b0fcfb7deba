/*
 * Deletes cached rows from the app's content providers on request, handling each intent one at a
 * time on the IntentService worker thread. A static map, filled once when the class loads, pairs
 * each purge action string with a provider URI, and onHandleIntent looks up the intent's action
 * there, ignoring any action without an entry. An optional id or age extra is turned into a
 * selection and its argument by buildWhereClause and buildWhereArgs. The email folder action sets
 * counts to zero instead of deleting rows.
 */
package com.zentafen.android.matchcore.sync;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.zentafen.android.matchcore.provider.AbTestProvider;
import com.zentafen.android.matchcore.provider.ConnectionProvider;
import com.zentafen.android.matchcore.provider.ConversationUsersProvider;
import com.zentafen.android.matchcore.provider.CredentialsProvider;
import com.zentafen.android.matchcore.provider.DailyFiveProvider;
import com.zentafen.android.matchcore.provider.EmailProvider;
import com.zentafen.android.matchcore.provider.FavoriteProvider;
import com.zentafen.android.matchcore.provider.LikesReceivedProvider;
import com.zentafen.android.matchcore.provider.LikesSentProvider;
import com.zentafen.android.matchcore.provider.MixerProvider;
import com.zentafen.android.matchcore.provider.MutualNReverseMatchesProvider;
import com.zentafen.android.matchcore.provider.NewsFeedProvider;
import com.zentafen.android.matchcore.provider.PhotosProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.ProfileWizardProvider;
import com.zentafen.android.matchcore.provider.SearchProvider;
import com.zentafen.android.matchcore.provider.SpotlightProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.provider.WinkProvider;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Callers start this service with one of the action constants below as the intent action, plus at
 * most one of EXTRA_ID or EXTRA_RELATIVE_MILLIS to narrow which rows are removed.
 */
public class PurgeService extends IntentService {

    public static final String ACTION_PURGE_CREDENTIAL = "com.zentafen.intent.action.purge.CREDENTIAL";
    public static final String ACTION_PURGE_CURRENT_USER = "com.zentafen.intent.action.purge.CURRENT_USER";
    public static final String ACTION_PURGE_USER = "com.zentafen.intent.action.purge.USER";
    public static final String ACTION_PURGE_PROFILE = "com.zentafen.intent.action.purge.PROFILE";
    public static final String ACTION_PURGE_FILTER_PROFILE = "com.zentafen.intent.action.purge.FILTER_PROFILE";
    public static final String ACTION_PURGE_PHOTO = "com.zentafen.intent.action.purge.PHOTO";
    public static final String ACTION_PURGE_SEARCH_PROFILE = "com.zentafen.intent.action.purge.SEARCH_PROFILE";
    public static final String ACTION_PURGE_WHO_VIEWED_ME = "com.zentafen.intent.action.purge.WHO_VIEWED_ME";
    public static final String ACTION_PURGE_WHO_FAVORITED_ME = "com.zentafen.intent.action.purge.WHO_FAVORITED_ME";
    public static final String ACTION_PURGE_DAILY_FIVE_TODAYS_MATCHES = "com.zentafen.intent.action.purge.DAILY_FIVE_TODAYS_MATCHES";
    public static final String ACTION_PURGE_DAILY_FIVE_THEYRE_INTERESTED = "com.zentafen.intent.action.purge.DAILY_FIVE_THEYRE_INTERESTED";
    public static final String ACTION_PURGE_DAILY_FIVE_YOURE_INTERESTED = "com.zentafen.intent.action.purge.DAILY_FIVE_YOURE_INTERESTED";
    public static final String ACTION_PURGE_DAILY_FIVE_YOUR_MAYBES = "com.zentafen.intent.action.purge.DAILY_FIVE_YOUR_MAYBES";
    public static final String ACTION_PURGE_DAILY_FIVE_COUNTS = "com.zentafen.intent.action.purge.DAILY_FIVE_COUNT";
    public static final String ACTION_PURGE_EMAIL_MESSAGE = "com.zentafen.intent.action.purge.EMAIL_MESSAGE";
    public static final String ACTION_PURGE_WINK = "com.zentafen.intent.action.purge.WINK";
    public static final String ACTION_PURGE_CONNECTION = "com.zentafen.intent.action.purge.CONNECTION";
    public static final String ACTION_PURGE_FAVORITE = "com.zentafen.intent.action.purge.FAVORITE";
    public static final String ACTION_PURGE_SPOTLIGHT_PROFILE = "com.zentafen.intent.action.purge.SPOTLIGHT_PROFILE";
    public static final String ACTION_PURGE_NEWS_FEED = "com.zentafen.intent.action.purge.NEWS_FEED";
    public static final String ACTION_PURGE_MUTUAL_MATCHES = "com.zentafen.intent.action.purge.MUTUAL_MATCHES";
    public static final String ACTION_PURGE_REVERSE_MATCHES = "com.zentafen.intent.action.purge.REVERSE_MATCHES";
    public static final String ACTION_PURGE_PROFILE_WIZARD = "com.zentafen.intent.action.purge.PROFILE_WIZARD";
    public static final String ACTION_PURGE_ABTEST_TABLE = "com.zentafen.intent.action.purge.ABTEST";
    public static final String ACTION_PURGE_CONVERSATION_USERS_TABLE = "com.zentafen.intent.action.purge.CONVERSATION_USERS";
    public static final String ACTION_PURGE_MIXERPROFILE_TABLE = "com.zentafen.intent.action.purge.MIXERPROFILE";
    public static final String ACTION_PURGE_LIKES_SENT_TABLE = "com.zentafen.intent.action.purge.LIKESSENT";
    public static final String ACTION_PURGE_LIKES_RECEIVED_TABLE = "com.zentafen.intent.action.purge.LIKESRECEIVED";
    public static final String ACTION_PURGE_USERNAME_SEARCH = "com.zentafen.intent.action.purge.USERNAME_SEARCH";

    private static final String TAG = PurgeService.class.getSimpleName();
    /**
     * String row id; when present it takes precedence over EXTRA_RELATIVE_MILLIS and limits the
     * purge to rows whose _id equals it.
     */
    public static final String EXTRA_ID = "com.zentafen.intent.extra.purge.ID";
    /**
     * Age in milliseconds, read as a long; rows whose CreateTimestamp is at or before now minus
     * this value are deleted.
     */
    public static final String EXTRA_RELATIVE_MILLIS = "com.zentafen.intent.extra.purge.RELATIVE_MILLIS";

    /*
     * Resets the email folder counts instead of deleting rows
     */
    public static final String ACTION_RESET_EMAIL_FOLDER = "com.zentafen.intent.action.purge.EMAIL_FOLDER";

    /**
     * Static and shared by every service instance; it is written only in the static block below,
     * so later reads see a fixed table.
     */
    private static final HashMap<String, Uri> mUris = new HashMap<String, Uri>();

    static {
        mUris.put(ACTION_PURGE_CREDENTIAL, CredentialsProvider.CONTENT_URI);
        mUris.put(ACTION_PURGE_CURRENT_USER, ProfileProvider.CURRENT_USER_CONTENT_URI);
        mUris.put(ACTION_PURGE_USER, UserProvider.CONTENT_URI);
        mUris.put(ACTION_PURGE_PROFILE, ProfileProvider.PROFILE_CONTENT_URI);
        mUris.put(ACTION_PURGE_PHOTO, PhotosProvider.CONTENT_URI);
        mUris.put(ACTION_PURGE_SEARCH_PROFILE, SearchProvider.SEARCH_CONTENT_URI);
        mUris.put(ACTION_PURGE_WHO_VIEWED_ME, SearchProvider.WVM_CONTENT_URI);
        mUris.put(ACTION_PURGE_WHO_FAVORITED_ME, SearchProvider.WFM_CONTENT_URI);
        mUris.put(ACTION_PURGE_DAILY_FIVE_TODAYS_MATCHES, DailyFiveProvider.TODAYS_MATCHES_URI);
        mUris.put(ACTION_PURGE_DAILY_FIVE_THEYRE_INTERESTED, DailyFiveProvider.THEYRE_INTERESTED_URI);
        mUris.put(ACTION_PURGE_DAILY_FIVE_YOURE_INTERESTED, DailyFiveProvider.YOURE_INTERESTED_URI);
        mUris.put(ACTION_PURGE_DAILY_FIVE_YOUR_MAYBES, DailyFiveProvider.YOUR_MAYBES_URI);
        mUris.put(ACTION_PURGE_DAILY_FIVE_COUNTS, DailyFiveProvider.COUNTS_CONTENT_URI);
        mUris.put(ACTION_PURGE_EMAIL_MESSAGE, EmailProvider.MESSAGE_CONTENT_URI);
        mUris.put(ACTION_PURGE_EMAIL_MESSAGE, EmailProvider.MESSAGE_DISTINCT_CONTENT_URI);
        mUris.put(ACTION_RESET_EMAIL_FOLDER, EmailProvider.FOLDER_CONTENT_URI);
        mUris.put(ACTION_PURGE_WINK, WinkProvider.CONTENT_URI);
        mUris.put(ACTION_PURGE_CONNECTION, ConnectionProvider.CONNECTION_CONTENT_URI);
        mUris.put(ACTION_PURGE_FAVORITE, FavoriteProvider.CONTENT_URI);
        mUris.put(ACTION_PURGE_SPOTLIGHT_PROFILE, SpotlightProvider.CONTENT_URI);
        mUris.put(ACTION_PURGE_FILTER_PROFILE, ProfileProvider.FILTER_CONTENT_URI);
        mUris.put(ACTION_PURGE_NEWS_FEED, NewsFeedProvider.NEWSFEED_CONTENT_URI);
        mUris.put(ACTION_PURGE_MUTUAL_MATCHES, MutualNReverseMatchesProvider.MUTUAL_MATCHES_CONTENT_URI);
        mUris.put(ACTION_PURGE_REVERSE_MATCHES, MutualNReverseMatchesProvider.REVERSE_MATCHES_CONTENT_URI);
        mUris.put(ACTION_PURGE_PROFILE_WIZARD, ProfileWizardProvider.QUESTIONS_CONTENT_URI);
        mUris.put(ACTION_PURGE_ABTEST_TABLE, AbTestProvider.CONTENT_URI);
        mUris.put(ACTION_PURGE_CONVERSATION_USERS_TABLE, ConversationUsersProvider.CONVERSATION_USERS_CONTENT_URI);
        mUris.put(ACTION_PURGE_MIXERPROFILE_TABLE, MixerProvider.CONTENT_URI);
        mUris.put(ACTION_PURGE_LIKES_SENT_TABLE, LikesSentProvider.CONTENT_URI);
        mUris.put(ACTION_PURGE_LIKES_RECEIVED_TABLE, LikesReceivedProvider.CONTENT_URI);
    }

    public PurgeService() {
        // The name passed to IntentService labels its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand a null intent to onHandleIntent when the service is restarted, so
        // this returns before getAction is called on it.
        if (intent == null)
            return;
        String action = intent.getAction();
        // An unknown or null action gives a null URI, so the intent is only logged and no provider
        // is touched.
        Uri uri = mUris.get(action);

        MatchLog.Debug(TAG, "onHandleIntent " + action);

        if (uri != null) {
            // Both helpers check the extras in the same order, so the single ? placeholder always
            // lines up with the single argument; with neither extra both are null and no selection
            // is passed.
            String where = buildWhereClause(intent);
            String[] whereArgs = buildWhereArgs(intent);

            // Only reached with a non-null action, since the map holds no null key; the folder
            // reset ignores the computed selection and zeroes Count and NewCount through an update
            // with no filter.
            if (action.equals(ACTION_RESET_EMAIL_FOLDER)) {
                ContentValues values = new ContentValues();
                values.put("Count", 0);
                values.put("NewCount", 0);
                getContentResolver().update(uri, values, null, null);
            } else {
                // Goes through the ContentResolver, so the provider that owns the URI decides how
                // the selection maps onto its tables.
                getContentResolver().delete(uri, where, whereArgs);
            }
        }
    }

    /**
     * Builds the selection: "_id = ?" when EXTRA_ID is present, otherwise "CreateTimestamp <= ?"
     * when EXTRA_RELATIVE_MILLIS is present, otherwise null.
     */
    protected String buildWhereClause(Intent intent) {
        StringBuilder where = new StringBuilder();

        // EXTRA_ID is checked first, so an intent carrying both extras purges by id and ignores
        // the age.
        if (intent.hasExtra(EXTRA_ID)) {
            where.append("_id").append(" = ? AND ");
        } else if (intent.hasExtra(EXTRA_RELATIVE_MILLIS)) {
            where.append("CreateTimestamp").append(" <= ? AND ");
        }

        // strip the trailing " AND "
        if (where.length() >= 5) {
            where.replace(where.length() - 5, where.length(), "");
        }

        // Example: with only EXTRA_RELATIVE_MILLIS the builder holds "CreateTimestamp <= ? AND ",
        // cutting the last five characters leaves "CreateTimestamp <= ?"; with neither extra it
        // stays empty, the length check skips the cut and null is returned.
        return where.toString().equals("") ? null : where.toString();
    }

    /**
     * Returns the value bound to the selection's placeholder, or null when there is none, using
     * the same precedence as buildWhereClause.
     */
    protected String[] buildWhereArgs(Intent intent) {
        List<String> whereArgs = new ArrayList<String>();

        if (intent.hasExtra(EXTRA_ID)) {
            // getStringExtra gives null if the extra was stored as a non-string type, and that
            // null is passed through as the argument.
            whereArgs.add(intent.getStringExtra(EXTRA_ID));
        } else if (intent.hasExtra(EXTRA_RELATIVE_MILLIS)) {
            // 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int; getLongExtra falls back to
            // it only when the extra exists but cannot be read as a long.
            long defaultMillis = 24 * 60 * 60 * 1000; // one day
            // Cutoff is now minus the age: at now = 1,000,000,000 ms with an age of 3,600,000 (one
            // hour) the argument is "996400000", so rows stamped at or before that instant are
            // deleted.
            whereArgs.add(Long.toString(System.currentTimeMillis()
                    - intent.getLongExtra(EXTRA_RELATIVE_MILLIS, defaultMillis)));
        }

        // An empty list becomes null to pair with the null selection; otherwise the result is a
        // one-element array.
        return whereArgs.size() == 0 ? null : whereArgs.toArray(new String[0]);
    }

}
