/*
 * Keeps the locally cached profiles of users who sent winks in the WinkProfile table and converts
 * between its rows and WinkProfile objects. List and unmatched URIs sent to the provider first ask
 * WinkService for received winks, using paging values from the URI, and then read rows through the
 * inherited query. queryDb and getWinkProfileByIdFromDb read the table directly and make no such
 * request. getContentValues writes the two wink columns after the base profile columns, and
 * getWinkProfile reads them back by fixed position.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.WinkProfile;
import com.zentafen.android.matchcore.sync.WinkService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class WinkProvider extends MiniProfileProvider
{	
	public static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".wink/wink");
	public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.wink";
	private static final int WINK_PROFILE = 1;
	private static final int WINK_PROFILE_ID = 2;
	public static final String TABLE_NAME = "WinkProfile";
	public static final String WINK_RECEIVED_DATE = "WinkReceivedDt";
	public static final String NOT_INTERESTED = "NotInterested";	

	/**
	 * Inherited profile columns followed by WinkReceivedDt and then NotInterested; the fixed
	 * indices below depend on this order.
	 */
	public static final String[] WINK_CONTENT_PROJECTION = getProfileContentProjection();
	
	/**
	 * These point at the wink columns only if the inherited projection has exactly 20 entries, so
	 * a change to that list must update both values.
	 */
	public static final int WINK_RECEIVED_DATE_COLUMN = 20;
	public static final int NOT_INTERESTED_COLUMN = 21;
	
	static {
		URI_MATCHER.addURI(DATA_AUTHORITY, "wink", WINK_PROFILE);
		URI_MATCHER.addURI(DATA_AUTHORITY, "wink/#", WINK_PROFILE_ID);
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
		final int code = URI_MATCHER.match(uri);
		int page = 0;
		int pagesize = DEFAULT_PAGE_SIZE;
		boolean logPageCode = true;
		int flags = 0;
		
		// Every paging value is optional. A non-numeric Page, PageSize or Flags makes parseInt
		// throw NumberFormatException, and logpagecode becomes false for any text except "true".
		// For "?Page=2&PageSize=25" the fetch asks for page 2 of 25, with flags 0 and logging on.
		if(uri.getQueryParameter("Page") != null)
		{
			page = Integer.parseInt(uri.getQueryParameter("Page"));
		}
		if(uri.getQueryParameter("PageSize") != null)
		{
			pagesize = Integer.parseInt(uri.getQueryParameter("PageSize"));
		}
		if(uri.getQueryParameter("logpagecode") != null){
			logPageCode = Boolean.parseBoolean(uri.getQueryParameter("logpagecode"));
		}
		if(uri.getQueryParameter("Flags") != null)
		{
			flags = Integer.parseInt(uri.getQueryParameter("Flags"));
		}
		
		// Unmatched URIs also trigger a refresh of received winks
		switch (code)
	    {
	    	// A single-row URI skips the fetch, so only list and unmatched URIs wait on
	    	// WinkService before the table is read.
	    	case UriMatcher.NO_MATCH:
	    	case WINK_PROFILE:
	    		WinkService.getReceivedWinks(getContext(), page, pagesize, flags, logPageCode);
	    		break;
	    }
		
		final Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
		// Registers the cursor on the request URI so that a change notified there makes it reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
	
	/**
	 * Reads the table straight from the database without the WinkService request that query()
	 * makes, and still registers the cursor for notifications on uri.
	 */
	public static Cursor queryDb(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder, Context context) 
	{
		final SQLiteDatabase database = getDatabase(context);
		Cursor cursor;
		
		if(!(database instanceof SQLiteDatabase)){
			cursor = database.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
		}else{
			// Sends the query through New Relic's instrumentation wrapper so the call is recorded.
			cursor = SQLiteInstrumentation.query(database, TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
		}
		
		cursor.setNotificationUri(context.getContentResolver(), uri);
		
		return cursor;
	}
	
	@Override
	protected String getTableName(int code)
	{
		return TABLE_NAME;
	}
	
	public static String[] getProfileContentProjection()
	{
		List<String> list = new ArrayList<String>(Arrays.asList(CONTENT_PROJECTION));
		list.add(WINK_RECEIVED_DATE);
		list.add(NOT_INTERESTED);
		return list.toArray(new String[0]);
	}
	
	public static WinkProfile getWinkProfile(Cursor cursor)
	{
		WinkProfile prof = new WinkProfile(getMiniProfileBase(cursor));
		// A stored 0, which getContentValues writes for a missing date, comes back as new Date(0),
		// the epoch, not as null.
		prof.mWinkReceivedDate = new Date(cursor.getLong(WINK_RECEIVED_DATE_COLUMN));
		// Only the exact value 1 counts as not interested.
		prof.mNotInterested = cursor.getInt(NOT_INTERESTED_COLUMN) == 1;
		return prof;
	}
	
	public static ContentValues getContentValues(WinkProfile prof)
	{
		ContentValues values = getContentValues((MiniProfileBase)prof);
		// A null date is stored as 0 rather than left out, and SQLite stores the boolean as 1 or
		// 0, the form getWinkProfile expects.
		values.put(WINK_RECEIVED_DATE, prof.mWinkReceivedDate != null ? prof.mWinkReceivedDate.getTime() : 0);
		values.put(NOT_INTERESTED, prof.mNotInterested);
		return values;
	}
	
	/**
	 * Keeps only the base profile fields and returns null when no row has that _id. CONTENT_URI
	 * has no id segment, so if the resolver routes it here, query() fetches received winks before
	 * it reads.
	 */
	public static MiniProfileBase getProfileById(Context context, long userid) 
	{
        Cursor cur = null;
        MiniProfileBase user = null;
        
        final Uri uri = WinkProvider.CONTENT_URI;
        
        try
        {
        	cur = context.getContentResolver().query(uri, WINK_CONTENT_PROJECTION, "_id = ?",new String[] { Long.toString(userid) }, null);
            if( cur.moveToFirst() )
            	user = getMiniProfileBase(cur);
        }
        finally
        {
        	if(cur != null)
        		cur.close();
        }
		return user;
	}
	
	/**
	 * Does the same lookup but returns the full WinkProfile, including the received date and the
	 * not-interested flag.
	 */
	public static WinkProfile getWinkProfileById(Context context, long userid)
	{
		Cursor cur = null;
		WinkProfile prof = null;
		
		final Uri uri = WinkProvider.CONTENT_URI;
		
		try
		{
        	cur = context.getContentResolver().query(uri, WINK_CONTENT_PROJECTION, "_id = ?",new String[] { Long.toString(userid) }, null);
            if( cur.moveToFirst() )
               prof = getWinkProfile(cur);
        }
        finally
        {
        	if(cur != null)
        		cur.close();
        }
		return prof;
	}
	
	/**
	 * Does the same lookup without going through the provider, so no WinkService fetch happens.
	 */
	public static WinkProfile getWinkProfileByIdFromDb(Context context, long userid)
	{
		Cursor cur = null;
		WinkProfile prof = null;
		
		final Uri uri = WinkProvider.CONTENT_URI;
		
		try
		{
        	cur = queryDb(uri, WINK_CONTENT_PROJECTION, "_id = ?",new String[] { Long.toString(userid) }, null, context);
            if( cur.moveToFirst() )
               prof = getWinkProfile(cur);
        }
        finally
        {
        	if(cur != null)
        		cur.close();
        }
		return prof;
	}

	public static void save(Context context, WinkProfile prof)
	{		
		save(context, WinkProvider.TABLE_NAME, getContentValues(prof));		
	}


	/**
	 * Deletes every row of the table directly in the database; nothing here sends a change
	 * notification on CONTENT_URI.
	 */
	public static void purgeAll(Context context, WinkProfile profile) {
		final SQLiteDatabase database = getDatabase(context);
		if(!(database instanceof SQLiteDatabase)){
			database.delete(WinkProvider.TABLE_NAME, null, null);
		}else{
			SQLiteInstrumentation.delete(database, WinkProvider.TABLE_NAME, null, null);
		}
	}
	
	public static void delete(Context context, WinkProfile prof) 
	{
		int count = context.getContentResolver().delete(WinkProvider.CONTENT_URI, "_id = ?",
				new String[] { Long.toString(prof.mUserId)});
		// A count of zero, for example when the row is already gone, is only logged and not
		// raised.
		if(count <= 0)
		{
			MatchLog.Debug(TAG, "Did not delete wink profile with id: " + prof.mUserId);
		}
	}
	
}
