/*
 * Extends the base mini profile with the date a wink was received and a not-interested flag. JSON
 * restore runs the base parsing first and then reads these two keys. Parceling appends the two
 * fields after the base class's data, so the base part must be written and read first.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.WinkProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.utility.StringUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class WinkProfile extends MiniProfileBase {

	public Date mWinkReceivedDate;
	public boolean mNotInterested;

	public WinkProfile() {
		super();
	}

	public WinkProfile(Parcel in) {
		super(in);
		// -1 marks a missing received date
		final long receivedTime = in.readLong();
		// Holds null when no date was parceled, and otherwise a Date for the stored milliseconds.
		mWinkReceivedDate = receivedTime != -1L ? new Date(receivedTime) : null;
		// Any nonzero byte reads back as true.
		mNotInterested = in.readByte() != 0;
	}
	
	/**
	 * Copies only the base fields, so the wink date stays null and the flag stays false.
	 */
	public WinkProfile(MiniProfileBase profile) {
		super(profile);
	}
	
	@Override
	public void restoreFromJson(JSONObject payload) throws JSONException {
		super.restoreFromJson(payload);
		// A missing key keeps the current value instead of clearing it.
		if(payload.has("WinkReceivedDt")) {
			final String dateStr = StringUtil.getJsonString(payload, "WinkReceivedDt");
			// The date string is converted by ServerData.stringToDate.
			mWinkReceivedDate = ServerData.stringToDate(dateStr);				
		}
		if(payload.has("NotInterested")) {
			mNotInterested = payload.getBoolean("NotInterested");
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first, then the date as a long and the flag as a byte, matching the
		// Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeLong(mWinkReceivedDate != null ? mWinkReceivedDate.getTime() : -1L);
		dest.writeByte((byte) (mNotInterested ? 0x01 : 0x00)); // if NotInterested == false, byte == 0		
	}
	
	public static String[] getContentProjection() {
		// Returns the projection array held by WinkProvider.
		return WinkProvider.WINK_CONTENT_PROJECTION;
	}

	public static final Parcelable.Creator<WinkProfile> CREATOR = new Parcelable.Creator<WinkProfile>() {
		public WinkProfile createFromParcel(Parcel in) {
			return new WinkProfile(in);
		}

		public WinkProfile[] newArray(int size) {
			return new WinkProfile[size];
		}
	};
}
