/*
 * Exposes daily-five match profiles and their summary counts through a content provider built on
 * MiniProfileProvider. Each pick list ("D", "Z", "Y", "M") is stored in its own table, and the
 * counts are stored in one more. Static helpers convert between cursors, ContentValues and DTOs;
 * profile rows reuse the mini-profile columns and append five of their own. Writes go straight to
 * the database through the inherited save and getDatabase helpers, while lookups and deletes
 * either read the tables directly or go through the content resolver. A query first asks
 * DailyFiveService to load the matching list or counts, then reads through the inherited query and
 * registers the URI for change notification.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.DailyFiveCounts;
import com.zentafen.android.matchcore.dto.DailyFiveProfile;
import com.zentafen.android.matchcore.sync.DailyFiveService;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DailyFiveProvider extends MiniProfileProvider {

    /**
     * Match codes that URI_MATCHER returns for the four profile lists and the counts table.
     * getTableName and getLocalProfileByIdAndType map each code back to a table, so a new list
     * needs a code, a registration in the static block and a table case in both switches.
     */
    private static final int DAILY_FIVE_PROFILE_TODAY = 1;

    private static final int DAILY_FIVE_PROFILE_THEYRE_INTERESTED = 2;

    private static final int DAILY_FIVE_PROFILE_YOURE_INTERESTED = 3;

    private static final int DAILY_FIVE_PROFILE_YOUR_MAYBES = 4;

    private static final int DAILY_FIVE_COUNTS = 5;

    public static final String DATA_AUTHORITY =
            "com.zentafen.android.reachmobile.provider.dailyfive";

    private static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".dailyfive");

    public static final Uri PROFILE_CONTENT_URI =
            Uri.parse(DailyFiveProvider.CONTENT_URI + "/profile");

    /**
     * The last path segment of each list URI is the same pick-type letter that save, purgeAll and
     * delete read from mPickType.
     */
    public static final Uri TODAYS_MATCHES_URI =
            Uri.parse(DailyFiveProvider.PROFILE_CONTENT_URI + "/D");

    public static final Uri THEYRE_INTERESTED_URI =
            Uri.parse(DailyFiveProvider.PROFILE_CONTENT_URI + "/Z");

    public static final Uri YOURE_INTERESTED_URI =
            Uri.parse(DailyFiveProvider.PROFILE_CONTENT_URI + "/Y");

    public static final Uri YOUR_MAYBES_URI =
            Uri.parse(DailyFiveProvider.PROFILE_CONTENT_URI + "/M");

    public static final Uri COUNTS_CONTENT_URI =
            Uri.parse(DailyFiveProvider.CONTENT_URI + "/counts");

    public static final String PROFILE_DAILY_FIVE_STATUS = "ProfileStatus";
    /**
     * Column indices start at 20 because getProfileContentProjection appends these five names
     * after MiniProfileProvider.CONTENT_PROJECTION. They line up with positions in
     * PROFILE_CONTENT_PROJECTION only while that base projection holds exactly 20 columns (indices
     * 0 to 19).
     */
    public static final int PROFILE_DAILY_FIVE_STATUS_COLUMN = 20;

    public static final String PROFILE_MATCHING_REASON_1 = "MatchingReason1";
    public static final int PROFILE_MATCHING_REASON_1_COLUMN = 21;

    public static final String PROFILE_MATCHING_REASON_2 = "MatchingReason2";
    public static final int PROFILE_MATCHING_REASON_2_COLUMN = 22;

    public static final String PROFILE_MATCHING_REASON_3 = "MatchingReason3";
    public static final int PROFILE_MATCHING_REASON_3_COLUMN = 23;

    public static final String PROFILE_DAILY_FIVE_PICK_TYPE = "PickType";
    public static final int PROFILE_DAILY_FIVE_PICK_TYPE_COLUMN = 24;

    public static final String COUNTS_TODAYS_UNRATED_COUNT = "TodaysUnratedCount";
    /**
     * Counts indices start at 1 because COUNTS_CONTENT_PROJECTION puts "_id" at index 0, so
     * TodaysUnratedCount is index 1 and TotalCount is index 7.
     */
    public static final int COUNTS_TODAYS_UNRATED_COUNT_COLUMN = 1;

    public static final String COUNTS_TODAYS_COUNT = "TodaysCount";
    public static final int COUNTS_TODAYS_COUNT_COLUMN = 2;

    public static final String COUNTS_MAYBE_COUNT = "MaybeCount";
    public static final int COUNTS_MAYBE_COUNT_COLUMN = 3;

    public static final String COUNTS_YOURE_INTERESTED_COUNT = "YouAreInterestedCount";
    public static final int COUNTS_YOURE_INTERESTED_COUNT_COLUMN = 4;

    public static final String COUNTS_THEIR_MAYBE_COUNT = "TheirMaybeCount";
    public static final int COUNTS_THEIR_MAYBE_COUNT_COLUMN = 5;

    public static final String COUNTS_THEYRE_INTERESTED_COUNT = "TheyAreInterestedCount";
    public static final int COUNTS_THEYRE_INTERESTED_COUNT_COLUMN = 6;

    public static final String COUNTS_TOTAL_COUNT = "TotalCount";
    public static final int COUNTS_TOTAL_COUNT_COLUMN = 7;

    static final String COUNTS_TABLE_NAME = "DailyFiveCounts";

    public static final String TODAY_MATCHES_TABLE_NAME = "TodayDailyFiveProfile";

    public static final String THEYRE_INTERESTED_TABLE_NAME = "TheyreInterestedDailyFiveProfile";

    public static final String YOURE_INTERESTED_TABLE_NAME = "YoureInterestedDailyFiveProfile";

    public static final String MAYBE_MATCHES_TABLE_NAME = "MaybeDailyFiveProfile";

    /**
     * Built once at class load; getDailyFiveProfile relies on its column order.
     */
    public static final String[] PROFILE_CONTENT_PROJECTION = getProfileContentProjection();

    public static final String[] COUNTS_CONTENT_PROJECTION = new String[] {
            "_id", COUNTS_TODAYS_UNRATED_COUNT,
            COUNTS_TODAYS_COUNT,
            COUNTS_MAYBE_COUNT,
            COUNTS_YOURE_INTERESTED_COUNT,
            COUNTS_THEIR_MAYBE_COUNT,
            COUNTS_THEYRE_INTERESTED_COUNT,
            COUNTS_TOTAL_COUNT
    };

    static {
        // Registers the path suffixes under DATA_AUTHORITY so URI_MATCHER.match yields codes 1 to
        // 5. A path not registered here maps to no daily-five table.
        URI_MATCHER.addURI(DailyFiveProvider.DATA_AUTHORITY, "profile/" + "D",
                DAILY_FIVE_PROFILE_TODAY);
        URI_MATCHER.addURI(DailyFiveProvider.DATA_AUTHORITY, "profile/" + "Z",
                DAILY_FIVE_PROFILE_THEYRE_INTERESTED);
        URI_MATCHER.addURI(DailyFiveProvider.DATA_AUTHORITY, "profile/" + "Y",
                DAILY_FIVE_PROFILE_YOURE_INTERESTED);
        URI_MATCHER.addURI(DailyFiveProvider.DATA_AUTHORITY, "profile/" + "M",
                DAILY_FIVE_PROFILE_YOUR_MAYBES);
        URI_MATCHER.addURI(DailyFiveProvider.DATA_AUTHORITY, "counts",
                DAILY_FIVE_COUNTS);
    }

    /**
     * Copies the mini-profile projection into a mutable list and appends the five daily-five
     * columns. The result is the base columns in order, followed by status, the three matching
     * reasons and pick type. Each call builds a new array.
     */
    private static String[] getProfileContentProjection() {
        List<String> projectionList = new ArrayList<>(Arrays.asList(MiniProfileProvider.CONTENT_PROJECTION));
        projectionList.add(PROFILE_DAILY_FIVE_STATUS);
        projectionList.add(PROFILE_MATCHING_REASON_1);
        projectionList.add(PROFILE_MATCHING_REASON_2);
        projectionList.add(PROFILE_MATCHING_REASON_3);
        projectionList.add(PROFILE_DAILY_FIVE_PICK_TYPE);
        return  projectionList.toArray(new String[]{});
    }

    /**
     * Builds the base mini-profile from the same cursor row, then reads the five extra fields by
     * fixed index. The cursor must already sit on a row whose columns follow
     * PROFILE_CONTENT_PROJECTION.
     */
    public static DailyFiveProfile getDailyFiveProfile(Cursor cursor) {
        DailyFiveProfile dailyFiveProfile = new DailyFiveProfile(MiniProfileProvider.getMiniProfileBase(cursor));
        dailyFiveProfile.mDailyFiveStatus = cursor
                .getString(PROFILE_DAILY_FIVE_STATUS_COLUMN);
        dailyFiveProfile.mMatchingReason1 = cursor
                .getString(PROFILE_MATCHING_REASON_1_COLUMN);
        dailyFiveProfile.mMatchingReason2 = cursor
                .getString(PROFILE_MATCHING_REASON_2_COLUMN);
        dailyFiveProfile.mMatchingReason3 = cursor
                .getString(PROFILE_MATCHING_REASON_3_COLUMN);
        dailyFiveProfile.mPickType = cursor
                .getString(PROFILE_DAILY_FIVE_PICK_TYPE_COLUMN);
        return dailyFiveProfile;
    }

    /**
     * Asks the content resolver for the single row with this _id in the list chosen by type, and
     * returns null when no row matches. The type codes here are not the matcher codes: 2 selects
     * today's list, 3 maybes, 4 you're interested and 5 they're interested. Any other value throws
     * before a query is made, so the initial PROFILE_CONTENT_URI is never queried.
     */
    public static DailyFiveProfile getProfileByIdAndType(final Context context, final long id,
                                                         final int type) {
        DailyFiveProfile profile = null;
        Cursor cursor = null;
        try  {
            Uri uri = PROFILE_CONTENT_URI;
            switch (type) {
                case 2:
                    uri = TODAYS_MATCHES_URI;
                    break;
                case 3:
                    uri = YOUR_MAYBES_URI;
                    break;
                case 4:
                    uri = YOURE_INTERESTED_URI;
                    break;
                case 5:
                    uri = THEYRE_INTERESTED_URI;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported URI.");
            }
            cursor = context.getContentResolver().query(uri,
                    getProfileContentProjection(), "_id = ?",
                    new String[]{Long.toString(id)}, null);
            if (cursor.moveToFirst()) {
                profile = getDailyFiveProfile(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return profile;
    }

    /**
     * Takes the same 2 to 5 type codes as getProfileByIdAndType. It then turns the URI back into a
     * table name and reads the database directly, bypassing the content resolver and this class's
     * query override.
     */
    public static DailyFiveProfile getLocalProfileByIdAndType(final Context context, final long id,
                                                              final int type) {
        Cursor cursor = null;
        DailyFiveProfile profile = null;
        try {
            Uri uri = PROFILE_CONTENT_URI;

            switch (type) {
                case 2:
                    uri = TODAYS_MATCHES_URI;
                    break;
                case 3:
                    uri = YOUR_MAYBES_URI;
                    break;
                case 4:
                    uri = YOURE_INTERESTED_URI;
                    break;
                case 5:
                    uri = THEYRE_INTERESTED_URI;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported URI.");
            }

            final String tableName;
            // Translates the chosen URI to its table. For example, type 3 gives YOUR_MAYBES_URI,
            // which matches DAILY_FIVE_PROFILE_YOUR_MAYBES and so reads MaybeDailyFiveProfile.
            switch (URI_MATCHER.match(uri)) {
                case DailyFiveProvider.DAILY_FIVE_PROFILE_TODAY:
                    tableName = DailyFiveProvider.TODAY_MATCHES_TABLE_NAME;
                    break;
                case DailyFiveProvider.DAILY_FIVE_PROFILE_THEYRE_INTERESTED:
                    tableName = DailyFiveProvider.THEYRE_INTERESTED_TABLE_NAME;
                    break;
                case DailyFiveProvider.DAILY_FIVE_PROFILE_YOURE_INTERESTED:
                    tableName = DailyFiveProvider.YOURE_INTERESTED_TABLE_NAME;
                    break;
                case DailyFiveProvider.DAILY_FIVE_PROFILE_YOUR_MAYBES:
                    tableName = DailyFiveProvider.MAYBE_MATCHES_TABLE_NAME;
                    break;
                case DailyFiveProvider.DAILY_FIVE_COUNTS:
                    tableName = DailyFiveProvider.COUNTS_TABLE_NAME;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported URI.");
            }

            SQLiteDatabase db = getDatabase(context);
            cursor = db.query(tableName, PROFILE_CONTENT_PROJECTION,
                    "_id=?", new String[]{Long.toString(id)}, null, null, null);

            if (cursor.moveToFirst())
                profile = getDailyFiveProfile(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return profile;
    }

    /**
     * Reads each count by fixed index. The cursor must be positioned on a row laid out like
     * COUNTS_CONTENT_PROJECTION.
     */
    public static DailyFiveCounts getDailyFiveCounts(Cursor cursor) {
        DailyFiveCounts dailyFiveCounts = new DailyFiveCounts();
        dailyFiveCounts.mTodaysUnratedCount = cursor.
                getInt(DailyFiveProvider.COUNTS_TODAYS_UNRATED_COUNT_COLUMN);
        dailyFiveCounts.mTodaysCount = cursor
                .getInt(DailyFiveProvider.COUNTS_TODAYS_COUNT_COLUMN);
        dailyFiveCounts.mMaybeCount = cursor
                .getInt(DailyFiveProvider.COUNTS_MAYBE_COUNT_COLUMN);
        dailyFiveCounts.mYouAreInterestedCount = cursor
                .getInt(DailyFiveProvider.COUNTS_YOURE_INTERESTED_COUNT_COLUMN);
        dailyFiveCounts.mTheirMaybeCount = cursor
                .getInt(DailyFiveProvider.COUNTS_THEIR_MAYBE_COUNT_COLUMN);
        dailyFiveCounts.mTheyAreInterestedCount = cursor
                .getInt(DailyFiveProvider.COUNTS_THEYRE_INTERESTED_COUNT_COLUMN);
        dailyFiveCounts.mTotalCount = cursor
                .getInt(DailyFiveProvider.COUNTS_TOTAL_COUNT_COLUMN);
        return dailyFiveCounts;
    }

    /**
     * Starts from the mini-profile values and adds the five daily-five fields under the same names
     * the projection uses. A row saved with these values therefore reads back through
     * getDailyFiveProfile.
     */
    public static ContentValues getContentValues(DailyFiveProfile profile) {
        ContentValues values = MiniProfileProvider.getContentValues(profile);

        values.put(DailyFiveProvider.PROFILE_DAILY_FIVE_STATUS, profile.mDailyFiveStatus);
        values.put(DailyFiveProvider.PROFILE_MATCHING_REASON_1, profile.mMatchingReason1);
        values.put(DailyFiveProvider.PROFILE_MATCHING_REASON_2, profile.mMatchingReason2);
        values.put(DailyFiveProvider.PROFILE_MATCHING_REASON_3, profile.mMatchingReason3);
        values.put(DailyFiveProvider.PROFILE_DAILY_FIVE_PICK_TYPE, profile.mPickType);

        return values;
    }

    /**
     * Holds the seven counts keyed by their column names; no _id is put.
     */
    public static ContentValues getContentValues(DailyFiveCounts counts) {
        ContentValues values = new ContentValues();

        values.put(DailyFiveProvider.COUNTS_TODAYS_UNRATED_COUNT, counts.mTodaysUnratedCount);
        values.put(DailyFiveProvider.COUNTS_TODAYS_COUNT, counts.mTodaysCount);
        values.put(DailyFiveProvider.COUNTS_MAYBE_COUNT, counts.mMaybeCount);
        values.put(DailyFiveProvider.COUNTS_YOURE_INTERESTED_COUNT, counts.mYouAreInterestedCount);
        values.put(DailyFiveProvider.COUNTS_THEIR_MAYBE_COUNT, counts.mTheirMaybeCount);
        values.put(DailyFiveProvider.COUNTS_THEYRE_INTERESTED_COUNT, counts.mTheyAreInterestedCount);
        values.put(DailyFiveProvider.COUNTS_TOTAL_COUNT, counts.mTotalCount);

        return values;
    }

    /**
     * Routes the profile to a table by its pick type, compared case-insensitively, so "d" and "D"
     * both go to today's table. mPickType must be non-null, and any other letter saves nothing and
     * reports nothing.
     */
    public static void save(Context context, DailyFiveProfile profile) {
        if (profile.mPickType.equalsIgnoreCase("D")) {
            save(context, TODAY_MATCHES_TABLE_NAME, getContentValues(profile));
        } else if (profile.mPickType.equalsIgnoreCase("M")) {
            save(context, MAYBE_MATCHES_TABLE_NAME, getContentValues(profile));
        } else if (profile.mPickType.equalsIgnoreCase("Y")) {
            save(context, YOURE_INTERESTED_TABLE_NAME, getContentValues(profile));
        } else if (profile.mPickType.equalsIgnoreCase("Z")) {
            save(context, THEYRE_INTERESTED_TABLE_NAME, getContentValues(profile));
        }
    }

    /**
     * Writes the counts into the single counts table through the inherited save.
     */
    public static void save(Context context, DailyFiveCounts counts) {
        save(context, COUNTS_TABLE_NAME, getContentValues(counts));
    }

    /**
     * Empties the whole table for the profile's pick type rather than removing one row. Only
     * mPickType is read, and an unknown letter deletes nothing.
     */
    public static void purgeAll(Context context, DailyFiveProfile profile) {
        if (profile.mPickType.equalsIgnoreCase("D")) {
            SQLiteDatabase db = getDatabase(context);
            db.delete(TODAY_MATCHES_TABLE_NAME, null, null);
        } else if (profile.mPickType.equalsIgnoreCase("M")) {
            SQLiteDatabase db = getDatabase(context);
            db.delete(MAYBE_MATCHES_TABLE_NAME, null, null);
        } else if (profile.mPickType.equalsIgnoreCase("Y")) {
            SQLiteDatabase db = getDatabase(context);
            db.delete(YOURE_INTERESTED_TABLE_NAME, null, null);
        } else if (profile.mPickType.equalsIgnoreCase("Z")) {
            SQLiteDatabase db = getDatabase(context);
            db.delete(THEYRE_INTERESTED_TABLE_NAME, null, null);
        }
    }

    /**
     * Empties the counts table.
     */
    public static void purgeAll(Context context, DailyFiveCounts counts) {
        SQLiteDatabase db = getDatabase(context);
        db.delete(COUNTS_TABLE_NAME, null, null);
    }

    /**
     * Removes one profile by its mUserId through the content resolver, picking the URI from the
     * pick type the same way save picks a table. An unknown letter logs an error and returns
     * without calling delete. The returned row count only decides which debug message is logged.
     */
    public static void delete(Context context, DailyFiveProfile profile) {
        Uri uri = null;

        if (profile.mPickType.equalsIgnoreCase("D")) {
            uri = TODAYS_MATCHES_URI;
        } else if (profile.mPickType.equalsIgnoreCase("M")) {
            uri = YOUR_MAYBES_URI;
        } else if (profile.mPickType.equalsIgnoreCase("Y")) {
            uri = YOURE_INTERESTED_URI;
        } else if (profile.mPickType.equalsIgnoreCase("Z")) {
            uri = THEYRE_INTERESTED_URI;
        }

        if (uri == null) {
            MatchLog.Error(TAG,
                    "Unsupported URI for delete operation.");
            return;
        }

        final int deletedCount = context.getContentResolver().delete(uri, "_id = ?", new String[] {
                Long.toString(profile.mUserId)
        });

        if (deletedCount <= 0) {
            MatchLog.Debug(TAG, "Did not delete daily match profile with id: " +
                    profile.mUserId);
        } else {
            MatchLog.Debug(TAG, "Deleted daily match profile with id: " +
                    profile.mUserId);
        }
    }

    /**
     * Starts a DailyFiveService load for the list or counts named by the matched code, then reads
     * the rows through the inherited query.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        final int code = URI_MATCHER.match(uri);

        // Optional query parameters. Flags and Page must be decimal integers, or Integer.parseInt
        // throws NumberFormatException. logpagecode defaults to true, and Boolean.parseBoolean
        // yields false for anything but "true" in any case. For example,
        // ".../profile/D?Flags=2&Page=1" loads list "D" with flags 2 and page 1.
        int flags = 0x00;
        boolean logCode = true;
        int pageCode = 0;
        if(uri.getQueryParameter("Flags") != null)
            flags = Integer.parseInt(uri.getQueryParameter("Flags"));

        if(uri.getQueryParameter("Page") != null)
            pageCode = Integer.parseInt(uri.getQueryParameter("Page"));

        if(uri.getQueryParameter("logpagecode") != null)
            logCode = Boolean.parseBoolean(uri.getQueryParameter("logpagecode"));

        // There is no default case, so for an unmatched code no load starts but the inherited
        // query still runs. The counts load takes no page number.
        switch (code) {
            case DAILY_FIVE_PROFILE_TODAY:
                DailyFiveService.loadDailyFiveMatches(getContext(), "D", flags, pageCode, logCode);
                break;
            case DAILY_FIVE_PROFILE_THEYRE_INTERESTED:
                DailyFiveService.loadDailyFiveMatches(getContext(), "Z", flags, pageCode, logCode);
                break;
            case DAILY_FIVE_PROFILE_YOURE_INTERESTED:
                DailyFiveService.loadDailyFiveMatches(getContext(), "Y", flags, pageCode, logCode);
                break;
            case DAILY_FIVE_PROFILE_YOUR_MAYBES:
                DailyFiveService.loadDailyFiveMatches(getContext(), "M", flags, pageCode, logCode);
                break;
            case DAILY_FIVE_COUNTS:
                DailyFiveService.loadDailyFiveCounts(getContext(), flags, logCode);
                break;
        }

        Cursor cursor = super.query(uri, projection, selection, selectionArgs,
                sortOrder);
        // Registering the notification URI lets the returned cursor be notified when changes are
        // posted for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Overrides the parent's table lookup by mapping each matcher code to its table. Any other
     * code throws IllegalArgumentException.
     */
    @Override
    protected String getTableName(int code) {
        final String tableName;
        switch (code) {
            case DAILY_FIVE_PROFILE_TODAY:
                tableName = TODAY_MATCHES_TABLE_NAME;
                break;
            case DAILY_FIVE_PROFILE_THEYRE_INTERESTED:
                tableName = THEYRE_INTERESTED_TABLE_NAME;
                break;
            case DAILY_FIVE_PROFILE_YOURE_INTERESTED:
                tableName = YOURE_INTERESTED_TABLE_NAME;
                break;
            case DAILY_FIVE_PROFILE_YOUR_MAYBES:
                tableName = MAYBE_MATCHES_TABLE_NAME;
                break;
            case DAILY_FIVE_COUNTS:
                tableName = COUNTS_TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI.");
        }
        return tableName;
    }
}
