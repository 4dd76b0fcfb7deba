/*
 * A mini profile for reverse matches. All fields and parceling come from MiniProfileBase, and this
 * class adds a content projection and its own CREATOR so Parcel rebuilds this subtype.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.MutualNReverseMatchesProvider;

/**
 * Denormalized profile with only required information needed to display mini profile view in match list.
 */
public class ReverseMatchProfile extends MiniProfileBase {
    public ReverseMatchProfile() {
        super();
    }

    public ReverseMatchProfile(Parcel in) {
        super(in);
    }

    public static String[] getContentProjection(){
        // Returns MutualNReverseMatchesProvider's mutual-matches projection array itself, not a
        // copy, so callers must not modify it.
        return MutualNReverseMatchesProvider.MUTUAL_MATCHES_CONTENT_PROJECTION;
    }

    public static final Parcelable.Creator<ReverseMatchProfile> CREATOR = new Parcelable.Creator<ReverseMatchProfile>() {
        @Override
        public ReverseMatchProfile createFromParcel(Parcel in) {
            return new ReverseMatchProfile(in);
        }

        @Override
        public ReverseMatchProfile[] newArray(int size) {
            return new ReverseMatchProfile[size];
        }
    };
}
