/*
 * Fetches the current user from the server and saves it through UserProvider. getProfileByUserId
 * starts a GET intent in the USER_PROFILE category with the caller's flags. doHandleIntent sends
 * GET for that action and PUT for any other, and runs UserRequest unless the low flag bits are
 * set. It saves the returned user, notifies UserProvider.CONTENT_URI and then broadcasts only the
 * action and category, so receivers read the data back from the provider.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.UserRequest;

/**
 * Service that loads the current user and stores it through UserProvider.
 *
 */
public class UserService extends MatchService {
	private static final String PATH_USER = "/user";

	private static final String TAG = UserService.class.getSimpleName();  
	
	public UserService() {
		super(TAG);
	}
	
	public static void getProfileByUserId(Context context, int flags) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.USER_PROFILE");
        
        // setFlags replaces every flag, so the caller decides whether the request is skipped; the
        // broadcast is sent either way.
        intent.setFlags(flags);
        context.startService(intent);
	}
	
	
	@Override
	protected void doHandleIntent(Intent intent, Intent resultReceiver)
			throws MatchException {
		String action = intent.getAction();
		Intent dataIntent = new Intent(action);
		dataIntent.addCategory("com.zentafen.intent.category.USER_PROFILE");
		RequestBase.Method method;
		if ("com.zentafen.intent.action.GET".equals(action)) {
			method = RequestBase.Method.GET;
		} else {
			method = RequestBase.Method.PUT;
		}

		User user = UserProvider.getUser(getApplicationContext());
		String path = null;

		// The /user path is used only when a user is already stored; otherwise the request is
		// built with a null path.
		if (user != null) {
			path = PATH_USER;
		}

		// Only run the request when none of the low three flag bits is set.
		if ((intent.getFlags() & 7) == 0) {
			UserRequest request = new UserRequest(this, method, path);

			User newUser = request.call();

			UserProvider.save(getApplicationContext(), newUser);
			getContentResolver().notifyChange(UserProvider.CONTENT_URI,
					null);
		}

		sendBroadcast(dataIntent);
	}
}
