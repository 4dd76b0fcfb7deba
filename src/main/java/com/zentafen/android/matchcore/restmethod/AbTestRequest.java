/*
 * Fetches A/B test assignments with a GET and saves each element of the response's Payload array
 * through AbTestProvider.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.AbTest;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.AbTestProvider;
import com.zentafen.android.matchcore.utility.MatchLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbTestRequest extends RequestBase<AbTest> {
	
	private static final String TAG = AbTestRequest.class.getSimpleName();
	
	public AbTestRequest(Context context, Method method, String path) {
		super(context, method, path);
	}
	
	@Override
	protected boolean getUseNewMatchApiFlag() {
		return false;
	}

	@Override
	protected AbTest doCall(RequestImpl reqImpl)
			throws MatchException, JSONException {
		
		JSONArray payload;
		AbTest result = new AbTest();
		
		switch (getMethod()) {
			case GET:
				RequestImpl.ResponseIterator<JSONObject> it = reqImpl.getResponseJSON(mContext);
				
				// Only the first response object is read. A missing Payload throws JSONException
				// and a non-array Payload throws ClassCastException, both before anything is
				// saved.
				payload = (JSONArray) it.next().get("Payload");
				
				for(int i=0; i<payload.length(); i++){
					MatchLog.v(TAG, "abtest: payload " + i + " ################## " + payload.get(i));	
					AbTest dto = new AbTest();
					dto.restoreFromJson((JSONObject) payload.get(i));
					// Each test is saved as soon as it is parsed, so a failure on a later element
					// leaves the earlier ones stored.
					AbTestProvider.save(getContext(), dto);
					if(dto != null)
						MatchLog.v(TAG, "abtest: ABTestRequest: dto: "+ i + "/" + payload.length() + ", name=" + dto.mTestName + ", " + dto.mIsInTest);
				}
				break;
			default:
				MatchLog.Error(TAG, "Could not recognize request method");
				break;
		}
		
		// The returned AbTest is the unfilled one created above; callers get the parsed tests only
		// from AbTestProvider.
		return result;
	}
	
	@Override
	protected boolean requiresToken()
	{
		return true;
	}
}
