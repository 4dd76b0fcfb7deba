/*
 * Holds one news-feed item about another user: who they are, their photo, what changed, a text and
 * a match percentage. restoreFromJson fills it from a backend JSON object. Dates go through
 * ServerData.stringToDate and strings through StringUtil.getJsonString. It moves between
 * components as a Parcelable, and the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, because a Parcel carries no field names. getContentProjection points
 * to ConnectionProvider's column list.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.ConnectionProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.utility.StringUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Newsfeed class for pulling social information out from the backend
 */
public final class NewsFeed extends DataBase implements Parcelable {
    /**
     * Crosses a Parcel as its millisecond value from getTime and is rebuilt from that long.
     */
    public Date mSortDate;
    public int mTheirUserId;
    public String mTheirUserName;
    public int mTheirPhotoId;
    public String mTheirPhotoUrl;
    public boolean mIsFavoredByMe;
    public String mNewsType;
    public boolean mIsResponse;
    public boolean mUpdatedPhoto;
    public boolean mUpdatedProfile;
    public String mImagePath;
    public int mApprovedPhotoId;
    public String mApprovedPhotoUrl;
    public int mPercentage;
    public String mNewsText;
    public int mNumberOfResults;
    public int mGender;
    public boolean mProfileOn;

    public NewsFeed() {

    }

    /**
     * Booleans travel as one byte, and only a byte equal to 1 reads back as true. For example,
     * writeToParcel writes 1 for a true mIsResponse and 0 for false.
     */
    public NewsFeed(Parcel p) {
        mSortDate = new Date(p.readLong());
        mTheirUserId = p.readInt();
        mTheirUserName = p.readString();
        mTheirPhotoId =  p.readInt();
        mTheirPhotoUrl = p.readString();
        mIsFavoredByMe  = p.readByte() == 1;
        mNewsType = p.readString();
        mIsResponse = p.readByte() == 1;
        mUpdatedPhoto  = p.readByte() == 1;
        mUpdatedProfile = p.readByte() == 1;
        mImagePath = p.readString();
        mApprovedPhotoId = p.readInt();
        mApprovedPhotoUrl = p.readString();
        mPercentage = p.readInt();
        mNewsText = p.readString();
        mNumberOfResults = p.readInt();
        mGender = p.readInt();
        mProfileOn = p.readByte() == 1;
    }

    /**
     * Only fields whose key is present are overwritten. On a fresh object, missing keys leave 0,
     * false or null. A key holding the wrong type makes getInt or getBoolean throw JSONException,
     * and the fields set before it keep their new values.
     */
    public void restoreFromJson(JSONObject jsonObject) throws JSONException {
        String dateString;

        if (jsonObject.has("SortDate"))   {
            // The date comes as a string and is converted by ServerData.stringToDate. Whatever
            // that conversion returns is stored as is.
            dateString = StringUtil.getJsonString(jsonObject, "SortDate");
            mSortDate = ServerData.stringToDate(dateString);
        }
        if (jsonObject.has("TheirUserId")) {
            mTheirUserId = jsonObject.getInt("TheirUserId");
        }
        if (jsonObject.has("TheirUserName")) {
            mTheirUserName=StringUtil.getJsonString(jsonObject, "TheirUserName");
        }
        if (jsonObject.has("TheirPhotoId")) {
            mTheirPhotoId=jsonObject.getInt("TheirPhotoId");
        }
        if (jsonObject.has("TheirPhotoUrl")) {
            mTheirPhotoUrl= StringUtil.getJsonString(jsonObject, "TheirPhotoUrl");
        }
        if (jsonObject.has("IsFavoredByMe")) {
            mIsFavoredByMe=jsonObject.getBoolean("IsFavoredByMe");
        }
        if (jsonObject.has("NewsType")) {
            mNewsType=StringUtil.getJsonString(jsonObject, "NewsType");
        }
        if (jsonObject.has("IsResponse")) {
            mIsResponse=jsonObject.getBoolean("IsResponse");
        }
        if (jsonObject.has("UpdatedPhoto")) {
            mUpdatedPhoto=jsonObject.getBoolean("UpdatedPhoto");
        }
        if (jsonObject.has("UpdatedProfile")) {
            mUpdatedProfile= jsonObject.getBoolean("UpdatedProfile");
        }
        if (jsonObject.has("ImagePath")) {
            mImagePath=StringUtil.getJsonString(jsonObject, "ImagePath");
        }
        if (jsonObject.has("ApprovedPhotoId")) {
            mApprovedPhotoId= jsonObject.getInt("ApprovedPhotoId");
        }
        if (jsonObject.has("ApprovedPhotoUrl")) {
            mApprovedPhotoUrl=StringUtil.getJsonString(jsonObject, "ApprovedPhotoUrl");
        }
        if (jsonObject.has("Percentage")) {
            mPercentage=jsonObject.getInt("Percentage");
        }
        if (jsonObject.has("NewsText")) {
            mNewsText= StringUtil.getJsonString(jsonObject, "NewsText");
        }
        if (jsonObject.has("NumberOfResults")) {
            mNumberOfResults=jsonObject.getInt("NumberOfResults");
        }
        if (jsonObject.has("Gender")) {
            mGender = jsonObject.getInt("Gender");
        }
        if (jsonObject.has("ProfileOn")) {
            mProfileOn = jsonObject.getBoolean("ProfileOn");
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Adding a field means adding a write here and a read in the Parcel constructor at the
        // same position. Otherwise every later field is read from the wrong bytes.
        p.writeLong(mSortDate.getTime());
        p.writeInt(mTheirUserId);
        p.writeString(mTheirUserName);
        p.writeInt(mTheirPhotoId);
        p.writeString(mTheirPhotoUrl);
        // Encoded as 1 or 0 to match the == 1 test in the Parcel constructor.
        p.writeByte((byte) (mIsFavoredByMe ? 1 : 0));
        p.writeString(mNewsType);
        p.writeByte((byte) (mIsResponse ? 1 : 0));
        p.writeByte((byte) (mUpdatedPhoto ? 1 : 0));
        p.writeByte((byte) (mUpdatedProfile ? 1 : 0));
        p.writeString(mImagePath);
        p.writeInt(mApprovedPhotoId);
        p.writeString(mApprovedPhotoUrl);
        p.writeInt(mPercentage);
        p.writeString(mNewsText);
        p.writeInt(mNumberOfResults);
        p.writeInt(mGender);
        p.writeByte((byte) (mProfileOn ? 1 : 0));
    }
    public static final Parcelable.Creator<NewsFeed> CREATOR = new Parcelable.Creator<NewsFeed>() {

        @Override
        public NewsFeed createFromParcel(Parcel p) {
            return new NewsFeed(p);
        }

        @Override
        public NewsFeed[] newArray(int size) {
            return new NewsFeed[size];
        }
    };

    /**
     * Returns ConnectionProvider's array itself, not a copy.
     */
    public static String[] getContentProjection() {
        return ConnectionProvider.CONNECTION_CONTENT_PROJECTION;
    }
}
