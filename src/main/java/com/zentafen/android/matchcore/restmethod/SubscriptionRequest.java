package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.Subscription;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import org.json.JSONException;

/**
 * Reads the member's subscription confirmation; only GET fills the returned Subscription.
 */
public class SubscriptionRequest extends RequestBase<Subscription> {

	private static final String TAG = SubscriptionRequest.class.getSimpleName();

	public SubscriptionRequest(Context context, Method method, String path) {
		super(context, method, path);
	}

	@Override
	protected boolean getUseNewMatchApiFlag() {
		return false;
	}

	@Override
	protected Subscription doCall(RequestImpl requestImpl) throws MatchException, JSONException {
		Subscription result = null;

		switch (getMethod()) {
		case GET: {
			// A member without a subscription gets an error object, thrown here as a
			// MatchServerException.
			result = new Subscription();
			result.restoreFromJson(requestImpl.getResponseJSON(mContext));
			break;
		}
		default:
			MatchLog.Error(TAG, "Could not recognize request method");
			break;
		}

		return result;
	}

	@Override
	protected boolean requiresToken() {
		return true;
	}
}
