/*
 * Queues favorite-list operations as intents to this service and, when handling one, runs a single
 * SearchRequest against a path chosen by its action. Three static maps keyed by action string
 * supply the HTTP method, the path template and the content URI to notify. GET pages through the
 * list, while DELETE and POST address one other user by id. A handle extra, when present, is
 * copied into the broadcast intent. The network call is skipped when any of the low three flag
 * bits is set, but the broadcast is sent either way.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zentafen.android.matchcore.dto.FavoriteProfile;
import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.FavoriteProvider;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.SearchRequest;

import java.util.HashMap;

public class FavoriteService extends MatchService {
	
	private final static String TAG=FavoriteService.class.getSimpleName();	
	private final static String GET_PATH = "/favorite/page=%d";
	/**
	 * SEND_PATH and DELETE_PATH hold the same template; only the HTTP method from mMethods tells
	 * the two requests apart.
	 */
	private final static String SEND_PATH = "/favorite/otherId=%d";
	private final static String DELETE_PATH = "/favorite/otherId=%d";
	
	private final static HashMap<String,Uri> mNotifyUris=new HashMap<String, Uri>(1);
	private static HashMap<String,String> mPaths = new HashMap<String,String>(1);
	private static HashMap<String, RequestBase.Method> mMethods = new HashMap<String,RequestBase.Method>(4);
	
	static{
		mMethods.put("com.zentafen.intent.action.GET", RequestBase.Method.GET);
		mMethods.put("com.zentafen.intent.action.DELETE", RequestBase.Method.DELETE);

		mMethods.put("com.zentafen.intent.action.POST", RequestBase.Method.POST);
		
		
		mNotifyUris.put("com.zentafen.intent.action.GET", FavoriteProvider.CONTENT_URI);
		mNotifyUris.put("com.zentafen.intent.action.DELETE", FavoriteProvider.CONTENT_URI);
		mNotifyUris.put("com.zentafen.intent.action.POST", FavoriteProvider.CONTENT_URI);
		
		
		mPaths.put("com.zentafen.intent.action.GET", GET_PATH);
		mPaths.put("com.zentafen.intent.action.DELETE", DELETE_PATH);
		mPaths.put("com.zentafen.intent.action.POST", SEND_PATH);

	}
	
	public static void getFavorites(Context context,int page, int flags) {
		Intent intent=new Intent(context, FavoriteService.class);
		intent.setAction("com.zentafen.intent.action.GET");
		intent.addCategory("com.zentafen.intent.category.FAVORITE");
		intent.putExtra("com.zentafen.intent.extra.PAGE", page);
		intent.setFlags(flags);
		context.startService(intent);
	}
	
	public static void deleteFavorite(Context context, long otherId, int flags){
		Intent intent=new Intent(context, FavoriteService.class);
		intent.setAction("com.zentafen.intent.action.DELETE");
		intent.addCategory("com.zentafen.intent.category.FAVORITE");
		intent.putExtra("com.zentafen.intent.extra.user.ID", otherId);
		intent.setFlags(flags);
		// Looks up the cached profile before the delete is queued so its handle can travel with
		// the intent. With no cached profile the HANDLE extra is omitted and the broadcast carries
		// none.
		MiniProfileBase profile = FavoriteProvider.getProfileById(context, otherId);
		if(profile != null)
			intent.putExtra("com.zentafen.intent.extra.HANDLE", profile.mHandle);
		context.startService(intent);
		
	}
	
	
	public static void sendFavorites(Context context,long otherId, String otherHandle, int flags){
		Intent intent=new Intent(context, FavoriteService.class);
		intent.setAction("com.zentafen.intent.action.POST");
		intent.addCategory("com.zentafen.intent.category.FAVORITE");
		intent.putExtra("com.zentafen.intent.extra.user.ID", otherId);
		intent.setFlags(flags);
		intent.putExtra("com.zentafen.intent.extra.HANDLE", otherHandle);
		
		context.startService(intent);
	}

	public FavoriteService() {
		super(TAG);
	}

	@Override
	protected void doHandleIntent(Intent intent, Intent resultIntent)
			throws MatchException {
		

		RequestBase.Method method;
		String path;
		long userId;
		int page, pageSize;
		String handle;
		
		String action=intent.getAction();
		Intent actionIntent=new Intent(action).addCategory("com.zentafen.intent.category.FAVORITE");
		
		method = mMethods.get(action);
		path = mPaths.get(action);
		
		userId = intent.getLongExtra("com.zentafen.intent.extra.user.ID", 0L);
		// The page defaults to 0 when absent. Only the GET starter sets it, yet DELETE and POST
		// still pass it to the request.
		page = intent.getIntExtra("com.zentafen.intent.extra.PAGE", 0);
		
		// No starter in this class sets PAGESIZE, so this is 50 for all of them.
		pageSize = intent.getIntExtra("com.zentafen.intent.extra.PAGESIZE", 50);
		
		// Build the correct path based on the action
		if("com.zentafen.intent.action.DELETE".equals(action)){
			if(intent.hasExtra("com.zentafen.intent.extra.HANDLE")){
				handle = intent.getStringExtra("com.zentafen.intent.extra.HANDLE");					
				Bundle resultExtras = new Bundle();
				resultExtras.putString("com.zentafen.intent.extra.HANDLE", handle);
				actionIntent.putExtras(resultExtras);
			}
			
			// Example: other user 42 gives /favorite/otherId=42.
			path = String.format(path, userId);			
		}
		else if("com.zentafen.intent.action.POST".equals(action)){
			if(intent.hasExtra("com.zentafen.intent.extra.HANDLE")){
				handle = intent.getStringExtra("com.zentafen.intent.extra.HANDLE");					
				Bundle resultExtras = new Bundle();
				resultExtras.putString("com.zentafen.intent.extra.HANDLE", handle);
				actionIntent.putExtras(resultExtras);
			}
			
			userId = intent.getLongExtra("com.zentafen.intent.extra.user.ID", 0L);
			// Use SEND_PATH format string, populate with id
			path = String.format(path, userId);			
			// mMethods already maps POST to POST; here it is set again explicitly.
			method = RequestBase.Method.POST;
		}
		else{
			// Every action other than DELETE and POST is formatted as a page, e.g. page 2 gives
			// /favorite/page=2.
			path = String.format(path, page);
		}
		
		// The request runs only when none of the bits in mask 0x07 is set; bit 8 is passed through
		// as the request's fourth argument.
		if((intent.getFlags()&0x07)==0) {
			SearchRequest request = new SearchRequest(this, method, 
					path, FavoriteProfile.class.getName(), 
					(intent.getFlags()&8)!=0, page, pageSize, false);
			
			request.call();
			// Notified only when the call ran and has returned; an exception from call skips both
			// the notify and the broadcast.
			this.getContentResolver().notifyChange(mNotifyUris.get(action), null);

		}
		
		this.sendBroadcast(actionIntent);
	}

}
