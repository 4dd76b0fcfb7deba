/*
 * Holds one photo of a member and carries it through three forms: the server's JSON read by
 * restoreFromJson, a Parcel written by writeToParcel and read back by the Parcel constructor
 * through CREATOR, and plain public fields for the rest of the app. restoreFromJson only
 * overwrites fields whose keys are present, so it can merge a partial payload onto an object
 * already filled. The Parcel constructor and writeToParcel share one field order, starting with
 * mId from DataBase, and a change to either must be made to both.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.utility.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo of a member, as the /photo call returns it and the Photo table stores it.
 */
public class Photo extends DataBase implements Parcelable {

    public int mPhotoId;
    public String mPhotoGuid;
    public long mUserId;
    public String mPhotoUrl;
    public String mPhotoCaption;
    /** Review state of the caption, e.g. "Approved" or "Pending". */
    public String mCaptionStatus;
    /**
     * Approval of the photo itself, kept apart from the caption's approval in mIsCaptionsApproved.
     */
    public boolean mIsApproved;
    public boolean mIsCaptionsApproved;
    public boolean mIsPrimaryCapable;
    public boolean mIsPhotoLikedByUser;
    public int mLikesCount;
    public int mCommentCount;
    /** When the photo was loaded, in milliseconds; -1 when unknown. */
    public long mCreateTimestamp = -1;

    public Photo() {
        super();
    }

    /** Reads fields in the order writeToParcel writes them. */
    public Photo(Parcel in) {
        super();
        // mId comes first because writeToParcel writes it first; reading in any other order would
        // shift every later value into the wrong field.
        mId = in.readLong();
        mPhotoId = in.readInt();
        mPhotoGuid = in.readString();
        mUserId = in.readLong();
        mPhotoUrl = in.readString();
        mPhotoCaption = in.readString();
        mCaptionStatus = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        mIsApproved = in.readByte() != 0;
        mIsCaptionsApproved = in.readByte() != 0;
        mIsPrimaryCapable = in.readByte() != 0;
        mIsPhotoLikedByUser = in.readByte() != 0;
        mLikesCount = in.readInt();
        mCommentCount = in.readInt();
        // The timestamp is carried through the parcel although restoreFromJson never sets it, so
        // -1 survives unless a caller assigns a value.
        mCreateTimestamp = in.readLong();
    }

    /**
     * Reads one element of the /photo payload; keys that are missing leave their field as it was.
     * The guid comes as PhotoGuid or, from the upload call, as PhotoImageId.
     */
    public void restoreFromJson(JSONObject json) throws JSONException {
        if (json.has("PhotoId")) {
            mPhotoId = json.getInt("PhotoId");
        }
        // PhotoGuid wins when both keys are present; PhotoImageId is read only when PhotoGuid is
        // absent, and with neither key the old guid stays.
        if (json.has("PhotoGuid")) {
            mPhotoGuid = StringUtil.getJsonString(json, "PhotoGuid");
        } else if (json.has("PhotoImageId")) {
            mPhotoGuid = StringUtil.getJsonString(json, "PhotoImageId");
        }
        if (json.has("UserId")) {
            mUserId = json.getLong("UserId");
        }
        if (json.has("PhotoUrl")) {
            mPhotoUrl = StringUtil.getJsonString(json, "PhotoUrl");
        }
        if (json.has("Caption")) {
            mPhotoCaption = StringUtil.getJsonString(json, "Caption");
        }
        if (json.has("CaptionStatus")) {
            mCaptionStatus = StringUtil.getJsonString(json, "CaptionStatus");
        }
        if (json.has("IsApproved")) {
            mIsApproved = json.getBoolean("IsApproved");
        }
        // The JSON key is singular, IsCaptionApproved, while the field name is plural.
        if (json.has("IsCaptionApproved")) {
            mIsCaptionsApproved = json.getBoolean("IsCaptionApproved");
        }
        if (json.has("IsPrimaryCapable")) {
            mIsPrimaryCapable = json.getBoolean("IsPrimaryCapable");
        }
        if (json.has("IsPhotoLikedByUser")) {
            mIsPhotoLikedByUser = json.getBoolean("IsPhotoLikedByUser");
        }
        if (json.has("LikesCount")) {
            mLikesCount = json.getInt("LikesCount");
        }
        if (json.has("CommentCount")) {
            mCommentCount = json.getInt("CommentCount");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor field by field; adding a write here without the
        // matching read there misaligns every later read.
        dest.writeLong(mId);
        dest.writeInt(mPhotoId);
        dest.writeString(mPhotoGuid);
        dest.writeLong(mUserId);
        dest.writeString(mPhotoUrl);
        dest.writeString(mPhotoCaption);
        dest.writeString(mCaptionStatus);
        dest.writeByte((byte) (mIsApproved ? 1 : 0));
        dest.writeByte((byte) (mIsCaptionsApproved ? 1 : 0));
        dest.writeByte((byte) (mIsPrimaryCapable ? 1 : 0));
        dest.writeByte((byte) (mIsPhotoLikedByUser ? 1 : 0));
        dest.writeInt(mLikesCount);
        dest.writeInt(mCommentCount);
        dest.writeLong(mCreateTimestamp);
    }

    /**
     * Used by Parcel and Bundle reads to rebuild a Photo; newArray serves reads of typed arrays.
     */
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
