/*
 * Carries the counts shown for the daily five lists, filled from server JSON or from a Parcel.
 * Each count is a boxed Integer, so null marks a count the server never sent, as distinct from
 * zero. restoreFromJson sets only the keys present, and the Parcel constructor reads the seven
 * values in the order writeToParcel writes them. getContentProjection hands back the provider's
 * column list for querying stored counts.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.DailyFiveProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyFiveCounts extends DataBase implements Parcelable
{
    /**
     * Null until it is set by JSON, by a Parcel or by a caller.
     */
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

    public DailyFiveCounts (Parcel source)
    {
        // readValue returns the boxed value or null; Integer's class loader is enough for this
        // built-in type.
        mTodaysUnratedCount = (Integer) source.readValue (Integer.class.getClassLoader ());
        mTodaysCount = (Integer) source.readValue (Integer.class.getClassLoader ());
        mMaybeCount = (Integer) source.readValue (Integer.class.getClassLoader ());
        mYouAreInterestedCount = (Integer) source.readValue (Integer.class.getClassLoader ());
        mTheirMaybeCount = (Integer) source.readValue (Integer.class.getClassLoader ());
        mTheyAreInterestedCount = (Integer) source.readValue (Integer.class.getClassLoader ());
        mTotalCount = (Integer) source.readValue (Integer.class.getClassLoader ());
    }

    /**
     * getInt throws JSONException for a present key whose value cannot be read as a number; a
     * value such as 3 is autoboxed to Integer 3, and absent keys leave their fields unchanged.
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
     * Writing keeps each Integer boxed, so a count still null when parcelled
     * is read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue (mTodaysUnratedCount);
        dest.writeValue (mTodaysCount);
        dest.writeValue (mMaybeCount);
        dest.writeValue (mYouAreInterestedCount);
        dest.writeValue (mTheirMaybeCount);
        dest.writeValue (mTheyAreInterestedCount);
        dest.writeValue (mTotalCount);
    }

    /**
     * Returns the provider's array itself, so a change to it would affect every caller.
     */
    public static String[] getContentProjection ()
    {
        return DailyFiveProvider.COUNTS_CONTENT_PROJECTION;
    }
}
