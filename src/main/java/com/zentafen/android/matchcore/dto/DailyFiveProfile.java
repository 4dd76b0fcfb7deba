/*
 * Extends the mini profile with daily five data: a status, up to three matching reasons and a pick
 * type. The base class handles its own fields in restoreFromJson and in the Parcel, and this class
 * runs the base step first and appends its own fields afterwards. Readers must take the fields in
 * the same order the writers put them.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.DailyFiveProvider;
import com.zentafen.android.matchcore.utility.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class DailyFiveProfile extends MiniProfileBase
{
    public static final String STATUS_UNRATED = "Unrated";
    public static final String STATUS_YES = "Yes";
    public static final String STATUS_NO = "No";
    public static final String STATUS_MAYBE = "Maybe";

    // Daily Five Response
    public static final String RESPONSE_YES = "Y";
    public static final String RESPONSE_NO = "N";
    public static final String RESPONSE_MAYBE = "M";

    public String mDailyFiveStatus;

    public String mMatchingReason1;

    public String mMatchingReason2;

    public String mMatchingReason3;

    /**
     * restoreFromJson never sets this field; it arrives only through the Parcel or by direct
     * assignment.
     */
    public String mPickType;

    public static final Parcelable.Creator<DailyFiveProfile> CREATOR = new Parcelable.Creator<DailyFiveProfile>()
    {
        @Override
        public DailyFiveProfile createFromParcel(Parcel source)
        {
            return new DailyFiveProfile (source);
        }

        @Override
        public DailyFiveProfile[] newArray(int size)
        {
            return new DailyFiveProfile[size];
        }
    };

    public DailyFiveProfile()
    {

    }

    /**
     * Copies the base profile; the daily five fields stay null.
     */
    public DailyFiveProfile (MiniProfileBase profile)
    {
        super (profile);
    }

    public DailyFiveProfile (Parcel source)
    {
        // The base class reads its fields first, matching writeToParcel, which calls super before
        // writing its own.
        super (source);
        mDailyFiveStatus = source.readString ();
        mMatchingReason1 = source.readString ();
        mMatchingReason2 = source.readString ();
        mMatchingReason3 = source.readString ();
        mPickType = source.readString ();
    }

    @Override
    public void restoreFromJson (JSONObject jsonObject) throws JSONException
    {
        super.restoreFromJson (jsonObject);

        // The server's ProfileStatus key fills mDailyFiveStatus.
        if (jsonObject.has ("ProfileStatus"))
        {
            mDailyFiveStatus = StringUtil.getJsonString (jsonObject, "ProfileStatus");
        }
        if (jsonObject.has ("MatchingReason1"))
        {
            mMatchingReason1 = StringUtil.getJsonString (jsonObject, "MatchingReason1");
        }
        if (jsonObject.has ("MatchingReason2"))
        {
            mMatchingReason2 = StringUtil.getJsonString (jsonObject, "MatchingReason2");
        }
        if (jsonObject.has ("MatchingReason3"))
        {
            mMatchingReason3 = StringUtil.getJsonString (jsonObject, "MatchingReason3");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel (dest, flags);
        dest.writeString (mDailyFiveStatus);
        dest.writeString (mMatchingReason1);
        dest.writeString (mMatchingReason2);
        dest.writeString (mMatchingReason3);
        dest.writeString (mPickType);
    }

    /**
     * Returns the provider's array itself, not a copy.
     */
    public static String[] getContentProjection ()
    {
        return DailyFiveProvider.PROFILE_CONTENT_PROJECTION;
    }
}
