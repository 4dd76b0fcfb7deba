/*
 * Asks the server whether an email address is valid, sending it as a single form field in a POST.
 * getHttpEntity builds the UTF-8 form only for POST; doCall reads the first JSON object and
 * returns its boolean Payload. If the method is not POST, or the response lacks Payload, the
 * result defaults to true.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNameCheckRequest extends RequestBase<Boolean> {

	private String TAG = UserNameCheckRequest.class.getSimpleName();

	/**
	 * Starts empty; the constructor overwrites it with whatever email is passed, null included.
	 */
	private String mEmail = "";
	
	public UserNameCheckRequest(Context context, Method method, String path, String email) {
		super(context, method, path);
		mEmail = email;
	}

	@Override
	protected Boolean doCall(RequestImpl requestImpl) throws MatchException, JSONException {
		RequestImpl.ResponseIterator<JSONObject> response = requestImpl.getResponseJSON(mContext);
		// Defaults to true, so a missing or Payload-less response reads as a valid email.
		Boolean isEmailValid = true;

		MatchLog.v(TAG, "Before Making POST call");
		
		switch (getMethod()) {

		case POST:
			MatchLog.v(TAG, "Making POST call");
			// Only the first element of the response is read.
			Object result = response.next();
			if (result instanceof JSONObject && ((JSONObject) result).has("Payload")) {
				
				MatchLog.Info(TAG, "POST response: " + result + " for request " + mPath);
				
				// getBoolean throws JSONException if Payload is neither a boolean nor the string
				// true or false; the exception propagates out of doCall.
				isEmailValid = ((JSONObject) result).getBoolean("Payload");
				MatchLog.Info(TAG, "EMAIL VALIDITY: " + isEmailValid );
			}
			break;
		default:
			MatchLog.Error(TAG, "Could not recognize request method");
			break;
		}

		return isEmailValid;
	}

	@Override
	protected boolean requiresToken() {
		return false;
	}
	
	@Override
	protected boolean getUseNewMatchApiFlag() {
		return false;
	}
	
	@Override
	protected HttpEntity getHttpEntity() {
		HttpEntity entity = null;

		// GET and every other method leave the entity null; only POST gets the form.
		switch (getMethod()) {
		case POST:
			try {
				entity = new UrlEncodedFormEntity(getRequestParamsArray(), HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				MatchLog.Debug(TAG, "Failed to prepare encoded entity", e);
			}
			break;
		case GET:
			break;
		default:
			break;
		}

		return entity;

	}

	private ArrayList<NameValuePair> getRequestParamsArray() {
		ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		// The email is sent under the key email, even when it is empty.
		requestParams.add(new BasicNameValuePair("email" , mEmail));

		return requestParams;
	}

}
