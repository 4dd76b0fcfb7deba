/*
 * Reads or registers push-notification settings for the stored user. When no user is stored it
 * logs and broadcasts the result intent unchanged. A GET action fetches the settings and copies
 * the wink and email switches into the result as push-wink and push-email. Any other action POSTs
 * a path built from the registration token and user id. That path carries the wink and email
 * switches only when both extras are present. The result intent, tagged with the GCM-id category,
 * is what gets broadcast, except that a GET whose flags hit mask 7 sends nothing.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Intent;

import com.zentafen.android.matchcore.dto.PushNotification;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.C2dmRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.utility.MatchLog;

public class C2dmService extends MatchService {

	private static final String TAG = C2dmService.class.getSimpleName();
	private PushNotification mNotification;
	Intent mResultIntent;

	public C2dmService() {
		super(TAG);
	}

	/**
	 * Filled by String.format with the token (%s) and the user id (%d).
	 */
	private final static String PATH_TOKEN = "/pushnotifications/token=%s/userid=%d";
	private final static String PATH_GET_PUSH_SETTINGS = "/pushnotifications";
	/**
	 * Booleans format as true or false, so winksOn true, emailOn false, token abc and user 42 give
	 * /pushnotifications/winksOn=true/emailOn=false/token=abc/userid=42.
	 */
	private final static String PATH = "/pushnotifications/winksOn=%s/emailOn=%s/token=%s/userid=%d";

	@Override
	protected void doHandleIntent(Intent intent, Intent result)
			throws MatchException {
		User user = UserProvider.getUser(getApplicationContext());

		String action = intent.getAction();

		result.addCategory("com.zentafen.intent.category.CATEGORY_NOTIFICATIONS_GCM_ID");
		mNotification = new PushNotification();
		// Stays GET for the settings fetch; the registration branch replaces it with POST.
		RequestBase.Method method = RequestBase.Method.GET;
		if (null != user) {
			// pull out parameters
			String regToken = intent
					.getStringExtra("com.zentafen.intent.extra.NOTIFICATIONS_GCM_ID");

			 
			String path;
			// The action must be non-null here, since equalsIgnoreCase is called on it; matching
			// ignores letter case.
			if (action.equalsIgnoreCase("com.zentafen.intent.action.GET")) {
				path = PATH_GET_PUSH_SETTINGS;

				// if we should call out to the service
				if ((intent.getFlags() & 7) == 0) {
					// make the request
					C2dmRequest request = new C2dmRequest(this, path, method);
					mNotification = request.call();

					// A null reply leaves the result without the push-wink and push-email extras,
					// but it is still broadcast.
					if (null != mNotification) {
						result.putExtra("push-wink",
								mNotification.mWinksOn);
						result.putExtra("push-email",
								mNotification.mEmailOn);
					}
					sendBroadcast(result);
				}

			} else {// not a get, handle registration
				// A missing user id becomes 0 and is formatted into the path as userid=0.
				Long userId = intent.getLongExtra("com.zentafen.intent.extra.user.ID",
						0L);

				method = RequestBase.Method.POST;

				// Both extras are required; if only one is present the token-only path is used and
				// that switch is not sent.
				if (intent.hasExtra("com.zentafen.intent.extra.NOTIFICATIONS_WINK_ON") && 
						intent.hasExtra("com.zentafen.intent.extra.NOTIFICATIONS_EMAIL_ON") ) {
					// The true defaults never take effect, because hasExtra has confirmed both
					// keys.
					Boolean isWinkOn = intent.getBooleanExtra(
							"com.zentafen.intent.extra.NOTIFICATIONS_WINK_ON", true);
					
					Boolean isEmailOn = intent.getBooleanExtra(
							"com.zentafen.intent.extra.NOTIFICATIONS_EMAIL_ON", true);
					
					path = String.format(PATH,
							isWinkOn, isEmailOn, regToken, userId);
				} else {				
						path = String.format(PATH_TOKEN, regToken, userId);
				}
				
				// if we should call out to the service
				if ((intent.getFlags() & 7) == 0) {
					// make the request
					C2dmRequest request = new C2dmRequest(this, path, method);
					request.call();
				}
				// Broadcast even when the flag mask skipped the POST.
				sendBroadcast(result);
			}
		} else {
			MatchLog.Error(TAG, "Could not reissue request");
			sendBroadcast(result);
		}

	}

}
