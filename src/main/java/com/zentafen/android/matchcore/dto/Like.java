/*
 * Parcelable record of one like, holding its id and the sender's handle, id and photo URL, read
 * and written through getters and setters. The Parcel constructor and writeToParcel must use the
 * same field order, which starts with the like id rather than following declaration order.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class Like implements Parcelable{
	/**
	 * Used by Android to rebuild a Like, or a typed array of them, from a Parcel.
	 */
	public static final Parcelable.Creator<Like> CREATOR = new Parcelable.Creator<Like>() {
	    public Like createFromParcel(Parcel in) {
	        return new Like(in);
	    }
	
	    public Like[] newArray(int size) {
	        return new Like[size];
	    }
	};
	
	private String mSenderHandle;
	private long mSenderId;
	private String mSenderPhotoUrl;
	private long mLikeId;

	public Like(){
		
	}
	
	/**
	 * Reads fields in the exact order writeToParcel wrote them; reordering either side shifts
	 * every later value into the wrong field.
	 */
	public Like(Parcel in) {
		mLikeId = in.readLong();
		mSenderHandle = in.readString();
		mSenderId = in.readLong();
		mSenderPhotoUrl = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mLikeId);
		dest.writeString(mSenderHandle);
		dest.writeLong(mSenderId);
		dest.writeString(mSenderPhotoUrl);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getSenderHandle() {
		return mSenderHandle;
	}
	
	public void setSenderHandle(String senderHandle) {
		this.mSenderHandle = senderHandle;
	}
	
	public long getSenderId() {
		return mSenderId;
	}
	
	public void setSenderId(long senderId) {
		this.mSenderId = senderId;
	}
	
	public String getSenderPhotoUrl() {
		return mSenderPhotoUrl;
	}
	
	public void setSenderPhotoUrl(String senderPhotoUrl) {
		this.mSenderPhotoUrl = senderPhotoUrl;
	}

	public long getLikeId() {
		return mLikeId;
	}

	public void setLikeId(long likeId) {
		this.mLikeId = likeId;
	}
	
}
