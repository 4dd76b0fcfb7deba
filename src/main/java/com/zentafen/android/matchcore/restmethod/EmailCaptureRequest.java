/*
 * Checks an email through a POST that needs no token and returns the server's verdict as a
 * Boolean. Only the first response object is read, and its boolean Payload becomes the result.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailCaptureRequest extends RequestBase<Boolean>
{
	private String TAG = EmailCaptureRequest.class.getSimpleName();
	private String mEmail = "";
	
	public EmailCaptureRequest(Context context, Method method, String path) 
	{
		super(context, method, path);
	}

		
	@Override
	protected boolean getUseNewMatchApiFlag()
	{
		return false;
	}

	@Override
	protected Boolean doCall(RequestImpl requestImpl) throws MatchException, JSONException
	{	
		RequestImpl.ResponseIterator<JSONObject> response = requestImpl.getResponseJSON(mContext);
		// Default result when no Payload arrives or the method is not POST, so those cases report
		// the email as valid.
		Boolean isEmailValid = true;
		
		MatchLog.v(TAG,"Before Making POST call");
		
		Object result;
		
		switch (getMethod()) 
		{					        
			case POST:
			{
				MatchLog.v(TAG,"Making POST call");
				result = response.next();
		
				if (result instanceof JSONObject)
				{	
					JSONObject payloadObject = (JSONObject) result;

					if (payloadObject.has("Payload"))
					{
						MatchLog.Info(TAG, "POST response: " + result + " for request " + mPath);
						// getBoolean throws JSONException when Payload is neither a boolean nor
						// the text true or false.
						isEmailValid = payloadObject.getBoolean("Payload");
						
						MatchLog.Info(TAG, "EMAIL VALIDITY: " + isEmailValid);
					}
				}
				break;
			}
			default:
			{
				MatchLog.Error(TAG, "Could not recognize request method");
				break;
			}
		} 
	
		return isEmailValid;
	}

	@Override
	protected boolean requiresToken()
	{
		return false;
	}
}
