/*
 * Holds an attribute's id and name. Gson can fill them through @SerializedName, or restoreFromJson
 * can fill them by hand from the same JSON keys.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Attribute implements Parcelable {
    @SerializedName("Id")
    public int mAttributeId;
    @SerializedName("Name")
    public String mName;

    private String ATTRIBUTE_ID = "Id";
    private String ATTRIBUTE_NAME = "Name";

    private int mSeekQsId;
    private int mQsId;

    public Attribute() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * A missing key leaves that field as it was. A present but non-integer "Id" makes getInt throw
     * JSONException.
     */
    public void restoreFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(ATTRIBUTE_ID)) {
            this.mAttributeId = jsonObject.getInt(ATTRIBUTE_ID);
        }
        if (jsonObject.has(ATTRIBUTE_NAME)) {
            this.mName = jsonObject.getString(ATTRIBUTE_NAME);
        }
    }
}
