/*
 * Holds a received photo's URL, GUID and caption. Gson maps these fields under the url, guid and
 * caption keys, and they pass through a Parcel in that same order. Each getter and setter reads or
 * writes the public field of the same meaning.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PhotoReceived extends DataBase implements Parcelable {

    /**
     * These keys feed the SerializedName annotations, so other code can refer to the same JSON
     * names.
     */
    public static final String URL = "url";
    public static final String GUID = "guid";
    public static final String CAPTION = "caption";
    
    @SerializedName(URL)
    public String mUrl;

    @SerializedName(GUID)
    public String mGuid;

    @SerializedName(CAPTION)
    public String mCaption;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mGuid);
        dest.writeString(mCaption);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public PhotoReceived createFromParcel(Parcel parcel) {
            return new PhotoReceived(parcel);
        }

        @Override
        public PhotoReceived[] newArray(int size) {
            return new PhotoReceived[size];
        }
    };

    /**
     * Reads URL, GUID and caption in the order writeToParcel writes them. Changing either side
     * alone mixes up the three strings.
     */
    public PhotoReceived(Parcel in) {
        mUrl = in.readString();
        mGuid = in.readString();
        mCaption = in.readString();
    }
    
    /**
     * Returns the same value as the public mUrl field, so the two can be used interchangeably.
     */
    public String getPhotoUrl() {
        return mUrl;
    }
    
    public void setPhotoUrl(String photoUrl) {
        mUrl = photoUrl;
    }

    public String getPhotoGuid() {
        return mGuid;
    }
    
    public void setPhotoGuid(String photoGuid) {
        mGuid = photoGuid;
    }

    public String getPhotoCaption() {
        return mCaption;
    }
    
    public void setPhotoCaption(String photoCaption) {
        mCaption = photoCaption;
    }
}
