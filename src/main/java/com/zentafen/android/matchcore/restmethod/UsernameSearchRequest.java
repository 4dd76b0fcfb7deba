/*
 * Runs a username search with a GET and collects the matching profiles from a JSON array response.
 * doCall builds a fresh list for each array the iterator yields, maps every element to
 * UsernameSearchProfile with Gson, and replaces mResults with it, so only the last array is kept.
 * getResults never returns null: before doCall, or after a non-GET method, it creates and stores
 * an empty list. The request needs a token.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.google.gson.Gson;
import com.zentafen.android.matchcore.dto.UsernameSearchProfile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsernameSearchRequest extends RequestBase<Void> {

	@SuppressWarnings("unused")
	private static final String TAG = UsernameSearchRequest.class.getSimpleName();
	private ArrayList<UsernameSearchProfile> mResults;

	@Override
	protected boolean getUseNewMatchApiFlag() {
		return true;
	}

	public UsernameSearchRequest(Context context, Method method, String path,
			String newDtoClassName, boolean forceRefresh, int numResults,
			int pageSize, boolean showProgress) {
		super(context, method, path, showProgress);


	}

	@Override
	protected Void doCall(RequestImpl requestImpl) throws MatchException, IllegalAccessException, InstantiationException, ClassNotFoundException, JSONException {

		// The iterator is fetched before the method switch, so it is requested even for methods
		// that fall to the default branch.
		RequestImpl.ResponseIterator<JSONArray> response = requestImpl.getResponseJSONArray(mContext);

		switch (getMethod()) {

		case GET:

			while (response.hasNext()) {

				UsernameSearchProfile usernameSearchProfile;

				// A new list per array means profiles from an earlier array are not carried over.
				ArrayList<UsernameSearchProfile> usernameSearchProfileArrayList = new ArrayList<UsernameSearchProfile>();

				JSONArray usernameSearchProfileArray = response.next();

				for (int i = 0; i < usernameSearchProfileArray.length(); i++) {
					usernameSearchProfile = new UsernameSearchProfile();
					Gson gson = new Gson();
					// The cast requires every array element to be a JSON object; any other element
					// type throws ClassCastException.
					JSONObject jsonObject = (JSONObject) usernameSearchProfileArray.get(i);

					// The element's compact string is parsed through the instrumentation wrapper,
					// since the instanceof test holds for any Gson.
					usernameSearchProfile= (gson instanceof Gson) ? 
							(UsernameSearchProfile)GsonInstrumentation.fromJson(gson,
									(jsonObject instanceof JSONObject) ? JSONObjectInstrumentation.toString((JSONObject)jsonObject) : jsonObject.toString(), 
									UsernameSearchProfile.class)
							:
							(UsernameSearchProfile)gson.fromJson((jsonObject instanceof JSONObject) ? JSONObjectInstrumentation.toString((JSONObject)jsonObject) : jsonObject.toString(), 
								UsernameSearchProfile.class);


					usernameSearchProfileArrayList.add(usernameSearchProfile);

				}
				// Replaces rather than appends, so only the last array's profiles remain.
				mResults = usernameSearchProfileArrayList;

				MatchLog.v("NUUN", " mResults -> " + mResults.toString());
			}
			break;
		default:
			MatchLog.Error(TAG, "Did not recognize request method");
			break;

		}
		return null;
	}


	@Override
	protected boolean requiresToken() {
		return true;
	}

	public ArrayList<UsernameSearchProfile> getResults() {
		// Creating the list on demand lets callers iterate without a null check; the new list is
		// kept in the field, so later calls return the same object.
		if (mResults == null) {
			mResults = new ArrayList<UsernameSearchProfile>();
		}

		return mResults;
	}
}
