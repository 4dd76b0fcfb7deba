/*
 * Serves search results, the who-favorited-me list and the who-viewed-me list from three local
 * tables, each holding MiniProfileBase-shaped rows. A query for a list URI first starts the
 * matching SearchService request, then returns a cursor over the local table through the parent
 * provider. The cursor watches the query URI for change notifications. Static save, delete and
 * purgeAll overloads are keyed on the data class, which lets ProviderManager reach them by
 * reflection. The per-id delete overloads for the two "who" lists clear the id from all three
 * tables at once.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.SearchProfile;
import com.zentafen.android.matchcore.dto.WhoFavoritedMeProfile;
import com.zentafen.android.matchcore.dto.WhoViewedMeProfile;
import com.zentafen.android.matchcore.sync.SearchService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class SearchProvider extends MiniProfileProvider
{
    public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.search";
    
    /**
     * -1 is the value of UriMatcher.NO_MATCH, so a URI the matcher does not recognise is treated
     * as this case. That covers both the table choice and the my-matches service call.
     */
    private static final int USERNAME_SEARCH_PROFILE = -1;
    private static final int SEARCH_PROFILE_USER_ID = 1;
    private static final int WFM_PROFILE = 2;
    private static final int WFM_PROFILE_ID = 3;
    private static final int WVM_PROFILE = 4;
    private static final int WVM_PROFILE_ID = 5;
    
    /**
     * USERNAME_TABLE_NAME is not returned by getTableName. Username-search results resolve to
     * SEARCH_TABLE_NAME.
     */
    static final String SEARCH_TABLE_NAME = "SearchProfile";
    static final String USERNAME_TABLE_NAME = "UsernameSearchProfile";
    static final String WFM_TABLE_NAME = "WhoFavoritedMeProfile";
    static final String WVM_TABLE_NAME = "WhoViewedMeProfile";
    
	/**
	 * Base for the four public URIs, which differ only in their last path segment: usernamesearch,
	 * wfm, wvm and profile.
	 */
	private static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".search");
    public static final Uri USERNAME_CONTENT_URI = Uri.parse(CONTENT_URI + "/usernamesearch");
    /**
     * All four projections are the same array as the inherited CONTENT_PROJECTION, so every table
     * is read with one column set.
     */
    public static final String[] USERNAME_CONTENT_PROJECTION = CONTENT_PROJECTION;
    public static final Uri WFM_CONTENT_URI = Uri.parse(CONTENT_URI + "/wfm");
    public static final String[] WFM_CONTENT_PROJECTION = CONTENT_PROJECTION;
    public static final Uri WVM_CONTENT_URI = Uri.parse(CONTENT_URI + "/wvm");
    public static final String[] WVM_CONTENT_PROJECTION = CONTENT_PROJECTION;
    public static final Uri SEARCH_CONTENT_URI = Uri.parse(CONTENT_URI + "/profile");
    public static final String[] SEARCH_CONTENT_PROJECTION = CONTENT_PROJECTION;

    //start with one because we use the -1 value for the username search
    //so it doesn't get in the way of other tables
    static
    {
        // Codes registered here feed both getTableName and the service switch in query. Each list
        // code and its id code map to the same table.
        URI_MATCHER.addURI(DATA_AUTHORITY, "#", SEARCH_PROFILE_USER_ID);
        URI_MATCHER.addURI(DATA_AUTHORITY, "wfm", WFM_PROFILE);
        URI_MATCHER.addURI(DATA_AUTHORITY, "/wfm/#", WFM_PROFILE_ID);
        URI_MATCHER.addURI(DATA_AUTHORITY, "wvm", WVM_PROFILE);
        URI_MATCHER.addURI(DATA_AUTHORITY, "wvm/#", WVM_PROFILE_ID);
    }
    
    @Override
    protected String getTableName(final int type)
    {
    	// Resolves to null for any code other than the five listed. USERNAME_SEARCH_PROFILE and
    	// SEARCH_PROFILE_USER_ID both give the search table.
    	String tableName = null;
	    
	    switch (type)
	    {
	            case USERNAME_SEARCH_PROFILE:
	            case SEARCH_PROFILE_USER_ID: tableName = SEARCH_TABLE_NAME;
	                                           break;
	
	            case WVM_PROFILE_ID: 
	            case WVM_PROFILE: 	tableName = WVM_TABLE_NAME;
	           						break;
	            	
	            case WFM_PROFILE_ID: 
	            case WFM_PROFILE: 	tableName = WFM_TABLE_NAME;
		           	   				break;
	    }
	    
	    return tableName;
    }
	
	@Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
		// The code decides both which remote call is started and, through getTableName in the
		// parent query, which table is read.
		int searchType = URI_MATCHER.match(uri);
        int page;
		int pagesize;
		int sortcode;
		boolean logPageCode;
		
		// A present but non-numeric Page, PageSize or Flags value makes Integer.parseInt throw
		// NumberFormatException out of query. A missing one falls back to its default: page 0,
		// DEFAULT_PAGE_SIZE or flags 0.
		if(uri.getQueryParameter("Page") != null) {
			page = Integer.parseInt(uri.getQueryParameter("Page"));
		} else {
			page = 0;
		}
		
		if(uri.getQueryParameter("PageSize") != null)
			pagesize = Integer.parseInt(uri.getQueryParameter("PageSize"));
		else
			pagesize = DEFAULT_PAGE_SIZE;
		
		if(uri.getQueryParameter("Flags") != null)
			sortcode = Integer.parseInt(uri.getQueryParameter("Flags"));
		else
			sortcode = 0;
		
		// Boolean.parseBoolean gives true only for "true" in any letter case, so logpagecode=yes
		// yields false. Leaving the parameter out yields true.
		if(uri.getQueryParameter("logpagecode") != null)
			logPageCode = Boolean.parseBoolean(uri.getQueryParameter("logpagecode"));
		else
			logPageCode = true;
		
		// Only the three list codes start a network request. Id lookups such as wfm/5 read the
		// local table alone. Both "who" calls pass an empty string as their second argument.
		switch (searchType)
        {
            //kick off the my matches call
            case USERNAME_SEARCH_PROFILE: SearchService.getMyMatches(getContext(), page, pagesize, sortcode, logPageCode);
            								break;
            
            //kick off the wfm call
            case WFM_PROFILE: SearchService.getWhosFavoritedMe(getContext(), "", page, pagesize, sortcode, logPageCode);
            					break;
            					
            //kick off the wvm call
            case WVM_PROFILE: SearchService.getWhosViewedMe(getContext(), "", page, pagesize, sortcode, logPageCode);
            					break;
            
            default: break;//other types need no service call
        }
		
		//make a query for whatever we just searched
		Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
		// The cursor is tied to the query URI, so a change notified on that URI tells its
		// observers to reload. That lets rows written later by the service show up.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		
    	return c;
	}
	
	/**
	 * Both readers take the current cursor row through the shared MiniProfileBase reader and wrap
	 * it in the list-specific type.
	 */
	public static WhoViewedMeProfile getWhoViewedMeProfile(final Cursor cursor) {
		return new WhoViewedMeProfile(MiniProfileProvider.getMiniProfileBase(cursor));
	}
	
	public static WhoFavoritedMeProfile getWhoFavoritedMeProfile(final Cursor cursor) {
		return new WhoFavoritedMeProfile(MiniProfileProvider.getMiniProfileBase(cursor));
	}

	/**
	 * The three id lookups share getProfileById and differ only in the URI, and so in the table
	 * they read.
	 */
	public static MiniProfileBase getWVMProfileById(final Context context, final long userId) {
		return getProfileById(context, userId, WVM_CONTENT_URI);
	}
	
	public static MiniProfileBase getWFMProfileById(final Context context, final long userId) {
		return getProfileById(context, userId, WFM_CONTENT_URI);
	}
	
	public static MiniProfileBase getSearchProfileById(final Context context, final long userId) {
		return getProfileById(context, userId, SEARCH_CONTENT_URI);
	}
	
	/**
	 * Queries by _id with the user id bound as a string argument. The finally block closes the
	 * cursor whether or not a row was found.
	 */
	private static MiniProfileBase getProfileById(final Context context, final long userId, final Uri uri) {
		Cursor c = null;
		MiniProfileBase prof = null;
		
	    try {	
	    	c = context.getContentResolver().query(uri, 
	    										   CONTENT_PROJECTION, 
	    										   "_id = ?", 
	    										   new String[] { Long.toString(userId) }, 
	    										   null);	    	
	    	// Only the first row is read. With no match, prof stays null and the caller receives
	    	// null.
	    	if (c.moveToFirst()) {
	    		prof = getMiniProfileBase(c);
	    	}
	    } finally {
	    	if (c != null) { 
	    		c.close();
	    	}
	    }
	    
	    return prof;
	}
	
	/**
	 * A result of 0 only produces a debug log line; the caller is not told whether a row went.
	 */
	public static void deleteSearchProfileById(final Context context, final long userId)
    {
    	final int result =
            context.getContentResolver().delete(SEARCH_CONTENT_URI, "_id = ?", new String[] { Long.toString(userId) });
    	if (result <= 0) {
    		MatchLog.Debug(TAG, "Did not delete search profile with id: " + userId);
    	}
    }
	
	public static void delete(final Context context, final SearchProfile prof)
    {
    	final int result =
            context.getContentResolver().delete(SEARCH_CONTENT_URI, "_id = ?", new String[] { Long.toString(prof.mUserId) });
    	if (result <= 0)
    	{
    		MatchLog.Debug(TAG, "Did not delete search profile with id: " + prof.mUserId);
    	}
    }
	
	/**
	 * Removing a who-viewed-me profile also removes the same id from the who-favorited-me and
	 * search tables. Each of the three outcomes is logged separately.
	 */
	public static void delete(final Context context, final WhoViewedMeProfile prof)
    {
    	final int resultWhoViewedMe =
            context.getContentResolver().delete(WVM_CONTENT_URI, "_id = ?", new String[] { Long.toString(prof.mUserId) });
    	final int resultWhoFavoritedMe =
            context.getContentResolver().delete(WFM_CONTENT_URI, "_id = ?", new String[] { Long.toString(prof.mUserId) });
    	final int resultSearch =
            context.getContentResolver().delete(SEARCH_CONTENT_URI, "_id = ?", new String[] { Long.toString(prof.mUserId) });
    	
    	if (resultWhoViewedMe <= 0) {
    		MatchLog.Debug(TAG, "Did not delete WhoViewedMe profile with id: " + prof.mUserId);
    	}
    	
    	if (resultWhoFavoritedMe <= 0) {
    		MatchLog.Debug(TAG, "Did not delete WhoFavoritedMe profile with id: " + prof.mUserId);
    	}
    	
    	if (resultSearch <= 0) {
    		MatchLog.Debug(TAG, "Did not delete search profile with id: " + prof.mUserId);
    	}
    }

	/**
	 * Mirror of the who-viewed-me delete, issued in a different order; all three tables lose the
	 * id either way.
	 */
	public static void delete(final Context context, final WhoFavoritedMeProfile prof)
    {
    	final int resultWhoFavoritedMe =
            context.getContentResolver().delete(WFM_CONTENT_URI, "_id = ?", new String[] { Long.toString(prof.mUserId) });
    	final int resultWhoViewedMe =
            context.getContentResolver().delete(WVM_CONTENT_URI, "_id = ?", new String[] { Long.toString(prof.mUserId) });
    	final int resultSearch =
            context.getContentResolver().delete(SEARCH_CONTENT_URI, "_id = ?", new String[] { Long.toString(prof.mUserId) });
    	
    	if (resultWhoFavoritedMe <= 0) {
    		MatchLog.Debug(TAG, "Did not delete WhoFavoritedMe profile with id: " + prof.mUserId);
    	}
    	
    	if (resultWhoViewedMe <= 0) {
    		MatchLog.Debug(TAG, "Did not delete WhoViewedMe profile with id: " + prof.mUserId);
    	}
    	
    	if (resultSearch <= 0) {
    		MatchLog.Debug(TAG, "Did not delete search profile with id: " + prof.mUserId);
    	}
    }
	
	/**
	 * The cast selects the inherited MiniProfileBase overload. Without it, overload resolution
	 * would pick this same method again and recurse until the stack overflows.
	 */
	public static ContentValues getContentValues(final SearchProfile prof) {
		return getContentValues((MiniProfileBase)prof);
	}
	
	public static ContentValues getContentValues(final WhoViewedMeProfile prof) {
		return getContentValues((MiniProfileBase)prof);
	}
	
	public static ContentValues getContentValues(final WhoFavoritedMeProfile prof) {
		return getContentValues((MiniProfileBase)prof);
	}
	
	/**
	 * Each overload fixes its table by parameter type. This is what lets ProviderManager, which
	 * looks methods up by the exact class, land on the right table.
	 */
	public static void save(final Context context, final SearchProfile profile) {
		save(context, SEARCH_TABLE_NAME, getContentValues(profile));
	}
	
	public static void save(final Context context, final WhoViewedMeProfile profile) {
		save(context, WVM_TABLE_NAME, getContentValues(profile));
	}
	
	public static void save(final Context context, final WhoFavoritedMeProfile profile) {
		save(context, WFM_TABLE_NAME, getContentValues(profile));
	}
	
	/**
	 * Deletes every row of the search table, because the where clause and its arguments are null.
	 * The profile argument serves only to choose this overload.
	 */
	public static void purgeAll(final Context context, final SearchProfile profile) {
		final SQLiteDatabase database = getDatabase(context);
        // A non-null database fails this negated test and takes the else branch, so the delete is
        // routed through SQLiteInstrumentation.
        if (!(database instanceof SQLiteDatabase))
		{
            database.delete(SEARCH_TABLE_NAME, null, null);
		}
		else
		{
            SQLiteInstrumentation.delete(database, SEARCH_TABLE_NAME, null, null);
		}
	}
	
	public static void purgeAll(final Context context, final WhoViewedMeProfile profile) {
		final SQLiteDatabase database = getDatabase(context);
        if (!(database instanceof SQLiteDatabase))
		{
            database.delete(WVM_TABLE_NAME, null, null);
		}
		else
		{
            SQLiteInstrumentation.delete(database, WVM_TABLE_NAME, null, null);
		}
	}
	
	public static void purgeAll(final Context context, final WhoFavoritedMeProfile profile) {
		final SQLiteDatabase database = getDatabase(context);
        if (!(database instanceof SQLiteDatabase))
		{
            database.delete(WFM_TABLE_NAME, null, null);
		}
		else
		{
            SQLiteInstrumentation.delete(database, WFM_TABLE_NAME, null, null);
		}
	}
}
