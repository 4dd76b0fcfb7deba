/*
 * Maps ConversationUser objects to and from rows of the ConversationUsers table and serves that
 * table through the provider machinery inherited from MatchDataProvider. getContentValues flattens
 * a user into a row keyed by its user id, and save passes that row to the inherited save.
 * getConversationUsers reads a row back by fixed column index, so its cursor must have been
 * queried with CONVERSATION_USERS_CONTENT_PROJECTION order. query delegates to the parent and
 * registers the URI for change notification, and purgeAll empties the table.
 */
package com.zentafen.android.matchcore.provider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.ConversationUser;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Date;

public class ConversationUsersProvider extends MatchDataProvider {

    static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.conversationusers";
    private static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".conversationusers");
    /**
     * Adds the path segment "conversationusers", the same path registered with the matcher below.
     */
    public static final Uri CONVERSATION_USERS_CONTENT_URI = Uri.parse(CONTENT_URI + "/conversationusers");
    
    static {
    	// Registers the path in the URI_MATCHER shared through MatchDataProvider; getTableName
    	// ignores the match code, so any matched URI reaches the same table.
    	URI_MATCHER.addURI(DATA_AUTHORITY, "conversationusers", ConversationUsersProvider.CONVERSATION_USERS_FOLDER);
    }
    
    /**
     * Each index is the position of its column in CONVERSATION_USERS_CONTENT_PROJECTION, e.g.
     * Handle is second in the array, so its index is 1; reordering the array without updating
     * these breaks getConversationUsers.
     */
    public static final int CONVERSATION_USERS_ID_COLUMN = 0;
    public static final String CONVERSATION_USERS_HANDLE = "Handle";
    public static final int CONVERSATION_USERS_HANDLE_COLUMN = 1;
    public static final String CONVERSATION_USERS_READ_DATE = "LastMessageReceived";
    public static final int CONVERSATION_USERS_READ_DATE_COLUMN = 2;
    public static final String CONVERSATION_USERS_NEW_COUNT = "NewCount";
    public static final int CONVERSATION_USERS_NEW_COUNT_COLUMN = 3;
    public static final String CONVERSATION_USERS_PHOTO_URL = "PhotoUrl";
    public static final int CONVERSATION_USERS_PHOTO_URL_COLUMN = 4;
    public static final String CONVERSATION_USERS_TOTAL_COUNT = "TotalCount";
    public static final int CONVERSATION_USERS_TOTAL_COUNT_COLUMN = 5;
    public static final String CONVERSATION_USERS_USERID = "UserId";
    public static final int CONVERSATION_USERS_USERID_COLUMN = 6;
    public static final String CONVERSATION_USERS_IS_SENDER = "IsSender";
    public static final int CONVERSATION_USERS_IS_SENDER_COLUMN = 7;
    public static final String CONVERSATION_USERS_EMAIL_TYPE = "EmailType";
    public static final int CONVERSATION_USERS_EMAIL_TYPE_COLUMN = 8;

    public static final String[] CONVERSATION_USERS_CONTENT_PROJECTION =
    		new String[] {
    		"_id",
    		CONVERSATION_USERS_HANDLE,
    		CONVERSATION_USERS_READ_DATE,
    		CONVERSATION_USERS_NEW_COUNT,
    		CONVERSATION_USERS_PHOTO_URL,
    		CONVERSATION_USERS_TOTAL_COUNT,
    		CONVERSATION_USERS_USERID,
    		CONVERSATION_USERS_IS_SENDER,
    		CONVERSATION_USERS_EMAIL_TYPE};

    static final String CONVERSATION_USERS_TABLE_NAME = "ConversationUsers";

    private static final int CONVERSATION_USERS_FOLDER = 1;

    public static ContentValues getContentValues(ConversationUser conversationUser) {
        ContentValues values = new ContentValues();
        // Both _id and UserId receive the user id, so the id read back from _id equals the user
        // id.
        values.put("_id", conversationUser.getUserId());
        values.put(CONVERSATION_USERS_HANDLE, conversationUser.getHandle());
        // A null date is stored as 0, and reading it back yields new Date(0), the epoch, rather
        // than null.
        values.put(CONVERSATION_USERS_READ_DATE, conversationUser.getLastMessageReceivedDate() != null ? conversationUser.getLastMessageReceivedDate().getTime() : 0);
        values.put(CONVERSATION_USERS_NEW_COUNT, conversationUser.getNewCount());
        values.put(CONVERSATION_USERS_PHOTO_URL, conversationUser.getPhotoUrl());
        values.put(CONVERSATION_USERS_TOTAL_COUNT, conversationUser.getTotalCount());
        values.put(CONVERSATION_USERS_USERID, conversationUser.getUserId());
        values.put(CONVERSATION_USERS_IS_SENDER, conversationUser.getIsSender());
        values.put(CONVERSATION_USERS_EMAIL_TYPE, conversationUser.getEmailType());
        return values;
    }

    public static void save(Context context, ConversationUser conversationUser) {
        ConversationUsersProvider.save(context, CONVERSATION_USERS_TABLE_NAME, getContentValues(conversationUser));
    }

    public static ConversationUser getConversationUsers(Cursor cursor) {

        ConversationUser conversationUser = new ConversationUser();
        // Reads _id, which for rows written by getContentValues holds the user id.
        conversationUser.setId(cursor.getInt(CONVERSATION_USERS_ID_COLUMN));
        conversationUser.setHandle(cursor.getString(CONVERSATION_USERS_HANDLE_COLUMN));
        conversationUser.setLastMessageReceivedDate(new Date(cursor.getLong(CONVERSATION_USERS_READ_DATE_COLUMN)));
        conversationUser.setNewCount(cursor.getInt(CONVERSATION_USERS_NEW_COUNT_COLUMN));
        conversationUser.setPhotoUrl(cursor.getString(CONVERSATION_USERS_PHOTO_URL_COLUMN));
        conversationUser.setTotalCount(cursor.getInt(CONVERSATION_USERS_TOTAL_COUNT_COLUMN));
        conversationUser.setUserId(cursor.getInt(CONVERSATION_USERS_USERID_COLUMN));
        // The boolean is put into ContentValues, and SQLite stores true as 1, so only exactly 1
        // maps to true; 0 or any other integer maps to false.
        int isSender = cursor.getInt(CONVERSATION_USERS_IS_SENDER_COLUMN);
        if (isSender == 1)
        	conversationUser.setIsSender(true);
        else
        	conversationUser.setIsSender(false);
        conversationUser.setEmailType(cursor.getInt(CONVERSATION_USERS_EMAIL_TYPE_COLUMN));
       return conversationUser;

    }

	@SuppressLint("NewApi")
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cur = super.query(uri, projection, selection,
				selectionArgs, sortOrder);
	    // Ties the cursor to the request URI so content observers of that URI see changes notified
	    // on it.
	    cur.setNotificationUri(getContext().getContentResolver(), uri);
		return cur;
	}

	@Override
	protected String getTableName(int uriMatch) {
		return CONVERSATION_USERS_TABLE_NAME;
	}
	
	/**
	 * Passing null as the where clause deletes every row in the table.
	 */
	public static void purgeAll(Context context, ConversationUser conversationUser){
		SQLiteDatabase database = getDatabase(context);
		// A non-null database takes this branch, which routes the delete through the
		// instrumentation wrapper.
		if (database instanceof SQLiteDatabase){
			SQLiteInstrumentation.delete(database, CONVERSATION_USERS_TABLE_NAME, null, null);
		} else {
			database.delete(CONVERSATION_USERS_TABLE_NAME, null, null);

		}
	}

}
