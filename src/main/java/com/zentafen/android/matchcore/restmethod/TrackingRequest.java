/*
 * Posts the device's tracking credentials to the fixed /tracking path as a UTF-8 form and logs
 * whether the server acknowledged them. The constructor loads Credentials from CredentialsHelper;
 * getHttpEntity builds the form from getRequestParamsArray, which retries the lookup if it was
 * null and adds only non-empty fields. doCall reads one JSON object from the response and treats
 * the presence of a Payload key as success; nothing is returned to the caller. The request is
 * marked as needing no token.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.Credentials;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.CredentialsHelper;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class TrackingRequest extends RequestBase<Void> {

	private static final String PATH_TO_TRACKING = "/tracking";

	private static final String TAG = TrackingRequest.class.getSimpleName();

	/**
	 * Form field names sent to the server; note the banner id goes out under the advertiserId key.
	 */
	public static final String PARAM_KEY_MOBILE_ID = "mobileid";
	public static final String PARAM_KEY_CPV = "cpv";
	public static final String PARAM_KEY_TRACKING_ID = "trackingId";
	public static final String PARAM_KEY_BANNER_ID = "advertiserId";

	/**
	 * May be null if the helper found none; looked up again when the body is built.
	 */
	private Credentials mCredentials;

	public TrackingRequest(Context context) {
		super(context, Method.POST, PATH_TO_TRACKING);
		mCredentials = CredentialsHelper.getCredentials(context);
	}

	private ArrayList<NameValuePair> getRequestParamsArray() {
		// The second lookup picks up credentials that became available after construction.
		if (mCredentials == null) {
			mCredentials = CredentialsHelper.getCredentials(getContext());
		}

		ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		if (mCredentials != null) {
			MatchLog.Verbose(TAG, "credentials is not null");
			// Null or empty values are left out rather than sent blank, so credentials with no set
			// fields give an empty form.
			if (!TextUtils.isEmpty(mCredentials.mMobileId)) {
				requestParams.add(new BasicNameValuePair(PARAM_KEY_MOBILE_ID, mCredentials.mMobileId));
			}
			if (!TextUtils.isEmpty(mCredentials.mCpv)) {
				requestParams.add(new BasicNameValuePair(PARAM_KEY_CPV, mCredentials.mCpv));
			}
			if (!TextUtils.isEmpty(mCredentials.mTrackingId)) {
				requestParams.add(new BasicNameValuePair(PARAM_KEY_TRACKING_ID, mCredentials.mTrackingId));
			}
			if (!TextUtils.isEmpty(mCredentials.mBannerId)) {
				requestParams.add(new BasicNameValuePair(PARAM_KEY_BANNER_ID, mCredentials.mBannerId));
			}
		} else {
			MatchLog.Error(TAG, "Null Pointer caught");
		}

		return requestParams;
	}

	@Override
	protected HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			// If the encoding is unsupported the entity stays null and only a debug log is
			// written.
			entity = new UrlEncodedFormEntity(getRequestParamsArray(), HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			MatchLog.Debug(TAG, "Failed to prepare encoded entity", e);
		}
		return entity;
	}

	@Override
	protected Void doCall(RequestImpl requestImpl) throws MatchException {

		RequestImpl.ResponseIterator<JSONObject> response = requestImpl.getResponseJSON(mContext);

		// Only the first response element is read, and next is called without a hasNext check.
		JSONObject result = response.next();
		// The instanceof test also rejects null, so a null result logs failure instead of
		// throwing.
		if (result instanceof JSONObject && result.has("Payload")) {
			MatchLog.Info(TAG, "Tracking sent");
		} else {
			MatchLog.Error(TAG, "Tracking failed");
		}

		return null;
	}

	@Override
	protected boolean requiresToken() {
		return false;
	}

	@Override
	protected boolean getUseNewMatchApiFlag() {
		return false;
	}

}
