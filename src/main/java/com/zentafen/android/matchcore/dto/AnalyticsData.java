/*
 * Carries a page name and an optional other-user id between Android components as a Parcelable.
 * Getters and setters expose both values. writeToParcel and the Parcel constructor carry them in
 * the same order: string first, then int.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class AnalyticsData implements Parcelable {

    private String mPageName;
    private int mOtherUserId;

    /**
     * mOtherUserId stays 0 with this constructor.
     */
    public AnalyticsData(String pageName) {
        mPageName = pageName;
    }

    public AnalyticsData(String pageName, int otherUserId) {
        mPageName = pageName;
        mOtherUserId = otherUserId;
    }

    /**
     * Reads must follow writeToParcel's order: the page name first, then the id.
     */
    public AnalyticsData(Parcel in) {
        mPageName = in.readString();
        mOtherUserId = in.readInt();
    }

    public String getPageName() {
        return mPageName;
    }

    public void setPageName(String name) {
        this.mPageName = name;
    }

    public int getOtherUserId() {
        return mOtherUserId;
    }

    public void setOtherUserId(int otherUserId) {
        this.mOtherUserId = otherUserId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPageName);
        // Written after the page name. Swapping the two writes without changing the constructor
        // would corrupt both values.
        dest.writeInt(mOtherUserId);
    }

    public static final Parcelable.Creator<AnalyticsData> CREATOR =
            new Parcelable.Creator<AnalyticsData>() {
                public AnalyticsData createFromParcel(Parcel source) {
                    return new AnalyticsData(source);
                }

                @Override
                public AnalyticsData[] newArray(int size) {
                    return new AnalyticsData[size];
                }
            };
}
