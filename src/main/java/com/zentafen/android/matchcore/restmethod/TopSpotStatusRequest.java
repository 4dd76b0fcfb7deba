/*
 * Reads a top-spot status object from the server and stores it for getResults. Both GET and POST
 * responses are parsed the same way: each non-null JSON object is turned into a string and mapped
 * by Gson onto TopSpotStatus, and the last one wins. Any other method only logs an error, leaving
 * mResults null.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.google.gson.Gson;
import com.zentafen.android.matchcore.dto.TopSpotStatus;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class TopSpotStatusRequest extends RequestBase<Void> {

	@SuppressWarnings("unused")
	private static final String TAG = TopSpotStatusRequest.class.getSimpleName();
	
	/**
	 * Null until doCall parses a non-null object.
	 */
	private TopSpotStatus mResults;
	
	@Override
	protected boolean getUseNewMatchApiFlag() {
		return true;
	}
	
	public TopSpotStatusRequest(Context context, Method method, String path, boolean forceRefresh) {
		this(context, method, path, forceRefresh, true);
	}
	
	public TopSpotStatusRequest(Context context, Method method, String path, boolean forceRefresh,
			boolean showProgress) {
		super(context, method, path, showProgress);
	}

	@Override
	protected Void doCall(RequestImpl requestImpl) throws MatchException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException, JSONException {
		
		RequestImpl.ResponseIterator<JSONObject> response = requestImpl.getResponseJSON(mContext);

		JSONObject json = null;
		
		switch (getMethod()){
		// POST falls through into the GET branch, so both methods share the same parsing loop.
		case GET:
		case POST:
			while (response.hasNext()) {
				// Each iteration overwrites the previous value, so with several objects only the
				// last non-null one is kept.
				json = response.next();
				if (json != null) {
					Gson gson = new Gson();
					// Gson parses the compact string of the object, through the instrumentation
					// wrapper because the instanceof test holds for any Gson.
					String s = (json instanceof JSONObject) ? JSONObjectInstrumentation.toString((JSONObject)json) : json.toString();
					TopSpotStatus tsstatus =(gson instanceof Gson) ? 
						(TopSpotStatus)GsonInstrumentation.fromJson(gson, s, TopSpotStatus.class)
						:
						(TopSpotStatus)gson.fromJson(s, TopSpotStatus.class);
					mResults = tsstatus;
				}
			}
			break;
		default:
			MatchLog.Error(TAG, "Did not recognize request method");
			break;
		}
		return null;
	}

	public TopSpotStatus getResults() {
		return mResults;
	}
}
