/*
 * Extends the mini profile provider with a NumLikes column for sent likes stored in
 * LikesSentProfile. Queries on the list uri, or on a uri the matcher does not recognise, first ask
 * LikesSentService for a page of sent likes and then read through the inherited query. Single-row
 * uris skip that fetch. getProfile builds the inherited mini profile from the cursor and adds the
 * like count, read at a fixed index.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentafen.android.matchcore.dto.enums.LikesSentProfile;
import com.zentafen.android.matchcore.sync.LikesSentService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;

public class LikesSentProvider extends MiniProfileProvider
{
	public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.likes";
	public static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".likes/likes");
	public static final String TABLE_NAME = "LikesSentProfile";
	public static final String NUM_LIKES = "NumLikes";
	/**
	 * Built during class initialisation from the inherited CONTENT_PROJECTION, with NumLikes
	 * appended as the last column.
	 */
	public static final String[] LIKES_CONTENT_PROJECTION = getProfileContentProjection();

	private static String[] getProfileContentProjection()
    {
        ArrayList<String> contentList = new ArrayList<String>(Arrays.asList(CONTENT_PROJECTION));
        contentList.add(NUM_LIKES);
        return contentList.toArray(new String[0]);
    }

	/**
	 * Must equal the position of NumLikes in LIKES_CONTENT_PROJECTION, which is the length of the
	 * inherited CONTENT_PROJECTION because NumLikes is appended last.
	 */
	public static final int NUM_LIKES_COLUMN = 20;

	private static final int LIKES_PROFILE = 1;
	private static final int LIKES_PROFILE_ID = 2;

	static
	{
		URI_MATCHER.addURI(DATA_AUTHORITY, "likes", LIKES_PROFILE);
		URI_MATCHER.addURI(DATA_AUTHORITY, "likes/#", LIKES_PROFILE_ID);
	}

	public LikesSentProvider()
	{
		super();
	}

	public static LikesSentProfile getProfile(Cursor cursor)
	{
		LikesSentProfile lim = new LikesSentProfile(getMiniProfileBase(cursor));
		lim.numLikes = cursor.getInt(NUM_LIKES_COLUMN);
		return lim;
	}

	public static LikesSentProfile getProfileById(Context context, long profileId)
	{
		LikesSentProfile profile = null;
		Cursor c = null;

		try
		{
			Uri uri = CONTENT_URI;

			// Selects the row whose _id equals profileId; a fresh projection array is built on
			// each call.
			c = context.getContentResolver().query(uri, getProfileContentProjection(), "_id = ?",
					new String[] {
						Long.toString(profileId)
					}, null);

			// Only the first matching row is read, and with no match the method returns null; the
			// finally block closes the cursor either way.
			if (c.moveToFirst())
			{
				profile = getProfile(c);
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return profile;
	}

    public static ContentValues getContentValues(LikesSentProfile prof){
        ContentValues values = MiniProfileProvider.getContentValues(prof);
        values.put(NUM_LIKES, prof.numLikes);
        return values;
    }

    public static void save(Context context, LikesSentProfile profile){
        save(context, TABLE_NAME, getContentValues(profile));
    }
    
    public static void purgeAll(Context context, LikesSentProfile profile){
    	
    	SQLiteDatabase db = getDatabase(context);
    	if (!(db instanceof SQLiteDatabase) ){
    		db.delete(TABLE_NAME, null, null);
    	}
    	else {
    		SQLiteInstrumentation.delete(db, TABLE_NAME, null, null);
    	}
    }
	
    
	public static void delete(Context context, LikesSentProfile profile){
		// Matches _ID against the profile's mUserId; when no row is deleted, this is only logged
		// and not reported to the caller.
		int result = context.getContentResolver().delete(CONTENT_URI, BaseColumns._ID + " = ?", new String[] {
				Long.toString(profile.mUserId)
		});

		if (result <= 0)
		{
			MatchLog.Debug(TAG, "Did not delete Likes profile with id: " + profile.mUserId);
		}		
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOder)
	{
		int match = URI_MATCHER.match(uri);
		// Page and Flags default to 0 when absent; a present value that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		int page = uri.getQueryParameter("Page") != null ? Integer.parseInt(uri.getQueryParameter("Page")) : 0;

		int flags = 0;
		if (uri.getQueryParameter("Flags") != null)
		{
			flags = Integer.parseInt(uri.getQueryParameter("Flags"));
		}

		switch (match)
		{
			case LIKES_PROFILE:
			// An unmatched uri also triggers the fetch; a likes/# uri does not.
			case UriMatcher.NO_MATCH:
				LikesSentService.getSentPhotosLikes(getContext(), page, flags);
				break;
			default:
				break;
		}

		Cursor c = super.query(uri, projection, selection, selectionArgs, sortOder);

		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	protected String getTableName(int matchType)
	{
		switch (matchType)
		{
			case LIKES_PROFILE:
				return TABLE_NAME;
			default:
				// Only LIKES_PROFILE has a table; LIKES_PROFILE_ID and every other value throw
				// IllegalArgumentException.
				throw new IllegalArgumentException("Unsopported URI.");
		}
	}
}
