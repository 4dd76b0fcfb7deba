/*
 * A mini profile for the search list. It inherits all state and parceling from MiniProfileBase and
 * adds its content projection and a CREATOR that rebuilds this subtype.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.SearchProvider;

/**
 * Denormalized Profile for search list view
 */
public final class SearchProfile extends MiniProfileBase {
    public SearchProfile() {
        super();
    }

    public SearchProfile(Parcel in) {
        super(in);
    }

    public static String[] getContentProjection(){
        // Returns the provider's shared array itself, not a copy, so callers must not modify it.
        return SearchProvider.SEARCH_CONTENT_PROJECTION;
    }

    public static final Parcelable.Creator<SearchProfile> CREATOR = new Parcelable.Creator<SearchProfile>() {
        @Override
        public SearchProfile createFromParcel(Parcel in) {
            return new SearchProfile(in);
        }

        @Override
        public SearchProfile[] newArray(int size) {
            return new SearchProfile[size];
        }
    };
}
