/*
 * Holds one page of a questionnaire: its number, combined and deal-breaker texts, a question with
 * its seeking counterpart, and two gender labels. Pages travel as Parcelables, and copy()
 * duplicates one through the copy constructor.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.R;
import com.zentafen.android.matchcore.utility.LocalizedString;

public class Page implements Parcelable {
    
    /**
     * Each label pairs a plain string with a string resource id.
     */
    public static final LocalizedString GENDER_MALE = new LocalizedString("Male", R.string.Male);
    public static final LocalizedString GENDER_FEMALE = new LocalizedString("Female", R.string.Female);
    public static final LocalizedString GENDER_SEEKING_MALE = new LocalizedString("Him", R.string.Him);
    public static final LocalizedString GENDER_SEEKING_FEMALE = new LocalizedString("Her", R.string.Her);

	public int mPageNumber;
    public Question mQuestion, mQuestionSeeking;
    public String mCombinedQuestionText;
    public String mDealBreakerQuestionText;

    /**
     * A new Page starts with a female seeking label and a male gender label until they are set.
     */
    public LocalizedString mGenderSeeking = GENDER_SEEKING_FEMALE;
    public LocalizedString mGender = GENDER_MALE;
    
    public Page() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Questions are loaded with this
     * class's class loader and gender labels with LocalizedString's. readParcelable gives null
     * back when null was written, so a missing question survives the trip.
     */
    public Page(Parcel parcel) {
        mPageNumber = parcel.readInt();
        mCombinedQuestionText = parcel.readString();
        mDealBreakerQuestionText = parcel.readString();
        mQuestion = (Question) parcel.readParcelable(getClass().getClassLoader());
        mQuestionSeeking = (Question) parcel.readParcelable(getClass().getClassLoader());
        mGenderSeeking = (LocalizedString) parcel.readParcelable(LocalizedString.class.getClassLoader());
        mGender = (LocalizedString) parcel.readParcelable(LocalizedString.class.getClassLoader());
    }

    /**
	 * Deep copy ctor
	 */
	public Page(Page src) {
		mPageNumber = src.mPageNumber;
		mCombinedQuestionText = src.mCombinedQuestionText;
		mDealBreakerQuestionText = src.mDealBreakerQuestionText;
		// A non-null question becomes a new Question built from the source's, and null stays null.
		mQuestion = (src.mQuestion != null) ? new Question(src.mQuestion) : null;
		mQuestionSeeking = (src.mQuestionSeeking != null) ? new Question(src.mQuestionSeeking) : null;
        // The gender labels are shared references to the same LocalizedString objects as src; they
        // are not copied.
        mGenderSeeking = src.mGenderSeeking;
        mGender = src.mGender;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPageNumber);
        dest.writeString(mCombinedQuestionText);
        dest.writeString(mDealBreakerQuestionText);
        // writeParcelable records the object's class along with its data, or a null marker. That
        // is what lets the constructor rebuild the right type or null.
        dest.writeParcelable(mQuestion, flags);
        dest.writeParcelable(mQuestionSeeking, flags);
        dest.writeParcelable(mGenderSeeking, flags);
        dest.writeParcelable(mGender, flags);
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        
        @Override
        public Page createFromParcel(Parcel parcel) {
            return new Page(parcel);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
        
    };

    public Page copy() {
        return new Page(this);
    }

}
