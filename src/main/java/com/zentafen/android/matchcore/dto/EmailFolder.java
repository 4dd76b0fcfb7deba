/*
 * Describes one mail folder with its name, message counts, folder id and ordering position, and is
 * passed between components as a Parcel. Only the five fields declared here are parcelled, in a
 * fixed order that writeToParcel and the Parcel constructor share.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class EmailFolder extends DataBase implements Parcelable
{
    private String mName;
    private int mCount;
    private int mNewCount;
    private long mFolderId;
    private int mOrderId;

    public EmailFolder()
    {
        super();
    }

    public EmailFolder(Parcel source)
    {
        super();
        // The inherited mId is not in the parcel, so an unparcelled folder has mId -1 and isSaved
        // returns false even when the original was saved.
        this.setFolderId(source.readLong());
        this.setName(source.readString());
        this.setCount(source.readInt());
        this.setNewCount(source.readInt());
        this.setOrderId(source.readInt());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // mFolderId is written here, not the inherited mId.
        dest.writeLong(this.mFolderId);
        dest.writeString(this.mName);
        dest.writeInt(this.mCount);
        dest.writeInt(this.mNewCount);
        dest.writeInt(this.mOrderId);
    }

    public void setName(String mName)
    {
        this.mName = mName;
    }

    public String getName()
    {
        return mName;
    }

    public void setCount(int mCount)
    {
        this.mCount = mCount;
    }

    public int getCount()
    {
        return mCount;
    }

    public void setNewCount(int mNewCount)
    {
        this.mNewCount = mNewCount;
    }

    public int getNewCount()
    {
        return mNewCount;
    }

    public void setFolderId(long mFolderId)
    {
        this.mFolderId = mFolderId;
    }

    public long getFolderId()
    {
        return mFolderId;
    }

    public void setOrderId(int mOrderId)
    {
        this.mOrderId = mOrderId;
    }

    public int getOrderId()
    {
        return mOrderId;
    }
}
