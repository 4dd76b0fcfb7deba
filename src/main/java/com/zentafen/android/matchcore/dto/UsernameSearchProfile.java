/*
 * Carries one profile row from a username search as twelve string fields mapped to JSON keys by
 * Gson. It is parceled by writing those strings and read back by the Parcel constructor in the
 * same order. It extends MiniProfileBase but reads its parcel data itself rather than through a
 * base parcel constructor.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UsernameSearchProfile extends MiniProfileBase implements Parcelable {

	public UsernameSearchProfile() {

	}

	/**
	 * Implicitly runs the MiniProfileBase no-argument constructor, then reads the twelve strings
	 * in writeToParcel order; reordering either side shifts every later field.
	 */
	public UsernameSearchProfile(Parcel in) {
		mUserId = in.readString();
		mGender = in.readString();
		mHandle = in.readString();
		mAge = in.readString();
		mHeadline = in.readString();
		mCityName = in.readString();
		mStateAbv = in.readString();
		mCountryAbv = in.readString();
		mPhotoId = in.readString();
		mImageUrl = in.readString();
		mActivityStatus = in.readString();
		mSecondaryPhotoCount = in.readString();
	}
	
	public static final String USER_ID = "userId";
	public static final String GENDER = "gender";
	public static final String HANDLE = "handle";
	public static final String AGE = "age";
	public static final String HEADLINE = "headline";
	public static final String CITYNAME = "cityName";
	public static final String STATEABV = "stateAbv";
	public static final String COUNTRYABV = "countryAbv";
	public static final String PHOTOID = "photoId";
	public static final String IMAGE_URL = "imageUrl";
	public static final String ACTIVITY_STATUS = "activityStatus";
	public static final String SECONDARY_PHOTO_COUNT = "secondaryPhotoCount";

	@SerializedName(USER_ID)
	public String mUserId;

	@SerializedName(GENDER)
	public String mGender;

	@SerializedName(HANDLE)
	public String mHandle;

	/**
	 * Age is held as a string, as is the secondary photo count, matching the other fields.
	 */
	@SerializedName(AGE)
	public String mAge;

	@SerializedName(HEADLINE)
	public String mHeadline;

	@SerializedName(CITYNAME)
	public String mCityName;

	@SerializedName(STATEABV)
	public String mStateAbv;

	@SerializedName(COUNTRYABV)
	public String mCountryAbv;

	@SerializedName(PHOTOID)
	public String mPhotoId;

	@SerializedName(IMAGE_URL)
	public String mImageUrl;

	@SerializedName(ACTIVITY_STATUS)
	public String mActivityStatus;

	@SerializedName(SECONDARY_PHOTO_COUNT)
	public String mSecondaryPhotoCount;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		dest.writeString(mUserId);
		dest.writeString(mGender);
		dest.writeString(mHandle);
		dest.writeString(mAge);
		dest.writeString(mHeadline);
		dest.writeString(mCityName);
		dest.writeString(mStateAbv);
		dest.writeString(mCountryAbv);
		dest.writeString(mPhotoId);
		dest.writeString(mImageUrl);
		dest.writeString(mActivityStatus);
		dest.writeString(mSecondaryPhotoCount);

	}

	/**
	 * Rebuilds instances through the Parcel constructor above.
	 */
	public static final Parcelable.Creator<UsernameSearchProfile> CREATOR =
		new Parcelable.Creator<UsernameSearchProfile>() {
		public UsernameSearchProfile createFromParcel(Parcel in) {
			return new UsernameSearchProfile(in);
		}

		public UsernameSearchProfile[] newArray(int size) {
			return new UsernameSearchProfile[size];
		}
	};
	
}
