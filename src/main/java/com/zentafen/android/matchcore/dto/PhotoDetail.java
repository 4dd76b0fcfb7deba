package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of a stream profile: its url, guid and size. Gson fills the public fields by name;
 * mFkUserId links the row of the PhotoDetail table to its member.
 */
public class PhotoDetail extends DataBase implements Parcelable {

    public String photoUrl;
    public String photoGuid;
    public int width;
    public int height;
    public String mFkUserId;

    public PhotoDetail(String userId) {
        super();
        mFkUserId = userId;
    }

    /** For Gson, which fills the fields from JSON. */
    private PhotoDetail() {
        this((String) null);
    }

    /** Reads fields in the order writeToParcel writes them. */
    public PhotoDetail(Parcel in) {
        super();
        photoUrl = in.readString();
        photoGuid = in.readString();
        width = in.readInt();
        height = in.readInt();
        mFkUserId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoUrl);
        dest.writeString(photoGuid);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(mFkUserId);
    }

    public static final Parcelable.Creator<PhotoDetail> CREATOR = new Parcelable.Creator<PhotoDetail>() {
        @Override
        public PhotoDetail createFromParcel(Parcel in) {
            return new PhotoDetail(in);
        }

        @Override
        public PhotoDetail[] newArray(int size) {
            return new PhotoDetail[size];
        }
    };
}
