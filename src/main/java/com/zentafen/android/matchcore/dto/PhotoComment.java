/*
 * Holds one comment on a photo: sender, recipient, send time, text, read flag and result count.
 * restoreFromJson fills it from backend JSON, and it moves between components as a Parcelable.
 * writeToParcel and the Parcel constructor must stay in the same field order.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.utility.StringUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoComment extends DataBase implements Parcelable
{
    public long mEmailHeaderId;
    public boolean mHasRecipientRead;
    public int mNumberOfResults;
    public String mPhotoGuid;
    public long mRecipientUserId;
    public Date mSendDate;
    public long mSenderUserId;
    public String mText;
    
    public PhotoComment()
    {
        
    }

    /**
     * Reads each key only when present. On a new object, missing ids stay 0, mHasRecipientRead
     * stays false, and the strings and date stay null. A wrongly typed value throws JSONException
     * after the earlier fields are set.
     */
    public void restoreFromJson(JSONObject jsonObject)
            throws JSONException {
       
        String dateString;

        if (jsonObject.has("EmailHeaderId")) {
            mEmailHeaderId = jsonObject.getLong("EmailHeaderId");
        }
        if (jsonObject.has("HasRecipientRead")) {
            mHasRecipientRead = jsonObject.getBoolean("HasRecipientRead");
        }
        if (jsonObject.has("NumberOfResults")) {
            mNumberOfResults = jsonObject.getInt("NumberOfResults");
        }
        if (jsonObject.has("PhotoGuid")) {
            mPhotoGuid = StringUtil.getJsonString(jsonObject,"PhotoGuid");
        }
        
        if (jsonObject.has("RecipientUserId")) {
            mRecipientUserId = jsonObject.getLong("RecipientUserId");
        }
        
        if (jsonObject.has("SendDate")) {
            // The send time arrives as a string and is turned into a Date by
            // ServerData.stringToDate.
            dateString = StringUtil.getJsonString(jsonObject, "SendDate");
            mSendDate = ServerData.stringToDate(dateString);
        }      
        
        if (jsonObject.has("SenderUserId")) {
            mSenderUserId = jsonObject.getLong("SenderUserId");
        }
        
        if (jsonObject.has("Text")) {
            mText = StringUtil.getJsonString(jsonObject,"Text");
        }
    }

    @Override
    public int describeContents() {
       return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) { 
        dest.writeLong(mEmailHeaderId);
        dest.writeByte((byte) (mHasRecipientRead ? 1 : 0));
        dest.writeInt(mNumberOfResults);
        dest.writeString(mPhotoGuid);
        dest.writeLong(mRecipientUserId);
        // A null mSendDate, for example when the JSON had no SendDate, is written as
        // Long.MIN_VALUE.
        dest.writeLong(mSendDate != null ? mSendDate.getTime() : Long.MIN_VALUE);
        dest.writeLong(mSenderUserId);
        dest.writeString(mText);
    }
    
    public static final Parcelable.Creator<PhotoComment> CREATOR   
        = new Parcelable.Creator<PhotoComment>() 
    {
        @Override
        public PhotoComment createFromParcel(Parcel in) 
        {
            return new PhotoComment(in);
        }
             
        @Override
        public PhotoComment[] newArray(int size) 
        {
             return new PhotoComment[size];
        }
    };
    
    public PhotoComment(Parcel in) 
    {
        mEmailHeaderId = in.readLong();
        // Any byte other than 1 reads as false, matching the 1 or 0 written for the flag.
        mHasRecipientRead = (in.readByte() == 1) ? true : false;
        mNumberOfResults = in.readInt();
        mPhotoGuid = in.readString();
        mRecipientUserId = in.readLong();
        long sendDate = in.readLong();
        // Reverses the sentinel used by writeToParcel: Long.MIN_VALUE becomes null, and any other
        // value becomes a Date of that many milliseconds. For example, a written 1000 gives a Date
        // one second after the epoch.
        mSendDate = sendDate != Long.MIN_VALUE ? new Date(sendDate) : null;
        mSenderUserId = in.readLong();
        mText = in.readString();
    }
}
