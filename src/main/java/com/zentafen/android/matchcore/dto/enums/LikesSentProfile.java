package com.zentafen.android.matchcore.dto.enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.provider.LikesSentProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is meant to represent the details of a "likes" profile.
 *
 */
public class LikesSentProfile extends MiniProfileBase {
    /**
     * Nothing in this class fills or parcels this list; only numLikes is restored and parceled.
     */
    public ArrayList<Integer> numLikesList = new ArrayList<Integer>();
    public int numLikes;

    public LikesSentProfile() {
    }

    public LikesSentProfile(MiniProfileBase base) {
        super(base);
    }

    public LikesSentProfile(Parcel in) {
        super(in);
        // Must be read after the superclass fields, matching the order in writeToParcel.
        numLikes = in.readInt();
    }

    /**
     * This is a convenience method to get the static String[] that is being used as the Projection parameter.
     * In other words, it is used for defining query columns.
     * @return A String[] of the desired columns to select from the Provider's content.
     */
    public static String[] getContentProjection() {
        return LikesSentProvider.LIKES_CONTENT_PROJECTION;
    }

    /**
     * Restores the profile from JSON and takes the number of likes from the given array.
     */
    public void restoreFromJson(JSONObject payload, JSONArray payloadLike) throws JSONException {
        super.restoreFromJson(payload);
        // The count is the array's length, not a value read from it; an empty array gives 0.
        numLikes = payloadLike.length();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data; the Parcel constructor reads it back in the same
        // position.
        dest.writeInt(this.numLikes);
    }

    public static final Parcelable.Creator<LikesSentProfile> CREATOR = new Parcelable.Creator<LikesSentProfile>() {
        public LikesSentProfile createFromParcel(Parcel in) {
            return new LikesSentProfile(in);
        }

        public LikesSentProfile[] newArray(int size) {
            return new LikesSentProfile[size];
        }
    };
}
