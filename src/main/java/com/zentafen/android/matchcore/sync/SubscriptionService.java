/*
 * Fetches subscription state from the server in a background service and broadcasts the outcome.
 * The three static starters each send a GET intent with the caller's flags, and doHandleIntent
 * picks its branch from the exact flags value, not the category. A value of 9 runs a direct HTTP
 * check of reply-for-free eligibility and stores it in ProfileVisibilityManager, 6 fetches
 * transaction details by the TranxId extra, and any other value requests the subscription for the
 * user's brand. Each branch ends by sending a broadcast with its own category.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zentafen.android.matchcore.dto.RFFSubscription;
import com.zentafen.android.matchcore.dto.Subscription;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.restmethod.SubscriptionRequest;
import com.zentafen.android.matchcore.restmethod.SubscriptionRequestRff;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class SubscriptionService extends MatchService {
	private static final String PATH_SUBSCRIBE = "/subscribe/issubconfirmation=true/brandid=%d";
	private static final String TAG = SubscriptionService.class.getSimpleName();
	private static final String PATH_SUBSCRIBE_RFF = "/subscription/canpurchase/replyforfree";
	private static final String PATH_SUBSCRIBE_RFF_DETAILS = "/subscription/transaction/detail?trxid=%s";
	

	/**
	 * The flags passed here decide which branch handles the intent, so callers must pass a value
	 * other than 9 or 6 to reach the brand subscription request.
	 */
	public static void getSubscription(Context context, int serviceFlags) {

		final Intent intent = new Intent(context, SubscriptionService.class);
		intent.setAction("com.zentafen.intent.action.GET");
		intent.addCategory("com.zentafen.intent.category.SUBSCRIPTION");
		intent.setFlags(serviceFlags);
		context.startService(intent);
	}
	
	/**
	 * Reaches the eligibility check only when serviceFlags is exactly 9.
	 */
	public static void getRffSubscription(Context context, int serviceFlags) {

		final Intent intent = new Intent(context, SubscriptionService.class);
		intent.setAction("com.zentafen.intent.action.GET");
		intent.addCategory("com.zentafen.intent.category.SUBSCRIPTION_RFF");
		intent.setFlags(serviceFlags);
		context.startService(intent);
	}
	
	/**
	 * Reaches the details request only when serviceFlags is exactly 6; subid becomes the trxid
	 * query value.
	 */
	public static void getRffSubscriptionDetails(Context context, int serviceFlags, String subid) {

		final Intent intent = new Intent(context, SubscriptionService.class);
		intent.putExtra("TranxId", subid);
		intent.setAction("com.zentafen.intent.action.GET");
		intent.addCategory("com.zentafen.intent.category.SUBSCRIPTION_RFFDETAILS");
		intent.setFlags(serviceFlags);
		context.startService(intent);
	}

	public SubscriptionService() {
		super(TAG);
	}

	@Override
	protected void doHandleIntent(Intent intent, Intent resultIntent) throws MatchException {
		Subscription requestResult = null;
		final int flags = intent.getFlags();
		final String action = intent.getAction();
		// Matched by equality, so 9 plus any other bit, such as 13, falls to the last branch.
		// These first two branches do not apply the low-three-bit queue test.
		if (9 == flags) {
			System.out.println("INSIDE SUB RFF");
			String response = null;
			final Intent broadcastIntent = new Intent(action).addCategory("com.zentafen.intent.category.SUBSCRIPTION_RFF");
			try {
				// The URL is the API host plus the fixed path, turned into a URI for the Apache
				// GET; a bad host surfaces as MalformedURLException or URISyntaxException, which
				// are only logged.
				String fullPath = ServerData.getHostnameAPI()+ PATH_SUBSCRIBE_RFF;
				System.out.println("URL Final"+fullPath);
				final URL urltoRff = new URL(fullPath);
				final User loggedInUser = UserProvider.getUser(this);
				final HttpClient httpClient = ServerData.getHttpClient();
				final HttpGet httpRequest = new HttpGet(urltoRff.toURI());
				// The stored auth token goes into the Authorization header built by
				// prepareRequestHeader.
				prepareRequestHeader(httpRequest,loggedInUser.mAuthToken);
				
				HttpResponse httpResponse = null;
				
				if (!(httpClient instanceof HttpClient)){
                    httpResponse = httpClient.execute(httpRequest);
                }else{
                	httpResponse = HttpInstrumentation.execute((HttpClient)httpClient, httpRequest);
				
				}
				final int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Only a 200 response updates the stored flag; any other status leaves the earlier
				// value in place.
				if (statusCode == HttpStatus.SC_OK) {
					final HttpEntity entity = httpResponse.getEntity();
					
						String getResponse = EntityUtils.toString(entity);
						response = getResponse;
						System.out.println("String Response"+response);

					
					boolean isSubscribed=false;
					
					// The body must be the text true, case ignored; any other body records not
					// subscribed.
					if(getResponse.equalsIgnoreCase("true"))
					{
						isSubscribed=true;
					}
					
					new ProfileVisibilityManager(this)
					.setRffSub(isSubscribed);
				}
				
				
				
			} catch (MalformedURLException e) {
				Log.e(TAG, "Feed URL is malformed", e);
			}

			catch (IOException e) {
				Log.e(TAG, "Error reading from network: " + e.toString());
				
			} catch (URISyntaxException e) {
				Log.e(TAG, "Error reading from network: " + e.toString());
				
			}
			// Sent after success and after any failure, so waiting callers always hear back.
			this.sendBroadcast(broadcastIntent);
		}
		else if (6 == flags) {
			
			final Intent broadcastIntent = new Intent(action).addCategory("com.zentafen.intent.category.SUBSCRIPTION_RFFDETAILS");

			RFFSubscription requestResultDetails = null;
			RequestBase.Method method = null;
			if ("com.zentafen.intent.action.GET".equals(action))
				method = RequestBase.Method.GET;
			else
				// PUT
				method = RequestBase.Method.PUT;

			// The transaction id comes from the TranxId extra set by getRffSubscriptionDetails,
			// and the parsed RFFSubscription rides on the broadcast as the subscription result
			// extra.
			String path = String.format(PATH_SUBSCRIBE_RFF_DETAILS, intent.getStringExtra("TranxId"));
			SubscriptionRequestRff requestSubscriptionRff = new SubscriptionRequestRff(this, method, path);
			requestResultDetails = requestSubscriptionRff.call();
			broadcastIntent.putExtra("com.zentafen.intent.extra.SUBSCRIPTION_RESULT", requestResultDetails);
			this.sendBroadcast(broadcastIntent);
			
			
		} else {
			User loggedInUser = UserProvider.getUser(this);
			final Intent broadcastIntent = new Intent(action).addCategory("com.zentafen.intent.category.SUBSCRIPTION");
			RequestBase.Method method = null;
			if ("com.zentafen.intent.action.GET".equals(action))
				method = RequestBase.Method.GET;
			else
				// PUT
				method = RequestBase.Method.PUT;

			// mBrandId fills the %d slot, e.g. brand 5 gives
			// /subscribe/issubconfirmation=true/brandid=5.
			String path = String.format(PATH_SUBSCRIBE, loggedInUser.mBrandId);
			// With any of the low three bits set, the request is skipped and the broadcast goes
			// out without a result extra or a change notice.
			if ((intent.getFlags() & 7) == 0) { // Ignore queue
				SubscriptionRequest request = new SubscriptionRequest(this, method, path);
				requestResult = request.call();
				broadcastIntent.putExtra("com.zentafen.intent.extra.SUBSCRIPTION_RESULT", requestResult);
				// Tells observers of UserProvider data to requery after the request.
				this.getContentResolver().notifyChange(UserProvider.CONTENT_URI, null);
			}
			this.sendBroadcast(broadcastIntent);
		}

	}
	

	/**
	 * Content-Type is added only for POST, so the GET sent above carries just the Authorization
	 * header. That header is a comma-separated list of the token, a fixed key, the API version and
	 * platform id 6; with an empty or null token the list starts with a comma.
	 */
	private static void prepareRequestHeader(HttpUriRequest request, String authToken) {
		if (request.getMethod().equalsIgnoreCase("POST")) {
			final Header contentTypeHeader = new BasicHeader("Content-Type", "application/x-www-form-urlencoded");
			request.addHeader(contentTypeHeader);
		}
		int nPlatformId = 6;
		Header authHeader = null;
		if (!TextUtils.isEmpty(authToken)) {
			authHeader = new BasicHeader("Authorization", authToken + ",YOUR_API_KEY, "
					+ ServerData.getApiVersion() + ", " + nPlatformId);
		} else {
			authHeader = new BasicHeader("Authorization", ",YOUR_API_KEY, "
					+ ServerData.getApiVersion() + ", " + nPlatformId);
		}
		request.addHeader(authHeader);
	}

}
