package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import org.json.JSONObject;

/**
 * Opens a new session on the server with an empty form-encoded POST to /session. No token is
 * needed, so a visitor who has not signed in gets a session too.
 */
public class SessionRequest extends RequestBase<Void> {

	private static final String TAG = SessionRequest.class.getSimpleName();
	private static final String PATH_SESSION = "/session";

	public SessionRequest(Context context) {
		super(context, Method.POST, PATH_SESSION);
	}

	@Override
	protected boolean getUseNewMatchApiFlag() {
		return false;
	}

	@Override
	protected Void doCall(RequestImpl reqImpl) throws MatchException {
		RequestImpl.ResponseIterator<JSONObject> it = reqImpl.getResponseJSON(mContext);
		JSONObject result = it.next();

		if (result != null && result.has("Payload")) {
			MatchLog.Info(TAG, "Session created: " + result.opt("Payload"));
		} else {
			MatchLog.Error(TAG, "Session request FAILED");
		}

		return null;
	}

	@Override
	protected boolean requiresToken() {
		return false;
	}
}
