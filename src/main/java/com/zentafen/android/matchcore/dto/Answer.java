package com.zentafen.android.matchcore.dto;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.zentafen.android.matchcore.provider.ProfileWizardProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * One answer of a profile survey question, filled by Gson through the SerializedName keys. The
 * value is the answer's code as text; for a free-text question it is the text itself. Numeric
 * answers (heights) carry the number in mIntValue and name what it measures in mAnswerText
 * ("Height" inches, "HeightCm"; a seek range has two such answers, low and high).
 */
public class Answer extends DataBase implements ProfileSurveyObject {

    /** mAnswerText of the two answers of a seek height range in centimetres. */
    public static final String ANSWER_RANGE_SEEK_HEIGHT_CM = "SeekHeightCm";
    /** mAnswerText of the two answers of a seek height range in inches. */
    public static final String ANSWER_RANGE_SEEK_HEIGHT_INCHES = "SeekHeight";

    @SerializedName("AnswerText")
    public String mAnswerText;

    @SerializedName("AnswerValue")
    public String mAnswerValue;

    @SerializedName("AnswerType")
    public int mAnswerType;

    @SerializedName("AnswerTypeName")
    public String mAnswerTypeName;

    @SerializedName("IntValue")
    public int mIntValue;

    @SerializedName("IsActive")
    public boolean mIsActive;

    @SerializedName("IsSelected")
    public boolean mIsSelected;

    @SerializedName("Sequence")
    public int mSequence;

    /** Next answer of a chain built on the device (pets: have, then like, then no opinion). */
    public Answer mRelatedAnswer;

    /** Server id of the question this answer belongs to, as stored in the answers table. */
    public int mQuestionId;

    /** Attribute id of the question this answer belongs to, as stored in the answers table. */
    public int mAttributeId;

    public Answer() {
        super();
    }

    /** Deep copy, related answers included. */
    public Answer(Answer src) {
        super(src);
        mAnswerText = src.mAnswerText;
        mAnswerValue = src.mAnswerValue;
        mAnswerType = src.mAnswerType;
        mAnswerTypeName = src.mAnswerTypeName;
        mIntValue = src.mIntValue;
        mIsActive = src.mIsActive;
        mIsSelected = src.mIsSelected;
        mSequence = src.mSequence;
        mRelatedAnswer = src.mRelatedAnswer == null ? null : new Answer(src.mRelatedAnswer);
        mQuestionId = src.mQuestionId;
        mAttributeId = src.mAttributeId;
    }

    /** Reads fields in the order writeToParcel writes them. */
    public Answer(Parcel in) {
        super();
        mId = in.readLong();
        mAnswerText = in.readString();
        mAnswerValue = in.readString();
        mAnswerType = in.readInt();
        mAnswerTypeName = in.readString();
        mIntValue = in.readInt();
        mIsActive = in.readByte() != 0;
        mIsSelected = in.readByte() != 0;
        mSequence = in.readInt();
        mRelatedAnswer = in.readParcelable(Answer.class.getClassLoader());
        mQuestionId = in.readInt();
        mAttributeId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mAnswerText);
        dest.writeString(mAnswerValue);
        dest.writeInt(mAnswerType);
        dest.writeString(mAnswerTypeName);
        dest.writeInt(mIntValue);
        dest.writeByte((byte) (mIsActive ? 1 : 0));
        dest.writeByte((byte) (mIsSelected ? 1 : 0));
        dest.writeInt(mSequence);
        dest.writeParcelable(mRelatedAnswer, flags);
        dest.writeInt(mQuestionId);
        dest.writeInt(mAttributeId);
    }

    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    /** Row of the profile_answers table. */
    public static ContentValues getContentValues(Answer answer) {
        ContentValues values = new ContentValues();
        values.put(ProfileWizardProvider.ANSWER_TEXT, answer.mAnswerText);
        values.put(ProfileWizardProvider.ANSWER_TYPE, answer.mAnswerType);
        values.put(ProfileWizardProvider.ANSWER_VALUE, answer.mAnswerValue);
        values.put(ProfileWizardProvider.IS_ACTIVE, answer.mIsActive);
        values.put(ProfileWizardProvider.SEQUENCE, answer.mSequence);
        values.put(ProfileWizardProvider.ANSWER_INT_VALUE, answer.mIntValue);
        values.put(ProfileWizardProvider.ANSWER_QUESTION_ID, answer.mQuestionId);
        values.put(ProfileWizardProvider.ANSWER_IS_SELECTED, answer.mIsSelected);
        values.put(ProfileWizardProvider.ATTRIBUTE_ID, answer.mAttributeId);
        return values;
    }

    /** @return the pair with the smaller value first */
    public static Pair<Integer, Integer> arrangeLowHigh(Pair<Integer, Integer> pair) {
        if (pair.first > pair.second) {
            return new Pair<Integer, Integer>(pair.second, pair.first);
        }
        return pair;
    }

    /**
     * @return the number of the answer whose mAnswerText is answerText (e.g. "HeightCm"), or -1
     *         when there is none
     */
    public static int getAnswer(List<Answer> answers, String answerText) {
        if (answers != null) {
            for (Answer answer : answers) {
                if (answerText.equals(answer.mAnswerText)) {
                    return answer.mIntValue;
                }
            }
        }
        return -1;
    }

    /**
     * @param rangeName ANSWER_RANGE_SEEK_HEIGHT_CM or ANSWER_RANGE_SEEK_HEIGHT_INCHES
     * @return low and high of the range's answers, or (-1, -1) when the question has none
     */
    public static Pair<Integer, Integer> getRangeLowHighPair(List<Answer> answers, String rangeName) {
        List<Integer> values = new ArrayList<Integer>();
        if (answers != null) {
            for (Answer answer : answers) {
                if (rangeName.equals(answer.mAnswerText)) {
                    values.add(answer.mIntValue);
                }
            }
        }
        if (values.isEmpty()) {
            return new Pair<Integer, Integer>(-1, -1);
        }
        int low = values.get(0);
        int high = values.get(0);
        for (int value : values) {
            low = Math.min(low, value);
            high = Math.max(high, value);
        }
        return new Pair<Integer, Integer>(low, high);
    }

    // ---------- PROFILE SURVEY OBJECT METHODS ----------
    @Override
    public @ProfileSurvey.ProfileSurveyObjectType int getType() {
        return ProfileSurveyObject.ANSWER;
    }

    /** @return the answer's code */
    @Override
    public int getServerId() {
        return mIntValue;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean hasSubObjects() {
        return false;
    }

    /** An answer is not a parent to anything: always an empty list. */
    @Override
    public ArrayList<ProfileSurveyObject> getSubObjects() {
        return new ArrayList<ProfileSurveyObject>();
    }

    @Override
    public <T extends ProfileSurveyObject> void setSubObjects(ArrayList<T> subObjects) {
        throw new UnsupportedOperationException("An answer has no sub-objects");
    }
}
