/*
 * Sends a new password to the auth endpoint as a PUT with a UTF-8 form body. updatePassword starts
 * the service with the PUT action and the password in an extra. The doHandleIntent override builds
 * the newPassword and sitecode form pairs and calls AuthRequest, but only for the PUT action.
 * After that it broadcasts the action with the AUTH category, unless the request threw.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.dto.Credentials;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.AuthRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.utility.SiteCode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * This service sends a new password for the user to the auth endpoint.
 *
 */
public class AuthService extends MatchService {

	private static final String TAG = AuthService.class.getSimpleName();
	private Credentials mCredentials;	
	private static final String PUT_PATH = "/auth";
	
	public AuthService() {
		super(TAG);
	}
	
	/**
	 * Passes the caller's name to the MatchService constructor instead of TAG.
	 */
	public AuthService(String name) {
		super(name);
	}

    public static void updatePassword(Context context, String newPassword) {
        Intent intent = new Intent(context, AuthService.class);
        intent.setAction("com.zentafen.intent.action.PUT");
        intent.putExtra("newPassword", newPassword);
        
        context.startService(intent);
    }
	
	@Override
	protected void doHandleIntent(Intent intent, Intent result)
			throws MatchException {
		
		// extract action  
		String action = intent.getAction();
		RequestBase.Method method = RequestBase.Method.PUT;
		Intent broadCastIntent = new Intent(action).addCategory("com.zentafen.intent.category.AUTH");	
	
        if ("com.zentafen.intent.action.PUT".equals(action)) {	 
        	// An empty default means the form still carries the newPassword key when the extra is
        	// missing, sent with an empty value.
        	String newPassword = "";
        	if (intent.hasExtra("newPassword")) {
        			newPassword = intent.getStringExtra("newPassword");
        	}

            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("newPassword", newPassword));
            // The site code is read from SiteCode when the request is built and sent as its
            // decimal string.
            nvps.add(new BasicNameValuePair("sitecode", String.valueOf(SiteCode.getSiteCode())));
            
            HttpEntity postBodyEntity;
            try {
            	postBodyEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
            	AuthRequest authRequest = new AuthRequest(this, method, PUT_PATH, postBodyEntity);
            	authRequest.call();
            } catch (UnsupportedEncodingException e) {
            	e.printStackTrace();	
            }
        }
        // Runs for every action, PUT or not. A MatchException from call() leaves the method before
        // this line, so a failed request sends no broadcast.
        sendBroadcast(broadCastIntent);   
	}

}
