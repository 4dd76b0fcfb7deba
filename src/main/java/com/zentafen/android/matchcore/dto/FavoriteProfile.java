/*
 * Favorite-list profile with no fields of its own. Building from a Parcel or from another
 * MiniProfileBase, and all parceling, are inherited, so its Parcel layout is exactly the base
 * class layout.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.provider.FavoriteProvider;

public final class FavoriteProfile extends MiniProfileBase {
	
	public FavoriteProfile() {
		
	}

	public FavoriteProfile(Parcel in) {
		super(in);
	}
	
	public FavoriteProfile(MiniProfileBase profile) {
		super(profile);
	}

	/**
	 * Lets Android rebuild instances, or typed arrays of them, from a Parcel through the inherited
	 * reading constructor.
	 */
	public static final Parcelable.Creator<FavoriteProfile> CREATOR = new Parcelable.Creator<FavoriteProfile>() {
	    public FavoriteProfile createFromParcel(Parcel in) {
	        return new FavoriteProfile(in);
	    }
	
	    public FavoriteProfile[] newArray(int size) {
	        return new FavoriteProfile[size];
	    }
	};
	
	public static String[] getContentProjection(){
		return FavoriteProvider.FAVORITE_CONTENT_PROJECTION;
	}
		
}
