/*
 * Records one like on a photo: owner, sender, an external id, when it was sent and viewed, and
 * whether it came with a comment. restoreFromJson fills it from JSON, and the object crosses
 * Parcels with the inherited mId written first. Reads and writes must keep one field order.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.utility.StringUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoLikes extends DataBase implements Parcelable
{
    public long mEntityOwnerId;
    public String mExternalId;
    public long mSenderId;
    public Date mSentOn;
    /**
     * Boxed Boolean, so a missing key leaves null, which is distinct from an explicit false.
     */
    public Boolean mSentWithComment;
    public Date mViewedOn;
    
    public PhotoLikes()
    {
        
    }

    /**
     * Reads keys only when present and keeps other fields as they are. The two dates go through
     * StringUtil.getJsonString and ServerData.stringToDate, while ExternalId uses getString
     * directly.
     */
    public void restoreFromJson(JSONObject jsonObject)
            throws JSONException {
       
        String dateString;

        if (jsonObject.has("EntityOwnerId")) {
            mEntityOwnerId = jsonObject.getLong("EntityOwnerId");
        }
        if (jsonObject.has("ExternalId")) {
            mExternalId = jsonObject.getString("ExternalId");
        }
        if (jsonObject.has("SenderId")) {
            mSenderId = jsonObject.getLong("SenderId");
        }
        if (jsonObject.has("SentOn")) {
            dateString = StringUtil.getJsonString(jsonObject, "SentOn");
            mSentOn = ServerData.stringToDate(dateString);
        }
        if (jsonObject.has("SentWithComment")) {
            mSentWithComment = jsonObject.getBoolean("SentWithComment");
        }
        if (jsonObject.has("ViewedOn")) {
            dateString = StringUtil.getJsonString(jsonObject,"ViewedOn");
            mViewedOn = ServerData.stringToDate(dateString);
        }
        
    }

    @Override
    public int describeContents() {
       return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) 
    { 
        // mId is not declared in this class, so it comes from the superclass. It is written first
        // here and read first in the Parcel constructor.
        dest.writeLong(mId);
        dest.writeLong(mEntityOwnerId);
        dest.writeString(mExternalId);
        dest.writeLong(mSenderId);
        dest.writeSerializable(mSentOn);
        // SentWithComment and both dates may be null, so they are written in forms that keep
        // null.
        dest.writeValue(mSentWithComment);
        dest.writeSerializable(mViewedOn);
    }
    
    public static final Parcelable.Creator<PhotoLikes> CREATOR   
        = new Parcelable.Creator<PhotoLikes>() 
    {
        @Override
        public PhotoLikes createFromParcel(Parcel in) 
        {
            return new PhotoLikes(in);
        }
             
        @Override
        public PhotoLikes[] newArray(int size) 
        {
             return new PhotoLikes[size];
        }
    };
    
    public PhotoLikes(Parcel in) 
    {
        mId = in.readLong();
        mEntityOwnerId = in.readLong();
        mExternalId = in.readString();
        mSenderId = in.readLong();
        // readSerializable returns null when null was written, so an unset date stays null after
        // the trip.
        mSentOn = (Date) in.readSerializable();
        // Matches writeValue in writeToParcel and returns null for a null that was written.
        mSentWithComment = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mViewedOn = (Date) in.readSerializable();
    }
}
