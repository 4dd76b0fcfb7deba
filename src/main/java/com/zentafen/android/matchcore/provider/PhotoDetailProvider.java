/*
 * Declares the PhotoDetail table, whose photo columns carry a Secondary suffix beside a UserIdFk
 * link column. It writes PhotoDetail objects into that table through getContentValues and the base
 * save. It registers a numeric path under its own authority but neither overrides query nor reads
 * cursors itself, so reads go through the base class using the two projections declared here.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.PhotoDetail;

public class PhotoDetailProvider extends MatchDataProvider
{
	//Content Provider definitions
	public final static String TAG = PhotoDetailProvider.class.getSimpleName();
	public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.streamphotodetail";
	public static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".streamphotodetail");
	private static final int STREAM_USER_ID = 1;

	//Project specific constants
	public static final String TABLE_NAME = "PhotoDetail";
	/**
	 * The key column here is "_id2", not "_id". It is the first entry of CONTENT_PROJECTION and so
	 * sits at CONTENT_ID_COLUMN 0.
	 */
	public static final String BASE_COL = "_id2";
	//Attachment fields
	public static final String PHOTO_URL = "PhotoUrlSecondary";
	public static final String PHOTO_GUID = "PhotoGuidSecondary";
	public static final String PHOTO_WIDTH = "PhotoWidthSecondary";
	public static final String PHOTO_HEIGHT = "PhotoHeightSecondary";
	public static final String USER_ID_FK = "UserIdFk";

	public static final int CONTENT_ID_COLUMN = 0;
	public static final int PHOTO_URL_COLUMN = 1;
	public static final int PHOTO_GUID_COLUMN = 2;
	public static final int PHOTO_WIDTH_COLUMN = 3;
	public static final int PHOTO_HEIGHT_COLUMN = 4;
	public static final int USER_ID_FK_COLUMN = 5;

	/**
	 * Only the four photo fields are listed, without the key or the foreign key. Their positions
	 * here are 0 to 3, so the _COLUMN indexes apply to CONTENT_PROJECTION and not to this array.
	 */
	public static final String [] CONTENT_PROJECTION_JOIN = new String[]
	{
		PhotoDetailProvider.PHOTO_URL,
		PhotoDetailProvider.PHOTO_GUID,
		PhotoDetailProvider.PHOTO_WIDTH,
		PhotoDetailProvider.PHOTO_HEIGHT
	};

	public static final String [] CONTENT_PROJECTION = new String[]
	{
		BASE_COL,
		PHOTO_URL,
		PHOTO_GUID,
		PHOTO_WIDTH,
		PHOTO_HEIGHT,
		USER_ID_FK
	};

	static
	{
		// "#" matches one numeric path segment, such as .../17, and yields code 1 in the shared
		// matcher.
		URI_MATCHER.addURI(DATA_AUTHORITY, "#", STREAM_USER_ID);
	}

	public PhotoDetailProvider()
	{
	}

	protected String getTableName(int mathch)
	{
		// The match code is ignored because every path maps to the one PhotoDetail table.
		return TABLE_NAME;
	}

	public static ContentValues getContentValues(PhotoDetail photoDetail)
	{
		ContentValues values = new ContentValues();
		values.put(PHOTO_URL, photoDetail.photoUrl);
		values.put(PHOTO_GUID, photoDetail.photoGuid);
		values.put(PHOTO_WIDTH, photoDetail.width);
		values.put(PHOTO_HEIGHT, photoDetail.height);

		//Hook for foreign key
		values.put(USER_ID_FK, photoDetail.mFkUserId);
		// No _id2 value is put, so the row key is left to the table.
		return values;
	}

	public static void save(Context context, PhotoDetail photoDetail)
	{
		save(context, TABLE_NAME, getContentValues(photoDetail));
	}
}
