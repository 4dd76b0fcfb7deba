/*
 * A MiniProfileBase subtype for who-viewed-me lists that adds only a page key constant. Its
 * constructors pass straight to the base class, its column projection comes from SearchProvider,
 * and its CREATOR makes parcels come back as this subtype.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.SearchProvider;

public final class WhoViewedMeProfile extends MiniProfileBase {

	/**
	 * A public key constant named "page".
	 */
	public static final String  PAGE = "page";
	
	public WhoViewedMeProfile() {
		super();
	}

	public WhoViewedMeProfile(Parcel in) {
		super(in);
	}
	
	/**
	 * Builds this subtype from any existing base profile through the base copy constructor.
	 */
	public WhoViewedMeProfile(MiniProfileBase profile) {
		super(profile);
	}

	/**
	 * Returns the shared projection array held by SearchProvider.
	 */
	public static String[] getContentProjection() {
		return SearchProvider.WVM_CONTENT_PROJECTION;
	}

	public static final Parcelable.Creator<WhoViewedMeProfile> CREATOR = new Parcelable.Creator<WhoViewedMeProfile>() {
		public WhoViewedMeProfile createFromParcel(Parcel in) {
			return new WhoViewedMeProfile(in);
		}

		public WhoViewedMeProfile[] newArray(int size) {
			return new WhoViewedMeProfile[size];
		}
	};

}
