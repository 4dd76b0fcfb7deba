package com.zentafen.android.reachmobile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.zentafen.android.matchcore.utility.MatchLog;

/**
 * A profile summary carried from the data layer into the pager screens through a Parcel.
 */
public class MicroProfile implements Parcelable {

    /**
     * {@link Asset} holds the profile picture bytes.
     */
    public Asset mProfilePicAsset;

    /**
     * {@link String} stores the member name for the profile
     */
    public String mHandle;

    /**
     * age of the user
     */
    public int mAge;

    /**
     * {@link String} stores the image url for the profile
     */
    public String mImageUri;

    /**
     * {@link String} stores the marital status of the user
     */
    public String mMarital;

    /**
     * {@link String} have kids
     */
    public String mHaveKids;

    /**
     * {@link String} seeks kids
     */
    public String mSeekKids;

    /**
     * {@link String} ethnicity
     */
    public String mEthnic;

    /**
     * {@link String} bodytype
     */
    public String mBodyType;

    /**
     * {@link String} timestamp (if available)
     */
    public String mTimeStamp;

    /**
     * {@link String} type of the list the profile came from (Searches/DMs)
     */
    public String mType;


    /**
     * {@link String} gender for the profile
     */
    public String mGender;

    /**
     * stores the user id for the profile
     */
    public long mUserId;

    /**
     * {@link String} stores the city for the profile
     */
    public String mCityName;

    /**
     * {@link String} stores the state for the profile
     */
    public String mStateName;

    /**
     * {@link String} stores the faith for the profile
     */
    public String mFaith;


    /**
     * feet part of the height
     */
    public int mHeightFt;

    /**
     * inches part of the height
     */
    public int mHeightIn;

    public MicroProfile() {
    }

    /**
     * Builds a profile from one entry of the received list. Missing keys leave the DataMap's
     * default values, such as 0 or null.
     */
    public static MicroProfile inflate(DataMap dataMap) {

        MicroProfile mInflatedMicroProfile = new MicroProfile();
        mInflatedMicroProfile.mUserId = dataMap.getLong("userid");
        mInflatedMicroProfile.mHandle = dataMap.getString("handle");
        mInflatedMicroProfile.mImageUri = dataMap.getString("imageuri");
        mInflatedMicroProfile.mMarital = dataMap.getString("marital");
        mInflatedMicroProfile.mHaveKids = dataMap.getString("havekids");
        mInflatedMicroProfile.mSeekKids = dataMap.getString("seekkids");
        mInflatedMicroProfile.mEthnic = dataMap.getString("ethnic");
        mInflatedMicroProfile.mBodyType = dataMap.getString("bodytype");
        // mType decides which card DataLayerListenerService posts for the whole list.
        mInflatedMicroProfile.mType = dataMap.getString("type");
        mInflatedMicroProfile.mAge = dataMap.getInt("age");
        mInflatedMicroProfile.mGender = dataMap.getString("gender");
        mInflatedMicroProfile.mCityName = dataMap.getString("city");
        mInflatedMicroProfile.mStateName = dataMap.getString("state");
        mInflatedMicroProfile.mFaith = dataMap.getString("faith");
        mInflatedMicroProfile.mHeightFt = dataMap.getInt("heightft");
        mInflatedMicroProfile.mHeightIn = dataMap.getInt("heightin");
        // The declared size is read here, but the picture is built only from the "profilepicbytes"
        // array.
        int size = dataMap.getInt("profilepicsize");
        byte[] byteArray = new byte[size];
        mInflatedMicroProfile.mProfilePicAsset = Asset.createFromBytes(dataMap.getByteArray("profilepicbytes"));
        // This dereferences the asset data, so a profile always needs picture bytes.
        int len = mInflatedMicroProfile.mProfilePicAsset.getData().length;
        MatchLog.v("len", "len : " + len);

        return mInflatedMicroProfile;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly. mTimeStamp is written even
     * though inflate never sets it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mUserId);
        dest.writeString(this.mHandle);
        dest.writeString(this.mImageUri);
        dest.writeString(this.mMarital);
        dest.writeString(this.mHaveKids);
        dest.writeString(this.mSeekKids);
        dest.writeString(this.mEthnic);
        dest.writeString(this.mBodyType);
        dest.writeString(this.mTimeStamp);
        dest.writeString(this.mType);
        dest.writeString(this.mGender);
        dest.writeString(this.mCityName);
        dest.writeString(this.mStateName);
        dest.writeString(this.mFaith);
        dest.writeInt(this.mHeightFt);
        dest.writeInt(this.mHeightIn);
        dest.writeInt(this.mAge);
        // The length goes before the bytes so the reader can size its array. For example, 2048
        // followed by 2048 bytes.
        dest.writeInt(this.mProfilePicAsset.getData().length);
        dest.writeByteArray(this.mProfilePicAsset.getData());

    }

    /**
     * Reads fields in the order writeToParcel wrote them.
     */
    public MicroProfile(Parcel in) {
        mUserId = in.readLong();
        mHandle = in.readString();
        mImageUri = in.readString();
        mMarital = in.readString();
        mHaveKids = in.readString();
        mSeekKids = in.readString();
        mEthnic = in.readString();
        mBodyType = in.readString();
        mTimeStamp = in.readString();
        mType = in.readString();
        mGender = in.readString();
        mCityName = in.readString();
        mStateName = in.readString();
        mFaith = in.readString();
        mHeightFt = in.readInt();
        mHeightIn = in.readInt();
        mAge = in.readInt();
        // The stored length sizes the array that readByteArray fills.
        int bytePicSize = in.readInt();
        byte[] byteArray = new byte[bytePicSize];
        in.readByteArray(byteArray);
        mProfilePicAsset = Asset.createFromBytes(byteArray);
    }

    public static final Creator<MicroProfile> CREATOR = new Creator<MicroProfile>() {
        @Override
        public MicroProfile createFromParcel(Parcel in) {
            return new MicroProfile(in);
        }

        @Override
        public MicroProfile[] newArray(int size) {
            return new MicroProfile[size];
        }
    };
}
