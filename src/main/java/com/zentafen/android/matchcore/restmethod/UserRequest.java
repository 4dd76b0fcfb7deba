/*
 * Loads the user's profile with a GET and returns it as a User filled in by restoreFromJson from
 * the response iterator. Any other method logs an error and returns an empty new User rather than
 * null; the request requires a token.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRequest extends RequestBase<User> {

	private static final String TAG = UserRequest.class.getSimpleName();

	public UserRequest(Context context, Method method, String path) {
		super(context, method, path);
	}

	@Override
	protected boolean getUseNewMatchApiFlag() {
		return false;
	}

	@Override
	protected User doCall(RequestImpl requestImpl) throws MatchException, JSONException {
		// Created first so every branch returns a non-null object.
		User result = new User();

		switch (getMethod()) {
		case GET: {
			// The response is fetched only for GET; other methods never read it.
			RequestImpl.ResponseIterator<JSONObject> response = requestImpl.getResponseJSON(mContext);
			result.restoreFromJson(response);
			break;
		}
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
