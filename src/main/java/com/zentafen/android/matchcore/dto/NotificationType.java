/*
 * Describes one notification type sent by the backend: a description, a bit value and a push type
 * id. An instance comes from restoreFromJson using the JSON key constants, from the three-argument
 * constructor, or from a Parcel. No code in this file uses the tag-field constants.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.utility.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationType extends DataBase implements Parcelable {

    // Tag fields
    public static final String NOTIFICATION_TOKEN = "t";
    public static final String NOTIFICATION_MASK = "n";
    public static final String VENDOR_ID = "vendorid";
    public static final String EXTERNAL_ID = "externalid";
    public static final String NOTIFICATION_CLIENT_APP_VERSION = "c";

    // JSON keys received from the backend
    public static final String NOTIFICATION_DESCRIPTION="Descr";
    public static final String NOTIFICATION_BITVAL = "MobileNotificationBitval";
    public static final String NOTIFICATION_PUSH_TYPE = "PushTypeID";


    public String descr;
    public int mobileNotificationBitval;
    public int pushTypeID;

    public NotificationType() {

    }

    public NotificationType(String descr, int mobileNotificationBitval, int pushTypeID) {
        this.descr = descr;
        this.mobileNotificationBitval = mobileNotificationBitval;
        this.pushTypeID = pushTypeID;
    }

    /**
     * Each of the three keys is read only when present, so a missing key leaves the field
     * unchanged. The description is read through StringUtil.getJsonString rather than getString.
     */
    public void restoreFromJson(JSONObject jsonObject) throws JSONException {
        if(jsonObject.has(NOTIFICATION_DESCRIPTION)) {
            descr = StringUtil.getJsonString(jsonObject, NOTIFICATION_DESCRIPTION);
        }

        if(jsonObject.has(NOTIFICATION_BITVAL)) {
            mobileNotificationBitval = jsonObject.getInt(NOTIFICATION_BITVAL);
        }

        if(jsonObject.has(NOTIFICATION_PUSH_TYPE)) {
            pushTypeID = jsonObject.getInt(NOTIFICATION_PUSH_TYPE);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is description, bit value, push type id. The Parcel constructor below reads
        // it back in the same sequence.
        dest.writeString(descr);
        dest.writeInt(mobileNotificationBitval);
        dest.writeInt(pushTypeID);
    }

    public static final Parcelable.Creator<NotificationType> CREATOR = new Parcelable.Creator<NotificationType>() {

        @Override
        public NotificationType createFromParcel(Parcel source) {
            return new NotificationType(source);
        }

        @Override
        public NotificationType[] newArray(int size) {
            return new NotificationType[size];
        }
    };
    /**
     * Mirrors writeToParcel field for field. Changing one side without the other shifts every
     * later value.
     */
    public NotificationType(Parcel p) {
        descr = p.readString();
        mobileNotificationBitval = p.readInt();
        pushTypeID = p.readInt();
    }

}
