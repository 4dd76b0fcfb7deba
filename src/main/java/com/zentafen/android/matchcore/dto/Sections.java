/*
 * Holds a Gson-filled list from the "Questions" key. writeToParcel writes nothing, so the list is
 * not carried through a Parcel.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Sections implements Parcelable {
    @SerializedName("Questions")
    public List <Question> mQuestionList;

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int i) {

    }
}
