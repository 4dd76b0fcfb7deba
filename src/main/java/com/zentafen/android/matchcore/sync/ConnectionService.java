/*
 * Loads pages of the user's connections or deletes one connection through ConnectionRequest.
 * loadConnections and deleteConnection start the service with a LOAD or DELETE action, the
 * CONNECTION category and flags chosen by the caller. doHandleIntent formats the path from the
 * extras and picks the HTTP method. When no bit of mask 7 is set in the flags, it runs the request
 * and then notifies observers of the connection content URI. It then broadcasts the original
 * action with the CONNECTION category, unless the request threw.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ConnectionProvider;
import com.zentafen.android.matchcore.restmethod.ConnectionRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;

import java.util.HashMap;

public class ConnectionService extends MatchService {

	private static final String TAG = ConnectionService.class.getSimpleName();

	/**
	 * Page 2 with orderBy date gives /connections2/page=2/orderBy=date/filterBy=everyone.
	 */
	private final static String LOAD_PATH = "/connections2/page=%d/orderBy=%s/filterBy=everyone";
	/**
	 * For user id 42 this gives /connections2/otherId=42.
	 */
	private final static String DELETE_PATH = "/connections2/otherId=%d";

	/**
	 * Lookup tables keyed by action string. doHandleIntent reads mMethods for non-DELETE actions
	 * and mNotifyUris for the URI to notify.
	 */
	private static HashMap<String, RequestBase.Method> mMethods = new HashMap<String, RequestBase.Method>(
			4);
	private static HashMap<String, String> mPaths = new HashMap<String, String>(
			4);
	private static HashMap<String, Uri> mNotifyUris = new HashMap<String, Uri>(
			3);

	static {
		mMethods.put("com.zentafen.intent.action.LOAD", RequestBase.Method.GET);
		mMethods.put("com.zentafen.intent.action.DELETE", RequestBase.Method.DELETE);
		mPaths.put("com.zentafen.intent.action.LOAD", LOAD_PATH);
		mPaths.put("com.zentafen.intent.action.DELETE", DELETE_PATH);
		mNotifyUris.put("com.zentafen.intent.action.LOAD",
				ConnectionProvider.CONNECTION_CONTENT_URI);
		mNotifyUris.put("com.zentafen.intent.action.DELETE",
				ConnectionProvider.CONNECTION_CONTENT_URI);
	}

	public ConnectionService() {
		super(TAG);
	}

	/**
	 * The caller's flags decide whether the handler actually contacts the server: any bit of mask
	 * 7 skips the request.
	 */
	public static void loadConnections(Context context, String orderBy,
			int page, int flags) {
		Intent intent = new Intent(context, ConnectionService.class);
		intent.setAction("com.zentafen.intent.action.LOAD");
		intent.addCategory("com.zentafen.intent.category.CONNECTION");
		intent.putExtra("com.zentafen.intent.extra.PAGE", page);
		intent.putExtra("com.zentafen.intent.extra.ORDER_BY", orderBy);
		intent.setFlags(flags);

		context.startService(intent);
	}

	public static void deleteConnection(Context context, long userId, int flags) {
		Intent intent = new Intent(context, ConnectionService.class);
		intent.setAction("com.zentafen.intent.action.DELETE");
		intent.addCategory("com.zentafen.intent.category.CONNECTION");
		intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
		intent.setFlags(flags);

		context.startService(intent);
	}

	@Override
	protected void doHandleIntent(Intent intent, Intent result)
			throws MatchException {
		String action = intent.getAction();
		Intent broadCastIntent = new Intent(action)
				.addCategory("com.zentafen.intent.category.CONNECTION");
		RequestBase.Method method = RequestBase.Method.GET;
		// A missing page extra means page 0. The page also goes to ConnectionRequest along with
		// the page size, which defaults to 50.
		int pageNumber = intent.getIntExtra("com.zentafen.intent.extra.PAGE", 0);
		// defaults to 50 results per page
		int pageSize = intent.getIntExtra("com.zentafen.intent.extra.PAGESIZE", 50);

		String path;
		// Every non-DELETE action, not only LOAD, takes the LOAD path; a missing ORDER_BY extra is
		// formatted as the text null.
		if ("com.zentafen.intent.action.DELETE".equals(action)) {
			path = String.format(DELETE_PATH,
					intent.getLongExtra("com.zentafen.intent.extra.user.ID", 0L));
		} else {
			path = String.format(LOAD_PATH, pageNumber,
					intent.getStringExtra("com.zentafen.intent.extra.ORDER_BY"));
		}
		
		if ("com.zentafen.intent.action.DELETE".equals(action)) {
			method = RequestBase.Method.DELETE;
		} else {
			method = mMethods.get(action);
		}

		// if we should call out to the service
		if ((intent.getFlags() & 7) == 0) {
			// Bit value 8 is read apart from mask 7 and only tells the request whether it runs as
			// a background call.
			boolean isBackgroundService = (intent.getFlags() & 8) != 0;
			ConnectionRequest request = new ConnectionRequest(this, method,
					path, isBackgroundService, pageNumber, pageSize);
			// If call() throws, neither the content notification nor the broadcast below happens.
			request.call();
			// send notification to generally inform listeners that the
			// CONNECTION table has been updated
			getContentResolver().notifyChange(mNotifyUris.get(action), null);
		}

		// Sent even when mask 7 skipped the request, so listeners hear back either way.
		sendBroadcast(broadCastIntent);
	}

}
