package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.Credentials;
import com.zentafen.android.matchcore.dto.PushNotification;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.CredentialsProvider;
import com.zentafen.android.matchcore.utility.CredentialsHelper;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for push-registration end-points. A 'token=' path segment is moved out of the URL and
 * sent as a form parameter named "token" instead.
 */
public class C2dmRequest extends RequestBase<PushNotification>
{
	private static final String TAG = C2dmRequest.class.getSimpleName();
	
	private static final String TOKEN_IDENTIFIER = "token=";
	
	private String mToken = null;
	

	public C2dmRequest(Context context, String path, Method method) 
	{
		super(context, method, path);
		
		// removeToken reads mPath, so this must run after super has set mPath from the same path;
		// the result then replaces it.
		mPath = removeToken(path);
	}
	
	
	/**
	 * Strips a 'token=' segment from the path and keeps the
	 * token value so it can be sent as a request parameter.
	 * 	 
	 * @param path
	 * 		The string representing the end-point url. This string
	 * 		may or may not have the 'token=' text in it. Ex:
	 * 		..../GetEmailNotificationPreference/TOKEN=[whatever]/...
	 * @return
	 * 		The path without the token segment, or the unchanged
	 * 		path if it could not be parsed.
	 */
	private String removeToken(String path)
	{
		String retVal = path;
		
		// The match is case-insensitive, so "TOKEN=abc" is found as well as "token=abc", and the
		// value keeps its original case.
		if (path!=null && path.toLowerCase().contains(TOKEN_IDENTIFIER))
		{
			int tokenStart = path.toLowerCase().indexOf(TOKEN_IDENTIFIER);
			
			if (tokenStart>-1)
			{
				try
				{
					// The token segment must be followed by a '/'. Without one, indexOf returns
					// -1, substring throws, and the catch leaves the path unchanged with no token
					// kept.
					int tokenEnd = path.indexOf("/", tokenStart);
					String tokenPair = path.substring(tokenStart, tokenEnd);
					
					// Also drop the fwd-slash in front of the token.
					if (mPath.charAt(tokenStart-1)=='/')
					{
						tokenStart--;
					}
					
					// Let's take everything up to the beginning of the token identifier
					// and combine it with everything from the end of the identifier.
					retVal = mPath.substring(0, tokenStart) + mPath.substring(tokenEnd);
					
					// Keep the token value
					mToken = tokenPair.substring(tokenPair.indexOf("=")+1);
				}
				catch (Exception ex)
				{
					// The path could not be parsed; it is returned unchanged
					ex.printStackTrace();
				}
			}
		}
		
		return retVal;
	}

	
	/**
	 * Returns an empty, mutable list. The credentials are looked up but not added to it.
	 */
	private ArrayList<NameValuePair> getRequestParamsArray()
	{
		Credentials credentials = CredentialsProvider.getCredentials(getContext());
		if (credentials == null)
		{
			credentials = CredentialsHelper.getCredentials(getContext());
		}
		
    	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
   
		return params;		
	}

	
	@Override
	protected boolean getUseNewMatchApiFlag()
	{
		return false;
	}
	
	
	@Override
	protected boolean requiresToken()
	{
		return true;
	}
	
	
	@Override
	protected HttpEntity getHttpEntity()
    {
    	HttpEntity entity = null;
    	
    	try 
    	{
    		// The token pair is the only parameter that can reach the form body.
    		ArrayList<NameValuePair> pairs = getRequestParamsArray();
    		
    		// If there was a token appended to the URL string, we need to 
    		// add that as a parameter as well.
    		if (mToken!=null)
    		{
    			pairs.add(new BasicNameValuePair("token", mToken+""));
    		}
    		
			// When mToken is null, the body is an empty form.
			entity = new UrlEncodedFormEntity(pairs, "UTF-8");
		}
    	catch (UnsupportedEncodingException e) 
		{
			MatchLog.Debug(TAG, "Failed to prepare encoded entity", e);
		}
    	
    	return entity;
    }
	

	@Override
	protected  PushNotification doCall(RequestImpl requestImpl) throws MatchException, JSONException
	{	
		RequestImpl.ResponseIterator<JSONObject> response = requestImpl.getResponseJSON(mContext);    

		Object result;

		PushNotification notification = new PushNotification();

		switch (getMethod()) {					        
		case POST:
		{
			// Only the first response object is read, and a Payload key is only logged; the
			// returned notification stays empty.
			result = response.next();

			if (result instanceof JSONObject)
			{				
				JSONObject payloadObject = (JSONObject) result;

				if (payloadObject.has("Payload"))
				{
					MatchLog.Info(TAG, "Notification Registration information successfully sent to G3");
				}
			}
			break;
		}
		case GET:
		{
			// For GET, the notification is filled from the whole response iterator.
			notification.restoreFromJson(response);
			break;
		}
		default:
			break;
		}


		return notification;
	}
}
