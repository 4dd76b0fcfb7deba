/*
 * Handles sign-in, sign-out and authentication as an IntentService, and is also bindable through
 * LoginBinder so a client can call signIn or signOut directly. SIGN_IN schedules an hourly inexact
 * alarm that starts PurgeService with the profile purge action. SIGN_OUT runs doSignOut, which
 * cancels that alarm, stops the sync services and deletes cached rows from many providers. It also
 * clears the in-memory auth token and timer map, then broadcasts a sign-out intent. AUTHENTICATE
 * logs in with credentials taken from the intent and saves the returned user and token. It then
 * broadcasts a result with the same action, adding an error extra if login failed.
 */
package com.zentafen.android.matchcore.sync;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zentafen.android.matchcore.dto.Credentials;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.AbTestProvider;
import com.zentafen.android.matchcore.provider.ConnectionProvider;
import com.zentafen.android.matchcore.provider.ConversationUsersProvider;
import com.zentafen.android.matchcore.provider.CredentialsProvider;
import com.zentafen.android.matchcore.provider.DailyFiveProvider;
import com.zentafen.android.matchcore.provider.EmailProvider;
import com.zentafen.android.matchcore.provider.FavoriteProvider;
import com.zentafen.android.matchcore.provider.FolderProvider;
import com.zentafen.android.matchcore.provider.LikesSentProvider;
import com.zentafen.android.matchcore.provider.MixerProvider;
import com.zentafen.android.matchcore.provider.MutualNReverseMatchesProvider;
import com.zentafen.android.matchcore.provider.NewsFeedProvider;
import com.zentafen.android.matchcore.provider.PhotosProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.ProfileWizardProvider;
import com.zentafen.android.matchcore.provider.SearchProvider;
import com.zentafen.android.matchcore.provider.SpotlightProvider;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.provider.WinkProvider;
import com.zentafen.android.matchcore.restmethod.LoginRequest;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.RefreshTimer;

public class LoginService extends IntentService {
  public static final String TAG = LoginService.class.getSimpleName();

  /**
   * Binder giving clients direct access to this service.
   */
  public class LoginBinder extends Binder {
    /**
     * A bound client calls methods on the returned instance directly on its own thread, bypassing
     * the intent queue and its worker thread.
     */
    public LoginService getService() {
      return LoginService.this;
    }
  }

  // This is the object that receives interactions from clients.
  private final IBinder mBinder = new LoginBinder();

  public LoginService() {
    super( TAG );
  }

