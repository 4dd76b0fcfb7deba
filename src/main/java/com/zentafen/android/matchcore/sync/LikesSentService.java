/*
 * Fetches one page of members the signed-in user sent photo likes to. It goes through
 * SearchRequest, passing LikesSentProfile's class name. getSentPhotosLikes starts this service
 * with page and page-size extras. doHandleIntent reads them, notifies LikesSentProvider observers
 * before and after the request, and broadcasts an intent with the GET action and the
 * PHOTO_LIKES_SENT category. The broadcast carries no results, only the GUID extra copied from the
 * request.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.dto.enums.LikesSentProfile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.LikesSentProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.SearchRequest;

import java.util.HashMap;

public class LikesSentService extends MatchService {
  private static final String TAG = LikesSentService.class.getSimpleName();

  /**
   * The fixed path already names page 1 and page size 15, while the page and size extras are
   * passed to SearchRequest as separate arguments.
   */
  private static final String GET_PATH = "/likessent/page=1/entity=2/pagesize=15";

  private static HashMap< String, RequestBase.Method > mMethods = new HashMap< String, RequestBase.Method >( 4 );

  private static final HashMap<String,Uri> mNotifyUris = new HashMap<String,Uri>( 1 );

  private static HashMap< String, String > mPaths = new HashMap< String, String >( 1 );

  static {
    mMethods.put( "com.zentafen.intent.action.GET", RequestBase.Method.GET );

    mNotifyUris.put( "com.zentafen.intent.action.GET",  LikesSentProvider.CONTENT_URI );

    mPaths.put( "com.zentafen.intent.action.GET", GET_PATH );
  }
  
  /**
   * Retrieve a slice of all members an user sent photo like to.
   *
   * @param context context
   * @param page the page number to retrieve
   * @param pageSize the number of records per slice
   */
  public static void getSentPhotosLikes( final Context context,final int page, final int pageSize )  {
    final Intent intent = new Intent( context, LikesSentService.class );

    intent.setAction( "com.zentafen.intent.action.GET" );
    // Only this category is set on the result in doHandleIntent, whatever categories the request
    // carries.
    intent.addCategory( "com.zentafen.intent.category.CATEGORY_PHOTO_LIKES_SENT" );
    intent.putExtra( "com.zentafen.intent.extra.PAGE", page );
    intent.putExtra( "com.zentafen.intent.extra.PAGESIZE", pageSize );

    context.startService( intent );
  }


  @Override
  protected void doHandleIntent(  final Intent intent, final Intent result )throws MatchException {
    final User user = UserProvider.getUser( getApplicationContext() );

    if ( user != null ) {
      final String action = intent.getAction();

      Intent	 result1 = new Intent( action ).addCategory( "com.zentafen.intent.category.CATEGORY_PHOTO_LIKES_SENT" );

      RequestBase.Method method = mMethods.get( action );
      String path = mPaths.get( action );
      // When the extras are missing, page defaults to 0 and page size to 50.
      int page = intent.getIntExtra( "com.zentafen.intent.extra.PAGE", 0 );
      int pageSize = intent.getIntExtra( "com.zentafen.intent.extra.PAGESIZE", 50 );

      if ( "com.zentafen.intent.action.GET".equals( action ) ) {
        final String photoGUID = intent.getStringExtra( "com.zentafen.intent.extra.Photo.GUID" );
        final Bundle extras = new Bundle();

        extras.putString( "com.zentafen.intent.extra.Photo.GUID", photoGUID );

        // GET_PATH holds no format specifier, so the path stays as written and the GUID argument
        // is ignored.
        path = String.format( path, photoGUID );

        result1.putExtras( extras );

        getContentResolver().notifyChange( mNotifyUris.get( action ), null );
      }

      // The same mask-7 gate as the received-likes service; flag bit 8 is passed on as
      // SearchRequest's boolean argument.
      if ( ( intent.getFlags() & 7 ) == 0 ) {

        	SearchRequest request = new SearchRequest( this, method, path, LikesSentProfile.class.getName(), (intent.getFlags() & 8) != 0, page, pageSize,false );

            request.call();

        // This notify follows the request so observers reload what it produced.
        getContentResolver().notifyChange( mNotifyUris.get( action ), null );
      }

      // Sent whether or not the request ran, but never when no user is stored.
      sendBroadcast( result1 );
    }

  }
   
  public LikesSentService() {
    super( TAG );
  }
}
