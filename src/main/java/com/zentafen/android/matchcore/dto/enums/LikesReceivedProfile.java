/*
 * Holds one received like: the like's ids and date, plus the sender's handle, age, location codes
 * and photo details, as plain fields with getters and setters. Values arrive in three ways: the
 * @SerializedName keys name each field for Gson, restoreFromJson copies the keys present in a
 * JSONObject, and the Parcel constructor reads what writeToParcel wrote. Cursor rows become
 * objects through createFromCursor, which hands the cursor to LikesReceivedProvider, and
 * getContentProjection supplies the columns for that query.
 */
package com.zentafen.android.matchcore.dto.enums;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zentafen.android.matchcore.dto.DataBase;
import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.provider.LikesReceivedProvider;
import com.zentafen.android.matchcore.utility.CursorCreator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is meant to represent the details of a "likes summary" profile.
 *
 */
public class LikesReceivedProfile extends DataBase implements Parcelable, CursorCreator<LikesReceivedProfile>{
    /**
     * Each key here is the same string that restoreFromJson reads, so a JSON name changed in one
     * place must be changed in the other.
     */
    @SerializedName("likeId")
    private int mLikeId;
    @SerializedName("createDate")
    private String mCreateDate;
    @SerializedName("senderId")
    private int mSenderId;
    /**
     * Bound to the key receiverId, though the field and its getter and setter are named
     * ReceivedId.
     */
    @SerializedName("receiverId")
    private int mReceivedId;
    @SerializedName("handle")
    private String mHandle;
    @SerializedName("siteCode")
    private int mSiteCode;
    @SerializedName("age")
    private int mAge;
    @SerializedName("genderGenderSeek")
    private int mGenderGenderSeek;
    @SerializedName("countryCode")
    private int mCountryCode;
    @SerializedName("stateCode")
    private int mStateCode;
    @SerializedName("cityCode")
    private int mCityCode;
    @SerializedName("photoId")
    private int mPhotoId;
    @SerializedName("photoGuid")
    private String mPhotoGuid;
    @SerializedName("photoUrl")
    private String mPhotoUrl;
    @SerializedName("senderPhotoUrl")
    private String mSenderPhotoUrl;

    /**
     * Every field of this instance is 0 or null. createFromCursor reads none of its own object's
     * fields, so this empty instance can be used to call it.
     */
    public static final LikesReceivedProfile FACTORY = new LikesReceivedProfile();

    public LikesReceivedProfile() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, ten ints and five strings
     * interleaved. A field added, removed or moved in one method must change at the same position
     * in the other, or each later value is read from the wrong slot.
     */
    public LikesReceivedProfile(Parcel in) {
        this.mLikeId = in.readInt();
        this.mCreateDate = in.readString();
        this.mSenderId = in.readInt();
        this.mReceivedId = in.readInt();
        this.mHandle = in.readString();
        this.mSiteCode = in.readInt();
        this.mAge = in.readInt();
        this.mGenderGenderSeek = in.readInt();
        this.mCountryCode = in.readInt();
        this.mStateCode = in.readInt();
        this.mCityCode = in.readInt();
        this.mPhotoId = in.readInt();
        this.mPhotoGuid = in.readString();
        this.mPhotoUrl = in.readString();
        this.mSenderPhotoUrl = in.readString();
    }

    /**
     * Passes base to the DataBase constructor; the fifteen fields declared in this class are not
     * taken from base and stay 0 or null.
     */
    public LikesReceivedProfile(MiniProfileBase base) {
        super(base);
    }

    /**
     * This is a convenience method to get the static String[] that is being used as the Projection parameter.
     * In other words, it is used for defining query columns.
     * @return A String[] of the desired columns to select from the Provider's content.
     */
    public static String[] getContentProjection() {
        // Returns LikesReceivedProvider's own constant rather than an array kept here, so the
        // column set is defined in one place.
        return LikesReceivedProvider.LIKES_RECEIVED_CONTENT_PROJECTION;
    }

