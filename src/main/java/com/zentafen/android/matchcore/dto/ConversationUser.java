/*
 * Models one conversation partner in a message list, filled from server JSON through
 * restoreFromJson, from a database cursor through the shared FACTORY instance, or from a Parcel.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, starting
 * with the inherited mId, so both methods must change together. JSON restores are partial: only
 * keys that are present overwrite fields, so a reused object keeps its earlier values for any
 * absent key.
 */
package com.zentafen.android.matchcore.dto;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.ConversationUsersProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.utility.CursorCreator;
import com.zentafen.android.matchcore.utility.StringUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationUser extends DataBase implements Parcelable, CursorCreator<ConversationUser>
{
    /**
     * Stateless instance handed to code that needs a CursorCreator; createFromCursor never reads
     * its fields.
     */
    public static final ConversationUser FACTORY = new ConversationUser();

    public static final Parcelable.Creator<ConversationUser> CREATOR = new Parcelable.Creator<ConversationUser>()
    {
        @Override
        public ConversationUser createFromParcel(Parcel source)
        {
            return new ConversationUser(source);
        }

        @Override
        public ConversationUser[] newArray(int size)
        {
            return new ConversationUser[size];
        }
    };
    private String mHandle;
    private Date mLastMessageReceivedDate;
    private int mNewCount;
    private String mPhotoUrl;
    private int mTotalCount;
    private int mUserId;
    private boolean mIsSender;
    private int mEmailType;

    public ConversationUser()
    {
        super();
    }

    public ConversationUser(Parcel source)
    {
        super();
        this.mId = source.readLong();
        this.setHandle(source.readString());
        // A null date was written as 0, so it comes back as new Date(0), the epoch, rather than
        // null.
        this.setLastMessageReceivedDate(new Date(source.readLong()));
        this.setNewCount(source.readInt());
        this.setPhotoUrl(source.readString());
        this.setTotalCount(source.readInt());
        this.setUserId(source.readInt());
        // The boolean travels as one byte, 1 for true and 0 for false.
        this.setIsSender(source.readByte() == 1);
        this.setEmailType(source.readInt());
    }

    @Override
    public ConversationUser createFromCursor(Cursor cursor)
    {
        // Builds a new object from the cursor's current row through the provider; the receiver
        // only serves to reach this method.
        return ConversationUsersProvider.getConversationUsers(cursor);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.mId);
        dest.writeString(this.getHandle());
        // Parcel has no null long, so a missing date is written as 0 millis.
        dest.writeLong(this.getLastMessageReceivedDate() != null ? this.getLastMessageReceivedDate().getTime() : 0);
        dest.writeInt(this.getNewCount());
        dest.writeString(this.getPhotoUrl());
        dest.writeInt(this.getTotalCount());
        dest.writeInt(this.getUserId());
        dest.writeByte((byte) (this.getIsSender() ? 1 : 0));
        dest.writeInt(getEmailType());
    }

    /**
     * Throws JSONException if a present key holds a value that cannot be read as the needed type,
     * such as a non-numeric NewCount; fields handled before that key keep their new values.
     */
    public void restoreFromJson(JSONObject jsonObject) throws JSONException
    {
        if (jsonObject.has("Handle"))
        {
            this.mHandle = jsonObject.getString("Handle");
        }
        if (jsonObject.has("LastMessageReceived"))
        {
            // The result depends on ServerData.stringToDate parsing the string returned for this
            // key.
            this.mLastMessageReceivedDate = ServerData.stringToDate(StringUtil.getJsonString(jsonObject, "LastMessageReceived"));
        }
        if (jsonObject.has("NewCount"))
        {
            this.mNewCount = jsonObject.getInt("NewCount");
        }
        if (jsonObject.has("PhotoUrl"))
        {
            this.mPhotoUrl = StringUtil.getJsonString(jsonObject, "PhotoUrl");
        }
        if (jsonObject.has("TotalCount"))
        {
            this.mTotalCount = jsonObject.getInt("TotalCount");
        }
        if (jsonObject.has("UserId"))
        {
            this.mUserId = jsonObject.getInt("UserId");
        }
        if (jsonObject.has("IsSender"))
        {
            this.mIsSender = jsonObject.getBoolean("IsSender");
        }
        if (jsonObject.has("EmailType"))
        {
            this.mEmailType = jsonObject.getInt("EmailType");
        }
    }

    public long getId()
    {
        return mId;
    }

    /**
     * Takes an int, which is widened into the long mId.
     */
    public void setId(int id)
    {
        this.mId = id;
    }

    public String getHandle()
    {
        return mHandle;
    }

    public void setHandle(String mHandle)
    {
        this.mHandle = mHandle;
    }

    public Date getLastMessageReceivedDate()
    {
        return mLastMessageReceivedDate;
    }

    public void setLastMessageReceivedDate(Date mLastMessageReceivedDate)
    {
        this.mLastMessageReceivedDate = mLastMessageReceivedDate;
    }

    public int getNewCount()
    {
        return mNewCount;
    }

    public void setNewCount(int mNewCount)
    {
        this.mNewCount = mNewCount;
    }

    public String getPhotoUrl()
    {
        return mPhotoUrl;
    }

    public void setPhotoUrl(String mPhotoUrl)
    {
        this.mPhotoUrl = mPhotoUrl;
    }

    public int getTotalCount()
    {
        return mTotalCount;
    }

    public void setTotalCount(int mTotalCount)
    {
        this.mTotalCount = mTotalCount;
    }

    public int getUserId()
    {
        return mUserId;
    }

    public void setUserId(int mUserId)
    {
        this.mUserId = mUserId;
    }

    public int getEmailType()
    {
        return this.mEmailType;
    }

    public void setEmailType(int emailType)
    {
        this.mEmailType = emailType;
    }

    public boolean getIsSender()
    {
        return this.mIsSender;
    }

    public void setIsSender(boolean isSender)
    {
        this.mIsSender = isSender;
    }


}
