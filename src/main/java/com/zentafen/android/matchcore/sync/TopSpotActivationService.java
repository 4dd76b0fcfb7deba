package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.MatchDataProvider;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.TopSpotActivationRequest;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.HashMap;

/**
 * Service that asks the back end to run the top spot 'activation' workflow
 * and broadcasts the results.
 */
public class TopSpotActivationService extends MatchService {
    /**
     * Built by string concatenation, so the authority is MatchDataProvider's URI with ".topspot"
     * appended.
     */
    private static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".topspot");
    public static final Uri TOPSPOT_CONTENT_URI = Uri.parse(CONTENT_URI + "/topspot");
    private static final String TAG = TopSpotActivationService.class.getSimpleName();
    private static final String LOAD_PATH_FLAGS = "/topspot/activation?searchFlags=";
    private static final String LOAD_PATH = "/topspot/activation";
    public static final String TOPSPOT_TABLE_NAME = "TopSpot";
    public static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.topspot";

    /**
     * Only LOAD is registered in these maps. Any other action resolves to a null method, a null
     * path and a null notify URI.
     */
    private static HashMap<String, RequestBase.Method> mMethods = new HashMap<String, RequestBase.Method>(4);
    private static HashMap<String, String> mPaths = new HashMap<String, String>(4);
    private static HashMap<String, Uri> mNotifyUris = new HashMap<String, Uri>(3);

    static {
        mMethods.put("com.zentafen.intent.action.LOAD", RequestBase.Method.GET);
        mPaths.put("com.zentafen.intent.action.LOAD", LOAD_PATH );
        mNotifyUris.put( "com.zentafen.intent.action.LOAD", TOPSPOT_CONTENT_URI );
    }

	/**
	 * Start this service to request the top spot activation. If the
	 * data was updated successfully, the service will notify the content
	 * resolver on {@link #TOPSPOT_CONTENT_URI}.
	 */
	public static void getActivation(Context context, boolean logPageCode)
	{
	    final Intent intent = new Intent(context, TopSpotActivationService.class);
	    intent.setAction("com.zentafen.intent.action.LOAD");
	    intent.addCategory("com.zentafen.intent.category.TOPSPOT_STATUS");
        // Only a false value is stored. When the extra is missing, the handler defaults to true.
        if (!logPageCode) {
        	intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
        }
	    context.startService(intent);
	}

	
	public TopSpotActivationService() {
		super(TAG);
	}

	
	/***********************************************************************************************
	 * doHandleIntent
	 * 
	 * The service calls this function on a worker thread. It builds a TopSpotActivationRequest
	 * object, which makes the call to the server, and broadcasts the results.
	 * 
	 * @param intent the message that started the service
	 * @param resultIntent the intent broadcast back to the ResultReceiver
	 ************************************************************************************************/
	@Override
	protected void doHandleIntent(Intent intent, Intent resultIntent)
			throws MatchException
	{
	    MatchLog.v(TAG, "topspot:activation doHandleIntent() " + intent.getAction() + ", flags=" + intent.getFlags());
	
	    final String action = intent.getAction();
	    final Intent broadcastIntent = new Intent(action).addCategory("com.zentafen.intent.category.TOPSPOT_ACTIVATION");
	    String path = null;
	    RequestBase.Method method = RequestBase.Method.GET;
        boolean logPageCode = intent.getBooleanExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", true);
	
	    if ( "com.zentafen.intent.action.LOAD".equals( action ) )
	    {
	        // LOAD_PATH has no format specifiers, so the page extra is ignored and the path stays
	        // "/topspot/activation".
	        path = String.format( LOAD_PATH, intent.getIntExtra( "com.zentafen.intent.extra.PAGE", 0 ) );
	    }

	    // This overrides the GET default set above, and gives null for any action not in mMethods.
	    method = mMethods.get( action );

	    // If any of the low three flag bits is set, no request is made and the broadcast below
	    // goes out without results.
	    if ((intent.getFlags() & 7) == 0) //Ignore queue
	    {
	        TopSpotActivationRequest request = new TopSpotActivationRequest(
	                this, method, path, (intent.getFlags() & 8) != 0, logPageCode );

	        request.call();
	        this.getContentResolver().notifyChange(mNotifyUris.get(action),
	                null);

	        // Send the server's results back with the broadcast.
	        broadcastIntent.putExtra("topspot_activation", request.getResults() );
	    }

	    broadcastIntent.setPackage(this.getPackageName());
	    this.sendBroadcast(broadcastIntent);
	}

}
