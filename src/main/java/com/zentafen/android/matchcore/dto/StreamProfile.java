/*
 * A profile summary for a stream: id, handle, age, location, photo count and two photos. fromJSON
 * maps a payload through Gson, which matches JSON keys to the field names exactly because none
 * carry SerializedName. Parceling writes the six scalar fields and then the primary and secondary
 * PhotoDetail objects in that order.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.zentafen.android.matchcore.exceptions.MatchException;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamProfile extends DataBase implements Parcelable {

    public String userId;
    public String handle;
    public int age;
    public String city;
    public String state;
    public int totalPhotoCount;
    public PhotoInfo photoInfo;

    public StreamProfile(Parcel in) {
        userId = in.readString();
        handle = in.readString();
        age = in.readInt();
        city = in.readString();
        state = in.readString();
        totalPhotoCount = in.readInt();
        // A PhotoInfo is always created here, so photoInfo is never null after unparceling, though
        // its photos may be.
        photoInfo = new PhotoInfo();
        photoInfo.primaryPhoto = in.readParcelable(PhotoDetail.class.getClassLoader());
        photoInfo.secondaryPhoto = in.readParcelable(PhotoDetail.class.getClassLoader());
    }

    public StreamProfile() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(handle);
        dest.writeInt(age);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeInt(totalPhotoCount);
        // Replaces a null photoInfo on this object itself, so writing to a Parcel also changes the
        // object.
        if (photoInfo == null) {
            photoInfo = new PhotoInfo();
        }
        dest.writeParcelable(photoInfo.primaryPhoto, 0);
        dest.writeParcelable(photoInfo.secondaryPhoto, 0);
    }

    public static final Parcelable.Creator<StreamProfile> CREATOR = new Parcelable.Creator<StreamProfile>() {
        @Override
        public StreamProfile createFromParcel(Parcel in) {
            return new StreamProfile(in);
        }

        @Override
        public StreamProfile[] newArray(int size) {
            return new StreamProfile[size];
        }
    };

    public static StreamProfile fromJSON(JSONObject payload) throws JSONException, MatchException {
        Gson gson = new Gson();
        // Gson leaves fields whose keys are missing at their defaults and skips keys with no
        // matching field.
        return gson.fromJson(payload.toString(), StreamProfile.class);
    }

}
