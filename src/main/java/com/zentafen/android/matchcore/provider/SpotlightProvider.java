/*
 * Serves spotlight profiles from a single local table of MiniProfileBase-shaped rows. A query
 * first starts a SpotlightService request chosen by the URI code, then returns a cursor from the
 * parent provider that watches the query URI. Static save and purgeAll overloads are keyed on
 * SpotlightProfile so that ProviderManager can reach them by reflection.
 */
package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.SpotlightProfile;
import com.zentafen.android.matchcore.sync.SpotlightService;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class SpotlightProvider extends MiniProfileProvider
{
    public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.spotlight";

    private static final int SPOTLIGHT_PROFILE = 1;
    private static final int SPOTLIGHT_PROFILE_ID = 2;

    public static final String TABLE_NAME = "SpotlightProfile";

    /**
     * Both URIs are built from the inherited CONTENT_URI and differ only in their last path
     * segment.
     */
    public static final Uri CONTENT_URI =
        Uri.parse(MatchDataProvider.CONTENT_URI + ".spotlight/spotlight");

    public static final Uri WINKS_NODATA_SPOTLIGHT_CONTENT_URI =
       Uri.parse(MatchDataProvider.CONTENT_URI + ".spotlight/spotlightwinksnodata");

    public static final String[] SPOTLIGHT_CONTENT_PROJECTION = CONTENT_PROJECTION;

    static
    {
        URI_MATCHER.addURI(DATA_AUTHORITY, "spotlight", SPOTLIGHT_PROFILE);
        URI_MATCHER.addURI(DATA_AUTHORITY, "spotlight/#", SPOTLIGHT_PROFILE_ID);
    }

    /**
     * Every code, matched or not, resolves to the one spotlight table, so both branches give the
     * same result.
     */
    @Override
    protected String getTableName(final int match)
    {
    	String tableName = null;
	    
	    switch (match) {
                case SPOTLIGHT_PROFILE: {
                    tableName = TABLE_NAME;
                    break;
                }
                default: {
                    tableName = TABLE_NAME;
                    break;
                }
	    }
	    
	    return tableName;
    }
	
	@Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
		int match = URI_MATCHER.match(uri);
        int page;
		int pagesize;
		int sortcode;
		boolean logPageCode;
		
		if(uri.getQueryParameter("Page") != null) {
			page = Integer.parseInt(uri.getQueryParameter("Page"));
		} else {
			page = 0;
		}
		
		// With no PageSize parameter, a page holds 16 profiles. A non-numeric value in any numeric
		// parameter makes query throw NumberFormatException.
		if(uri.getQueryParameter("PageSize") != null)
			pagesize = Integer.parseInt(uri.getQueryParameter("PageSize"));
		else
			pagesize = 16;
		
		if(uri.getQueryParameter("Flags") != null)
			sortcode = Integer.parseInt(uri.getQueryParameter("Flags"));
		else
			sortcode = 0;
		
		if(uri.getQueryParameter("logpagecode") != null)
			logPageCode = Boolean.parseBoolean(uri.getQueryParameter("logpagecode"));
		else
			logPageCode = true;
		
		// An unrecognised URI starts the paged spotlight request. SPOTLIGHT_PROFILE starts the CMS
		// request, which receives neither page nor page size. SPOTLIGHT_PROFILE_ID starts no
		// request.
		switch (match) {
            //kick off the get spotlight profiles call for unmatched uris
            case UriMatcher.NO_MATCH: {
                SpotlightService.getSpotlightProfiles(getContext(), page, pagesize, sortcode, logPageCode);
                break;
            }
            //kick off the get spotlight profiles call for cms flow
            case SPOTLIGHT_PROFILE: {
                SpotlightService.getSpotlightCmsProfiles(getContext(), sortcode, logPageCode);
                break;
            }
            //won't search anything else
            default: {
                break;
            }
        }
		
		//make a query for whatever we just searched
		final Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
		// Ties the cursor to the query URI so a later change notified on it prompts observers to
		// reload the results.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		
    	return c;
	}
	
	public static SpotlightProfile getSpotlightProfile(final Cursor cursor)
    {
		return new SpotlightProfile(MiniProfileProvider.getMiniProfileBase(cursor));
	}

	/**
	 * The cast picks the inherited MiniProfileBase overload; without it this method would call
	 * itself until the stack overflows.
	 */
	public static ContentValues getContentValues(final SpotlightProfile prof)
    {
		return getContentValues((MiniProfileBase)prof);
	}

	public static void save(final Context context, final SpotlightProfile profile)
    {
		save(context, TABLE_NAME, getContentValues(profile));
	}
	
	/**
	 * Clears every spotlight row, since no where clause is given. A non-null database fails the
	 * negated test and goes through SQLiteInstrumentation.
	 */
	public static void purgeAll(final Context context, final SpotlightProfile profile)
    {
		final SQLiteDatabase database = getDatabase(context);
        if (!(database instanceof SQLiteDatabase))
		{
            database.delete(TABLE_NAME, null, null);
		}
		else
		{
            SQLiteInstrumentation.delete(database, TABLE_NAME, null, null);
		}
	}
}
