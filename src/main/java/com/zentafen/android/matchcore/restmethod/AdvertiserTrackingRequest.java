/*
 * Reports an app event to /ApplicationEventTracking as a JSON POST. The body carries the event
 * name, the advertising ID when one is available, and the device's Android ID and IMEI.
 * getHttpEntity builds the body, so these identifiers are collected when the entity is requested.
 * Headers carry a user auth token. The reply is only checked for a Payload key and logged.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.R;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiserTrackingRequest extends RequestBase<Void>{

	private static final String TAG = AdvertiserTrackingRequest.class.getSimpleName();
	private static final String PATH = "/ApplicationEventTracking";
	
	public static final String PARAM_KEY_AD_ID = "AdvertiserId";
	public static final String PARAM_KEY_EVENT_NAME = "EventType";
	public static final String PARAM_KEY_DEVICE_FINGERPRINTING_DATA = "DeviceAttributes";
	public static final String PARAM_KEY_ANDROID_ID = "AndroidId";
	public static final String PARAM_KEY_ANDROID_IMEI = "Imei";
	
	private String mEventName = "";
	
	public AdvertiserTrackingRequest(Context context, String eventName) {
		super(context, Method.POST, PATH);
		this.mEventName = eventName;
	}

	
	/**
	 * Failures from the advertising ID client and from the JSON puts are printed and swallowed, so
	 * they produce a body with fewer keys rather than an error.
	 */
	private JSONObject getRequestJson()
	{
		TelephonyManager tMgr =(TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tMgr.getDeviceId();
		AdvertisingIdClient.Info adInfo = null;

		String androidId = Settings.Secure.getString(getContext().getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		try {
			// This call blocks on Google Play services and throws IllegalStateException on the
			// main thread, so the entity must be built off that thread. On the caught failures
			// adInfo stays null.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getContext());
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		JSONObject deviceFingerPrintingData = new JSONObject();
		try {
			// org.json drops a key whose value is null, so a missing Android ID or IMEI leaves
			// that key out instead of sending null.
			deviceFingerPrintingData.put(PARAM_KEY_ANDROID_ID, androidId);
			deviceFingerPrintingData.put(PARAM_KEY_ANDROID_IMEI, imei);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject jsonObjectPayload = new JSONObject();
		try {
			// AdvertiserId is sent only when the Play services lookup succeeded.
			if (adInfo != null) {
				jsonObjectPayload.put(PARAM_KEY_AD_ID, adInfo.getId());
			}
			jsonObjectPayload.put(PARAM_KEY_EVENT_NAME, mEventName);
			jsonObjectPayload.put(PARAM_KEY_DEVICE_FINGERPRINTING_DATA, deviceFingerPrintingData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObjectPayload;
		
	}

	@Override
	protected boolean getUseNewMatchApiFlag() {
		return true;
	}
	
	@Override
	protected HttpEntity getHttpEntity()
	{
		HttpEntity result = null;

		try {
			JSONObject json = getRequestJson();
			// The JSON text goes through New Relic's JSONObject helper and is sent as a UTF-8
			// string entity; an encoding failure returns a null entity.
			final String jsonStr = json instanceof JSONObject ? 
					JSONObjectInstrumentation.toString((JSONObject) json) : json.toString();
			result = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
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
			MatchLog.Info(TAG, "Advertiser info sent");
		}
		else
		{
			MatchLog.Error(TAG, "Advertiser info sending FAILED ");
		}
		
		return null;
	}
	
	@Override
	protected boolean requiresToken()
	{
		return true;
	}
	
	@Override
	protected void prepareRequestHeader(HttpUriRequest request) throws MatchException
	{
		addAcceptLanguageHeader(request);
		
		request.addHeader("Accept-Encoding", "gzip");
		
		// Content-Type is set only for POST, which is the method the constructor passes.
		if(request.getMethod().equalsIgnoreCase("POST"))
		{
			Header header = new BasicHeader("Content-Type", "application/json");
			request.addHeader(header);
		}
		
		Header header;
		if(requiresToken())
		{
			User user = UserProvider.getUser(mContext);
			
			// Uses the stored user's token, or else the process-wide Genetics.sAuthToken. The
			// header value is the token, a comma, the fixed app string, ", ", the API version and
			// ", 6". With neither token the method throws with the sign-out text before any
			// Authorization header is added.
			if(user != null && !TextUtils.isEmpty(user.mAuthToken))
				header = new BasicHeader("Authorization", user.mAuthToken + "," + 
							"APP_ID_PLACEHOLDER" + ", " + ServerData.getApiVersion() + ", " + 6);
			else if(Genetics.sAuthToken != null)
				header = new BasicHeader("Authorization", Genetics.sAuthToken + "," + 
						"APP_ID_PLACEHOLDER" + ", " + ServerData.getApiVersion() + ", " + 6);
			else
			{
				MatchLog.Debug(TAG, "No token - most probably user signed out and database has been cleaned.");
				String errorMessage = mContext.getString(R.string.txt_error_on_sign_out);
				MatchException ex = new MatchException(-1, errorMessage, errorMessage);
				throw ex;
			}			
		}
		else
		{
			header = new BasicHeader("Authorization", ","+ "APP_ID_PLACEHOLDER" +", "+ 
						"6" +", " + 6);
		}
		request.addHeader(header);
		
		//Get user agent and add it to the header
		String userAgent = Genetics.getInstance(this.getContext()).getUserAgentString();
		
		// User-Agent is added only when Genetics supplies one.
		if(userAgent != null)
		{
			header = new BasicHeader("User-Agent", userAgent);
			request.addHeader(header);
		}
	}
	

}
