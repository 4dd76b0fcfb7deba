/*
 * Holds the list of Sections that Gson fills from the JSON key "Sections"; describeContents
 * returns 0, so its Parcel form declares no file descriptors.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Groups implements Parcelable
{
	/**
	 * Parcelable methods
	 */

	public  int describeContents()
	{
		return 0;
	}


	public void writeToParcel(Parcel dest, int flags)
	{

	};
	
	@SerializedName("Sections")
	List<Sections> mSectionsList;

}
