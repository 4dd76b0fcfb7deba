/*
 * Serves mutual-match and reverse-match profiles from two local tables through a content provider
 * built on MiniProfileProvider. A static block registers each table, and a numeric-id path under
 * it, in the inherited URI matcher when the class loads. Each query reads paging, flag and sort
 * parameters from the URI and asks MutualNReverseMatchesService for the matching list. It then
 * lets the parent read the local table and ties the cursor to the URI. Static helpers look up one
 * profile by user id, save rows, clear a table or delete one profile's row.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.MutualMatchProfile;
import com.zentafen.android.matchcore.dto.ReverseMatchProfile;
import com.zentafen.android.matchcore.sync.MutualNReverseMatchesService;
import com.zentafen.android.matchcore.utility.MatchLog;

public class MutualNReverseMatchesProvider extends MiniProfileProvider {

    public static final int MUTUAL_MATCHES_PROFILE = 1;
    public static final int MUTUAL_MATCHES_PROFILE_ID = 2;
    public static final int REVERSE_MATCHES_PROFILE = 3;
    public static final int REVERSE_MATCHES_PROFILE_ID = 4;
    public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.profilesearch";
    public static final String MUTUAL_MATCHES_TABLE_NAME = "mutualmatches";
    public static final String REVERSE_MATCHES_TABLE_NAME = "reversematches";

    /**
     * Matching in query only succeeds if the authority built here equals DATA_AUTHORITY; otherwise
     * match returns NO_MATCH, which query treats as a mutual-matches request.
     */
    public static final Uri MUTUAL_MATCHES_CONTENT_URI = Uri.parse(CONTENT_URI + ".profilesearch/" + MUTUAL_MATCHES_TABLE_NAME);
    public static final Uri REVERSE_MATCHES_CONTENT_URI = Uri.parse(CONTENT_URI + ".profilesearch/" + REVERSE_MATCHES_TABLE_NAME);

    static {

        // The matcher is inherited and static, so codes 1 to 4 share its code space with whatever
        // the parent registers; each /# form matches one numeric segment after the table name.
        URI_MATCHER.addURI(DATA_AUTHORITY, MUTUAL_MATCHES_TABLE_NAME, MUTUAL_MATCHES_PROFILE); // MUTUAL_MATCHES_PROFILE
        URI_MATCHER.addURI(DATA_AUTHORITY, MUTUAL_MATCHES_TABLE_NAME + "/#", MUTUAL_MATCHES_PROFILE_ID); // MUTUAL_MATCHES_PROFILE_ID
        URI_MATCHER.addURI(DATA_AUTHORITY, REVERSE_MATCHES_TABLE_NAME, REVERSE_MATCHES_PROFILE); // REVERSE_MATCHES_PROFILE
        URI_MATCHER.addURI(DATA_AUTHORITY, REVERSE_MATCHES_TABLE_NAME + "/#", REVERSE_MATCHES_PROFILE_ID); // REVERSE_MATCHES_PROFILE_ID
    }

    /**
     * Each of these three calls produces its own copy of the parent projection.
     */
    public static final String[] CONTENT_PROJECTION = getProfileContentProjection();
    public static final String[] MUTUAL_MATCHES_CONTENT_PROJECTION = getProfileContentProjection();
    public static final String[] REVERSE_MATCHES_CONTENT_PROJECTION = getProfileContentProjection();

    public static final String SEEK_ORDER_BY_DEFAULT = "";
    public static final String SEEK_ORDER_BY_PHOTOS = "Photos";
    public static final String SEEK_ORDER_BY_NEWEST = "NewestFirst";
    public static final String SEEK_ORDER_BY_DISTANCE = "distance";
    public static final String SEEK_ORDER_BY_AGE = "age";
    public static final String SEEK_ORDER_BY_MUTUAL_MATCHES = "MutualMatchRank";
    public static final String SEEK_ORDER_BY_REVERSE_MATCHES = "ReverseMatchRank";
    public static final String SEEK_ORDER_BY_ACTIVITY_DATE = "ActivityDate";
    public static final String SEEK_ORDER_BY_USERNAME = "Username";

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        int match = URI_MATCHER.match(uri);

        // Missing parameters fall back to page 0, DEFAULT_PAGE_SIZE and flags 0; a non-numeric
        // value makes Integer.parseInt throw and fails the query.
        int page = 0;
        if (uri.getQueryParameter("Page") != null) {
            page = Integer.parseInt(uri.getQueryParameter("Page"));
        }

        int pagesize = DEFAULT_PAGE_SIZE;
        if (uri.getQueryParameter("PageSize") != null) {
            pagesize = Integer.parseInt(uri.getQueryParameter("PageSize"));
        }

        int flags = 0;
        if (uri.getQueryParameter("Flags") != null) {
            flags = Integer.parseInt(uri.getQueryParameter("Flags"));
        }

        // The SortOrder parameter goes only to the service and is null when absent; the sortOrder
        // argument is what orders the local read.
        String qSortOrder = uri.getQueryParameter("SortOrder");
        MatchLog.v(TAG, "params query.. MutualNReverseProvider! sortOrder=" + qSortOrder);

        switch (match) {
            case MUTUAL_MATCHES_PROFILE:
            // An unmatched URI is fetched as mutual matches, while the id forms (codes 2 and 4)
            // fall to default, fetch nothing and only read the local table.
            case UriMatcher.NO_MATCH:
                MutualNReverseMatchesService.getMutualMatches(this.getContext(), qSortOrder, page, pagesize, flags);
                break;
            case REVERSE_MATCHES_PROFILE:
                MutualNReverseMatchesService.getReverseMatches(this.getContext(), qSortOrder, page, pagesize, flags);
                break;
            default:
                break;
        }

        Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    public static String[] getProfileContentProjection() {
        // Cloning means a caller that changes its array cannot alter the parent projection.
        return MiniProfileProvider.CONTENT_PROJECTION.clone();
    }

    public static ContentValues getContentValues(MutualMatchProfile prof) {
        return MiniProfileProvider.getContentValues(prof);
    }

    public static MiniProfileBase getMMProfileById(Context context, long userId) {
        return getProfileById(context, userId, MUTUAL_MATCHES_CONTENT_URI);
    }

    public static MiniProfileBase getRMProfileById(Context context, long userId) {
        return getProfileById(context, userId, REVERSE_MATCHES_CONTENT_URI);
    }

    /**
     * Goes through the content resolver, and this URI carries no parameters. So a lookup that
     * reaches query above also fetches through the service with page 0, the default page size and
     * flags 0. The user id is matched against _id, and null comes back when no row matches.
     */
    private static MiniProfileBase getProfileById(Context context, long userId, Uri uri) {
        MiniProfileBase prof = null;
        Cursor c = null;

        try {
            c = context.getContentResolver().query(uri, CONTENT_PROJECTION, "_id = ?", new String[]{Long.toString(userId)}, null);
            if (c.moveToFirst()) {
                prof = MiniProfileProvider.getMiniProfileBase(c);
            }
        } finally {
            // Closing in finally releases the cursor even if reading the row throws.
            if (c != null) {
                c.close();
            }
        }
        return prof;
    }

    public static void save(Context context, MutualMatchProfile profile, String tableName) {
        // The table name is passed to save unchecked.
        save(context, tableName, getContentValues(profile));
    }

    public static void save(Context context, MutualMatchProfile profile) {
        save(context, MUTUAL_MATCHES_TABLE_NAME, getContentValues(profile));
    }

    public static void save(Context context, ReverseMatchProfile profile) {
        save(context, REVERSE_MATCHES_TABLE_NAME, getContentValues(profile));
    }

    public static void purgeAll(Context context, MutualMatchProfile profile) {
        SQLiteDatabase db = getDatabase(context);
        // Deletes every row directly through the database, so unlike delete below it bypasses the
        // provider and raises no change notification of its own.
        db.delete(MUTUAL_MATCHES_TABLE_NAME, null, null);
    }

    public static void purgeAll(Context context, ReverseMatchProfile profile) {
        SQLiteDatabase db = getDatabase(context);
        db.delete(REVERSE_MATCHES_TABLE_NAME, null, null);
    }

    public static void delete(Context context, MutualMatchProfile profile) {
        // Matches the profile's user id against _id through the content resolver; a result of 0
        // means no row matched, which is only logged.
        int result = context.getContentResolver().delete(MUTUAL_MATCHES_CONTENT_URI, "_id = ?", new String[]{Long.toString(profile.mUserId)});

        if (result <= 0) {
            MatchLog.Debug(TAG, "Did not delete MutualMatchProfile profile with id: " + profile.mUserId);
        }
    }

    public static void delete(Context context, ReverseMatchProfile profile) {
        int result = context.getContentResolver().delete(REVERSE_MATCHES_CONTENT_URI, "_id = ?", new String[]{Long.toString(profile.mUserId)});

        if (result <= 0) {
            MatchLog.Debug(TAG, "Did not delete ReverseMatchProfile profile with id: " + profile.mUserId);
        }
    }

}
