/*
 * Serves connection profiles stored in the ConnectionProfile table: the mini-profile columns from
 * MiniProfileProvider plus eight connection-only columns. A query on the profile URI first asks
 * ConnectionService to load connections using the Flags, Page and OrderBy query parameters. It
 * then reads the local table and registers the cursor for change notifications on that URI.
 * getProfile and getContentValues map rows to and from ConnectionProfile on top of the base
 * mapping. getProfileById and delete go through the content resolver keyed on _ID, while save and
 * purgeAll work on the table by name.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.ConnectionProfile;
import com.zentafen.android.matchcore.sync.ConnectionService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;

public class ConnectionProvider extends MiniProfileProvider {
    /**
     * Authority for content provider
     * 
     */
    public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.connection";

    public static final String CONNECTION_TABLE_NAME = "ConnectionProfile";

    public static final String FILTER_BY = "FilterBy";
    public static final String FILTER_BY_MY_FAVORITES = "myfavorites";
    public static final String FILTER_BY_NO_INTEREST = "nointerest";
    public static final String FILTER_BY_REMOVED = "removed";
    public static final String FILTER_BY_EMAIL = "email";
    public static final String FILTER_BY_MATCH_TALK = "matchtalk";
    public static final String FILTER_BY_MY_TURN = "myturn";
    public static final String FILTER_BY_THEIR_TURN = "theirturn";
    public static final String FILTER_BY_EVERYONE = "everyone";
    public static final String FILTER_BY_WINK_RECEIVED = "winkreceived";
    public static final String FILTER_BY_WINK_SENT = "winksent";
    
    public static final String ORDER_BY = "OrderBy";
    public static final String ORDER_BY_USERNAME = "username";
    public static final String ORDER_BY_MY_TURN = "myturn";
    public static final String ORDER_BY_THEIR_TURN = "theirturn";
    public static final String ORDER_BY_LASTEVENT = "mostrecent";

    /* Match Talk only column */
    public final static String LAST_ACTIVITY_TYPE_ACTION = "LastActivityTypeAction";
    /**
     * Indexes 20 to 27 follow the base projection, so they line up with
     * CONNECTION_CONTENT_PROJECTION only while MiniProfileProvider.CONTENT_PROJECTION holds
     * exactly 20 names; growing it means renumbering these.
     */
    public final static int LAST_ACTIVITY_TYPE_ACTION_COLUMN = 20;
    public final static String IS_RECONNECT = "IsReconnect";
    public final static int IS_RECONNECT_COLUMN = 21;
    public final static String SUBJECTIVE = "Subjective";
    public final static int SUBJECTIVE_COLUMN = 22;
    public final static String IS_YOUR_TURN = "IsYourTurn";
    public final static int IS_YOUR_TURN_COLUMN = 23;
    public final static String HAS_VIP_EMAIL = "HasVipEmail";
    public final static int HAS_VIP_EMAIL_COLUMN = 24;
    public final static String YOU_ACTED_LAST = "YouActedLast";
    public final static int YOU_ACTED_LAST_COLUMN = 25;
    public final static String LAST_ACTIVITY_TEXT = "LastActivityText";
    public final static int LAST_ACTIVITY_TEXT_COLUMN = 26;
    public final static String OBJECTIVE = "Objective";
    public final static int OBJECTIVE_COLUMN = 27;

    /**
     * Profile content projection
     * 
     */
    public static final String[] CONNECTION_CONTENT_PROJECTION = getProfileContentProjection();

    private static String[] getProfileContentProjection() {
        // The base names are copied into a growable list so the eight extra names can be appended
        // in the same order as their *_COLUMN indexes.
        ArrayList<String> fields = new ArrayList<String>(Arrays.asList(MiniProfileProvider.CONTENT_PROJECTION));
        fields.add(LAST_ACTIVITY_TYPE_ACTION);
        fields.add(IS_RECONNECT);
        fields.add(SUBJECTIVE);
        fields.add(IS_YOUR_TURN);
        fields.add(HAS_VIP_EMAIL);
        fields.add(YOU_ACTED_LAST);
        fields.add(LAST_ACTIVITY_TEXT);
        fields.add(OBJECTIVE);

        String[] fieldsArray = {};
        // Passing the empty array makes toArray allocate a new array sized to the list.
        fieldsArray = fields.toArray(fieldsArray);
        return fieldsArray;
    }

    /**
     * Content Uri Matcher
     * 
     */
    private static final int CONNECTION_PROFILE = 1;

    /**
     * Content URI
     * 
     */
    private static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".connection");

    public static final Uri CONNECTION_CONTENT_URI = Uri.parse(CONTENT_URI + "/profile");

    static {
        // Registers the path "profile" under this provider's authority, so URI_MATCHER returns
        // CONNECTION_PROFILE for it; both query and getTableName switch on that code.
        URI_MATCHER.addURI(DATA_AUTHORITY, "profile", CONNECTION_PROFILE);
    }

    public static ConnectionProfile getProfile(final Cursor cursor) {
        ConnectionProfile data = new ConnectionProfile(getMiniProfileBase(cursor));
        data.mLastActivityTypeAction = cursor.getString(LAST_ACTIVITY_TYPE_ACTION_COLUMN);
        // Flags are stored as integers, and only 1 reads as true.
        data.mReconnect = cursor.getInt(IS_RECONNECT_COLUMN) == 1;
        data.mSubjective = cursor.getString(SUBJECTIVE_COLUMN);
        data.mYourTurn = cursor.getInt(IS_YOUR_TURN_COLUMN) == 1;
        data.mHasVipEmail = cursor.getInt(HAS_VIP_EMAIL_COLUMN) == 1;
        data.mYouActedLast = cursor.getInt(YOU_ACTED_LAST_COLUMN) == 1;
        data.mLastActivityText = cursor.getString(LAST_ACTIVITY_TEXT_COLUMN);
        data.mObjective = cursor.getString(OBJECTIVE_COLUMN);
        return data;
    }
    
    public static ConnectionProfile getProfileById(Context context, long userId) {
        Cursor cursor = null;
        ConnectionProfile profile = null;
        try {
            final Uri uri = CONNECTION_CONTENT_URI;
            // Matches the _ID column against the user id, the same key delete uses. The method
            // returns null when no row matches.
            cursor = context.getContentResolver().query(uri,
                    getProfileContentProjection(),
                    ConnectionProvider._ID + " = ?",
                    new String[] { Long.toString(userId)},
                    null);
            if (cursor.moveToFirst()) {
                profile = ConnectionProvider.getProfile(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return profile;
    }

    public static ContentValues getContentValues(final ConnectionProfile data) {
        // Starts from the base mini-profile values and adds the connection-only columns. Booleans
        // are bound as 1 or 0, which matches the == 1 checks in getProfile.
        final ContentValues values = MiniProfileProvider.getContentValues(data);
        values.put(LAST_ACTIVITY_TYPE_ACTION, data.mLastActivityTypeAction);
        values.put(IS_RECONNECT, data.mReconnect);
        values.put(SUBJECTIVE, data.mSubjective);
        values.put(IS_YOUR_TURN, data.mYourTurn);
        values.put(HAS_VIP_EMAIL, data.mHasVipEmail);
        values.put(YOU_ACTED_LAST, data.mYouActedLast);
        values.put(LAST_ACTIVITY_TEXT, data.mLastActivityText);
        values.put(OBJECTIVE, data.mObjective);
        return values;
    }

    public static void save(final Context context, final ConnectionProfile data) {
        save(context, CONNECTION_TABLE_NAME, getContentValues(data));
    }

    public static void purgeAll(Context context, ConnectionProfile data) {
    	SQLiteDatabase db = getDatabase(context);
		if (!(db instanceof SQLiteDatabase)) {
			db.delete(CONNECTION_TABLE_NAME, null, null);
		} else {
			// A non-null database always takes this branch, and the delete has no WHERE clause, so
			// every connection row is removed.
			SQLiteInstrumentation.delete(db, CONNECTION_TABLE_NAME, null, null);
		}
    }

    public static void delete(Context context, ConnectionProfile dto) {
        int rowsDeleted = 0;

        rowsDeleted = context.getContentResolver().delete(
                CONNECTION_CONTENT_URI, 
                _ID + " = ?",
                new String[] { Long.toString(dto.mUserId) });
        
        // A missing row is only logged; the caller gets no result or exception.
        if (rowsDeleted <= 0){
            MatchLog.Debug(TAG, "Did not delete connections profile with id: " + dto.mUserId);
        }
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        final int match = URI_MATCHER.match(uri);

        int flags = 0;
        int pageNum = 0;
        String orderBy = "";
        
        // Flags and Page go through Integer.parseInt, so a non-numeric value throws
        // NumberFormatException. Absent parameters stay at 0, and a missing OrderBy stays an empty
        // string.
        if (uri.getQueryParameter("Flags") != null) {
            String stringFlags = uri.getQueryParameter("Flags");
            flags = Integer.parseInt(stringFlags);
        }
        
        if (uri.getQueryParameter("Page") != null) {
            pageNum = Integer.parseInt(uri.getQueryParameter("Page"));
        }

        if (uri.getQueryParameter(ORDER_BY) != null) {
            orderBy = uri.getQueryParameter(ORDER_BY);
        }
        
        switch (match) {
        case CONNECTION_PROFILE:
            // For example, .../profile?OrderBy=username&Page=2&Flags=3 calls
            // loadConnections(context, "username", 2, 3) before the local rows are read. Any other
            // match code skips this step.
            ConnectionService.loadConnections(getContext(), orderBy, pageNum, flags);
            break;
        }
        
        Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
        // Ties the cursor to the requested URI so observers of that URI are told to requery when
        // it changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    protected String getTableName(int match) {
        switch (match) {
        case CONNECTION_PROFILE:
            return CONNECTION_TABLE_NAME;
        }
        // Any match code other than CONNECTION_PROFILE, including an unmatched URI, is rejected.
        throw new IllegalArgumentException("Unsupported URI.");
    }
}
