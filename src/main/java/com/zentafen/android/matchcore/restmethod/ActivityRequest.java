/*
 * Performs a GET and parses the response stream into an ActivityDto; any other method only logs an
 * error.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.ActivityDto;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRequest extends RequestBase<ActivityDto>
{
	private static final String TAG = ActivityRequest.class.getSimpleName();
	
	public ActivityRequest(Context context, Method method, String path) 
	{			
		super(context, method, path);	
	}
	
	@Override
	protected boolean getUseNewMatchApiFlag() {
		return false;
	}
	
	@Override
	protected ActivityDto doCall(RequestImpl reqImpl) throws MatchException, JSONException 
	{
		ActivityDto result = new ActivityDto();
		
		switch (getMethod()) 
		{				
			case GET:	
				RequestImpl.ResponseIterator<JSONObject> it1 = reqImpl.getResponseJSON(mContext);
				// The DTO reads from the iterator itself, so it decides how many response objects
				// it consumes.
				result.restoreFromJson(it1);				
				break;
			default:
				MatchLog.Error(TAG, "Could not recognize request method");
				break;
		}		
		
		// For a non-GET method the result is the empty DTO created above, not null.
		return result;
	}
	
	@Override
	protected boolean requiresToken()
	{
		return true;
	}
	
}
