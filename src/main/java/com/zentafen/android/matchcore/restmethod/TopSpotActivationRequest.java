/*
 * Fetches a top-spot activation record with a GET and keeps the parsed result for the caller.
 * doCall pulls JSON objects from the response iterator, turns each non-null one into its string
 * form and has Gson map it onto TopSpotActivation, storing it in mResults. getResults reads that
 * field afterwards, so it gives null until doCall has run and found an object. Any method other
 * than GET only logs an error.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.google.gson.Gson;
import com.zentafen.android.matchcore.dto.TopSpotActivation;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class TopSpotActivationRequest extends RequestBase<Void>{

	@SuppressWarnings("unused")
	private static final String TAG = TopSpotStatusRequest.class.getSimpleName();
	
	/**
	 * Holds the last activation parsed; if the response yields several objects, each later one
	 * overwrites the earlier.
	 */
	private TopSpotActivation mResults;
	
	@Override
	protected boolean getUseNewMatchApiFlag() {
		return true;
	}
	
	/**
	 * Defaults showProgress to true and delegates to the full constructor.
	 */
	public TopSpotActivationRequest(Context context, Method method, 
			String path, boolean forceRefresh) {
		this(context, method, path, forceRefresh, true);
	}

	public TopSpotActivationRequest(Context context, Method method, String path, boolean forceRefresh,
			boolean showProgress) {
		super(context, method, path, showProgress);
	}

	@Override
	protected Void doCall(RequestImpl requestImpl) throws MatchException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException, JSONException {
		MatchLog.v(TAG, TAG + "::doCall() -");
		
		// The iterator is obtained before the method is checked, so it is requested even when the
		// switch falls to the default branch.
		RequestImpl.ResponseIterator<JSONObject> response = requestImpl.getResponseJSON(mContext);

		JSONObject json = null;
		switch (getMethod()) {
		case GET: 
			MatchLog.v(TAG, " GET - ");
			// Walks every object the response yields; only the last non-null one remains in
			// mResults.
			while (response.hasNext()) {
				MatchLog.v(TAG, " hasNext() OK : " + response);
				json = response.next();
				MatchLog.v(TAG, " * (after next) json= " + json);
				if (null != json) {
					MatchLog.v(TAG, (json instanceof JSONObject) ? JSONObjectInstrumentation.toString((JSONObject) json, 4) : json.toString(4));
				}
				if (json != null) {
					MatchLog.v(TAG, "We hae a JSON Object... alright!");
					Gson gson = new Gson();
					// The instanceof test is true for any Gson instance, so parsing goes through
					// the instrumentation wrapper with the object's compact string form.
					TopSpotActivation tsActivation = 
							(gson instanceof Gson) ? 
							(TopSpotActivation)GsonInstrumentation.fromJson(gson,
									(json instanceof JSONObject) ? JSONObjectInstrumentation.toString((JSONObject)json) : json.toString(), 
									TopSpotActivation.class)
							:
							(TopSpotActivation)gson.fromJson((json instanceof JSONObject) ? JSONObjectInstrumentation.toString((JSONObject)json) : json.toString(), 
								TopSpotActivation.class);
					mResults = tsActivation;
				}
			}
			break;
		default:
			MatchLog.Error(TAG, "Did not recognize request method");
			break;
		}
		// Returns null because the type parameter is Void; the parsed value is read through
		// getResults.
		return null;
	}

	public TopSpotActivation getResults() {
		return mResults;
	}
}
