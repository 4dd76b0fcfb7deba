package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.exceptions.MatchException;

public class RffSubscription extends RequestBase<Void> {
	private static final String TAG= RffSubscription.class.getSimpleName();

	public RffSubscription(Context context, Method method, String path) {
		super(context, method, path);
	}

	@Override
	protected boolean getUseNewMatchApiFlag() {
		return false;
	}

	@Override
	protected Void doCall(RequestImpl request)
			throws MatchException {
		// The iterator is created but never advanced, so no response line is read or checked for a
		// server error; only a missing charset would fail here.
		request.getResponseJSON(mContext);
		return null;
	}

	@Override
	protected boolean requiresToken() {
		return true;
	}
}
