/*
 * Holds one profile entry for a mixer list. It is filled either by restoreFromJson or by Gson, and
 * the SerializedName keys match the keys restoreFromJson reads. As a Parcelable it writes its
 * fields to a Parcel. As a CursorCreator it hands each cursor row to MixerProvider.getProfile, and
 * FACTORY gives callers an instance to call that on. getContentProjection exposes the provider's
 * column list for the same data.
 */
package com.zentafen.android.matchcore.dto;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zentafen.android.matchcore.provider.MixerProvider;
import com.zentafen.android.matchcore.utility.CursorCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class MixerProfile extends DataBase implements Parcelable, CursorCreator<MixerProfile> {

    @SerializedName("__type")
    private String mType;
    @SerializedName("Age")
    private int mAge;
    @SerializedName("ConnectionType")
    private int mConnectionType;
    @SerializedName("Handle")
    private String mHandle;
    @SerializedName("ImageUrl")
    private String mImageUrl;
    @SerializedName("Location")
    private String mLocation;
    @SerializedName("PhotoCount")
    private int mPhotoCount;
    @SerializedName("ProfilePhotoGuid")
    private String mProfilePhotoGuid;
    @SerializedName("ProfilePhotoId")
    private int mProfilePhotoId;
    /**
     * UserId is a boxed Long, so it can stay null when the JSON lacks the key. writeToParcel
     * writes it with writeValue, which records that null.
     */
    @SerializedName("UserId")
    private Long mUserId;

    public int mIndex;

    public String getType() {
        return mType;
    }

    public int getAge() {
        return mAge;
    }

    public int getConnectionType() {
        return mConnectionType;
    }

    public String getHandle() {
        return mHandle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getLocation() {
        return mLocation;
    }

    public int getPhotoCount() {
        return mPhotoCount;
    }

    public String getProfilePhotoGuid() {
        return mProfilePhotoGuid;
    }

    public int getProfilePhotoId() {
        return mProfilePhotoId;
    }

    public Long getUserId() {
        return mUserId;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public void setConnectionType(int connectionType) {
        mConnectionType = connectionType;
    }

    public void setHandle(String handle) {
        mHandle = handle;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public void setPhotoCount(int photoCount) {
        mPhotoCount = photoCount;
    }

    public void setProfilePhotoGuid(String profilePhotoGuid) {
        mProfilePhotoGuid = profilePhotoGuid;
    }

    public void setProfilePhotoId(int profilePhotoId) {
        mProfilePhotoId = profilePhotoId;
    }

    public void setUserId(Long userId) {
        mUserId = userId;
    }

    public MixerProfile() {
    }

    public MixerProfile(Parcel in) {
    }

    public MixerProfile(Cursor cursor) {
    }

    /**
     * Each key is read only when present, so an absent key keeps the current value: 0 or null on a
     * new object. A present key of the wrong type makes getInt or getString throw JSONException,
     * and any fields read before it stay set.
     */
    public void restoreFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("__type")) {
            mType = jsonObject.getString("__type");
        }
        if (jsonObject.has("Age")) {
            mAge = jsonObject.getInt("Age");
        }
        if (jsonObject.has("ConnectionType")) {
            mConnectionType = jsonObject.getInt("ConnectionType");
        }
        if (jsonObject.has("Handle")) {
            mHandle = jsonObject.getString("Handle");
        }
        if (jsonObject.has("ImageUrl")) {
            mImageUrl = jsonObject.getString("ImageUrl");
        }
        if (jsonObject.has("Location")) {
            mLocation = jsonObject.getString("Location");
        }
        if (jsonObject.has("PhotoCount")) {
            mPhotoCount = jsonObject.getInt("PhotoCount");
        }
        if (jsonObject.has("ProfilePhotoGuid")) {
            mProfilePhotoGuid = jsonObject.getString("ProfilePhotoGuid");
        }
        if (jsonObject.has("ProfilePhotoId")) {
            mProfilePhotoId = jsonObject.getInt("ProfilePhotoId");
        }
        if (jsonObject.has("UserId")) {
            // getLong returns a primitive long, which is autoboxed into the Long field.
            mUserId = jsonObject.getLong("UserId");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImageUrl);
        dest.writeString(mType);
        dest.writeInt(mAge);
        dest.writeInt(mConnectionType);
        dest.writeString(mHandle);
        dest.writeString(mLocation);
        dest.writeInt(mPhotoCount);
        dest.writeString(mProfilePhotoGuid);
        dest.writeInt(mProfilePhotoId);
        dest.writeValue(mUserId);
    }

    public static final Parcelable.Creator<MixerProfile> CREATOR
            = new Parcelable.Creator<MixerProfile>() {
        public MixerProfile createFromParcel(Parcel in) {
            return new MixerProfile(in);
        }

        public MixerProfile[] newArray(int size) {
            return new MixerProfile[size];
        }
    };

    /**
     * Returns the provider's array itself rather than a copy, so every caller sees the same array
     * object.
     */
    public static String[] getContentProjection() {
        return MixerProvider.MIXER_CONTENT_PROJECTION;
    }

    @Override
    public MixerProfile createFromCursor(Cursor c) {
        return MixerProvider.getProfile(c);
    }

    /**
     * A blank instance that can serve as the CursorCreator when no profile is at hand. This works
     * because createFromCursor uses no instance state.
     */
    public static final MixerProfile FACTORY = new MixerProfile();

}
