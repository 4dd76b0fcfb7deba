/*
 * Sends one debug log entry as a form-encoded POST to /DebugLog, with no token required.
 * getHttpEntity builds the body from the DebugLogData fields that are not empty. doCall reads one
 * response object and returns null whatever it holds.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.DebugLogData;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DebugLogRequest extends RequestBase<Void>
{
	private static final String TAG = AnalyticsRequest.class.getSimpleName();	

	public static final String PARAM_KEY_SOURCE = "source";
	public static final String PARAM_KEY_TEXT = "text";
	public static final String PARAM_KEY_DETAILS = "details";
	public static final String PARAM_KEY_TRACE = "trace";

	private static final String PATH_TO_DEBUG_LOG = "/DebugLog";
	/**
	 * Source of all four parameter values; it must not be null, since getRequestParamsArray reads
	 * its fields without a check.
	 */
	private DebugLogData mDebugLogData;

	public DebugLogRequest(Context context, DebugLogData debugLogData)
	{
		super(context, Method.POST, PATH_TO_DEBUG_LOG);
		mDebugLogData = debugLogData;
	}
	
	@Override
	protected boolean getUseNewMatchApiFlag()
	{
		return false;
	}

	@Override
	protected boolean requiresToken()
	{
		return false;
	}
	/**
	 * A field is sent only when TextUtils.isEmpty is false, so null and "" are both left out; when
	 * every field is empty the body is an empty form.
	 */
	private ArrayList<NameValuePair> getRequestParamsArray()
	{
		// Create a list of parameters for the HttpMessage
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		if (!TextUtils.isEmpty(mDebugLogData.mSource))
		{
			params.add(new BasicNameValuePair(PARAM_KEY_SOURCE, mDebugLogData.mSource));
		}
		if (!TextUtils.isEmpty(mDebugLogData.mText))
		{
			params.add(new BasicNameValuePair(PARAM_KEY_TEXT, mDebugLogData.mText));
		}
		if (!TextUtils.isEmpty(mDebugLogData.mDetails))
		{
			params.add(new BasicNameValuePair(PARAM_KEY_DETAILS, mDebugLogData.mDetails));
		}
		if (!TextUtils.isEmpty(mDebugLogData.mTrace))
		{
			params.add(new BasicNameValuePair(PARAM_KEY_TRACE, mDebugLogData.mTrace));
		}

		return params;
	}


	@Override
	protected HttpEntity getHttpEntity()
	{
		// Stays null when the UTF-8 form entity cannot be built, and that failure is only logged
		// at debug level.
		HttpEntity entity = null;

		try 
		{
			// Uses explicit UTF-8, like C2dmRequest.
			entity = new UrlEncodedFormEntity(getRequestParamsArray(), "UTF-8");
		}
		catch (UnsupportedEncodingException e) 
		{
			MatchLog.Debug(TAG, "Failed to prepare encoded entity", e);
		}

		return entity;
	}

	@Override
	protected Void doCall(RequestImpl requestImpl) throws MatchException
	{	
		RequestImpl.ResponseIterator<JSONObject> response = requestImpl.getResponseJSON(mContext);

		JSONObject result;

		// Only the first response object is read, and its content has no effect on the return
		// value.
		result = response.next();

		if (result instanceof JSONObject && result.has("Payload"))
		{
		}

		return null;
	}
}
