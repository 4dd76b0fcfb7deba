/*
 * Holds a user's push notification settings: a user id, wink and email switches and a registration
 * token. restoreFromJson reads the first response item's "Payload" object and overwrites only the
 * fields whose keys are present, so absent keys keep their current values. Parceling writes and
 * reads the four fields in one fixed order: long, byte, byte, string.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.RequestImpl;
import com.zentafen.android.matchcore.utility.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification extends DataBase implements Parcelable {

    public static final String USER_ID = "userid";
    public static final String WINKS_ON = "winkson";
    public static final String EMAIL_ON = "emailon";
    public static final String C2DM_REG_TOKEN = "token";

    // Data
    public long mUserId;
    public boolean mWinksOn;
    public boolean mEmailOn;
    public String mC2dmRegToken;

    /**
     * An empty response leaves every field unchanged. "Payload" must be a JSON object, or the cast
     * throws.
     */
    public void restoreFromJson(RequestImpl.ResponseIterator<JSONObject> response)
            throws MatchException, JSONException {
        if (response.hasNext()) {
            JSONObject payload = (JSONObject) response.next().get("Payload");

            if (payload.has(USER_ID)) {
                mUserId = payload.getLong(USER_ID);
            }

            if (payload.has(WINKS_ON)) {
                mWinksOn = payload.getBoolean(WINKS_ON);
            }

            if (payload.has(EMAIL_ON)) {
                mEmailOn = payload.getBoolean(EMAIL_ON);
            }

            if (payload.has(C2DM_REG_TOKEN)) {
                mC2dmRegToken = StringUtil.getJsonString(payload, C2DM_REG_TOKEN);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PushNotification(Parcel in) {
        mUserId = in.readLong();
        // Each flag was written as 1 or 0, so only 1 reads back as true.
        mWinksOn = (in.readByte() == 1);
        mEmailOn = (in.readByte() == 1);
        mC2dmRegToken = in.readString();
    }

    public PushNotification() {
        // Empty public constructor
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mUserId);
        dest.writeByte(mWinksOn ? (byte) 1 : (byte) 0);
        dest.writeByte(mEmailOn ? (byte) 1 : (byte) 0);
        dest.writeString(mC2dmRegToken);
    }

    /**
     * Parcel uses this creator to rebuild the object through the parcel constructor.
     */
    public static final Parcelable.Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel in) {
            return new PushNotification(in);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };
}
