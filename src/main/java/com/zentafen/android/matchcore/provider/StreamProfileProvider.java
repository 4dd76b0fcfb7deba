/*
 * Maps StreamProfile objects to and from rows of the StreamProfile table and serves those rows
 * through a content provider. getContentValues flattens a profile and its two photos into one row,
 * and getStreamProfile rebuilds a profile from a cursor by fixed column index, so that cursor must
 * be built with CONTENT_PROJECTION for the indices to line up. query adds a per-user path made of
 * one numeric segment on top of the URIs that MatchDataProvider handles. The static helpers count,
 * save, purge and trim rows directly against the database.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.PhotoDetail;
import com.zentafen.android.matchcore.dto.PhotoInfo;
import com.zentafen.android.matchcore.dto.StreamProfile;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class StreamProfileProvider extends MatchDataProvider
{
	public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.streamprofile";

	/**
	 * Built by appending ".streamprofile" as text to the parent provider's content URI string.
	 */
	public static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".streamprofile");
	static final String TABLE_NAME = "StreamProfile";

	public static final String USER_ID = "UserId";
	/**
	 * Each *_COLUMN index is the position of its name in CONTENT_PROJECTION, with _id at 0.
	 * Reordering the projection without renumbering these makes getStreamProfile read the wrong
	 * columns.
	 */
	public static final int USER_ID_COLUMN = 1;
	public static final String HANDLE = "Handle";
	public static final int HANDLE_COLUMN = 2;
	public static final String AGE = "Age";
	public static final int AGE_COLUMN = 3;
	public static final String CITY = "City";
	public static final int CITY_COLUMN = 4;
	public static final String STATE = "State";
	public static final int STATE_COLUMN = 5;
	public static final String TOTAL_PHOTO_COUNT = "TotalPhotoCount";
	public static final int TOTAL_PHOTO_COUNT_COLUMN = 6;
	public static final String PHOTO_PRIMARY_URL = "PhotoPrimaryUrl";
	public static final int PHOTO_PRIMARY_URL_COLUMN = 7;
	public static final String PHOTO_PRIMARY_GUID = "PhotoPrimaryGuid";
	public static final int PHOTO_PRIMARY_GUID_COLUMN = 8;
	public static final String PHOTO_PRIMARY_WIDTH = "PhotoPrimaryWidth";
	public static final int PHOTO_PRIMARY_WIDTH_COLUMN = 9;
	public static final String PHOTO_PRIMARY_HEIGHT = "PhotoPrimaryHeight";
	public static final int PHOTO_PRIMARY_HEIGHT_COLUMN = 10;
	public static final String PHOTO_SECONDARY_URL = "PhotoSecondaryUrl";
	public static final int PHOTO_SECONDARY_URL_COLUMN = 11;
	public static final String PHOTO_SECONDARY_GUID = "PhotoSecondaryGuid";
	public static final int PHOTO_SECONDARY_GUID_COLUMN = 12;
	public static final String PHOTO_SECONDARY_WIDTH = "PhotoSecondaryWidth";
	public static final int PHOTO_SECONDARY_WIDTH_COLUMN = 13;
	public static final String PHOTO_SECONDARY_HEIGHT = "PhotoSecondaryHeight";
	public static final int PHOTO_SECONDARY_HEIGHT_COLUMN = 14;

	public static final int CONTENT_ID_COLUMN = 0;

	/**
	 * getStreamProfile reads by position, so it needs a cursor made with exactly this projection.
	 */
	public static final String[] CONTENT_PROJECTION = { "_id", USER_ID, HANDLE, AGE, CITY, 
		STATE, TOTAL_PHOTO_COUNT, PHOTO_PRIMARY_URL, PHOTO_PRIMARY_GUID, PHOTO_PRIMARY_WIDTH,
		PHOTO_PRIMARY_HEIGHT, PHOTO_SECONDARY_URL, PHOTO_SECONDARY_GUID, PHOTO_SECONDARY_WIDTH,
		PHOTO_SECONDARY_HEIGHT };

	private static final String TOTAL_QUERY = "SELECT count(*) FROM " + TABLE_NAME;

	/**
	 * Match code returned by URI_MATCHER for a path that is a single numeric user id.
	 */
	private static final int STREAM_USER_ID = 1;

	static
	{
		// "#" matches one all-digit path segment, so a URI ending in /42 yields STREAM_USER_ID.
		URI_MATCHER.addURI(DATA_AUTHORITY, "#", STREAM_USER_ID);
	}

	/**
	 * Builds one row's values from the profile and its primary and secondary photos. _id is not
	 * set here. The passed object may be changed, as the null checks below show.
	 */
	public static ContentValues getContentValues(StreamProfile streamProfile)
	{
		ContentValues values = new ContentValues();
		values.put(USER_ID, streamProfile.userId);
		values.put(HANDLE, streamProfile.handle);
		values.put(AGE, streamProfile.age);
		values.put(CITY, streamProfile.city);
		values.put(STATE, streamProfile.state);
		values.put(TOTAL_PHOTO_COUNT, streamProfile.totalPhotoCount);

		// Missing photo objects are filled in on the caller's profile itself, not on a copy. Their
		// url, guid, width and height are then written as new PhotoDetail objects hold them.
		if(streamProfile.photoInfo == null)
			streamProfile.photoInfo = new PhotoInfo();

		if(streamProfile.photoInfo.primaryPhoto == null)
			streamProfile.photoInfo.primaryPhoto = new PhotoDetail(streamProfile.userId);

		if(streamProfile.photoInfo.secondaryPhoto == null)
			streamProfile.photoInfo.secondaryPhoto = new PhotoDetail(streamProfile.userId);

		values.put(PHOTO_PRIMARY_URL, streamProfile.photoInfo.primaryPhoto.photoUrl);
		values.put(PHOTO_PRIMARY_GUID, streamProfile.photoInfo.primaryPhoto.photoGuid);
		values.put(PHOTO_PRIMARY_WIDTH, streamProfile.photoInfo.primaryPhoto.width);
		values.put(PHOTO_PRIMARY_HEIGHT, streamProfile.photoInfo.primaryPhoto.height);

		values.put(PHOTO_SECONDARY_URL, streamProfile.photoInfo.secondaryPhoto.photoUrl);
		values.put(PHOTO_SECONDARY_GUID, streamProfile.photoInfo.secondaryPhoto.photoGuid);
		values.put(PHOTO_SECONDARY_WIDTH, streamProfile.photoInfo.secondaryPhoto.width);
		values.put(PHOTO_SECONDARY_HEIGHT, streamProfile.photoInfo.secondaryPhoto.height);

		return values;
	}

	/**
	 * Reads the row the cursor already points at. The caller must move the cursor first and keep
	 * the CONTENT_PROJECTION column order.
	 */
	public static StreamProfile getStreamProfile(Cursor cursor)
	{
		StreamProfile streamProfile = new StreamProfile();

		streamProfile.mId = cursor.getLong(CONTENT_ID_COLUMN);
		streamProfile.userId = cursor.getString(USER_ID_COLUMN);
		streamProfile.handle = cursor.getString(HANDLE_COLUMN);
		streamProfile.age = cursor.getInt(AGE_COLUMN);
		streamProfile.city = cursor.getString(CITY_COLUMN);
		streamProfile.state = cursor.getString(STATE_COLUMN);
		streamProfile.totalPhotoCount = cursor.getInt(TOTAL_PHOTO_COUNT_COLUMN);
		streamProfile.photoInfo = new PhotoInfo();

		// Both photos are tagged with the profile's userId, since the row stores no separate owner
		// for them.
		streamProfile.photoInfo.primaryPhoto = new PhotoDetail(streamProfile.userId);
		streamProfile.photoInfo.primaryPhoto.photoUrl = cursor.getString(PHOTO_PRIMARY_URL_COLUMN);
		streamProfile.photoInfo.primaryPhoto.photoGuid = cursor.getString(PHOTO_PRIMARY_GUID_COLUMN);
		streamProfile.photoInfo.primaryPhoto.width = cursor.getInt(PHOTO_PRIMARY_WIDTH_COLUMN);
		streamProfile.photoInfo.primaryPhoto.height = cursor.getInt(PHOTO_PRIMARY_HEIGHT_COLUMN);

		streamProfile.photoInfo.secondaryPhoto = new PhotoDetail(streamProfile.userId);
		streamProfile.photoInfo.secondaryPhoto.photoUrl = cursor.getString(PHOTO_SECONDARY_URL_COLUMN);
		streamProfile.photoInfo.secondaryPhoto.photoGuid = cursor.getString(PHOTO_SECONDARY_GUID_COLUMN);
		streamProfile.photoInfo.secondaryPhoto.width = cursor.getInt(PHOTO_SECONDARY_WIDTH_COLUMN);
		streamProfile.photoInfo.secondaryPhoto.height = cursor.getInt(PHOTO_SECONDARY_HEIGHT_COLUMN);

		return streamProfile;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		SQLiteDatabase db;
		String tableName;

		// A null or empty sort order falls back to ascending _id, which keeps rows in insertion
		// order.
		if( sortOrder == null || sortOrder.length() == 0)
			sortOrder = "_id ASC";

		final int match = URI_MATCHER.match(uri);

		// The flags are parsed but not used; a malformed value still fails the query.
		if(uri.getQueryParameter("Flags") != null)
			Integer.parseInt(uri.getQueryParameter("Flags"));

		Cursor cursor;

		switch( match)
		{
			case STREAM_USER_ID:
				String userId = uri.getLastPathSegment();
				// The matcher has already required digits, so parsing only fails for a value
				// beyond the range of long. Concatenating the parsed long, not the raw text, puts
				// only a number into the SQL.
				long userIdLong = Long.parseLong(userId);
				db = getDatabase();
				tableName = getTableName(match);
				// The caller's selection is ANDed with the user filter. For example, ".../42" with
				// "Age > 30" gives "UserId = 42 AND (Age > 30)".
				selection =  USER_ID + " = " + userIdLong + ((selection == null)? "" : " AND (" + selection + ")");
				// The local is typed SQLiteDatabase, so this test is false whenever db is
				// non-null, and the instrumented query runs.
				if (!(db instanceof SQLiteDatabase)){
					cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
				}
				else{
					cursor = SQLiteInstrumentation.query(db, tableName, projection, selection, selectionArgs, null, null, sortOrder);
				}
				break;
			default:
				// Any other URI is left to MatchDataProvider's own matching.
				cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
		}

		// Registers the URI so that observers of it are told when its data changes.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	protected String getTableName(int match)
	{
		return TABLE_NAME;
	}

	/**
	 * Counts every row of the table. Any exception, or a cursor with no rows, leaves the result at
	 * 0 rather than failing.
	 */
	public static int getTotalCount(Context context)
	{
		Cursor c = null;
		int total = 0;

		try
		{
			SQLiteDatabase db =  getDatabase(context);
			String[] params = new String[] { };
			if(!(db instanceof SQLiteDatabase)){
				c = db.rawQuery(TOTAL_QUERY, params);
			}
			else{
				c =  SQLiteInstrumentation.rawQuery(db, TOTAL_QUERY, params);
			}

			// count(*) gives one row, and its first column holds the total.
			if(c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				total = c.getInt(0);
			}
		}
		catch (Exception e)
		{
			// swallow.
		}
		finally
		{
			// Closing runs even after a failed query. A failure while closing is ignored so that
			// the count is still returned.
			try
			{
				if(c != null)
					c.close();
			}
			catch (Exception e)
			{
				// swallow.
			}
		}

		MatchLog.v(TAG, "Total count for " + TABLE_NAME + " is " + total);
		return total;
	}

	/**
	 * getContentValues may fill in empty photo objects on the passed profile before the row is
	 * written.
	 */
	public static long save(Context context, StreamProfile streamProfile)
	{
		return save(context, TABLE_NAME, getContentValues(streamProfile));
	}

	/**
	 * Empties the PhotoDetail table first and then this table. No condition is given, so every row
	 * of both is removed.
	 */
	public static void purgeAll(Context context, StreamProfile streamProfile)
	{
		SQLiteDatabase db = getDatabase(context);
		if (!(db instanceof SQLiteDatabase)){
			db.delete("PhotoDetail", null, null);
		}
		else{
			SQLiteInstrumentation.delete( db, "PhotoDetail", null, null);
		}
		
		db = getDatabase(context);
		if (!(db instanceof SQLiteDatabase)){
			db.delete(TABLE_NAME, null, null);
		}
		else{
			SQLiteInstrumentation.delete( db, TABLE_NAME, null, null);
		}
	}
	
	/**
	 * Removes rows whose _id is below startId. For example, startId 10 deletes ids 1 to 9 and
	 * keeps 10 onward. A negative startId deletes nothing.
	 */
	public static void deleteIdsBefore(Context context, long startId)
	{
		MatchLog.v(TAG, "deleteBefore(" + startId + ") ");
		if (startId >= 0L){
			SQLiteDatabase db = getDatabase(context);
			// The id is bound as a "?" argument rather than placed in the SQL string.
			String[] params = new String[] { startId + "" } ;
			if (!(db instanceof SQLiteDatabase)){
				db.delete(TABLE_NAME, "_id < ?", params);
			}
			else{
				SQLiteInstrumentation.delete( db, TABLE_NAME, "_id < ?", params);
			}
		}
	}
}
