/*
 * A mini profile for the spotlight list. It inherits state and parceling from MiniProfileBase and
 * adds a content projection, a CREATOR, and a constructor that builds a spotlight profile from any
 * other mini profile.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.SpotlightProvider;

/**
 * Denormalized profile for spotlight list view
 */
public final class SpotlightProfile extends MiniProfileBase {
    public SpotlightProfile() {
        super();
    }

    public SpotlightProfile(MiniProfileBase profileBase) {
        // Lets a profile of another MiniProfileBase subtype be turned into a SpotlightProfile
        // through the base class constructor.
        super(profileBase);
    }

    public SpotlightProfile(Parcel in) {
        super(in);
    }

    public static String[] getContentProjection(){
        // Returns the provider's shared array itself, not a copy, so callers must not modify it.
        return SpotlightProvider.SPOTLIGHT_CONTENT_PROJECTION;
    }

    public static final Parcelable.Creator<SpotlightProfile> CREATOR = new Parcelable.Creator<SpotlightProfile>() {
        @Override
        public SpotlightProfile createFromParcel(Parcel in) {
            return new SpotlightProfile(in);
        }

        @Override
        public SpotlightProfile[] newArray(int size) {
            return new SpotlightProfile[size];
        }
    };
}
