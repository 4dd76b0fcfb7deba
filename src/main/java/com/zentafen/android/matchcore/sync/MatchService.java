/*
 * Serves as the base for the sync services. onHandleIntent runs the subclass's doHandleIntent and
 * acts on any MatchException by its error number. An auth error goes to handleReAuth, where the
 * static AUTH_IN_PROGRESS flag lets one service log in again with stored credentials. Intents from
 * other services wait meanwhile in the static broadcastQueue and are restarted after a successful
 * login. Other errors are broadcast with an ERROR extra, except the no-profile number, which is
 * only logged.
 */
package com.zentafen.android.matchcore.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.dto.Credentials;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.CredentialsProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.LoginRequest;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MatchService extends IntentService {
	private static final String TAG = MatchService.class.getSimpleName();
	/**
	 * Compared with MatchException.getNumber() in onHandleIntent to pick the handling path.
	 */
	public static final int AUTH_ERROR_NUMBER = Integer.parseInt( "7777" );
	public static final int NO_PROFILE_ERROR_NUMBER = Integer.parseInt( "3000" );
	public static final int SUMMARY_LENGTH_ERROR_NUMBER = Integer.parseInt( "1000" );
	/**
	 * Shared by every subclass and written both inside and outside the class lock, so volatile
	 * makes each write visible to all worker threads.
	 */
	public static volatile boolean AUTH_IN_PROGRESS = false;
	
	// intents waiting to be restarted once re-authentication succeeds
	public static ConcurrentHashMap<Integer,Intent> broadcastQueue = new ConcurrentHashMap<Integer, Intent>();
	
	// source of unique keys for broadcastQueue
	private static final AtomicInteger QUEUE_KEY = new AtomicInteger();
	
	
    private String mName;

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public MatchService( String name ) {
        super( name );

        mName = name;
    }

    @Override
    protected void onHandleIntent( Intent intent ) {
    	
    	// Carries only the original action unless the subclass fills it; the same intent is reused
    	// for any error broadcast.
    	final Intent result = new Intent( intent.getAction() );


        try {
         doHandleIntent( intent, result );
        }
        catch ( MatchException e ) {
        		if(e.getNumber() == AUTH_ERROR_NUMBER){
            		// The failed intent is queued for replay rather than reported; an error is
            		// broadcast only if the new login itself fails.
            		handleReAuth(intent, result);
        			
        		}
        		else if(e.getNumber() == NO_PROFILE_ERROR_NUMBER) {
        			// Only logged, with no broadcast, so the sender of this intent gets no reply.
        			MatchLog.e(TAG, "Error 3000");
        			
        		}
        		else if(e.getNumber() == SUMMARY_LENGTH_ERROR_NUMBER) {
        			MatchLog.e(TAG,"Error 1000");
        			broadcastError(result, e);
        		}
        		else
        			broadcastError(result, e);		
        		
        }
    }
 
    /**
     * The shared flag is tested and set under the class lock, so only one service starts a login;
     * the others queue their intents for the replay.
     */
    protected synchronized void handleReAuth(Intent intent, Intent result) {
    	boolean startLogin;
    	// The synchronized modifier on the method locks only this instance, so this class-level
    	// block is what makes the test-and-set atomic across different services.
    	synchronized (MatchService.class) {
    		startLogin = !AUTH_IN_PROGRESS;
    		AUTH_IN_PROGRESS = true;
    	}
    	if(startLogin){
    		// Keys come from a shared counter, so each queued intent keeps its own entry until
    		// replay removes it.
    		broadcastQueue.put(QUEUE_KEY.getAndIncrement(), intent);
    		AUTH_IN_PROGRESS = true;
    		
    		MatchLog.v("AUTH", intent.getAction());
    		
    		// The login uses whatever CredentialsProvider holds, not credentials from the failed
    		// intent.
    		final Credentials credentials = CredentialsProvider.getCredentials(getApplicationContext());
    		
    		LoginRequest lr = new LoginRequest(this,credentials);
    		

	        try {
	          User user = lr.call();

	          UserProvider.save( getApplicationContext(), user );
	          
	          // The queue holds this intent plus any queued by other services while this login
	          // ran; each entry is removed before it is restarted.
	          if(!broadcastQueue.isEmpty() && broadcastQueue.size()!=0) {
	          final int queued = broadcastQueue.size();
	          for(Integer key : broadcastQueue.keySet()){
	        	  Intent broadCastIntent = broadcastQueue.remove(key);
	        	  Context context = getApplicationContext();
	        	  
	        	  // startService delivers the intent to its own service again, which handles it
	        	  // from the start, including this service's own intent.
	        	  if(context != null && broadCastIntent!=null)
	        		  context.startService(broadCastIntent);
	        	  
	          }
	          }
	          // Cleared on success and on failure alike, so a later auth error can start a new
	          // login; after a failure, queued intents stay in the map.
	          AUTH_IN_PROGRESS = false;
	        }
	        catch ( MatchException me ) {
	          AUTH_IN_PROGRESS = false;
	          broadcastError(result, me);
	        }
    	}
    	else{
    		// A login started by another service is already under way, so this intent waits for
    		// that login's replay.
    		broadcastQueue.put(QUEUE_KEY.getAndIncrement(), intent);
    	}
    			
    }
    
    private void broadcastError(Intent result, MatchException me) {
             // Logs under the name passed to the constructor, so the log shows which service
             // failed.
             MatchLog.Error( mName, "Error in "+ mName, me );
             result.putExtra( "com.zentafen.intent.extra.ERROR", new MatchError( me ) );
             sendBroadcast( result );
    }

	/**
	 * Subclasses do their work here. A thrown MatchException is handled by onHandleIntent, and
	 * result is the intent broadcast if an error is reported.
	 */
	protected abstract void doHandleIntent( Intent intent, Intent result ) throws MatchException;
}
