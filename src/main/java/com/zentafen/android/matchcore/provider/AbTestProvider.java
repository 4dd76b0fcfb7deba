/*
 * Reads and writes A/B test flags kept in a SQLite table, where each row holds a test name and
 * whether the user is in that test. The four public getters each pass a fixed SQL fragment to
 * getAbTest. getAbTest appends that fragment to the name column to build the WHERE clause, queries
 * through the content resolver and maps the first row with the Cursor overload. getContentValues
 * is the write-side mirror of that mapping and feeds save. purgeAll empties the table through the
 * database from getDatabase rather than through the content resolver.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.AbTest;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class AbTestProvider extends MatchDataProvider {
    public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.abtest";
    public final static String IS_IN_TEST = "IsInTest";
    /**
     * Column indexes are positions in CONTENT_PROJECTION, where _ID sits at 0, so reordering that
     * array means renumbering these.
     */
    public final static int IS_IN_TEST_COLUMN = 1;
    public final static String TEST_NAME = "Name";
    public final static int TEST_NAME_COLUMN = 2;
    
    /**
     * SQLite table name
     * 
     */
    final static String TABLE_NAME = "AbTest";

    /**
     * SQLite projection
     * 
     */
    public static final String[] CONTENT_PROJECTION = { _ID, IS_IN_TEST, TEST_NAME };

    public static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".abtest/abtest");

    /**
     * Each constant is a ready WHERE fragment, not a bare name. getAbTest appends it to TEST_NAME,
     * so TEST_TYPE_WHATS_NEXT yields Name = "android.whatsnext".
     */
    public static final String TEST_TYPE_PROFILE_MATERIAL = " = \"android.profilematerial\"";
    public static final String TEST_TYPE_PROFILE_CAPTURE = " = \"android.profilecapture\"";
    public static final String TEST_TYPE_EMAIL_THREADING = " = \"android.emailthreading\"";
    public static final String TEST_TYPE_WHATS_NEXT = " = \"android.whatsnext\"";

    public static final boolean sAlwaysReturnTrue = false;

    public synchronized static AbTest getAbTestProfileMaterial(final Context context) {
        return getAbTest(context, TEST_TYPE_PROFILE_MATERIAL);
    }

    public synchronized static AbTest getAbTestProfileCapture(final Context context) {
        return getAbTest(context, TEST_TYPE_PROFILE_CAPTURE);
    }

    public synchronized static AbTest getAbTestEmailThreading(final Context context) {
        return getAbTest(context, TEST_TYPE_EMAIL_THREADING);
    }
    
    public synchronized static AbTest getAbTestWhatsNext(final Context context) {
        return getAbTest(context, TEST_TYPE_WHATS_NEXT);
    }

    private synchronized static AbTest getAbTest(final Context context, final String testType) {
        // These defaults are what the caller gets when no row matches: not in the test, with
        // mTestName set to the fragment passed in, including its leading = and quotes.
        AbTest abTest = new AbTest();
        abTest.mIsInTest = false;
        abTest.mTestName = testType;
        MatchLog.Warn(TAG, "Getting AbTest dto from DB");
        String selection = TEST_NAME + testType;
        Cursor c = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, null, null);

        try {
            // Only the first matching row is used; an empty result keeps the defaults above, and
            // the finally block closes the cursor on both paths.
            if (c.moveToFirst()) {
                abTest = getAbTest(c);
            }
        } finally {
            c.close();
        }
        return abTest;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatchLog.v(TAG, "abtest: AbTestProvider: uri=" + uri + ", projection=" + projection + ", selection="
                + selection + ", selectionArgs=" + selectionArgs + ", sortOrder=" + sortOrder);
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
    
    /**
     * Creates a AbTest dto from the cursor.
     * 
     * @param cursor
     */
    public static AbTest getAbTest(final Cursor cursor) {
        AbTest data = new AbTest();
        data.mTestName = cursor.getString(TEST_NAME_COLUMN);
        // The flag is read as text, and only the exact string "1" counts as in-test; null, "0" or
        // anything else gives false. Android binds a Boolean ContentValues entry as 1 or 0, so a
        // row written by getContentValues reads back correctly.
        if(TextUtils.equals(cursor.getString(IS_IN_TEST_COLUMN), "1")){
            data.mIsInTest = true;
        }else{
            data.mIsInTest = false;
        }
        return data;
    }

    public static ContentValues getContentValues(final AbTest dto) {
        ContentValues values = new ContentValues();

        values.put(IS_IN_TEST, dto.mIsInTest);
        values.put(TEST_NAME, dto.mTestName);

        return values;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return super.delete(uri, selection, selectionArgs);
    }

    /**
     * Delete all data first and insert new ones.
     * 
     * @param context
     * @param dto
     */
    public synchronized static void save(final Context context, final AbTest dto) {
        save(context, TABLE_NAME, getContentValues(dto));
    }

    @Override
    protected String getTableName(int match) {
        return TABLE_NAME;
    }
    
    /**
     * Delete all data from the table
     * 
     * @param context
     */
    public static void purgeAll(Context context) {
        SQLiteDatabase db = getDatabase(context);
		if (!(db instanceof SQLiteDatabase)) {
			db.delete(TABLE_NAME, null, null);
		} else {
			// A non-null database always takes this branch because db is declared as
			// SQLiteDatabase. The delete runs through the instrumentation wrapper with no WHERE
			// clause, so it removes every row.
			SQLiteInstrumentation.delete(db, TABLE_NAME, null, null );
		}
    }
}
