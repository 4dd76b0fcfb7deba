/*
 * Extends the mini profile with the state of a connection with another user. That state includes
 * the last activity's type and text, whose turn it is, who acted last, reconnect and VIP-email
 * flags, and subjective and objective text. restoreFromJson and the Parcel path both let
 * MiniProfileBase handle its own fields first, then handle the fields added here. The static
 * getContentProjection returns the column set defined by ConnectionProvider.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.ConnectionProvider;
import com.zentafen.android.matchcore.utility.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A profile that you have communicated with.
 */
public final class ConnectionProfile extends MiniProfileBase {

    /**
     * Holds the raw "LastActivityTypeAction" string from the JSON. It is read through
     * StringUtil.getJsonString rather than getString.
     */
    public String mLastActivityTypeAction;

    public final static String CONNECTION_ACTION_PHOTO_LIKE = "Like";

    public final static String CONNECTION_ACTION_DM5_YES = "MatchRatedYes";

    public final static String CONNECTION_ACTION_MATCH_TALK = "MatchTalk";

    public final static String CONNECTION_ACTION_EMAIL = "Email";

    public final static String CONNECTION_ACTION_VIP_EMAIL = "VipEmail";

    public final static String CONNECTION_ACTION_WINK = "Wink";

    public final static String CONNECTION_ACTION_GAME = "Game";

    public final static String CONNECTION_ACTION_FAVORITE = "Favorite";

    public final static String CONNECTION_ACTION_SEND_RECEIVE_CHAT = "Chat";

    public boolean mReconnect;

    public String mSubjective;

    public boolean mYourTurn;

    public boolean mHasVipEmail;

    public boolean mYouActedLast;

    public String mLastActivityText;

    public String mObjective;

    public ConnectionProfile() {
    }

    /**
     * Copies only the base mini-profile fields; the connection fields keep their defaults (null or
     * false).
     */
    public ConnectionProfile(MiniProfileBase mp) {
        super(mp);
    }

    @Override
    public void restoreFromJson(JSONObject data) throws JSONException {
        // The base fields are parsed first; each connection field below is then set only when its
        // key is present.
        super.restoreFromJson(data);

        if (data.has("LastActivityTypeAction")) {
            mLastActivityTypeAction =
                    StringUtil.getJsonString(data, "LastActivityTypeAction");
        }
        if (data.has("IsReconnect")) {
            // getBoolean throws JSONException if the value can't be read as a boolean. The same
            // holds for the other boolean keys below.
            mReconnect = data.getBoolean("IsReconnect");
        }
        if (data.has("Subjective")) {
            mSubjective = StringUtil.getJsonString(data, "Subjective");
        }
        if (data.has("IsYourTurn")) {
            mYourTurn = data.getBoolean("IsYourTurn");
        }
        if (data.has("HasVipEmail")) {
            mHasVipEmail = data.getBoolean("HasVipEmail");
        }
        if (data.has("YouActedLast")) {
            mYouActedLast = data.getBoolean("YouActedLast");
        }
        if (data.has("LastActivityText")) {
            mLastActivityText = StringUtil.getJsonString(data, "LastActivityText");
        }
        if (data.has("Objective")) {
            mObjective = StringUtil.getJsonString(data, "Objective");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, and the Parcel constructor calls super(in) first. That
        // shared order lets each class read back exactly the bytes it wrote.
        super.writeToParcel(dest, flags);

        dest.writeString(mLastActivityTypeAction);
        // Booleans travel as single bytes, and the constructor reads them back as true only for 1.
        dest.writeByte((byte) (mReconnect ? 1 : 0));
        dest.writeString(mSubjective);
        dest.writeByte((byte) (mYourTurn ? 1 : 0));
        dest.writeByte((byte) (mHasVipEmail ? 1 : 0));
        dest.writeByte((byte) (mYouActedLast ? 1 : 0));
        dest.writeString(mLastActivityText);
        dest.writeString(mObjective);
    }

    public ConnectionProfile(Parcel in) {
        // The base class must consume its part of the parcel before the reads below. The order
        // after it must match writeToParcel field for field.
        super(in);
        mLastActivityTypeAction = in.readString();
        mReconnect = in.readByte() == 1;
        mSubjective = in.readString();
        mYourTurn = in.readByte() == 1;
        mHasVipEmail = in.readByte() == 1;
        mYouActedLast = in.readByte() == 1;
        mLastActivityText = in.readString();
        mObjective = in.readString();
    }

    /**
     * Returns the provider's shared array directly, not a copy.
     */
    public static String[] getContentProjection() {
        return ConnectionProvider.CONNECTION_CONTENT_PROJECTION;
    }

    public static final Parcelable.Creator<ConnectionProfile> CREATOR =
            new Parcelable.Creator<ConnectionProfile>() {
                public ConnectionProfile createFromParcel(Parcel in) {
                    return new ConnectionProfile(in);
                }

                public ConnectionProfile[] newArray(int size) {
                    return new ConnectionProfile[size];
                }
            };

}
