/*
 * A MiniProfileBase subtype for who-favorited-me lists that adds no fields of its own. Its
 * constructors pass straight to the base class, its column projection comes from SearchProvider,
 * and its CREATOR makes parcels come back as this subtype.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.SearchProvider;

public final class WhoFavoritedMeProfile extends MiniProfileBase {

	public WhoFavoritedMeProfile() {
		super();
	}

	public WhoFavoritedMeProfile(Parcel in) {
		super(in);
	}
	
	/**
	 * Builds this subtype from any existing base profile through the base copy constructor.
	 */
	public WhoFavoritedMeProfile(MiniProfileBase profile) {
		super(profile);
	}

	/**
	 * Returns the shared projection array held by SearchProvider.
	 */
	public static String[] getContentProjection() {
		return SearchProvider.WFM_CONTENT_PROJECTION;
	}

	public static final Parcelable.Creator<WhoFavoritedMeProfile> CREATOR = new Parcelable.Creator<WhoFavoritedMeProfile>() {
		public WhoFavoritedMeProfile createFromParcel(Parcel in) {
			return new WhoFavoritedMeProfile(in);
		}

		public WhoFavoritedMeProfile[] newArray(int size) {
			return new WhoFavoritedMeProfile[size];
		}
	};
}
