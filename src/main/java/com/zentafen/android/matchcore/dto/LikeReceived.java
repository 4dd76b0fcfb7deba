/*
 * Like received from another member, filled by Gson from JSON keys given by the public constants
 * and carried between components as a Parcelable. Getters and setters named for the sender map
 * onto mHandle and mPhotoUrl. The Parcel layout writes five fields in one fixed order that the
 * Parcel constructor reads back.
 */
package com.zentafen.android.matchcore.dto;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zentafen.android.matchcore.utility.CursorCreator;

public class LikeReceived extends DataBase implements Parcelable, CursorCreator<LikeReceived> {
	/**
	 * Key names shared by the SerializedName annotations below; changing one changes the JSON key
	 * Gson expects for that field.
	 */
	public static final String LIKE_ID = "likeId";
	public static final String HANDLE = "handle";
	public static final String ENCRYPTED_USER_ID = "encryptedUserId";
	public static final String USER_ID = "userId";
	public static final String PHOTO_URL = "photoUrl";
	
   /**
    * Declared with a raw Parcelable.Creator type; it still builds LikeReceived instances from a
    * Parcel.
    */
   public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public LikeReceived createFromParcel(Parcel in) {
            return new LikeReceived(in);
        }

        public LikeReceived[] newArray(int size) {
            return new LikeReceived[size];
        }
    };
	
	@SerializedName(LIKE_ID)
	public long mLikeId;
	
	@SerializedName(HANDLE)
	public String mHandle;
	
	@SerializedName(ENCRYPTED_USER_ID)
	public String mEncryptedUserId;
	
	@SerializedName(USER_ID)
	public long mUserId;
	
	@SerializedName(PHOTO_URL)
	public String mPhotoUrl;

	public LikeReceived createFromCursor(Cursor cursor) {
		return null;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Order is like id, handle, encrypted user id, user id, then photo URL; the Parcel constructor
	 * must read in this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mLikeId);
		dest.writeString(mHandle);
		dest.writeString(mEncryptedUserId);
		dest.writeLong(mUserId);
		dest.writeString(mPhotoUrl);
	}	
	
	public LikeReceived(Parcel in) {
		mLikeId = in.readLong();
		mHandle = in.readString();
		mEncryptedUserId = in.readString();
		mUserId = in.readLong();
		mPhotoUrl = in.readString();
	}
	
	/**
	 * The sender handle lives in mHandle, the field Gson fills from the "handle" key.
	 */
	public String getSenderHandle() {
		return mHandle;
	}
	
	public void setSenderHandle(String senderHandle) {
		this.mHandle = senderHandle;
	}
	
	public String getEncryptedUserId() {
		return mEncryptedUserId;
	}
	

	public void setUserId(long userId) {
		this.mUserId = userId;
	}	
	
	public long getUserId() {
		return mUserId;
	}	
	
	public void setEncryptedUserId(String encryptedUserId) {
		this.mEncryptedUserId = encryptedUserId;
	}
	
	public String getSenderPhotoUrl() {
		return mPhotoUrl;
	}
	
	public void setSenderPhotoUrl(String senderPhotoUrl) {
		this.mPhotoUrl = senderPhotoUrl;
	}

	public long getLikeId() {
		return mLikeId;
	}

	public void setLikeId(long likeId) {
		this.mLikeId = likeId;
	}
	
}
