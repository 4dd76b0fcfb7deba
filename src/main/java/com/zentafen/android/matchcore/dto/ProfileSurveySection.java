/*
 * A survey section that sits between a group and its questions, filled by Gson from the server
 * keys "Id", "IsActive", "Name", "Sequence" and "Questions". It travels between Android components
 * as a Parcel, and the parcel constructor must read fields in exactly the order writeToParcel
 * writes them. Through ProfileSurveyObject it reports itself as a selectable SECTION whose
 * sub-objects are its question list. The copy constructor gives the copy its own list and its own
 * Question objects, so editing one section's questions does not touch the other's.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProfileSurveySection implements ProfileSurveyObject {
    public static final int SECTION_LIFESTYLE_ID = 2;
    public static final int SECTION_INTRO_ID = 6;
    public static final int SECTION_APPEARANCE = 100;

    @SerializedName("Id")
    private int mId;

    @SerializedName("IsActive")
    private boolean mIsActive;

    @SerializedName("Name")
    private String mName;

    @SerializedName("Sequence")
    private int mSequence;

    @SerializedName("Questions")
    private ArrayList<Question> mQuestions;

    public ProfileSurveySection() {
    }

    public ProfileSurveySection(Parcel source) {
        // readTypedList fills a list it is given, so the list must exist before the call.
        mQuestions = new ArrayList<>();

        mId = source.readInt();
        // The flag is stored as a byte; any non-zero value reads back as true.
        mIsActive = source.readByte() != 0;
        mName = source.readString();
        mSequence = source.readInt();
        source.readTypedList(mQuestions, Question.CREATOR);
    }

    /** performs a shallow copy, except for {@link #mQuestions} where a new list and new objects are created */
    public ProfileSurveySection(ProfileSurveySection section) {
        this.mId = section.mId;
        this.mIsActive = section.mIsActive;
        this.mName = section.mName;
        this.mSequence = section.mSequence;

        // A null question list in the source becomes an empty list in the copy, not null.
        int size = section.mQuestions == null ? 0 : section.mQuestions.size();
        this.mQuestions = new ArrayList<>(size);
        Question question;
        for (int counter = 0; counter < size; ++counter) {
            question = section.mQuestions.get(counter);
            // QuestionError is checked before the general case so its copy keeps the subclass type
            // instead of becoming a plain Question.
            if (question instanceof ProfileSurvey.QuestionError) {
                mQuestions.add(new ProfileSurvey.QuestionError((ProfileSurvey.QuestionError) question));
            } else {
                mQuestions.add(new Question(question));
            }
        }
    }

    public int getId() {
        return mId;
    }

    public boolean getIsActive() {
        return mIsActive;
    }

    public String getName() {
        return mName;
    }

    public int getSequence() {
        return mSequence;
    }

    public ArrayList<Question> getQuestions() {
        return mQuestions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeByte((byte) (getIsActive() ? 1 : 0));
        dest.writeString(getName());
        dest.writeInt(getSequence());
        dest.writeTypedList(getQuestions());
    }

    public static final Parcelable.Creator<ProfileSurveySection> CREATOR = new Parcelable.Creator<ProfileSurveySection>() {
        @Override
        public ProfileSurveySection createFromParcel(Parcel in) {
            return new ProfileSurveySection(in);
        }

        @Override
        public ProfileSurveySection[] newArray(int size) {
            return new ProfileSurveySection[size];
        }
    };

    // ---------- PROFILE SURVEY OBJECT METHODS ----------
    @Override
    public int getServerId() {
        return mId;
    }

    @Override
    public @ProfileSurvey.ProfileSurveyObjectType int getType() {
        return ProfileSurveyObject.SECTION;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean hasSubObjects() {
        // Reports sub-objects even when the question list is null or empty.
        return true;
    }

    @Override
    public ArrayList<Question> getSubObjects() {
        // Returns the same list instance as getQuestions, so changes through either are shared.
        return mQuestions;
    }

    @Override
    public <T extends ProfileSurveyObject> void setSubObjects(ArrayList<T> subObjects) {
        // The cast is unchecked: callers must pass a list of Question, or a ClassCastException
        // appears later when elements are read.
        mQuestions = (ArrayList<Question>) subObjects;
    }
}
