/*
 * Member summary shared by profile list records, with public fields filled from a server JSON
 * object by restoreFromJson, from a Parcel, or by copying another instance. writeToParcel and the
 * Parcel constructor must keep the same field order, with booleans as 1 or 0 ints and the login
 * date as epoch milliseconds. Subclasses such as FavoriteProfile reuse this layout unchanged.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.MiniProfileProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.utility.StringUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniProfileBase extends DataBase implements Parcelable {

	/**
	 * UserId
	 */
	public long mUserId;
	/**
	 * Seeking
	 */
	public String mSeeking;
	/**
	 * PhotoCount
	 */
	public int mPhotoCount;
	/**
	 * LoginDate
	 */
	public Date mLoginDate;
	/**
	 * Location
	 */
	public String mLocation;

	
	public String mImageUrl;
	public boolean mOnlineNow;
	public String mHandle;
	public String mAgeRange;
	public int mNumberOfResults;
	public String mEncryptedUserId;
	public String mHeadline;
	public String mGender;
	public boolean mProfileOn;
	public String mDaysAgo;
	public int mAge;
	public int mPageNumber;
	/**
	 * Starts at -1 for new objects. restoreFromJson never sets it, so only the Parcel constructor,
	 * the copy constructor or direct assignment change it.
	 */
	public long mCreateTimestamp = -1;
	public int mRank;
	public int mReverseRank;

	public MiniProfileBase() {

	}


	/**
	 * Reads in writeToParcel's order, with mRank, mReverseRank and then mCreateTimestamp last, so
	 * any new field must be added at the same spot on both sides.
	 */
	public MiniProfileBase(Parcel in) {
		mUserId = in.readLong();
		mSeeking = in.readString();
		mPhotoCount = in.readInt();
		// A null date was written as 0, so it returns as a Date at epoch 0 instead of null.
		mLoginDate = new Date(in.readLong());
		mLocation = in.readString();
		mImageUrl = in.readString();
		int onlineNow = in.readInt();
		// Only 1 means true; 0 and any other int read as false.
		if (onlineNow == 1) {
			mOnlineNow = true;
		} else {
			mOnlineNow = false;
		}
		mHandle = in.readString();
		mAgeRange = in.readString();
		mNumberOfResults = in.readInt();
		mEncryptedUserId = in.readString();
		mHeadline = in.readString();
		mGender = in.readString();
		int profileOn = in.readInt();
		if (profileOn == 1) {
			mProfileOn = true;
		} else {
			mProfileOn = false;
		}
		mDaysAgo = in.readString();
		mAge = in.readInt();
		mPageNumber = in.readInt();
		mRank = in.readInt();
		mReverseRank = in.readInt();
		mCreateTimestamp = in.readLong();
	}

	/**
	 * Copies every profile field one by one. mLoginDate ends up as the same Date object as in mp,
	 * so changing that Date through either profile changes both.
	 */
	public MiniProfileBase(MiniProfileBase mp) {

		this.mUserId = mp.mUserId;
		this.mSeeking = mp.mSeeking;
		this.mPhotoCount = mp.mPhotoCount;
		this.mLoginDate = mp.mLoginDate;
		this.mLocation = mp.mLocation;
		this.mImageUrl = mp.mImageUrl;
		this.mOnlineNow = mp.mOnlineNow;
		this.mHandle = mp.mHandle;
		this.mAgeRange = mp.mAgeRange;
		this.mNumberOfResults = mp.mNumberOfResults;
		this.mEncryptedUserId = mp.mEncryptedUserId;
		this.mHeadline = mp.mHeadline;
		this.mGender = mp.mGender;
		this.mProfileOn = mp.mProfileOn;
		this.mDaysAgo = mp.mDaysAgo;
		this.mAge = mp.mAge;
		this.mPageNumber = mp.mPageNumber;
		this.mCreateTimestamp = mp.mCreateTimestamp;
		this.mRank = mp.mRank;
		this.mReverseRank = mp.mReverseRank;
	}	
	
	public  int describeContents() {
		return 0;
	}

	/**
	 * Writes mUserId first and mCreateTimestamp last; mOnlineNow and mProfileOn go out as 1 or 0
	 * to match the reader's checks.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mUserId);
		dest.writeString(mSeeking);
		dest.writeInt(mPhotoCount);
		dest.writeLong(mLoginDate == null ? 0 : mLoginDate.getTime());
		dest.writeString(mLocation);
		dest.writeString(mImageUrl);
		if (mOnlineNow) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		dest.writeString(mHandle);
		dest.writeString(mAgeRange);
		dest.writeInt(mNumberOfResults);
		dest.writeString(mEncryptedUserId);
		dest.writeString(mHeadline);
		dest.writeString(mGender);
		if (mProfileOn) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		dest.writeString(mDaysAgo);
		dest.writeInt(mAge);
		dest.writeInt(mPageNumber);
		dest.writeInt(mRank);
		dest.writeInt(mReverseRank);
		dest.writeLong(mCreateTimestamp);
	}
	
	public static String[] getContentProjection(){
		return MiniProfileProvider.CONTENT_PROJECTION;
	}	

	/**
	 * Updates only the fields whose keys the payload has and leaves the others at their current
	 * values, so it can merge a partial update; mPageNumber and mCreateTimestamp are never read. A
	 * present key whose value cannot be converted makes getInt, getLong or getBoolean throw
	 * JSONException, and fields set before that point stay changed.
	 */
	public void restoreFromJson(JSONObject payload) throws JSONException {

		if (payload.has("Seeking")) {
		             mSeeking = StringUtil.getJsonString(payload, "Seeking");
		}
		if (payload.has("PhotoCount")) {
		             mPhotoCount = payload.getInt("PhotoCount");
		}		
		if (payload.has("LoginDate")) {
		             String loginDate = StringUtil.getJsonString(payload, "LoginDate");
		             mLoginDate = ServerData.stringToDate(loginDate);
		}			
		if (payload.has("Location")) {
		             mLocation = StringUtil.getJsonString(payload, "Location");
		}			
		if (payload.has("ImageUrl")) {
		             mImageUrl = StringUtil.getJsonString(payload, "ImageUrl");
		}				

		if (payload.has("UserId")) {
		             mUserId = payload.getLong("UserId");
		}
	
		if (payload.has("OnlineNow")) {
		             mOnlineNow = payload.getBoolean("OnlineNow");
		}			

		if (payload.has("Handle")) {
		             mHandle = StringUtil.getJsonString(payload, "Handle");
		}				

		if (payload.has("AgeRange")) {
		             mAgeRange = StringUtil.getJsonString(payload, "AgeRange");
		}

		if (payload.has("NumberOfResults")) {
		             mNumberOfResults = payload.getInt("NumberOfResults");
		}
		if (payload.has("EncryptedUserId")) {
		             mEncryptedUserId = StringUtil.getJsonString(payload, "EncryptedUserId");
		}
		if (payload.has("Headline")) {
		             mHeadline = StringUtil.getJsonString(payload, "Headline");
		}
		if (payload.has("Gender")) {
		             mGender = StringUtil.getJsonString(payload, "Gender");
		}
		if (payload.has("ProfileOn")) {
		             mProfileOn = payload.getBoolean("ProfileOn");
		}
		if (payload.has("DaysAgo")) {
		             mDaysAgo = StringUtil.getJsonString(payload, "DaysAgo");
		}
		if (payload.has("Age")) {
		             mAge = payload.getInt("Age");
		}
		if (payload.has("Rank")) {
		             mRank = payload.getInt("Rank");
		}
		if (payload.has("ReverseRank")) {
		             mReverseRank = payload.getInt("ReverseRank");
		}
	}


}
