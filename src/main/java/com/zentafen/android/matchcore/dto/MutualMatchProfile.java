/*
 * A MiniProfileBase type for mutual matches. It adds its own Parcel CREATOR, which hands reading
 * to the base class, and points to the mutual-match column projection of
 * MutualNReverseMatchesProvider.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.MutualNReverseMatchesProvider;

public class MutualMatchProfile extends MiniProfileBase {
    /**
     * Declared here so that unparcelling yields a MutualMatchProfile rather than the base type.
     */
    public static final Parcelable.Creator<MutualMatchProfile> CREATOR
            = new Parcelable.Creator<MutualMatchProfile>() {

        public MutualMatchProfile createFromParcel(Parcel in) {
            return new MutualMatchProfile(in);
        }

        public MutualMatchProfile[] newArray(int size) {
            return new MutualMatchProfile[size];
        }
    };

    public MutualMatchProfile() {
        super();
    }

    public MutualMatchProfile(Parcel in) {
        super(in);
    }

    public static String[] getContentProjection() {
        return MutualNReverseMatchesProvider.MUTUAL_MATCHES_CONTENT_PROJECTION;
    }
}
