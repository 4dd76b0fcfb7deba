/*
 * Keeps a Wearable API connection open in a background service and turns messages from the watch
 * into app actions. Each start command asks the GoogleApiClient to connect and registers the data,
 * message and capability listeners, while unbind and destroy remove them and disconnect. Incoming
 * message paths carry a keyword and a user id, and onMessageReceived sends them on to
 * DailyFiveService, EmailService or WinkService. The resolvingError flag gates connecting and
 * listener changes in onStartCommand, onUnbind and onConnectionFailed.
 */
package com.zentafen.android.reachmobile.wear;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.zentafen.android.matchcore.sync.DailyFiveService;
import com.zentafen.android.matchcore.sync.EmailService;
import com.zentafen.android.matchcore.sync.WinkService;
import com.zentafen.android.matchcore.utility.MatchLog;

public class WearService extends Service implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener, MessageApi.MessageListener, CapabilityApi.CapabilityListener{
	private static final String tag = WearService.class.getSimpleName();
	
	final String groupKeyEmails = "group_key_emails";
	final String groupKeyWinks = "group_key_winks";
	
	private NotificationManagerCompat notificationManager;
	
	/**
	 * Handed to bound callers so they can reach this instance through LocalBinder.getService.
	 */
	private Binder binder = new LocalBinder();
	private GoogleApiClient apiClient;
	/**
	 * While true, onStartCommand skips connecting, onUnbind skips cleanup and onConnectionFailed
	 * does nothing.
	 */
	private boolean resolvingError = false;

	/**
	 * Used to return the instance of the service so the caller can perform operations on it
	 */
	public class LocalBinder extends Binder {
		public WearService getService() {
			return WearService.this;
		}
	}

	/**
	 * Builds an explicit intent for EmailService. The text from the watch goes out as the message
	 * extra with an empty subject extra, and is not saved to drafts.
	 */
	private void sendEmail(long toID, String subject) {
		Intent sendEmailIntent = new Intent(this, EmailService.class);
		sendEmailIntent.setAction("com.zentafen.intent.action.SEND");
		sendEmailIntent.addCategory("com.zentafen.intent.category.EMAIL");
		sendEmailIntent.putExtra("com.zentafen.intent.extra.TOID", toID);
		sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		sendEmailIntent.putExtra("com.zentafen.intent.extra.MESSAGE", subject);
		sendEmailIntent.putExtra("com.zentafen.intent.extra.SAVE_TO_DRAFTS", false);
		sendEmailIntent.putExtra("com.zentafen.intent.extra.EMAIL_ORIGIN_TYPE", 0);
		sendEmailIntent.putExtra("com.zentafen.intent.extra.EXTRA_PARENT_EMAIL_HEADER", 0);
		startService(sendEmailIntent);
	}

	@Override
	public void onCreate() {
		MatchLog.v(tag, "Service created...");
		
		//Set our notification manager
		notificationManager = NotificationManagerCompat.from(this);
		
		//Build our Google Api Client
		apiClient = new GoogleApiClient.Builder(this)
					.addApi(Wearable.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		MatchLog.v(tag, "mGoogleApiClient connected: " + apiClient.isConnected());
	}

	@Override
	public IBinder onBind(Intent intent) {
		MatchLog.v(tag, "Service onBind...");
		MatchLog.v(tag, "mGoogleApiClient connected: " + apiClient.isConnected());
		return binder;
	}

	/**
	 * Listeners are removed and the client disconnected only when no error resolution is pending;
	 * the superclass result is returned either way.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		if (!resolvingError) {
			// Unregister when we unbind from the service
			Wearable.DataApi.removeListener(apiClient, this);
			Wearable.MessageApi.removeListener(apiClient, this);
			Wearable.CapabilityApi.removeListener(apiClient, this);
			apiClient.disconnect();
		}
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		// Listeners are removed only while connected, but disconnect runs in every case.
		if (apiClient.isConnected()) {
			Wearable.DataApi.removeListener(apiClient, this);
			Wearable.MessageApi.removeListener(apiClient, this);
			Wearable.CapabilityApi.removeListener(apiClient, this);
		}
		apiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		MatchLog.v(tag, "Service started...");
		
		// If we are not currently busy resolving an error
		if (!resolvingError) {
			//Connect to our Google Api Client
			apiClient.connect();
			//Register our listeners for changes in the data, messages, and node connections
			Wearable.DataApi.addListener(apiClient, this);
			Wearable.MessageApi.addListener(apiClient, this);
			Wearable.CapabilityApi.addListener(apiClient, this, Uri.parse("wear://"), CapabilityApi.FILTER_REACHABLE);
		}
		
		// Only intents with the "WearService" action, as NotificationIntentReceiver sends, make
		// the service sticky; a null intent or any other action gives START_NOT_STICKY.
		return intent != null && "WearService".equals(intent.getAction()) ? START_STICKY : START_NOT_STICKY;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Sends the resolution's pending intent when there is one; if it has been cancelled, connect
	 * is called again.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// If we are not currently busy resolving an error
		if(!resolvingError) {

			// If we can resolve an error.
			if (result.hasResolution()) {
				// Resolve the error
				try {
					// A service has no Activity, so the resolution is sent as its own pending
					// intent and no result comes back to this service.
					result.getResolution().send();
				} catch (PendingIntent.CanceledException e) {
					// There was an error with the resolution intent. Try again.
					apiClient.connect();
				}
			} else {
				resolvingError = false;
			}
		}
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		MatchLog.v(tag, "Wear Service -> DATA CHANGED!!! : ");
	}

	@Override
	public void onMessageReceived(MessageEvent event) {
		// For example, "/dmyes/12345" splits into "", "dmyes" and "12345", so the user id is
		// always at index 2. "/email/12345/Hi" also puts the message text at index 3.
		String path = event.getPath();
		String[] pathParts = path.split("/");

		// Paths with fewer than three parts carry no user id, so they are logged and dropped.
		if (pathParts.length < 3) {
			MatchLog.v(tag, "onMessageReceived : unexpected path : " + path);
			return;
		}

		long matchUserId;
		try {
			matchUserId = Long.parseLong(pathParts[2]);
		} catch (NumberFormatException e) {
			MatchLog.v(tag, "onMessageReceived : unexpected path : " + path);
			return;
		}

		MatchLog.v(tag, " user id = " + matchUserId);

		// The keywords are matched anywhere in the whole path, including the id and the message
		// text, and the first match in the order dmyes, dmno, email, wink decides the action.
		if(path.contains("dmyes")) {
			DailyFiveService.respondToDailyFiveMatch(this, matchUserId, "Y", 0);
		}else if(path.contains("dmno")){
			DailyFiveService.respondToDailyFiveMatch(this, matchUserId, "N", 0);
		}else if(path.contains("email")){
			// An email path with no fourth part sends nothing. Text containing "/" is split as
			// well, and only the part up to the first slash is sent.
			if (pathParts.length > 3) {
				sendEmail(matchUserId, pathParts[3]);
			}
		}else if(path.contains("wink")){
			WinkService.sendWink(this, matchUserId, "", 0);
		}
		MatchLog.v(tag, "onMessageReceived : Path : " + event.getPath());
	}

	@Override
	public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
	}

	public void onPeerConnected(Node peer) {
	}

	public void onPeerDisconnected(Node peer) {
	}
	
	@Override
	public void onClick(View view) {
	}
}
