/*
 * Stores a user's photos in the Photo table and converts between Photo objects and rows. Writes
 * map a Photo with getContentValues, and getPhoto reads a row laid out as CONTENT_PROJECTION back
 * into a Photo. A query for a numeric path under this provider's authority first asks PhotoService
 * to fetch that user's photos. It then reads only that user's rows from the local table, while
 * other URIs fall through to the base query. The matcher path is added by the static block at the
 * end, which runs when the class is initialized.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.Photo;
import com.zentafen.android.matchcore.sync.PhotoService;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class PhotosProvider extends MatchDataProvider
{

	//Project specific constants
	static final String TABLE_NAME = "Photo";
	/**
	 * The code 1 is the value several subclasses register in the shared matcher, each under its
	 * own authority.
	 */
	private static final int PHOTO_USER_ID = 1;

	//Static constants for the table fields and projection IDs
	public static final String USER_ID = "UserId";
	public static final String PHOTO_URL = "PhotoUrl";
	public static final String PHOTO_ID = "PhotoId";
	public static final String IS_APPROVED = "IsApproved";
	public static final String PHOTO_CAPTION = "PhotoCaption";
	public static final String PHOTO_CAPTION_TEXT = "Text";
	public static final String PHOTO_CAPTION_FOR_PERSISTING_CAPTIONS_ON_G3 = "caption";
	public static final String PHOTO_CAPTION_IS_APPROVED = "IsPhotoCaptionApproved";
	public static final String CREATE_TIMESTAMP = "CreateTimestamp";
	public static final String PHOTO_IMAGE_ID = "PhotoImageId";
	public static final String PHOTO_IS_LIKED_BY_USER = "IsLikedByUser";
	public static final String IS_PRIMARY_CAPABLE = "PrimaryCapable";
	public static final String PHOTO_CAPTION_STATUS = "Status";
	public static final String LIKES_COUNT = "LikesCount";
	public static final String COMMENT_COUNT = "CommentsCount";

	/**
	 * Each index is the position of its column in CONTENT_PROJECTION. CREATE_TIMESTAMP is not in
	 * the projection, so it has no index.
	 */
	public static final int CONTENT_ID_COLUMN = 0;
	public static final int PHOTO_URL_COLUMN = 1;
	public static final int USER_ID_COLUMN = 2;
	public static final int PHOTO_ID_COLUMN = 3;
	public static final int IS_APPROVED_COLUMN = 4;
	public static final int PHOTO_CAPTION_COLUMN = 5;
	public static final int PHOTO_CAPTION_IS_APPROVED_COLUMN = 6;
	public static final int PHOTO_IMAGE_ID_COLUMN = 7;
	public static final int PHOTO_IS_LIKED_BY_USER_COLUMN = 8;
	public static final int IS_PRIMARY_CAPABLE_COLUMN = 9;
	public static final int PHOTO_CAPTION_STATUS_COLUMN = 10;
	public static final int LIKES_COUNT_COLUMN = 11;
	public static final int COMMENT_COUNT_COLUMN = 12;

	public static final String [] CONTENT_PROJECTION = new String[] 
	   {
	       "_id",
	       PHOTO_URL,
	       USER_ID,
	       PHOTO_ID,
	       IS_APPROVED,
	       PHOTO_CAPTION,
	       PHOTO_CAPTION_IS_APPROVED,
	       PHOTO_IMAGE_ID,
	       PHOTO_IS_LIKED_BY_USER,
	       IS_PRIMARY_CAPABLE,
	       PHOTO_CAPTION_STATUS,
	       LIKES_COUNT,
	       COMMENT_COUNT
	   };

	public PhotosProvider()
	{
	}

	public static ContentValues getContentValues(Photo photoSync)
	{
		ContentValues values = new ContentValues();
		values.put(PHOTO_URL, photoSync.mPhotoUrl);
		values.put(USER_ID, photoSync.mUserId);
		values.put(PHOTO_ID, photoSync.mPhotoId);
		values.put(IS_APPROVED, photoSync.mIsApproved);
		// mIsApproved is written to both approval columns, so the caption approval stored here
		// always equals the photo approval.
		values.put(PHOTO_CAPTION_IS_APPROVED, photoSync.mIsApproved);
		values.put(PHOTO_CAPTION, photoSync.mPhotoCaption);

		// A timestamp of -1 leaves the CreateTimestamp column out of the values entirely.
		if (photoSync.mCreateTimestamp != -1)
		{
			values.put(CREATE_TIMESTAMP, photoSync.mCreateTimestamp);
		}

		// The GUID is stored under the PhotoImageId column, and getPhoto reads it back from there
		// into mPhotoGuid.
		values.put(PHOTO_IMAGE_ID, photoSync.mPhotoGuid);
		values.put(PHOTO_IS_LIKED_BY_USER, photoSync.mIsPhotoLikedByUser);
		values.put(IS_PRIMARY_CAPABLE, photoSync.mIsPrimaryCapable);
		values.put(PHOTO_CAPTION_STATUS, photoSync.mCaptionStatus);
		values.put(LIKES_COUNT, photoSync.mLikesCount);
		values.put(COMMENT_COUNT, photoSync.mCommentCount);

		return values;
	}

	public static Photo getPhoto(Cursor cursor)
	{
		Photo result = new Photo();
		// The cursor must already sit on a row and have the column order of CONTENT_PROJECTION.
		result.mId = cursor.getLong(CONTENT_ID_COLUMN);
		result.mPhotoUrl = cursor.getString(PHOTO_URL_COLUMN);
      result.mUserId = cursor.getLong(USER_ID_COLUMN);
      result.mPhotoId = cursor.getInt(PHOTO_ID_COLUMN);
      result.mPhotoCaption = cursor.getString(PHOTO_CAPTION_COLUMN);

      // Each flag becomes true only when the column holds exactly 1, and any other value reads as
      // false.
      if (cursor.getInt(IS_PRIMARY_CAPABLE_COLUMN) == 1)
      {
      	result.mIsPrimaryCapable = true;
      }
      else
      {
      	result.mIsPrimaryCapable = false;
      }

      if (cursor.getInt(IS_APPROVED_COLUMN) == 1)
      {
      	result.mIsApproved = true;
      }
      else
      {
      	result.mIsApproved = false;
      }

      if (cursor.getInt(PHOTO_CAPTION_IS_APPROVED_COLUMN) == 1)
      {
      	result.mIsCaptionsApproved = true;
      }
      else
      {
      	result.mIsCaptionsApproved = false;
      }

      result.mPhotoGuid = cursor.getString(PHOTO_IMAGE_ID_COLUMN);

      if (cursor.getInt(PHOTO_IS_LIKED_BY_USER_COLUMN) == 1)
      {
      	result.mIsPhotoLikedByUser = true;
      }
      else
      {
      	result.mIsPhotoLikedByUser = false;
      }
      // Caption status, likes count and comment count are in the projection but are not read here.
      // Those fields keep whatever new Photo() gives them.
      return result;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = null;
		final int URI_MATCH = URI_MATCHER.match(uri);
		int flags = 0;
		if (uri.getQueryParameter("Flags") != null)
		{
			// A non-numeric Flags value makes Integer.parseInt throw, so the whole query fails.
			flags = Integer.parseInt(uri.getQueryParameter("Flags"));
		}
		switch(URI_MATCH)
		{
			case PHOTO_USER_ID:
				// The "#" pattern guarantees digits, so .../42 yields user 42. A number too large
				// for a long still makes parseLong throw.
				long forUserId = Long.parseLong(uri.getLastPathSegment());
				// The service is asked to fetch the user's photos before the local read, using the
				// flags parsed above.
				PhotoService.getPhotosUrls(getContext(), forUserId, flags);
				SQLiteDatabase database = getDatabase();
				String tableName = getTableName(URI_MATCH);
				// The user filter comes first and the caller's selection is ANDed after it, so
				// selectionArgs bind only to the caller's placeholders; e.g. user 42 with
				// "IsApproved = ?" gives "UserId = 42 AND (IsApproved = ?)".
				String theSel =  USER_ID + " = " + Long.toString(forUserId);
				theSel += selection == null ? "" : " AND (" + selection + ")";
				
				if (database instanceof SQLiteDatabase) {
					// Group-by and having are null. The caller's projection, selectionArgs and
					// sort order pass through unchanged.
					cursor = SQLiteInstrumentation.query(database, tableName, projection, theSel, selectionArgs, null, null, sortOrder);
				} else {
					cursor = database.query(tableName, projection, theSel, selectionArgs, null, null, sortOrder);
			    }
				break;
			case UriMatcher.NO_MATCH:
			default:
				// Every code other than this provider's numeric path, including NO_MATCH and codes
				// from other subclasses, is served by the base query without the user filter.
				cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
				break;
		}
		//Need to make sure we notify the provider that if the data query has changed notify other
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	protected String getTableName(int match)
	{
		return TABLE_NAME;
	}

	public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.photo";
	/**
	 * Appending ".photo" to the base URI string extends the authority, not the path.
	 */
	public static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".photo");

	static
	{
		// Registration happens only when this class initializes. Until then URIs under this
		// authority do not match.
		URI_MATCHER.addURI(DATA_AUTHORITY, "#", PHOTO_USER_ID);
	}
}
