/*
 * Bundles four strings that describe one debug log entry so the entry can be passed inside a
 * Parcel. The Parcel constructor reads source, text, details and trace in the same order
 * writeToParcel writes them, and any of them may be null because writeString and readString carry
 * null through.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class DebugLogData implements Parcelable
{
    public static final Parcelable.Creator<DebugLogData> CREATOR = new Parcelable.Creator<DebugLogData>()
    {
        @Override
        public DebugLogData createFromParcel(Parcel source)
        {
            return new DebugLogData(source);
        }

        @Override
        public DebugLogData[] newArray(int size)
        {
            return new DebugLogData[size];
        }
    };

    public String mSource;
    public String mText;
    public String mDetails;
    public String mTrace;

    public DebugLogData ()
    {
        // Leaves all four strings null.
        super ();
    }

    public DebugLogData (String source, String text, String details, String trace)
    {
        mSource = source;
        mText = text;
        mDetails = details;
        mTrace = trace;
    }

    public DebugLogData (Parcel source)
    {
        mSource = source.readString ();
        mText = source.readString ();
        mDetails = source.readString ();
        mTrace = source.readString ();
    }

    @Override
    public int describeContents ()
    {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags)
    {
        dest.writeString (mSource);
        dest.writeString (mText);
        dest.writeString (mDetails);
        dest.writeString (mTrace);
    }
}
