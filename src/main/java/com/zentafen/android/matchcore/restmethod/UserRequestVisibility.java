/*
 * Reads or changes the user's visibility status. A GET parses the response into a UserVisibility
 * via restoreFromJson; a PUT sends the status value as a form field and returns an empty
 * UserVisibility without reading the response. The four-argument constructor supplies the status
 * value; with the three-argument one it stays null and the form body is empty.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.UserVisibility;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRequestVisibility extends RequestBase<UserVisibility> {

	private static final String TAG = UserRequestVisibility.class.getSimpleName();
	private static final String KEY_STATUS = "status";

	/**
	 * Null when the three-argument constructor is used.
	 */
	private String mstatusValue;

	public UserRequestVisibility(Context context, Method method, String path) {
		super(context, method, path);
	}

	public UserRequestVisibility(Context context, Method method, String path,
			String mstatusValue) {
		super(context, method, path);
		this.mstatusValue = mstatusValue;
	}

	@Override
	protected boolean getUseNewMatchApiFlag() {
		return true;
	}

	private ArrayList<NameValuePair> getRequestParamsArray() {

		ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();

		// A null or empty status is omitted, giving an empty form.
		if ((!TextUtils.isEmpty(mstatusValue))) {
			requestParams.add(new BasicNameValuePair(KEY_STATUS, mstatusValue));

		}
		System.out.println("Checking the sending status Value" + mstatusValue);
		return requestParams;
	}

	@Override
	protected HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			// Built for every method, GET included, and without a charset argument, so the
			// library's default form encoding applies.
			entity = new UrlEncodedFormEntity(getRequestParamsArray());
		} catch (UnsupportedEncodingException e) {
			MatchLog.Debug(TAG, "Failed to prepare encoded entity", e);
		}
		return entity;
	}
	@Override
	protected UserVisibility doCall(RequestImpl requestImpl)
			throws MatchException, JSONException {
		UserVisibility result = new UserVisibility();

		RequestImpl.ResponseIterator<JSONObject> response;

		switch (getMethod()) {
		case GET:
			// The response is fetched only in the GET branch.
			response = requestImpl.getResponseJSON(mContext);
			System.out.println("Got the Value "+  response);
			result.restoreFromJson(response);
			break;
		case PUT:
			// PUT returns the blank UserVisibility created above.
			break;
		default:
			MatchLog.Error(TAG, "Could not recognize request method");
			break;
		}

		return result;
	}
	
	@Override
	protected boolean requiresToken() {
		return true;
	}
}
