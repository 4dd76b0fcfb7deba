/*
 * Holds a private-mode subscription flag and a status string read from the first JSON object of a
 * response iterator. Both fields are static, so every instance, including those built with the
 * two-argument constructor, reads and overwrites the same shared values; the last write from any
 * instance wins.
 */
package com.zentafen.android.matchcore.dto;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.RequestImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVisibility {

	
	private static final String KEY_SUBSCRIBE = "isPrivateModeSubscriber";
	private static final String KEY_STATUS = "status";
	
	/**
	 * Static and shared across all instances, starting false.
	 */
	private static boolean msubsription = false;

	private static String mstatus = "";

	public UserVisibility() {

	}

	public UserVisibility(String status, boolean subscription) {
		msubsription = subscription;
		mstatus = status;
	}

	public void restoreFromJson(RequestImpl.ResponseIterator<JSONObject> payload)
			throws MatchException, JSONException {

		System.out.println("Parse from uservisibilty class");
		// Only the first object is consumed. An empty iterator leaves both values unchanged, as
		// does any key that is absent.
		if (payload.hasNext()) {
			JSONObject data = payload.next();

			if (data.has(KEY_STATUS)) {
				// The status is assigned directly and then set again through setStatus with the
				// same value.
				mstatus = data.getString(KEY_STATUS);
				setStatus(mstatus);
			}

			if (data.has(KEY_SUBSCRIBE)) {
				msubsription = data.getBoolean(KEY_SUBSCRIBE);
				setSubsription(msubsription);
				
			}
			System.out.println("Value of subscription " + msubsription+"  Status "+mstatus);
		}

	}

	public String getStatus() {

		return mstatus;
	}

	public boolean getSubsription() {

		return msubsription;
	}
	
	public void setSubsription(boolean status){
		
		msubsription = status;
	}
	
	public void setStatus(String status){
		mstatus = status;
	}
	
	
}
