/*
 * Describes one top-spot impression: an encrypted user id, a UTC impression time kept as a string,
 * and a photo GUID and URL. Gson maps the public fields by their keys. Parceling writes the four
 * strings in the same order the Parcel constructor reads them back. Dates are parsed only on read,
 * through DateUtils.parseUtcDate.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zentafen.android.matchcore.utility.DateUtils;

import java.util.Date;

public class TopSpotImpression extends DataBase implements Parcelable
{
	/**
	 * A log tag taken from the simple class name.
	 */
	public static final String TAG = TopSpotImpression.class.getSimpleName();

	public static final TopSpotImpression FACTORY =
		new TopSpotImpression();
	
    public static final String ENCRYPTED_USER_ID = "encryptedUserId";
    public static final String IMPRESSION_DATE = "impressionDate";
    public static final String PHOTO_GUID = "photoGuid";
    public static final String PHOTO_URL = "photoUrl";
	
	/**
	 * The fields are public, so callers can set them directly without going through the setters.
	 */
	@SerializedName(ENCRYPTED_USER_ID)
	public String mEncryptedUserId;
	@SerializedName(IMPRESSION_DATE)
	public String mImpressionDate;
	@SerializedName(PHOTO_GUID)
	public String mPhotoGuid;
	@SerializedName(PHOTO_URL)
	public String mPhotoUrl;
	
	public TopSpotImpression(){}
	
	/**
	 * Reads the user id, date, GUID and URL strings in the order writeToParcel writes them.
	 */
	public TopSpotImpression(Parcel in){
    	super();
        mEncryptedUserId = in.readString();
        mImpressionDate = in.readString();
        mPhotoGuid = in.readString();
        mPhotoUrl = in.readString();
    }
	
	/**
     * This interface is required for any class which will be passed from one
     * activity or service to another. This method gets called when saving the
     * object's data to the Bundle object.
     */
	@Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(mEncryptedUserId);
        dest.writeString(mImpressionDate);
        dest.writeString(mPhotoGuid);
        dest.writeString(mPhotoUrl);
    }
    
	@Override
    public int describeContents(){ return 0;}

    /**
     * This is used internally by the Bundle class to store the data for later
     * reconstruction.
     */
    public static final Parcelable.Creator<TopSpotImpression> CREATOR =
    	new Parcelable.Creator<TopSpotImpression>(){
            public TopSpotImpression createFromParcel(Parcel in){
        	    return new TopSpotImpression(in);
            }
            
            public TopSpotImpression[] newArray(int size){
        	    return new TopSpotImpression[size];
            }
    };
	
	public String getEncryptedUserId()
	{
		return mEncryptedUserId;
	}

	public void setEncryptedUserId(String encryptedUserId)
	{
		this.mEncryptedUserId = encryptedUserId;
	}

	/**
	 * Parses the stored string on every call; setImpressionDate stores text without checking it.
	 */
	public Date getImpressionDate()
	{
		return DateUtils.parseUtcDate(mImpressionDate);
	}

	public void setImpressionDate(String utcImpressionDate)
	{
		mImpressionDate = utcImpressionDate;
	}

	public String getPhotoGuid()
	{
		return mPhotoGuid;
	}

	public void setPhotoGuid(String photoGuid)
	{
		this.mPhotoGuid = photoGuid;
	}

	public String getPhotoUrl()
	{
		return mPhotoUrl;
	}

	public void setPhotoUrl(String photoUrl)
	{
		this.mPhotoUrl = photoUrl;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// mId is inherited from DataBase and printed next to the getters' values.
		sb.append("======================================").append("\n")
			.append("   ID=" + mId).append("\n")
			.append("   getEncryptedUserId=" + getEncryptedUserId()).append("\n")
			.append("   getPhotoGuid=" + getPhotoGuid()).append("\n")
			.append("   getPhotoUrl=" + getPhotoUrl()).append("\n")
			.append("   getImpressionDate=" + getImpressionDate()).append("\n")
			.append("   getImpressionDate=" + getImpressionDate()).append("\n")
			;
		return sb.toString();
	}
}
