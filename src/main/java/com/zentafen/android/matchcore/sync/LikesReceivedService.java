/*
 * Fetches the photo likes the signed-in user has received, either as the list of profiles or as a
 * summed count. The two static starters send the same GET action to this service and differ only
 * in the category they add. doHandleIntent runs on MatchService's worker thread. It takes the
 * method and path for the action from the static maps, calls LikesReceivedRequest, and broadcasts
 * a result intent with the same action and categories to this app's package. The provider URI is
 * notified both before and after the request so observers of LikesReceivedProvider refresh.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zentafen.android.matchcore.dto.LikesReceivedProfile2;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.LikesReceivedProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.LikesReceivedRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class LikesReceivedService extends MatchService {
  private static final String TAG = LikesReceivedService.class.getSimpleName();

  private static final String GET_PATH = "/like/received";

  /**
   * The three maps are keyed by intent action; doHandleIntent reads method, path and notify URI
   * from them, so an action not registered here gets null for all three.
   */
  private static HashMap< String, RequestBase.Method > mMethods = new HashMap< String, RequestBase.Method >( 4 );

  private static final HashMap<String,Uri> mNotifyUris = new HashMap<String,Uri>( 1 );

  private static HashMap< String, String > mPaths = new HashMap< String, String >( 1 );

  static {
    mMethods.put( "com.zentafen.intent.action.GET", RequestBase.Method.GET );

    mNotifyUris.put( "com.zentafen.intent.action.GET",  LikesReceivedProvider.CONTENT_URI );

    mPaths.put( "com.zentafen.intent.action.GET", GET_PATH );
  }

  /**
   * Retrieve the photo likes received by the current user
   *
   * @param context context
   *
   */
  public static void getReceivedPhotosLikes( final Context context )  {
    MatchLog.v( TAG, TAG + "::getReceivedPhotosLikes(Context context)");

    final Intent intent = new Intent( context, LikesReceivedService.class );

    intent.setAction( "com.zentafen.intent.action.GET" );
    // Without the COUNT category, doHandleIntent takes the else branch and sends the full profile
    // list under "photolike".
    intent.addCategory( "com.zentafen.intent.category.CATEGORY_PHOTO_LIKES_RECEIVED" );

    context.startService( intent );
  }

  /**
   * Retrieve the total count of photo likes received by the current user
   *
   * @param context context
   *
   */
  public static void getReceivedPhotosLikesCount( final Context context )  {
    MatchLog.v( TAG, TAG + "::getReceivedPhotosLikesCount(Context context)");

    final Intent intent = new Intent( context, LikesReceivedService.class );

    intent.setAction( "com.zentafen.intent.action.GET" );
    // With this category, doHandleIntent sends only the summed count under "photolikescount"
    // instead of the profiles.
    intent.addCategory( "com.zentafen.intent.category.CATEGORY_PHOTO_LIKES_RECEIVED_COUNT" );

    context.startService( intent );
  }

  @Override
  protected void doHandleIntent(  final Intent intent, final Intent result )throws MatchException {
    // With no stored user, nothing is requested and nothing is broadcast, so the caller gets no
    // reply.
    final User user = UserProvider.getUser( getApplicationContext() );

    if ( user != null ) {
      final String action = intent.getAction();
      final Set< String > categories = intent.getCategories();

      // Copying the action and every category lets receivers filter on the same pair they sent. A
      // MatchException thrown below is instead broadcast by MatchService using its own result
      // intent, which carries only the action.
      Intent result1 = new Intent( action );

      for ( String cat : categories ) {
        result1.addCategory( cat );
      }

      RequestBase.Method method = mMethods.get( action );
      String path = mPaths.get( action );

      if ( "com.zentafen.intent.action.GET".equals( action ) ) {
        // Neither starter above sets this extra, so for them the GUID copied into the result is
        // null.
        final String photoGUID = intent.getStringExtra( "com.zentafen.intent.extra.Photo.GUID" );
        final Bundle extras = new Bundle();

        extras.putString( "com.zentafen.intent.extra.Photo.GUID", photoGUID );

        // GET_PATH has no format specifier, so this returns "/like/received" unchanged and the
        // GUID argument is ignored.
        path = String.format( path, photoGUID );

        result1.putExtras( extras );

        getContentResolver().notifyChange( mNotifyUris.get( action ), null );
      }

      // The request runs only when none of the three lowest flag bits (mask 7) is set; otherwise
      // the broadcast carries just the action, categories and GUID extra.
      if ( ( intent.getFlags() & 7 ) == 0 ) {
        LikesReceivedRequest request = new LikesReceivedRequest( this,method, path );
        // A failure throws MatchException out of doHandleIntent; on an auth error MatchService may
        // replay this intent after logging in again.
        request.call();

        ArrayList<LikesReceivedProfile2> likesReceivedProfiles = request.getResults();
        
        final Bundle extras = new Bundle();
        if(categories.contains("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES_RECEIVED_COUNT"))
        {
        	int likesCount = getTotalLikesCount(likesReceivedProfiles);
            
        	extras.putInt("photolikescount", likesCount);
        		
        	// The category was already copied from the request; categories form a set, so adding
        	// it again does not duplicate it.
        	result1.addCategory("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES_RECEIVED_COUNT");
        }
        else
        {
        	extras.putParcelableArrayList("photolike", likesReceivedProfiles);
        	
        	result1.addCategory("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES_RECEIVED");
        }

        result1.putExtras( extras );

         // This second notify follows the fresh results, after the one sent before the request.
         getContentResolver().notifyChange( mNotifyUris.get( action ), null );
      }

     MatchLog.v( TAG, TAG + "::doHandleIntent.. about to broadcast result: " + result1.getCategories());

      // Limits the broadcast to receivers in this app's package.
      result1.setPackage( getPackageName() );


      sendBroadcast( result1 );


    }

  }

  /** sums up the received like count
   * of the different photos of a user
   * 
   * @param photos list of Like's received
   *      
   */
  public int getTotalLikesCount(final ArrayList<LikesReceivedProfile2> photos){

		// Adds the size of each profile's likes list; for example, profiles with 3 and 2 likes
		// give 5. A null or empty list gives 0.
		int retVal = 0;

		if(photos != null) {
			
			Iterator<LikesReceivedProfile2> it = photos.iterator();
			
			while(it.hasNext()) {
				
				final LikesReceivedProfile2 aPhoto = it.next();
				
				retVal += aPhoto.getLikes().size();
			}
		}
	
	return retVal;	
	 }



  public LikesReceivedService() {
    // The simple class name goes to MatchService, which uses it for the worker thread and in error
    // logs.
    super( TAG );
  }
}
