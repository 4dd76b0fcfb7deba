/*
 * Sends the request with the member's token and turns the server's JSON answer into an
 * RFFSubscription, whatever the method.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.RFFSubscription;
import com.zentafen.android.matchcore.exceptions.MatchException;

import org.json.JSONException;

public class SubscriptionRequestRff extends RequestBase<RFFSubscription> {
	private static final String TAG= SubscriptionRequestRff.class.getSimpleName();

	public SubscriptionRequestRff(Context context, Method method, String path) {
		super(context, method, path);
	}

	@Override
	protected boolean getUseNewMatchApiFlag() {
		return false;
	}

	@Override
	protected RFFSubscription doCall(RequestImpl request)
			throws MatchException, JSONException {
		// The first response object carries the transaction; a server error in it is thrown.
		RFFSubscription result = new RFFSubscription();
		result.restoreFromJson(request.getResponseJSON(mContext));
		// A new object is returned on each successful call; a thrown error leaves the caller with
		// no result at all.
		return result;
	}

	@Override
	protected boolean requiresToken() {
		return true;
	}
}
