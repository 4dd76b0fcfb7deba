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

/**
 * Base for sync services. It runs doHandleIntent and routes failures by error number: 7777
 * re-authenticates and replays the intent, 3000 is only logged, and all others broadcast an error.
 */
public abstract class MatchService extends IntentService {
	private static final String TAG = MatchService.class.getSimpleName();
	public static final int AUTH_ERROR_NUMBER = Integer.parseInt( "7777" );
	public static final int NO_PROFILE_ERROR_NUMBER = Integer.parseInt( "3000" );
	public static final int SUMMARY_LENGTH_ERROR_NUMBER = Integer.parseInt( "1000" );
	/**
	 * This flag is shared across all subclasses. Together with broadcastQueue, it lets one login
	 * run while other failed intents wait.
	 */
	public static boolean AUTH_IN_PROGRESS = false;
	
	// intents waiting to be restarted once re-authentication succeeds
	public static ConcurrentHashMap<Integer,Intent> broadcastQueue = new ConcurrentHashMap<Integer, Intent>();
	
	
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
    	
    	// The result intent carries only the action. Subclasses build their own replies, and this
    	// one is used only for error broadcasts.
    	final Intent result = new Intent( intent.getAction() );


        try {
         doHandleIntent( intent, result );
        }
        catch ( MatchException e ) {
        		if(e.getNumber() == AUTH_ERROR_NUMBER){
            		handleReAuth(intent, result);
        			
        		}
        		else if(e.getNumber() == NO_PROFILE_ERROR_NUMBER) {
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
     * The lock covers only this instance, because synchronized locks on this. Different services
     * can still run this method concurrently and rely on the shared flag.
     */
    protected synchronized void handleReAuth(Intent intent, Intent result) {
    	if(!AUTH_IN_PROGRESS){
    		// Keys are the queue size at insertion, giving 0, 1, 2 and so on, so replay can walk
    		// them in order.
    		broadcastQueue.put(broadcastQueue.size(), intent);
    		AUTH_IN_PROGRESS = true;
    		
    		MatchLog.v("AUTH", intent.getAction());
    		
    		final Credentials credentials = CredentialsProvider.getCredentials(getApplicationContext());
    		
    		LoginRequest lr = new LoginRequest(this,credentials);
    		

	        try {
	          User user = lr.call();

	          UserProvider.save( getApplicationContext(), user );
	          
	          if(!broadcastQueue.isEmpty() && broadcastQueue.size()!=0) {
	          final int queued = broadcastQueue.size();
	          // Each queued intent is removed and restarted, so it runs again with the fresh
	          // session.
	          for(int i = 0 ; i < queued; i++){
	        	  Intent broadCastIntent = broadcastQueue.get(i);
	        	  broadcastQueue.remove(i);
	        	  Context context = getApplicationContext();
	        	  
	        	  if(context != null && broadCastIntent!=null)
	        		  context.startService(broadCastIntent);
	        	  
	          }
	          }
	          AUTH_IN_PROGRESS = false;
	        }
	        catch ( MatchException me ) {
	          // On failure the flag is reset but the queue is kept, and only this intent's caller
	          // gets the error.
	          AUTH_IN_PROGRESS = false;
	          broadcastError(result, me);
	        }
    	}
    	else{
    		broadcastQueue.put(broadcastQueue.size(), intent);
    	}
    			
    }
    
    private void broadcastError(Intent result, MatchException me) {
             MatchLog.Error( mName, "Error in "+ mName, me );
             // Listeners filter on the original action and read this ERROR extra.
             result.putExtra( "com.zentafen.intent.extra.ERROR", new MatchError( me ) );
             sendBroadcast( result );
    }

	protected abstract void doHandleIntent( Intent intent, Intent result ) throws MatchException;
}
