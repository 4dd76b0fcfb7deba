/*
 * Declares the column names, projection and content URI for photo comments kept in the
 * PhotoComment table. It registers a photocomment path in the matcher shared by all subclasses.
 * Its query override runs no query for that path or for unmatched URIs and returns null for them.
 * Any other match code goes to the base query, and only a non-null cursor gets a notification URI.
 */
package com.zentafen.android.matchcore.provider;

import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class PhotoCommentProvider extends MatchDataProvider
{
	//Static constants for the table fields and projection IDs
	public static final String EMAIL_HEADER_ID = "EmailHeaderId";
	public static final String HAS_RECIPIENT_READ = "HasRecipientRead";
	public static final String NUMBER_OF_RESULTS = "NumberOfResults";
	public static final String PHOTO_GUID = "PhotoGuid";
	public static final String RECIPIENT_USER_ID = "RecipientUserId";
	public static final String SEND_DATE = "SendDate";
	public static final String SEND_USER_ID = "SenderUserId";
	public static final String TEXT = "Text";
	
	public static final int EMAIL_HEADER_ID_COLUMN = 1;
	public static final int HAS_RECIPIENT_READ_COLUMN = 2;
	public static final int NUMBER_OF_RESULTS_COLUMN = 3;
	public static final int PHOTO_GUID_COLUMN = 4;
	public static final int RECIPIENT_USER_ID_COLUMN = 5;
	public static final int SEND_DATE_COLUMN = 6;
	public static final int SEND_USER_ID_COLUMN = 7;
	public static final int TEXT_COLUMN = 8;
	
	/**
	 * The _COLUMN indexes match the positions here; "_id" comes first at index 0.
	 */
	public static final String [] CONTENT_PROJECTION = new String[] 
	   {
	       "_id",
	       EMAIL_HEADER_ID,
	       HAS_RECIPIENT_READ,
	       NUMBER_OF_RESULTS,
	       PHOTO_GUID,
	       RECIPIENT_USER_ID,
	       SEND_DATE,
	       SEND_USER_ID,
	       TEXT
	   };
	
	/**
	 * Appending ".photocomment" to the base URI string extends the authority, not the path.
	 */
	public static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".photocomment");
	
	
	//Project specific constants
	static final String TABLE_NAME = "PhotoComment";
	private static final int PHOTO_COMMENT = 1;
	
	static
	{
		// The path is registered under the bare provider authority rather than one with a
		// ".photocomment" suffix. Its code, 1, is the same value other subclasses register in this
		// shared matcher.
		URI_MATCHER.addURI("com.zentafen.android.reachmobile.provider", "photocomment", PHOTO_COMMENT);
	}
	
	public PhotoCommentProvider()
	{
	}
	
	@Override
	protected String getTableName(int match)
	{
		return TABLE_NAME;
	}
	
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = null;
		final int URI_MATCH = URI_MATCHER.match(uri);
		// Both the photocomment code and NO_MATCH break out with cursor still null, so callers get
		// null for them.
		switch(URI_MATCH)
		{
		case UriMatcher.NO_MATCH:
		case PHOTO_COMMENT:
			break;
		default:
			// Only codes other than 1 and NO_MATCH reach here, that is, codes registered by other
			// subclasses in the shared matcher.
			cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
			break;
		}
		//Need to make sure we notify the provider that if the data query has changed notify other
		if (cursor != null)
		{
	        cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		
		return cursor;
	}

}
