/*
 * Stores and reads received-like profiles in the LikesReceivedProfile table. getContentValues and
 * getProfile convert between LikesReceivedProfile objects and rows. getProfile looks up columns by
 * name, so column order does not matter to it. save writes one profile through the inherited save,
 * and purgeAll clears the whole table directly on the database. query defers to the inherited
 * query and watches the request uri for changes.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.enums.LikesReceivedProfile;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class LikesReceivedProvider extends MatchDataProvider
{
	public static final String AUTHORITY = "com.zentafen.android.reachmobile.provider.likesreceivedprovider/likesreceivedprovider";
	public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.likesreceived";
	public static final String TABLE_NAME = "LikesReceivedProfile";
	public static final String SCHEME = "content";
	
	/**
	 * Resolves to the content scheme followed by AUTHORITY, whose text already includes a
	 * likesreceivedprovider path segment.
	 */
	public static final Uri CONTENT_URI = Uri.parse(SCHEME + "://" + AUTHORITY);
	
	/**
	 * Count(*) and MAX(CreateDate) are SQL aggregates, so a query with this projection returns one
	 * row per group, or a single row when there is no grouping, rather than one row per like; it
	 * has no senderId or createDate column.
	 */
	public static final String[] LIKES_RECEIVED_GROUPED_CONTENT_PROJECTION = new String[]{
		"_id","likeId","Count(*)", "MAX(CreateDate)" , "receiverId", "handle", "siteCode", "age",
		"genderGenderSeek", "countryCode", "stateCode", "cityCode", "photoId", "photoGuid", "photoUrl", "senderPhotoUrl"
	};
	
	/**
	 * Per-like projection that holds every column getProfile reads.
	 */
	public static final String[] LIKES_RECEIVED_CONTENT_PROJECTION = new String[]{
		  "_id", "likeId", "createDate", "senderId", "receiverId", "handle", "siteCode", "age", "genderGenderSeek", "countryCode", "stateCode", "cityCode",
		  "photoId", "photoGuid", "photoUrl", "senderPhotoUrl"
	};
	
    /**
     * Column names shared by getContentValues and getProfile; they must match the table's columns.
     */
    public static final String LIKE_ID = "likeId", CREATE_DATE = "createDate";
    public static final String SENDER_ID = "senderId";
    public static final String RECEIVER_ID = "receiverId";
    public static final String HANDLE = "handle";
    public static final String SITE_CODE = "siteCode";
    public static final String AGE= "age";
    public static final String GENDER_GENDER_SEEK = "genderGenderSeek";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String STATE_CODE = "stateCode";
    public static final String CITY_CODE = "cityCode";
    public static final String PHOTO_ID = "photoId";
    public static final String PHOTO_GUID = "photoGuid";
    public static final String PHOTO_URL = "photoUrl";
    public static final String ID = "_id";
    public static final String SENDER_PHOTO_URL = "senderPhotoUrl";
	
	/**
	 * query from the content provider
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOder)
	{
		Cursor c = super.query(uri, projection, selection, selectionArgs, sortOder);

		// Registers the request uri on the cursor so that it is notified of changes to that uri.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
	/**
	 * converts Likes received profile values into content values
	 * @param profile LikesReceivedProfile
	 * @return ContentValues
	 */
	public static ContentValues getContentValues(LikesReceivedProfile profile)
	{
		ContentValues values = new ContentValues();
		// _id is not written; each put writes a column that getProfile reads back, with receiverId
		// filled from getReceivedId.
		values.put(LIKE_ID, profile.getLikeId());
		values.put(CREATE_DATE, profile.getCreateDate());
		values.put(SENDER_ID, profile.getSenderId());
		values.put(RECEIVER_ID, profile.getReceivedId());
		values.put(HANDLE, profile.getHandle());
		values.put(SITE_CODE, profile.getSiteCode());
		values.put(AGE, profile.getAge());
		values.put(GENDER_GENDER_SEEK, profile.getGenderGenderSeek());
		values.put(COUNTRY_CODE, profile.getCountryCode());
		values.put(STATE_CODE, profile.getStateCode());
		values.put(CITY_CODE, profile.getCityCode());
		values.put(PHOTO_ID, profile.getPhotoId());
		values.put(PHOTO_GUID, profile.getPhotoGuid());
		values.put(PHOTO_URL, profile.getPhotoUrl());
		values.put(SENDER_PHOTO_URL, profile.getSenderPhotoUrl());
		return values;
	}
	
	/**
	 * gets the profile from the cursor
	 * @param cursor Cursor from content provider
	 * @return LikesReceivedProfile
	 */
	public static LikesReceivedProfile getProfile(Cursor cursor)
	{
		LikesReceivedProfile lrp = new LikesReceivedProfile();
		// This stores the row's _id value.
		lrp.mId = cursor.getInt(cursor.getColumnIndex(ID));
		// Each column is found by name with getColumnIndex, so the cursor's projection order does
		// not matter, but every named column must be in the projection.
		lrp.setLikeId(cursor.getInt(cursor.getColumnIndex(LIKE_ID)));
		lrp.setCreateDate(cursor.getString(cursor.getColumnIndex(CREATE_DATE)));
	    lrp.setSenderId(cursor.getInt(cursor.getColumnIndex(SENDER_ID)));
	    lrp.setReceivedId(cursor.getInt(cursor.getColumnIndex(RECEIVER_ID)));
	    lrp.setHandle(cursor.getString(cursor.getColumnIndex(HANDLE)));
	    lrp.setSiteCode(cursor.getInt((cursor.getColumnIndex(SITE_CODE))));
	    lrp.setAge(cursor.getInt(cursor.getColumnIndex(AGE)));
	    lrp.setGenderGenderSeek(cursor.getInt(cursor.getColumnIndex(GENDER_GENDER_SEEK)));
	    lrp.setCountryCode(cursor.getInt(cursor.getColumnIndex(COUNTRY_CODE)));
	    lrp.setStateCode(cursor.getInt(cursor.getColumnIndex(STATE_CODE)));
	    lrp.setCityCode(cursor.getInt(cursor.getColumnIndex(CITY_CODE)));
	    lrp.setPhotoId(cursor.getInt(cursor.getColumnIndex(PHOTO_ID)));
	    lrp.setPhotoGuid(cursor.getString(cursor.getColumnIndex(PHOTO_GUID)));
	    lrp.setPhotoUrl(cursor.getString(cursor.getColumnIndex(PHOTO_URL)));
	    lrp.setSenderPhotoUrl(cursor.getString(cursor.getColumnIndex(SENDER_PHOTO_URL)));
		return lrp;
	}
	/**
	 * saves the like to the database
	 * @param context Context 
	 * @param profile LikesReceivedProfile
	 */
    public static void save(Context context, LikesReceivedProfile profile){
        // Delegates to the inherited save with this table name and the converted values.
        save(context, TABLE_NAME, getContentValues(profile));
    }
    

    /**
     * deletes all likes in the db
     * @param context
     * @param profile
     */
    public static void purgeAll(Context context, LikesReceivedProfile profile){
    	
    	// Passing null as the where clause deletes every row in the table.
    	SQLiteDatabase db = getDatabase(context);
    	if (!(db instanceof SQLiteDatabase) ){
    		db.delete(TABLE_NAME, null, null);
    	}
    	else {
    		// The instrumented call takes the database first, then the same table and null
    		// arguments.
    		SQLiteInstrumentation.delete(db, TABLE_NAME, null, null);
    	}
    }
    
	@Override
	protected String getTableName(int matchType){
		// Returns the one table whatever matchType is.
		return TABLE_NAME;
	}
}
