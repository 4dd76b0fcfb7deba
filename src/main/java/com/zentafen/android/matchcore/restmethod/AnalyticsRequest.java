/*
 * Sends one analytics record to /analytics with a PUT, as a URL-encoded form. getHttpEntity builds
 * the form from the AnalyticsData given to the constructor plus client details from stored
 * credentials. The request needs no auth token, and the reply is only checked for a Payload key
 * and logged.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Credentials;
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
import org.json.JSONObject;

public class AnalyticsRequest extends RequestBase<Void>
{	
	private static final String TAG = AnalyticsRequest.class.getSimpleName();
	private static final String PATH_TO_ANALYTICS = "/analytics";	
	
	public static final String PARAM_KEY_PAGE_NAME = "pageName";
	public static final String PARAM_KEY_OTHER_USER_ID = "otherUserId";
	public static final String PARAM_KEY_DEVICE_OS = "deviceos";
	public static final String PARAM_KEY_APP_VERSION = "appVersion";
	public static final String PARAM_KEY_MOBILE_ID = "mobileid";
	public static final String PARAM_KEY_ANALYTICS_ID = "analyticsId";
	public static final String PARAM_KEY_EVENT_NAME = "eventName";
	
	
	private AnalyticsData mAnalyticsData;
	
	public AnalyticsRequest(Context context, AnalyticsData analyticsData)
	{		
		super(context, Method.PUT, PATH_TO_ANALYTICS);
		mAnalyticsData = analyticsData;
	}
	
	private ArrayList<NameValuePair> getRequestParamsArray()
	{
		// Stored credentials come first; CredentialsHelper is asked only when the provider has
		// none.
		Credentials credentials = CredentialsProvider.getCredentials(getContext());
		if ( credentials == null ) {
			credentials = CredentialsHelper.getCredentials(getContext());
		}
		
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

		String pageName = mAnalyticsData.getPageName();
		// An empty or null page name is left out of the form rather than sent blank.
		if ( !TextUtils.isEmpty( pageName )) {
			parameters.add(new BasicNameValuePair(PARAM_KEY_PAGE_NAME, pageName ));
		}
		
		// The other user ID is always sent, so a 0 goes out as "0".
		parameters.add(new BasicNameValuePair(PARAM_KEY_OTHER_USER_ID, Integer.toString(mAnalyticsData.getOtherUserId()) ));
		
		// Each client field is added only when it is non-empty. With no credentials, only pageName
		// and otherUserId are sent and an error is logged. For page "Home", other user 0 and no
		// credentials, the body is pageName=Home&otherUserId=0.
		if (credentials != null) {
			if (!TextUtils.isEmpty(credentials.mClientOs)) {
				parameters.add(new BasicNameValuePair(PARAM_KEY_DEVICE_OS,credentials.mClientOs ));
			}
			
			if (!TextUtils.isEmpty(credentials.mClientAppVerions)) {
				parameters.add(new BasicNameValuePair(PARAM_KEY_APP_VERSION,credentials.mClientAppVerions));
			}
			
			if (!TextUtils.isEmpty(credentials.mMobileId)) {
				parameters.add(new BasicNameValuePair(PARAM_KEY_MOBILE_ID, credentials.mMobileId));
			}
			
			if (!TextUtils.isEmpty( credentials.mTrackingId)) {
				parameters.add(new BasicNameValuePair(PARAM_KEY_ANALYTICS_ID, credentials.mTrackingId));
			}
		} else {
			MatchLog.Error(TAG, "Null Pointer caught");
		}
		
		return parameters;
	}
	
	@Override
	protected boolean getUseNewMatchApiFlag() {
		return false;
	}
	
	@Override
	protected HttpEntity getHttpEntity() 
	{
		HttpEntity result = null;
		
		try 
		{
			// On an encoding failure the entity is null and the failure is only logged.
			result = new UrlEncodedFormEntity(getRequestParamsArray(), "UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			MatchLog.Debug(TAG, "Failed to prepare encoded entity", e);
		}
		
		return result;
	}
	
	@Override
	protected Void doCall(RequestImpl reqImpl) throws MatchException
	{
		RequestImpl.ResponseIterator<JSONObject> it = reqImpl.getResponseJSON(mContext);
		JSONObject response = it.next();
		
		//check if operation was successful
		if(response instanceof JSONObject && response.has("Payload"))
		{
			MatchLog.Info(TAG, "Analytics sent with name: [" + mAnalyticsData.getPageName() + "]");
		}
		else
		{
			MatchLog.Error(TAG, "Analytics FAILED for name: [" + mAnalyticsData.getPageName() + "]");
		}
		
		return null;
	}
	
	@Override
	protected boolean requiresToken()
	{
		return false;
	}
}
