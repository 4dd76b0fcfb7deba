package com.zentafen.android.matchcore.provider;

import android.database.Cursor;
import android.net.Uri;

/**
 * Provider for the PhotoLikes table; its query always returns null.
 */
public class PhotoLikesProvider extends MatchDataProvider
{
	//Static constants for the table fields and projection IDs
	public static final String ENTITY_OWNER_ID = "EntityOwnerId";
	public static final String EXTERNAL_ID = "ExternalId";
	public static final String SENDER_ID = "SenderId";
	public static final String SENT_ON = "SentOn";
	public static final String SENT_WITH_COMMENT = "SentWithComment";
	public static final String VIEWED_ON = "ViewedOn";
	
	public static final int ENTITY_OWNER_ID_COLUMN = 1;
	public static final int EXTERNAL_ID_COLUMN = 2;
	public static final int SENDER_ID_COLUMN = 3;
	public static final int SENT_ON_COLUMN = 4;
	public static final int SENT_WITH_COMMENT_COLUMN = 5;
	public static final int VIEWED_ON_COLUMN = 6;
	
	/**
	 * The _COLUMN indexes match the positions here; "_id" comes first at index 0.
	 */
	public static final String [] CONTENT_PROJECTION = new String[] 
	   {
	       "_id",
	       ENTITY_OWNER_ID,
	       EXTERNAL_ID,
	       SENDER_ID,
	       SENT_ON,
	       SENT_WITH_COMMENT,
	       VIEWED_ON
	   };
	
	public static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".photolikes");
	
	
	//Project specific constants
	static final String TABLE_NAME = "PhotoLikes";
	
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// Nothing is assigned, so the notification block is skipped and callers must handle a null
		// cursor.
		Cursor cursor = null;
		//Need to make sure we notify the provider that if the data query has changed notify other
		if (cursor != null)
		{
	        cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		
		return cursor;
	}
	
	@Override
	protected String getTableName(int match)
	{
		return TABLE_NAME;
	}
}
