package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.exceptions.MatchException;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the addresses of the tips and tricks images for one gender set and screen density. No
 * token is needed, so the list can be read right after install.
 */
public class TipsNTricksRequest extends RequestBase<ArrayList<String>> {

	private static final String PATH_TIPS_N_TRICKS = "/tipsntricks/genderseeking=%s/resolution=%d";

	public TipsNTricksRequest(Context context, String genderSeeking, int resolution) {
		super(context, Method.GET, String.format(Locale.US, PATH_TIPS_N_TRICKS, genderSeeking, resolution));
	}

	@Override
	protected boolean getUseNewMatchApiFlag() {
		return false;
	}

	@Override
	protected ArrayList<String> doCall(RequestImpl reqImpl) throws MatchException, JSONException {
		ArrayList<String> urls = new ArrayList<String>();
		RequestImpl.ResponseIterator<JSONObject> it = reqImpl.getResponseJSON(mContext);
		while (it.hasNext()) {
			JSONArray payload = it.next().getJSONArray("Payload");
			for (int i = 0; i < payload.length(); i++) {
				urls.add(payload.getString(i));
			}
		}
		return urls;
	}

	@Override
	protected boolean requiresToken() {
		return false;
	}
}
