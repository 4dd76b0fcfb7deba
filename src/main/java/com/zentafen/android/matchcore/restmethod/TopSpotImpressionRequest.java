/*
 * Downloads a JSON array of top-spot impressions with a GET, saves every one through
 * ProviderManager and keeps only the tail of the list in memory. doCall parses each array element
 * with Gson, saves it, counts it in mTotalImpressionsCount, and adds it to mResults only when its
 * index falls within the last MAX_CACHE_SIZE positions. getResults and getImpressionCount read
 * those fields after the call; before it they give null and -1.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.google.gson.Gson;
import com.zentafen.android.matchcore.dto.TopSpotImpression;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProviderManager;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TopSpotImpressionRequest extends RequestBase<Void> {

	private static final String TAG = TopSpotImpressionRequest.class
			.getSimpleName();
	/**
	 * Caps how many impressions are held in mResults; ProviderManager still receives all of them.
	 */
	private static final int MAX_CACHE_SIZE = 50;

	ArrayList<TopSpotImpression> mResults;
	/**
	 * -1 means no array has been processed yet; it is reset to 0 at the start of each array.
	 */
	int mTotalImpressionsCount = -1;

	@Override
	protected boolean getUseNewMatchApiFlag() {
		return true;
	}

	public TopSpotImpressionRequest(Context context, Method method,
			String path, boolean forceRefresh) {
		this(context, method, path, forceRefresh, true);
	}

	public TopSpotImpressionRequest(Context context, Method method,
			String path, boolean forceRefresh, boolean showProgress) {
		super(context, method, path, showProgress);
	}

	@Override
	protected Void doCall(RequestImpl requestImpl) throws MatchException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException, JSONException {
		RequestImpl.ResponseIterator<JSONArray> response = requestImpl
				.getResponseJSONArray(mContext);

		JSONArray json = null;
		switch (getMethod()) {
		case GET: {
			while (response.hasNext()) {
				json = response.next();
				// The list and the count are both reset for every array the iterator yields, so
				// only the last array's results remain.
				mResults = new ArrayList<TopSpotImpression>(json.length());
				mTotalImpressionsCount = 0;

				// every impression is saved, only the last MAX_CACHE_SIZE are kept in the results
				int addAfter = json.length() - MAX_CACHE_SIZE;
				Gson gson = new Gson();
				// Example: with 120 elements addAfter is 70, so indices 70 to 119 (50 items) are
				// kept; with 30 elements addAfter is -20 and every element is kept.
				for (int i = 0; i < json.length(); i++) {
					// Concatenating with an empty string turns the element, whatever its JSON
					// type, into the text Gson parses.
					String j = "" + json.get(i);
					TopSpotImpression tsImpression = (gson instanceof Gson) ? GsonInstrumentation
							.fromJson(gson, j, TopSpotImpression.class)
							: gson.fromJson(j,
									TopSpotImpression.class);
					mTotalImpressionsCount++;
					// Saved before the index check, so items left out of mResults are still
					// stored.
					ProviderManager.save(getContext(), tsImpression);
					if (i >= addAfter)
						mResults.add(tsImpression);
				}
			}
			break;
		}
		default:
			MatchLog.Error(TAG, "Did not recognize request method");
			break;
		}
		return null;
	}

	public ArrayList<TopSpotImpression> getResults() {
		return mResults;
	}

	public int getImpressionCount() {
		return mTotalImpressionsCount;
	}
}
