package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.DailyFiveProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily Five tallies read from server JSON; fields are boxed so they stay null until set.
 */
public class DailyFiveCounts extends DataBase implements Parcelable
{
    public Integer mTodaysUnratedCount;

    public Integer mTodaysCount;

    public Integer mMaybeCount;

    public Integer mYouAreInterestedCount;

    public Integer mTheirMaybeCount;

    public Integer mTheyAreInterestedCount;

    public Integer mTotalCount;

    public static final Parcelable.Creator<DailyFiveCounts> CREATOR = new Parcelable.Creator<DailyFiveCounts>()
    {
        @Override
        public DailyFiveCounts createFromParcel(Parcel source)
        {
            return new DailyFiveCounts (source);
        }

        @Override
        public DailyFiveCounts[] newArray(int size)
        {
            return new DailyFiveCounts[size];
        }
    };

    public DailyFiveCounts()
    {

    }

    /**
     * Reads the counts in the order writeToParcel writes them.
     */
    public DailyFiveCounts (Parcel source)
    {
        mTodaysUnratedCount = source.readInt ();
        mTodaysCount = source.readInt ();
        mMaybeCount = source.readInt ();
        mYouAreInterestedCount = source.readInt ();
        mTheirMaybeCount = source.readInt ();
        mTheyAreInterestedCount = source.readInt ();
        mTotalCount = source.readInt ();
    }

    /**
     * Only counts present in the JSON are replaced; any others keep their previous values.
     */
    public void restoreFromJson (JSONObject jsonObject) throws JSONException
    {
        if (jsonObject.has("TodaysUnratedCount"))
        {
            mTodaysUnratedCount = jsonObject.getInt("TodaysUnratedCount");
        }
        if (jsonObject.has("TodaysCount"))
        {
            mTodaysCount = jsonObject.getInt("TodaysCount");
        }
        if (jsonObject.has("MaybeCount"))
        {
            mMaybeCount = jsonObject.getInt("MaybeCount");
        }
        if (jsonObject.has("YouAreInterestedCount"))
        {
            mYouAreInterestedCount = jsonObject.getInt("YouAreInterestedCount");
        }
        if (jsonObject.has("TheirMaybeCount"))
        {
            mTheirMaybeCount = jsonObject.getInt("TheirMaybeCount");
        }
        if (jsonObject.has("TheyAreInterestedCount"))
        {
            mTheyAreInterestedCount = jsonObject.getInt("TheyAreInterestedCount");
        }
        if (jsonObject.has("TotalCount"))
        {
            mTotalCount = jsonObject.getInt("TotalCount");
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writing unboxes each Integer, so a count still null when parcelled throws
     * NullPointerException. Every count must be set before this is called.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt (mTodaysUnratedCount);
        dest.writeInt (mTodaysCount);
        dest.writeInt (mMaybeCount);
        dest.writeInt (mYouAreInterestedCount);
        dest.writeInt (mTheirMaybeCount);
        dest.writeInt (mTheyAreInterestedCount);
        dest.writeInt (mTotalCount);
    }

    /**
     * Columns come from the provider, so this class and the provider share one layout.
     */
    public static String[] getContentProjection ()
    {
        return DailyFiveProvider.COUNTS_CONTENT_PROJECTION;
    }
}
