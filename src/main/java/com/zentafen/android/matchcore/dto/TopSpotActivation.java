/*
 * Holds one top-spot activation record that Gson fills by the @SerializedName keys. Its three
 * dates are kept as raw UTC strings and turned into Date objects only when read, through
 * DateUtils.parseUtcDate. The record moves between Android components as a Parcelable, so the
 * Parcel constructor must read fields in exactly the order writeToParcel writes them, with
 * booleans packed as ints. Static helpers compare an end time with the device clock, and the
 * instance isWithin24Hours applies one of them to the parsed end date.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zentafen.android.matchcore.utility.DateUtils;

import java.util.Date;

public class TopSpotActivation extends DataBase implements Parcelable
{
    /**
     * A shared instance built by the no-argument constructor, so its booleans are false and its
     * date strings are null.
     */
    public static final TopSpotActivation FACTORY =
        new TopSpotActivation();
    private static final String TAG =
        TopSpotActivation.class.getSimpleName();
    /**
     * 3600000 ms is 60 * 60 * 1000, one hour, and 86400000 ms is 24 * 3600000, one day.
     */
    static final long ONE_HOUR_MILLIES = 3600000L;
    static final long TWENTY_FOUR_HOURS_MILLIES = 86400000L;
    
    /**
     * These keys are used both by the Gson annotations below and as public constants.
     */
    public static final String IS_FREE = "isFree";
    public static final String EXPIRATION_DATE = "expirationDate";
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String IS_RUNNING = "isRunning";
    public static final String HAS_RUN = "hasRun";

    @SerializedName(IS_FREE)
    private boolean mIsFree;
    @SerializedName(EXPIRATION_DATE)
    private String mExpirationDate;
    @SerializedName(START_DATE)
    private String mStartDate;
    @SerializedName(END_DATE)
    private String mEndDate;
    @SerializedName(IS_RUNNING)
    private boolean mIsRunning;
    @SerializedName(HAS_RUN)
    private boolean mHasRun;
    
    public TopSpotActivation(){}
    
    /**
     * Reads the free flag, the expiration, start and end strings, then the running and has-run
     * flags, mirroring writeToParcel; reading in another order would shift every later field. Any
     * nonzero int reads back as true.
     */
    public TopSpotActivation(Parcel in){
        super();
        mIsFree = in.readInt() != 0;
        mExpirationDate = in.readString();
        mStartDate = in.readString();
        mEndDate = in.readString();
        mIsRunning = in.readInt() != 0;
        mHasRun = in.readInt() != 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeInt(mIsFree?1:0);
        dest.writeString(mExpirationDate);
        dest.writeString(mStartDate);
        dest.writeString(mEndDate);
        dest.writeInt(mIsRunning?1:0);
        dest.writeInt(mHasRun?1:0);
    }
    
    @Override
    public int describeContents(){ return 0;}
    
    public static final Parcelable.Creator<TopSpotActivation> CREATOR =
    new Parcelable.Creator<TopSpotActivation>(){
        public TopSpotActivation createFromParcel(Parcel in){
            return new TopSpotActivation(in);
        }
        
        public TopSpotActivation[] newArray(int size){
            return new TopSpotActivation[size];
        }
    };

    public boolean isFree()
    {
        return mIsFree;
    }

    public void setIsFree(boolean isFree)
    {
        mIsFree = isFree;
    }

    /**
     * The string is parsed on every call, so the stored text stays exactly as received and
     * survives a parcel round trip unchanged.
     */
    public Date getExpirationDate()
    {
        return DateUtils.parseUtcDate(mExpirationDate);
    }
    
    /**
     * Returns the unparsed end string, unlike getEndDate.
     */
    public String getEndDateString()
    {
    	return mEndDate;
    }
    

    public void setExpirationDate(String utcExpirationDate)
    {
        mExpirationDate = utcExpirationDate;
    }

    public Date getStartDate()
    {
        return DateUtils.parseUtcDate(mStartDate);
    }

    public void setStartDate(String utcStartDate)
    {
        mStartDate = utcStartDate;
    }

    public Date getEndDate()
    {
        return DateUtils.parseUtcDate(mEndDate);
    }

    public void setEndDate(String utcEndDate)
    {
        mEndDate = utcEndDate;
    }

    public boolean isRunning()
    {
        return mIsRunning;
    }

    public void setIsRunning(boolean isRunning)
    {
        mIsRunning = isRunning;
    }

    public boolean hasRun()
    {
        return mHasRun;
    }

    public void setHasRun(boolean hasRun)
    {
        mHasRun = hasRun;
    }

    /**
     * Determine if current local time is within one hour of endTime
     * (also true once endTime has passed)
     */
    public static boolean isWithinOneHour(Date endDateTime) 
    {
    	boolean retVal = false;
    	final Date now = new Date();
    	if (endDateTime != null)
    	{
			// The difference is end minus now, so any end already in the past is negative and also
			// passes; an end 30 minutes ago gives -1800000 <= 3600000, which is true. A null end
			// stays false.
			if ((endDateTime.getTime() - now.getTime()) <= ONE_HOUR_MILLIES) {
				retVal = true;
			}
    	}
		return retVal;
    }
    
    /**
     * Determine if current local time is within 24 hours of endTime
     */
    public static boolean isWithin24Hours(Date endDateTime)
    {
    	boolean retVal = false;
    	final Date now = new Date();
    	if (endDateTime != null)
    	{
    		long endTime = endDateTime.getTime();
    		long nowTime = now.getTime();
    		// Starts as now minus end, which is positive when the end has passed.
    		long timeDiff = (nowTime - endTime);
    		// Swapping to end minus now makes timeDiff the absolute gap, so ends up to 24 hours
    		// before or after now both count.
    		if (endTime > nowTime)
    		{
    			timeDiff = (endTime - nowTime);
    		}
    		// An end 2 hours ago gives 7200000, which is true; an end 25 hours ahead gives
    		// 90000000 > 86400000, which is false; an end equal to now gives 0, which is false.
    		if(timeDiff > 0 && timeDiff <= TWENTY_FOUR_HOURS_MILLIES)
    		{
    			retVal = true;
    		}
    	}
		return retVal;
    }
    
    /**
     * Determine if current local time is within 24 hours of [EndDate]
     */
    public boolean isWithin24Hours() 
    {
		// Parses mEndDate on each call; a null date makes the static check return false.
		return isWithin24Hours(this.getEndDate());
    }
    
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// Uses the getters, so each date is parsed again and printed as a Date rather than as the
		// raw string.
		sb.append("-=-=-=-=-=-=--=-=--=-=-=-=-=-=--").append("\n")
			.append("   mIsFree=" + isFree()).append("\n")
			.append("   mExpirationDate=" + getExpirationDate()).append("\n")
			.append("   mStartDate=" + getStartDate()).append("\n")
			.append("   mEndDate=" + getEndDate()).append("\n")
			.append("   mIsRunning=" + isRunning()).append("\n")
			.append("   mHasRun=" + hasRun()).append("\n")
			;		
		return sb.toString();
	}
}