    public int getLikeId() {
        return mLikeId;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public int getSenderId() {
        return mSenderId;
    }

    public int getReceivedId() {
        return mReceivedId;
    }

    public String getHandle() {
        return mHandle;
    }

    public int getSiteCode() {
        return mSiteCode;
    }

    public int getAge() {
        return mAge;
    }

    public int getGenderGenderSeek() {
        return mGenderGenderSeek;
    }

    public int getCountryCode() {
        return mCountryCode;
    }

    public int getStateCode() {
        return mStateCode;
    }

    public int getCityCode() {
        return mCityCode;
    }

    public int getPhotoId() {
        return mPhotoId;
    }

    public String getPhotoGuid() {
        return mPhotoGuid;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public String getSenderPhotoUrl() {
        return mSenderPhotoUrl;
    }

    public void setLikeId(int mLikeId) {
        this.mLikeId = mLikeId;
    }

    public void setCreateDate(String mCreateDate) {
        this.mCreateDate = mCreateDate;
    }

    public void setSenderId(int mSenderId) {
        this.mSenderId = mSenderId;
    }

    public void setReceivedId(int mReceivedId) {
        this.mReceivedId = mReceivedId;
    }

    public void setHandle(String mHandle) {
        this.mHandle = mHandle;
    }

    public void setSiteCode(int mSiteCode) {
        this.mSiteCode = mSiteCode;
    }

    public void setAge(int mAge) {
        this.mAge = mAge;
    }

    public void setGenderGenderSeek(int mGenderGenderSeek) {
        this.mGenderGenderSeek = mGenderGenderSeek;
    }

    public void setCountryCode(int mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public void setStateCode(int mStateCode) {
        this.mStateCode = mStateCode;
    }

    public void setCityCode(int mCityCode) {
        this.mCityCode = mCityCode;
    }

    public void setPhotoId(int mPhotoId) {
        this.mPhotoId = mPhotoId;
    }

    public void setPhotoGuid(String mPhotoGuid) {
        this.mPhotoGuid = mPhotoGuid;
    }

    public void setPhotoUrl(String mPhotoUrl) {
        this.mPhotoUrl = mPhotoUrl;
    }

    public void setSenderPhotoUrl(String mSenderPhotoUrl) {
        this.mSenderPhotoUrl = mSenderPhotoUrl;
    }

    /**
     * Restores the fields present in the given JSON object.
     */
    public void restoreFromJson(JSONObject payload) throws JSONException {
        // Each key is checked with has() first, so keys missing from payload leave the current
        // value untouched; a payload holding only age updates mAge and keeps the other fourteen
        // fields. If getInt meets a value it cannot read as an int, it throws JSONException, and
        // the fields assigned before that key keep their new values.
        if(payload.has("likeId")) {
            mLikeId = payload.getInt("likeId");
        }
        if(payload.has("createDate")) {
            mCreateDate = payload.getString("createDate");
        }
        if(payload.has("senderId")) {
            mSenderId = payload.getInt("senderId");
        }
        if(payload.has("receiverId")) {
            mReceivedId = payload.getInt("receiverId");
        }
        if(payload.has("handle")) {
            mHandle = payload.getString("handle");
        }
        if(payload.has("siteCode")) {
            mSiteCode = payload.getInt("siteCode");
        }
        if(payload.has("age")) {
            mAge = payload.getInt("age");
        }
        if(payload.has("genderGenderSeek")) {
            mGenderGenderSeek = payload.getInt("genderGenderSeek");
        }
        if(payload.has("countryCode")) {
            mCountryCode = payload.getInt("countryCode");
        }
        if(payload.has("stateCode")) {
            mStateCode = payload.getInt("stateCode");
        }
        if(payload.has("cityCode")) {
            mCityCode = payload.getInt("cityCode");
        }
        if(payload.has("photoId")) {
            mPhotoId = payload.getInt("photoId");
        }
        if(payload.has("photoGuid")) {
            mPhotoGuid = payload.getString("photoGuid");
        }
        if(payload.has("photoUrl")) {
            mPhotoUrl = payload.getString("photoUrl");
        }
        if(payload.has("senderPhotoUrl")) {
            mSenderPhotoUrl = payload.getString("senderPhotoUrl");
        }
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the read order of the Parcel constructor. Only this class's fields are
     * written; writeToParcel makes no call to DataBase.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mLikeId);
        dest.writeString(this.mCreateDate);
        dest.writeInt(this.mSenderId);
        dest.writeInt(this.mReceivedId);
        dest.writeString(this.mHandle);
        dest.writeInt(this.mSiteCode);
        dest.writeInt(this.mAge);
        dest.writeInt(this.mGenderGenderSeek);
        dest.writeInt(this.mCountryCode);
        dest.writeInt(this.mStateCode);
        dest.writeInt(this.mCityCode);
        dest.writeInt(this.mPhotoId);
        dest.writeString(this.mPhotoGuid);
        dest.writeString(this.mPhotoUrl);
        dest.writeString(this.mSenderPhotoUrl);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild objects from a parcel.
     * newArray returns an array of nulls of the given size.
     */
    public static final Parcelable.Creator<LikesReceivedProfile> CREATOR = new Parcelable.Creator<LikesReceivedProfile>() {
        public LikesReceivedProfile createFromParcel(Parcel in) {
            return new LikesReceivedProfile(in);
        }

        public LikesReceivedProfile[] newArray(int size) {
            return new LikesReceivedProfile[size];
        }
    };

    @Override
    public LikesReceivedProfile createFromCursor(Cursor cursor) {
        // Ignores this object's fields and lets the provider build the profile, which is why
        // FACTORY can serve as the caller.
        return LikesReceivedProvider.getProfile(cursor);
    }
}
