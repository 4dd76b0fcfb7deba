/*
 * Represents one group level of the profile survey tree. Gson fills it from JSON keys, and it can
 * be written to and read from a Parcel, or copied together with its sections. ProfileSurvey reads
 * its id to pick the groups it patches, and updateProfile builds error copies of it whose sections
 * are then replaced through setSubObjects.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProfileSurveyGroup implements ProfileSurveyObject {
    @SerializedName("Id")
    private int mId;

    @SerializedName("IsActive")
    private boolean mIsActive;

    @SerializedName("Name")
    private String mName;

    @SerializedName("Sequence")
    private int mSequence;

    @SerializedName("Sections")
    private ArrayList<ProfileSurveySection> mProfileSections;

    /**
     * Group ids that ProfileSurvey switches on when patching the survey and when setting pet
     * answers.
     */
    public static final int ABOUT_ME_GROUP_ID = 20;

    public static final int IN_MY_OWN_WORDS_GROUP_ID = 2;

    /**
     * Fields are read in the order writeToParcel writes them: id, active flag as one byte, name,
     * sequence, then sections.
     */
    public ProfileSurveyGroup(Parcel source) {
        mProfileSections = new ArrayList<ProfileSurveySection>();
        mId = source.readInt();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        mIsActive = source.readByte() != 0;
        mName = source.readString();
        mSequence = source.readInt();
        source.readTypedList(mProfileSections, ProfileSurveySection.CREATOR);
    }

    /**
     * The copy gets a new list of new section objects, so replacing its sections, as updateProfile
     * does, leaves the original group's sections in place. A null source list becomes an empty
     * list.
     */
    public ProfileSurveyGroup(ProfileSurveyGroup other) {
        mId = other.mId;
        mIsActive = other.mIsActive;
        mName = other.mName;
        mSequence = other.mSequence;
        mProfileSections = new ArrayList<ProfileSurveySection>();
        int count = (other.mProfileSections == null ? 0 : other.mProfileSections.size());
        for (int i = 0; i < count; i++) {
            ProfileSurveySection section = other.mProfileSections.get(i);
            mProfileSections.add(new ProfileSurveySection(section));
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
        dest.writeTypedList(mProfileSections);
    }

    @Override
    public int getServerId() {
        return mId;
    }

    @Override
    public int getType() {
        return ProfileSurveyObject.GROUP;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean hasSubObjects() {
        return true;
    }

    @Override
    public ArrayList<ProfileSurveySection> getSubObjects() {
        return mProfileSections;
    }

    @Override
    public <T extends ProfileSurveyObject> void setSubObjects(ArrayList<T> subObjects) {
        // Unchecked cast; the list is kept as given, not copied.
        mProfileSections = (ArrayList<ProfileSurveySection>) subObjects;
    }

    public static final Parcelable.Creator<ProfileSurveyGroup> CREATOR = new Parcelable.Creator<ProfileSurveyGroup>() {
        @Override
        public ProfileSurveyGroup[] newArray(int size) {
            return new ProfileSurveyGroup[size];
        }

        @Override
        public ProfileSurveyGroup createFromParcel(Parcel source) {
            return new ProfileSurveyGroup(source);
        }
    };
}
