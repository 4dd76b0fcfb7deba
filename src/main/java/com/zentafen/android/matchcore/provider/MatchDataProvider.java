/*
 * Abstract ContentProvider that maps URIs under one authority onto two tables, mutualmatches and
 * reversematches, and runs delete, insert, query and update against the writable database from
 * MatchDatabaseHelper. URI_MATCHER turns each URI into a code; getTableName turns the code into a
 * table. Codes 2 and 4 carry a numeric row id, which delete and update fold into the selection
 * through withRowId, and query through its own parse. The static save helper tries an insert and,
 * on an SQLException, updates the row with the same _id. MiniProfileProvider extends it and
 * supplies the ID column these paths filter on.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public abstract class MatchDataProvider extends ContentProvider implements BaseColumns
{
	public static final String LOG_PAGE_CODE = "logpagecode";
	public static final String PAGE_SIZE = "PageSize";
	public static final String FLAGS = "Flags";
	public static final String SORT_ORDER = "SortOrder";
	public static final String PAGE = "Page";

	public static final int DEFAULT_PAGE_SIZE = 50;
	protected static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + DATA_AUTHORITY);
	public static final String[] ID_PROJECTION = new String[] { BaseColumns._ID };
	public static final String TAG = MatchDataProvider.class.getSimpleName();

	/**
	 * Shared by every instance and subclass; unregistered paths yield NO_MATCH, which getTableName
	 * rejects with an exception.
	 */
	protected static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	// Matches for Uris: 1/2 mutual matches, 3/4 reverse matches
	static
	{
		URI_MATCHER.addURI(DATA_AUTHORITY, "mutualmatches", 1);
		// The "#" wildcard matches only a numeric segment, so "mutualmatches/42" gives code 2
		// while "mutualmatches/abc" gives NO_MATCH.
		URI_MATCHER.addURI(DATA_AUTHORITY, "mutualmatches/#", 2);
		URI_MATCHER.addURI(DATA_AUTHORITY, "reversematches", 3);
		URI_MATCHER.addURI(DATA_AUTHORITY, "reversematches/#", 4);
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		final int match = URI_MATCHER.match(uri);
		String tableName = getTableName(match);
		// For codes 1 and 3 the caller's selection passes through unchanged, so a null selection
		// deletes every row in the table.
		selection = withRowId(match, uri, selection);
		SQLiteDatabase database = getDatabase();
		return SQLiteInstrumentation.delete(database, tableName, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		// Only the authority is compared, not the path; any other authority throws.
		String tableName = uri.getAuthority();
		if(tableName.equals("com.zentafen.android.reachmobile.provider.user"))
		{
			return "vnd.match.com.cursor.dir/user";
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		final int match = URI_MATCHER.match(uri);

		// Get the table name based on the URI match
		String tableName = getTableName(match);

		SQLiteDatabase database = getDatabase();

		// Insert the data and return the URI/id
		long id = SQLiteInstrumentation.insertOrThrow(database, tableName, null, values);
		// insertOrThrow raises an exception rather than returning -1, so the id is a real row id;
		// inserting row 7 through .../mutualmatches returns .../mutualmatches/7.
		return Uri.withAppendedPath(uri, Long.toString(id));
	}

	@Override
	public boolean onCreate()
	{
		return false;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder)
	{
		final int match = URI_MATCHER.match(uri);

		// Get the table name based on the URI match
		String tableName = getTableName(match);

		try
		{
			// The parse only tests whether the last segment is numeric, for every match code. For
			// ".../mutualmatches/42" the selection becomes "_id = 42" or "_id = 42 AND
			// (<selection>)"; for ".../mutualmatches" the parse fails and the selection is kept.
			Long.parseLong(uri.getLastPathSegment());
			selection = MiniProfileProvider.ID + " = " + uri.getLastPathSegment()
					+ (selection == null ? "" : " AND (" + selection + ")");
		}
		catch(NumberFormatException ex)
		{
			// We don't have to worry about this.  If the last path segment isn't a number, its not
			// a filter...
		}

		MatchLog.Info(TAG, "Query: URI = " + uri + " tableName = " + tableName + " selection = "
				+ selection + " sortOrder = " + sortOrder);
		SQLiteDatabase database = getDatabase();

		Cursor cursor = SQLiteInstrumentation.query(database, tableName, projection, selection, selectionArgs, null, null,
				sortOrder);
		MatchLog.Info(TAG, "Database query returned for tableName = " + tableName);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		final int match = URI_MATCHER.match(uri);

		// Get the table name based on the URI match
		String tableName = getTableName(match);
		selection = withRowId(match, uri, selection);
		SQLiteDatabase database = getDatabase();
		return SQLiteInstrumentation.update(database, tableName, values, selection, selectionArgs);
	}

	private static String withRowId(int iMatch, Uri iUri, String iSelection)
	{
		// Both must hold: code 2 or 4, and a digits-only last segment. Example:
		// "reversematches/15" with "Age > 30" becomes "_id = 15 AND (Age > 30)"; the parentheses
		// keep an OR in the caller's clause from bypassing the id test.
		if((iMatch != 2 && iMatch != 4) || !TextUtils.isDigitsOnly(iUri.getLastPathSegment()))
		{
			return iSelection;
		}
		return MiniProfileProvider.ID + " = " + iUri.getLastPathSegment()
				+ (iSelection == null ? "" : " AND (" + iSelection + ")");
	}

	/**
	 * Inserts the data into the given table, or updates the row with the same id if the insert fails.
	 * @param iContext The application context.
	 * @param iTableName the table to save the data in
	 * @param iValues data to save
	 * @return long inserted row id or -1 if insert failed
	 */
	protected static long save(final Context iContext, final String iTableName,
			final ContentValues iValues)
	{
		int numOfRows = 0;
		long retVal = -1;

		SQLiteDatabase db = getDatabase(iContext);
		try
		{
			// The return value comes only from this insert, so when the fallback update runs the
			// method still returns -1, whether or not a row was updated.
			retVal = SQLiteInstrumentation.insertOrThrow(db, iTableName, null, iValues);
		}
		catch(SQLException e)
		{
			if(db.isOpen())
			{
				// The fallback matches on the _id stored in iValues, so callers must put that key
				// in the values.
				String selection = MiniProfileProvider.ID + "=?";
				String[] selectionArgs = new String[]
				{
					Long.toString(iValues.getAsLong(MiniProfileProvider.ID))
				};
				numOfRows = SQLiteInstrumentation.update(db, iTableName, iValues, selection, selectionArgs);
				if(numOfRows == 0)
				{
					MatchLog.Error(TAG, "Could not save.");
				}
			}
		}
		return retVal;
	}

	/**
	 * Codes 1 and 2 share a table, as do 3 and 4; any unlisted code other than NO_MATCH returns
	 * null.
	 */
	protected String getTableName(int iMatch)
	{
		String tableName = null;
		switch(iMatch)
		{
		case UriMatcher.NO_MATCH:
			throw new IllegalArgumentException("Unsupported URI.");

		case 1:
		case 2:
			tableName = "mutualmatches";
			break;

		case 3:
		case 4:
			tableName = "reversematches";
			break;

		default:
			break;
		}

		return tableName;
	}

	/**
	 * Serves static callers such as save that have no provider instance; it locks the class, while
	 * the instance overload locks the provider.
	 */
	public static synchronized SQLiteDatabase getDatabase(Context iContext)
	{
		return MatchDatabaseHelper.getWritableDatabase(iContext);
	}

	public synchronized SQLiteDatabase getDatabase()
	{
		return MatchDatabaseHelper.getWritableDatabase(getContext());
	}
}
