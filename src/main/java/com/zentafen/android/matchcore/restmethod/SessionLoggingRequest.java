/*
 * Builds a form body holding only the page name, and once the server answers, reads the first JSON
 * object and logs success if it carries a Payload key, failure otherwise. getHttpEntity and doCall
 * override RequestBase hooks, and the call returns no value, so its outcome shows only in the log.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.text.TextUtils;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Logs a session event (a page open, or a profile view when the path names the viewed user) as a
 * form-encoded POST to the given event path. The page name travels in the form.
 */
public class SessionLoggingRequest extends RequestBase<Void> {

	private static final String TAG = SessionLoggingRequest.class.getSimpleName();

	public static final String PARAM_KEY_PAGE_NAME = "pagename";

	private final String mPageName;

	public SessionLoggingRequest(Context context, String path, String pageName) {
		super(context, Method.POST, path);
		mPageName = pageName;
	}

	@Override
	protected boolean getUseNewMatchApiFlag() {
		return false;
	}

	@Override
	protected HttpEntity getHttpEntity() {
		HttpEntity result = null;
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// A null or empty page name is left out entirely, so the body is then an empty form rather
		// than a blank pagename field.
		if (!TextUtils.isEmpty(mPageName)) {
			parameters.add(new BasicNameValuePair(PARAM_KEY_PAGE_NAME, mPageName));
		}

		try {
			result = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			MatchLog.Debug(TAG, "Failed to prepare encoded entity", e);
		}

		return result;
	}

	@Override
	protected Void doCall(RequestImpl reqImpl) throws MatchException {
		// Only the first response object is read; a null result is logged as a failure rather than
		// thrown.
		RequestImpl.ResponseIterator<JSONObject> it = reqImpl.getResponseJSON(mContext);
		JSONObject result = it.next();

		// Success only means the Payload key exists; its content is not checked.
		if (result != null && result.has("Payload")) {
			MatchLog.Info(TAG, "Session logged: [" + mPath + "] page [" + mPageName + "]");
		} else {
			MatchLog.Error(TAG, "Session logging FAILED: [" + mPath + "] page [" + mPageName + "]");
		}

		return null;
	}
}
