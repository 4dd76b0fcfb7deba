/*
 * Parcelable record for one photo that received likes: its id, URL, guid, caption, like count,
 * last liked time, receiver id and the list of Like entries. The like count is stored on its own
 * and is not derived from the list. Parcel reading and writing follow the same fixed field order.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class LikesReceivedPhoto implements Parcelable {
	
	public static final LikesReceivedPhoto FACTORY = new LikesReceivedPhoto();
	public static final Parcelable.Creator<LikesReceivedPhoto> CREATOR = new Parcelable.Creator<LikesReceivedPhoto>() {
        public LikesReceivedPhoto createFromParcel(Parcel in) {
            return new LikesReceivedPhoto(in);
        }

        public LikesReceivedPhoto[] newArray(int size) {
            return new LikesReceivedPhoto[size];
        }
    };
	
	/**
	 * Photo ID
	 */
	private long mPhotoId;
	
	/**
	 * Photo URL
	 */
	private String mPhotoUrl;
	
	/**
	 * Photo Guid
	 */
	private String mPhotoGuid;

	/**
	 * Photo caption
	 */
	private String mPhotoCaption;
	
	
	/**
	 * Number of likes for this photo
	 */
	private int mNumLikes;
	
	/**
	 * Last time someone liked this photo
	 */
	private Date mLastLikedDate;
	
	/**
	 * Receiving member ID
	 */
	private long mReceiverId;
	
	/**
	 * Likers
	 */
	private ArrayList<Like> mLikes;	
	
	public LikesReceivedPhoto(){
		
	}
	
	public LikesReceivedPhoto(Parcel in) {
		mPhotoId = in.readLong();
		mPhotoUrl = in.readString();
		mPhotoGuid = in.readString();
		mPhotoCaption = in.readString();
		mNumLikes = in.readInt();
		// A null date is written as 0, so it comes back as a Date at epoch time 0, not as null.
		mLastLikedDate = new Date(in.readLong());
		mReceiverId = in.readLong();
		// Uses the Like class loader so each element can be rebuilt as a Like.
		mLikes = in.readArrayList(Like.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mPhotoId);
		dest.writeString(mPhotoUrl);
		dest.writeString(mPhotoGuid);
		dest.writeString(mPhotoCaption);
		dest.writeInt(mNumLikes);
		// Null becomes 0 here because a long written to a Parcel has no null marker.
		dest.writeLong(mLastLikedDate == null?0:mLastLikedDate.getTime());
		dest.writeLong(mReceiverId);
		dest.writeList(mLikes);
	}	
	
	
	/**
	 * Creates and stores an empty list on the first call when none is set, so it never returns
	 * null; changes the caller makes to the returned list change this object's likes.
	 */
	public ArrayList<Like> getLikes() {
		if (mLikes == null) {
			mLikes = new ArrayList<Like>();
		}
		return mLikes;
	}
	
	public void setLikes(ArrayList<Like> likes) {
		this.mLikes = likes;
	}
	
	public long getPhotoId() {
		return mPhotoId;
	}
	
	public void setPhotoId(long photoId) {
		this.mPhotoId = photoId;
	}
	
	public String getPhotoUrl() {
		return mPhotoUrl;
	}
	
	public void setPhotoUrl(String photoUrl) {
		this.mPhotoUrl = photoUrl;
	}
	
	public String getPhotoGuid() {
		return mPhotoGuid;
	}
	
	public void setPhotoGuid(String photoGuid) {
		this.mPhotoGuid = photoGuid;
	}
	
	
	public String getPhotoCaption() {
		return mPhotoCaption;
	}
	
	public void setPhotoCaption(String photoCaption) {
		this.mPhotoCaption = photoCaption;
	}
	
	/**
	 * Returns the stored count, which can differ from getLikes().size() because neither setter
	 * updates the other.
	 */
	public int getNumLikes() {
		return mNumLikes;
	}
	
	public void setNumLikes(int numLikes) {
		this.mNumLikes = numLikes;
	}
	
	public Date getLastLikedDate() {
		return mLastLikedDate;
	}
	
	public void setLastLikedDate(Date lastLikedDate) {
		this.mLastLikedDate = lastLikedDate;
	}

	public long getReceiverId() {
		return mReceiverId;
	}

	public void setReceiverId(long mReceiverId) {
		this.mReceiverId = mReceiverId;
	}
	
}