  /**
   * Static so it can be called with any Context, as signOut does. Everything here runs
   * synchronously on the caller's thread.
   */
  public static void doSignOut( final Context context ) {
    MatchLog.Debug( TAG, "doSignOut " + context.getClass().getSimpleName() );

    final AlarmManager alarm = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
    
    // With no selection, Count and NewCount are set to zero on the folder rows the URI covers;
    // those folder rows are deleted further down.
    ContentValues cv = new ContentValues();
    cv.put("Count", Integer.valueOf(0));
    cv.put("NewCount", Integer.valueOf(0));
    context.getContentResolver().update( EmailProvider.FOLDER_CONTENT_URI, cv, null, null);
        
    // Must match the PendingIntent signIn schedules: request code 0, the PurgeService component
    // and the same action. alarm.cancel matches intents by those fields and not by extras, so the
    // missing RELATIVE_MILLIS extra does not prevent the cancel.
    PendingIntent pending = PendingIntent.getService(
      context,
      0, 
      new Intent( context, PurgeService.class ).setAction( "com.zentafen.intent.action.purge.PROFILE" ),
      PendingIntent.FLAG_CANCEL_CURRENT
    );

    alarm.cancel( pending );

    // Each service is stopped by its explicit class; stopping one that is not running has no
    // effect.
    context.stopService( new Intent( context.getApplicationContext(), AnalyticsService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), ConnectionService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), DailyFiveService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), EmailService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), FavoriteService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), ImageService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), NewsFeedService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), PasswordService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), PhotoService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), ProfileService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), ReportService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), SearchService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), UserService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), MutualNReverseMatchesService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), C2dmService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), AbTestService.class ) );
    context.stopService( new Intent( context.getApplicationContext(), MixerService.class) );
    

    // Stored credentials and the static token are cleared together so neither remains after
    // sign-out. Each delete below passes no selection or arguments.
    context.getContentResolver().delete( CredentialsProvider.CONTENT_URI, null, null );
    Genetics.sAuthToken = null;
    context.getContentResolver().delete( PhotosProvider.CONTENT_URI, null, null );
    context.getContentResolver().delete( SearchProvider.SEARCH_CONTENT_URI, null, null );
    context.getContentResolver().delete( SearchProvider.WVM_CONTENT_URI, null, null );
    context.getContentResolver().delete( SearchProvider.WFM_CONTENT_URI, null, null );
    context.getContentResolver().delete( DailyFiveProvider.TODAYS_MATCHES_URI, null, null );
    context.getContentResolver().delete( DailyFiveProvider.YOUR_MAYBES_URI, null, null );
    context.getContentResolver().delete( DailyFiveProvider.THEYRE_INTERESTED_URI, null, null );
    context.getContentResolver().delete( DailyFiveProvider.YOURE_INTERESTED_URI, null, null );
    context.getContentResolver().delete( DailyFiveProvider.COUNTS_CONTENT_URI, null, null );
    context.getContentResolver().delete( EmailProvider.MESSAGE_CONTENT_URI, null, null );
    context.getContentResolver().delete( FolderProvider.CONTENT_URI, null, null );
    context.getContentResolver().delete( WinkProvider.CONTENT_URI, null, null );
    context.getContentResolver().delete( ConnectionProvider.CONNECTION_CONTENT_URI, null, null );
    context.getContentResolver().delete( FavoriteProvider.CONTENT_URI, null, null );
    context.getContentResolver().delete( SpotlightProvider.CONTENT_URI, null, null );
    context.getContentResolver().delete( NewsFeedProvider.NEWSFEED_CONTENT_URI, null, null );
    context.getContentResolver().delete( ProfileProvider.PROFILE_CONTENT_URI, null, null );
    context.getContentResolver().delete( ProfileProvider.CURRENT_USER_CONTENT_URI, null, null );
    context.getContentResolver().delete( ProfileProvider.FILTER_CONTENT_URI, null, null );
    context.getContentResolver().delete( UserProvider.CONTENT_URI, null, null ); 
    context.getContentResolver().delete( MutualNReverseMatchesProvider.MUTUAL_MATCHES_CONTENT_URI, null, null );
    context.getContentResolver().delete( MutualNReverseMatchesProvider.REVERSE_MATCHES_CONTENT_URI, null, null );
    context.getContentResolver().delete( ProfileWizardProvider.QUESTIONS_CONTENT_URI, null, null );
    context.getContentResolver().delete( AbTestProvider.CONTENT_URI, null, null);
    context.getContentResolver().delete( ConversationUsersProvider.CONVERSATION_USERS_CONTENT_URI, null, null);
    context.getContentResolver().delete( MixerProvider.CONTENT_URI, null, null);
    context.getContentResolver().delete( LikesSentProvider.CONTENT_URI, null, null);
    

    RefreshTimer.deleteMap();

    // Sent last, after every delete and the timer reset, so receivers see the data already gone.
    context.sendBroadcast( new Intent( "com.zentafen.widget.sign.out" ) );
  }

  @Override
  public IBinder onBind( Intent intent ) {
    // Every bind returns the same LoginBinder instance.
    return mBinder;
  }

  @Override
  protected void onHandleIntent( Intent intent ) {
    // Actions other than the three below are ignored and nothing is broadcast.
    final String action = intent.getAction();

    MatchLog.Debug( TAG, "onHandleIntent " + action );

    if ( "com.zentafen.intent.action.SIGN_IN".equals( action ) ) {
      this.signIn();
    }
    else if ( "com.zentafen.intent.action.SIGN_OUT".equals( action ) ) {
      this.signOut();
    }
    else if ( "com.zentafen.intent.action.AUTHENTICATE".equals( action ) ) {
      this.authenticate( intent );
    }
  }

  private void authenticate( Intent intent ) {
    // If the extra is absent, credentials is null, LoginRequest gets null, and nothing is written
    // to CredentialsProvider afterwards.
    final Credentials credentials = (Credentials) intent.getParcelableExtra( "com.zentafen.intent.extra.CREDENTIALS" );

    // Stored credentials are expected to be the single record with ID 1, so any other ID is
    // overwritten before login and save; for example, mId 5 becomes 1.
    if ( credentials != null && credentials.mId != 1 ) {
      MatchLog.Warn( TAG, "Credentials should only have one record with ID = 1." );

      credentials.mId = 1;
    }

    LoginRequest lr = new LoginRequest( this,credentials );
    
    // The result carries only the action; receivers tell failure by the presence of the ERROR
    // extra.
    Intent result = new Intent( intent.getAction() );

    try {
    	
    	// The user and token are saved before the credentials, so a failed login leaves previously
    	// stored credentials untouched.
    	final User user = lr.call();

    	UserProvider.save( getApplicationContext(), user );
    	Genetics.sAuthToken = user.mAuthToken;
    	
    	
      	if(credentials != null)    		
    			CredentialsProvider.save(getApplicationContext(), credentials);
    	
    }
    catch ( MatchException me ) {
      MatchLog.Error( TAG, "Error authenticating.", me );
      result.putExtra( "com.zentafen.intent.extra.ERROR", new MatchError( me ) );
    }
    finally {
      // The result is broadcast in finally, so it goes out on success and after a caught
      // MatchException alike.
      sendBroadcast( result );
    }
  }

  public void signIn() {
    final AlarmManager alarm = (AlarmManager) getSystemService( Context.ALARM_SERVICE );

    // Request code 0, the component and the action must stay identical to those in doSignOut, or
    // sign-out cannot cancel this alarm. The extra passes one day in milliseconds to PurgeService.
    PendingIntent pending = PendingIntent.getService(
      this, 
      0,
      new Intent( this, PurgeService.class )
        .setAction( "com.zentafen.intent.action.purge.PROFILE" )
        .putExtra( "com.zentafen.intent.extra.purge.RELATIVE_MILLIS", Long.valueOf( AlarmManager.INTERVAL_DAY ) ),
      PendingIntent.FLAG_CANCEL_CURRENT
    );

    // RTC does not wake the device. The first run is due now, with later runs roughly hourly, and
    // the system may shift them to batch alarms.
    alarm.setInexactRepeating( 
      AlarmManager.RTC, 
      System.currentTimeMillis(), 
      AlarmManager.INTERVAL_HOUR,
      pending
    );
  }

  public void signOut() {
    // Runs doSignOut with this service as the Context, on the worker thread when reached through
    // onHandleIntent.
    doSignOut( this );
  }

  private void fireUnregisterC2DM() {
    MatchLog.Verbose( TAG, "fireUnRegistration()");
      // Asks the C2DM service to unregister; the "app" extra holds a PendingIntent that identifies
      // this application to it.
      Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
      PendingIntent pending = PendingIntent.getBroadcast(this, 0, new Intent(), 0);
      unregIntent.putExtra("app", pending);
      startService(unregIntent);
  }


}
