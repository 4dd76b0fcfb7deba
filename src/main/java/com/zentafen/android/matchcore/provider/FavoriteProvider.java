package com.zentafen.android.matchcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentafen.android.matchcore.dto.FavoriteProfile;
import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.sync.FavoriteService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * Favorite profiles share MiniProfileProvider's column layout and conversion, and are stored in
 * their own FavoriteProfile table.
 */
public class FavoriteProvider extends MiniProfileProvider
{
    public static final Uri CONTENT_URI             = Uri.parse( MatchDataProvider.CONTENT_URI + ".favorite/favorite" );
    public static final String DATA_AUTHORITY       = "com.zentafen.android.reachmobile.provider.favorite";


    public static final String TABLE_NAME           = "FavoriteProfile";

    public static final String[] FAVORITE_CONTENT_PROJECTION = CONTENT_PROJECTION;
    private static final int FAVORITE_PROFILE       = 1;
    private static final int FAVORITE_PROFILE_ID    = 2;

    static
    {
        // These register on the URI_MATCHER inherited from the parent class, alongside the other
        // providers' entries. "favorite/#" matches a path ending in a numeric id.
        URI_MATCHER.addURI( DATA_AUTHORITY, "favorite", FAVORITE_PROFILE );
        URI_MATCHER.addURI( DATA_AUTHORITY, "favorite/#", FAVORITE_PROFILE_ID );
    }

    /**
     * Gets a cursor of FavoriteProfiles. For the list URI (or an unmatched one) the favorites are
     * requested from the FavoriteService first.
     * @param uri Content URI representing all FavoriteProfiles. The "Page" and "Flags" query parameters
     * are passed on to the FavoriteService.
     * @param selection Used to filter the query. Generally null.
     * @return Cursor containing the queried items.
     */
    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
    {
        int uriCode = URI_MATCHER.match( uri );
         // A missing parameter defaults to 0. A present but non-numeric value throws
         // NumberFormatException out of query.
         int page=0, flags=0;
         if( uri.getQueryParameter("Page") != null ) {
             page = Integer.parseInt(uri.getQueryParameter("Page"));
         }
         if( uri.getQueryParameter("Flags") != null ) {
            flags = Integer.parseInt(uri.getQueryParameter("Flags"));
         }

        switch ( uriCode )
        {
            case FAVORITE_PROFILE:
            // An unmatched URI is treated the same as the list URI, so it also triggers a service
            // fetch. Only the single-id URI skips that fetch.
            case UriMatcher.NO_MATCH:
                FavoriteService.getFavorites( getContext(), page, flags);
                break;

            default:
                break;
        }

        // Reads whatever rows are already stored locally. Whether the service fetch above has
        // finished by this point is not established here.
        Cursor cursor = super.query( uri, projection, selection, selectionArgs, sortOrder );

        cursor.setNotificationUri( getContext().getContentResolver(), uri );

        return cursor;
    }

     /**
      * Converts profile data from a cursor into a FavoriteProfile object.
      * @param cursor cursor containing data from the SQL database.
      * @return FavoriteProfile containing data from the profile.
      */
     public static FavoriteProfile getFavoriteProfile( Cursor cursor )
     {
        return new FavoriteProfile( getMiniProfileBase( cursor ) );
     }

     /**
      * Gets a profile by Id from the database.
      * @param context Needed to pass into getContentResolver().
      * @param id user id of the profile.
      * @return profile with corresponding id, else null.
      */
     public static MiniProfileBase getProfileById( Context context, long id )
     {
        Cursor cursor = null;
        MiniProfileBase profile = null;
        Uri uri = CONTENT_URI;
        try
        {
           // Queries the list URI, which is not the id URI, so each lookup also triggers a
           // FavoriteService fetch for page 0 with flags 0.
           cursor = context.getContentResolver().query( uri, CONTENT_PROJECTION, "_id = ?", new String[] { Long.toString( id ) }, null );

           // An empty result leaves profile null. The finally block closes the cursor even if
           // conversion throws.
           if ( cursor.moveToFirst() )
           {
              profile = getMiniProfileBase( cursor );
           }
        }
        finally
        {
           if ( cursor != null )
           {
              cursor.close();
           }
        }
        return profile;
     }

     /**
      * Converts favorite profile to a set of content values.
      * @param prof FavoriteProfile.
      * @return ContentValues with the information from the profile.
      */
     public static ContentValues getContentValues( FavoriteProfile prof )
     {
        return MiniProfileProvider.getContentValues( prof );
     }

     /**
      * Inserts a favorite profile into the database.
      * @param context needed to access the database.
      * @param profile favorite profile that will be inserted into the database.
      */
     public static void save( Context context, FavoriteProfile profile )
     {
        save( context, TABLE_NAME, getContentValues( profile ) );
     }

     public static void delete( Context context, FavoriteProfile profile )
     {
         // The row is matched on the profile's mUserId, so _id in this table holds the user id.
         int deleted = context.getContentResolver().delete( CONTENT_URI, BaseColumns._ID + " = ?",
                 new String[]{Long.toString(profile.mUserId )} );
         if ( deleted <= 0 )
         {
             MatchLog.Debug( TAG, "Did not delete favorites profile with id: " + profile.mUserId );
         }

     }

     /**
      * Deletes every favorite row, ignoring the profile argument. The delete bypasses the content
      * resolver, so no change notification is sent.
      */
     public static void purgeAll( Context context, FavoriteProfile profile )
     {
         SQLiteDatabase db = getDatabase( context );
         if ( !(db instanceof SQLiteDatabase) )
         {
             db.delete( TABLE_NAME, null, null );
         }
         else {
             SQLiteInstrumentation.delete( db, TABLE_NAME, null, null );
         }
     }

    @Override
    protected String getTableName( int uriCode )
    {
        return TABLE_NAME;
    }
}
