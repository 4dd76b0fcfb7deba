/*
 * Stores TopSpotImpression records in the TSImpression table and reads them back. getContentValues
 * and getImpression convert between an impression and a row. getImpression reads by fixed indices
 * that follow CONTENT_PROJECTION. save and purgeAll act on the database directly, while delete
 * goes through the ContentResolver with CONTENT_URI. query registers no URI patterns of its own:
 * it relies on MatchDataProvider and only attaches a change-notification URI to the result.
 */
package com.zentafen.android.matchcore.provider;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.TopSpotImpression;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * A database provider for the topspotimpression table
 *
 */
public class TopSpotImpressionProvider extends MatchDataProvider
{
	static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.topspotimpression";

	public static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".topspotimpression");
	static final String TABLE_NAME = "TSImpression";

	public static final String[] CONTENT_PROJECTION = { "_id", "encryptedUserId",
		"impressionDate", "photoGuid", "photoUrl"};

	/**
	 * These indices follow the order of CONTENT_PROJECTION and must change with it.
	 */
	public static final int TS_IMPRESSION_ID_COLUMN = 0;
	public static final int TS_IMPRESSION_ENCRYPTED_USER_ID_COLUMN = 1;
	public static final int TS_IMPRESSION_IMPRESSION_DATE_COLUMN = 2;
	public static final int TS_IMPRESSION_PHOTO_GUID_COLUMN = 3;
	public static final int TS_IMPRESSION_PHOTO_URL_COLUMN = 4;

	/**
	 * Create a database entry of the TopSpotImpression passed to it.
	 */
	public static ContentValues getContentValues(TopSpotImpression val)
	{
		// _id is left out, so the stored row gets its id from the database, not from mId.
		ContentValues values = new ContentValues();
		values.put("encryptedUserId", val.mEncryptedUserId);
		values.put("impressionDate", val.mImpressionDate);
		values.put("photoGuid", val.mPhotoGuid);
		values.put("photoUrl", val.mPhotoUrl);
		return values;
	}
	public static void save(Context context, TopSpotImpression impression){
		save(context, TABLE_NAME, getContentValues(impression));
	}
	
	/**
	 * Delete the TopSpotImpression from the database.
	 * @param context
	 * @param topSpotImpression
	 */
	public static void delete(Context context, TopSpotImpression topSpotImpression)
	{
		ContentResolver resolver = context.getContentResolver();
		// Matches exactly one row, by the impression's mId, bound as a string argument.
		resolver.delete(CONTENT_URI, "_id = ?", new String[] { Long.toString(topSpotImpression.mId) } );
	}
	/**
	 * Create a TopSpotImpression from the database cursor passed in.
	 * @param cursor
	 */
	public static TopSpotImpression getImpression(Cursor cursor)
	{
		// The cursor must already point at a row and use CONTENT_PROJECTION's column order.
		TopSpotImpression topSpotImpression = new TopSpotImpression();

		topSpotImpression.mId = cursor.getLong(TS_IMPRESSION_ID_COLUMN);
		topSpotImpression.setEncryptedUserId(cursor.getString(TS_IMPRESSION_ENCRYPTED_USER_ID_COLUMN));
		topSpotImpression.setPhotoGuid(cursor.getString(TS_IMPRESSION_PHOTO_GUID_COLUMN));
		topSpotImpression.setPhotoUrl(cursor.getString(TS_IMPRESSION_PHOTO_URL_COLUMN));
		topSpotImpression.setImpressionDate(cursor.getString(TS_IMPRESSION_IMPRESSION_DATE_COLUMN));

		return topSpotImpression;
	}

	@SuppressLint("NewApi")
	@Override
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// All URI matching and table lookup happen in the parent. Here the result is only tied to
		// its URI so that observers are told of changes.
		Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);

		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	protected String getTableName(int match) {
		return TABLE_NAME;
	}
	
	/**
	 * Delete all of the values in the database.
	 * @param context
	 */
	public static void purgeAll(Context context)
	{
		// Removes every row of the table, since no condition is given.
		MatchLog.v(TAG, "Purging TopSpot Impression table.");
		SQLiteDatabase db = getDatabase(context);
		// db is declared SQLiteDatabase, so this test is false whenever db is non-null, and the
		// instrumented delete runs.
		if (!(db instanceof SQLiteDatabase)){
			db.delete(TABLE_NAME, null, null);
		}
		else{
			SQLiteInstrumentation.delete(db, TABLE_NAME, null, null);
		}
	}
}
