/*
 * Reports how many top spots a user has left, counted separately as free and purchased, together
 * with the most recent activation nested inside. Gson fills the counts and the nested
 * TopSpotActivation by their keys. Parceling writes the two ints and then the nested activation as
 * a Parcelable, and the Parcel constructor reads them back in that order.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TopSpotStatus extends DataBase implements Parcelable
{
    public static final TopSpotStatus FACTORY =
        new TopSpotStatus();

    public static final String REMAINING_FREE = "remainingFree";
    public static final String REMAINING_PURCHASED = "remainingPurchased";
    public static final String MOST_RECENT_ACTIVATION = "mostRecentActivation";
	
	@SerializedName(REMAINING_FREE)
	private int mRemainingFree;
	@SerializedName(REMAINING_PURCHASED)
	private int mRemainingPurchased;
	/**
	 * The nested activation is deserialized by Gson through TopSpotActivation's own keys.
	 */
	@SerializedName(MOST_RECENT_ACTIVATION)
	private TopSpotActivation mMostRecentActivation;
	
	public TopSpotStatus(){}
	
	public TopSpotStatus(Parcel in)
	{
    	super();
        mRemainingFree = in.readInt();
        mRemainingPurchased = in.readInt();
        // readParcelable needs a class loader that can find TopSpotActivation.CREATOR; a null
        // written by writeParcelable reads back as null.
        mMostRecentActivation = in.readParcelable(TopSpotActivation.class.getClassLoader());
	}
	
	@Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeInt(mRemainingFree);
        dest.writeInt(mRemainingPurchased);
        // Writes a fixed flags value of 0 rather than passing on the caller's flags.
        dest.writeParcelable(mMostRecentActivation, 0);
    }
    
	@Override
    public int describeContents(){ return 0;}
    
	/**
     * This is used internally by the Bundle class to store the data for later
     * reconstruction.
     */
    public static final Parcelable.Creator<TopSpotStatus> CREATOR =
    	new Parcelable.Creator<TopSpotStatus>(){
            public TopSpotStatus createFromParcel(Parcel in){
        	    return new TopSpotStatus(in);
            }
            
            public TopSpotStatus[] newArray(int size){
        	    return new TopSpotStatus[size];
            }
    };
    
    public int getRemainingFree()
    {
        return mRemainingFree;
    }

    public void setRemainingFree(int remainingFree)
    {
        mRemainingFree = remainingFree;
    }

    public int getRemainingPurchased()
    {
        return mRemainingPurchased;
    }

    public void setRemainingPurchased(int remainingPurchased)
    {
        mRemainingPurchased = remainingPurchased;
    }

    public TopSpotActivation getMostRecentActivation()
    {
        return mMostRecentActivation;
    }

    public void setMostRecentActivation(TopSpotActivation activation)
    {
        mMostRecentActivation = activation;
    }
    
    @Override
    public String toString()
    {
    	StringBuffer sb = new StringBuffer();
    	// The nested activation is appended through its own toString, so its fields appear inline.
    	sb.append("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~").append("\n")
  			.append("   mRemainingFree=" + mRemainingFree).append("\n")
  			.append("   mRemainingPurchased=" + mRemainingPurchased).append("\n")
  			.append("   mMostRecentActivation=" + mMostRecentActivation).append("\n")
  			;
 		return sb.toString();
    }


}
