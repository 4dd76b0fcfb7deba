/*
 * Liked photo with its received likes, filled by Gson from the "photo", "lastLikeDate" and "likes"
 * keys and passed around as a Parcelable. Photo accessors delegate to the nested PhotoReceived.
 * The like count is the size of the likes list. The last-like time is kept as the server string
 * and parsed only when asked for.
 */
package com.zentafen.android.matchcore.dto;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zentafen.android.matchcore.provider.LikesReceivedProvider;
import com.zentafen.android.matchcore.utility.CursorCreator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LikesReceivedProfile2 extends DataBase implements Parcelable, CursorCreator<LikesReceivedProfile2> {
	
	public static final LikesReceivedProfile2 FACTORY = new LikesReceivedProfile2();
	public static final Parcelable.Creator<LikesReceivedProfile2> CREATOR = new Parcelable.Creator<LikesReceivedProfile2>() {
        public LikesReceivedProfile2 createFromParcel(Parcel in) {
            return new LikesReceivedProfile2(in);
        }

        public LikesReceivedProfile2[] newArray(int size) {
            return new LikesReceivedProfile2[size];
        }
    };
	
    public static final String PHOTO = "photo";
	public static final String LAST_LIKE_DATE = "lastLikeDate";
	public static final String LIKES = "likes";
	
    @SerializedName(PHOTO)
	private PhotoReceived mPhoto;
	
	@SerializedName(LAST_LIKE_DATE)
	private String mLastLikedDate;
	
	@SerializedName(LIKES)
	private ArrayList<LikeReceived> mLikes;
	
	
	public LikesReceivedProfile2(){
		
	}
	
	/**
	 * Reads the photo, the date string, then the likes, matching writeToParcel's order. An empty
	 * likes list leaves mLikes null, and getLikes later replaces it with a new empty list.
	 */
	public LikesReceivedProfile2(Parcel in) {
		mPhoto = in.readParcelable(PhotoReceived.class.getClassLoader());
		mLastLikedDate = in.readString();
		ArrayList<LikeReceived> aList = new  ArrayList<LikeReceived>();
		in.readList(aList, LikeReceived.class.getClassLoader());
		if (aList != null && aList.size() > 0){
			this.mLikes = aList;
		}		
	}

    public LikesReceivedProfile2(MiniProfileBase profile) {
        super(profile);
    }
    
	public ArrayList<LikeReceived> getLikes() {
		if (mLikes == null) {
			mLikes = new ArrayList<LikeReceived>();
		}
		return mLikes;
	}
	
	public void setLikes(ArrayList<LikeReceived> likes) {
		this.mLikes = likes;
	}
	
	/**
	 * Every photo accessor needs mPhoto to have been set by Gson or the Parcel. On an instance
	 * made by the no-argument or profile constructor it is null, and these calls throw
	 * NullPointerException.
	 */
	public String getPhotoUrl() {
		return mPhoto.getPhotoUrl();
	}
	
	public void setPhotoUrl(String photoUrl) {
		this.mPhoto.setPhotoUrl(photoUrl);
	}
	
	public String getPhotoGuid() {
		return mPhoto.getPhotoGuid();
	}
	
	public void setPhotoGuid(String photoGuid) {
		this.mPhoto.setPhotoGuid(photoGuid);
	}	
	
	public String getPhotoCaption() {
		return mPhoto.getPhotoCaption();
	}
	
	public void setPhotoCaption(String photoCaption) {
		mPhoto.setPhotoCaption(photoCaption);
	}
	
	/**
	 * Counts the list through getLikes, so it returns 0 rather than failing when no likes were
	 * set.
	 */
	public int getNumLikes() {
		return this.getLikes().size();
	}
	
	/**
	 * Builds a new formatter on each call and parses the string as yyyy-MM-dd'T'HH:mm:ss in UTC.
	 * It returns null when the string is null or cannot be parsed, after printing the
	 * ParseException.
	 */
	public Date getLastLikedDate() {
		// Server dates are UTC without a zone suffix
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date result = null;
		try {
			result = mLastLikedDate == null ? null : sdf.parse(mLastLikedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mPhoto, flags);
		dest.writeString(mLastLikedDate);
		// A null list and an empty list both come back as null in mLikes through the Parcel
		// constructor.
		dest.writeList(mLikes);
	}	
	


	public static String[] getContentProjection(){
		return LikesReceivedProvider.LIKES_RECEIVED_CONTENT_PROJECTION;
	}

	@Override
	public LikesReceivedProfile2 createFromCursor(Cursor cursor) {
		return null;
	}
	
}
