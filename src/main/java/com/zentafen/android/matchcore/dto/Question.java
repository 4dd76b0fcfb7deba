/*
 * Models one profile survey question and its answers and moves it between four forms: Gson JSON
 * via the SerializedName keys, a Parcel through writeToParcel, the Parcel constructor and CREATOR,
 * a profile_questions row through getContentValues, and a database read through inflateQuestion,
 * which also loads the answers from profile_answers. getProfileAnswers turns the answered question
 * into values for Profile fields, finding each field by reflection over its FormKey annotations.
 * The copy constructor builds new Answer objects, so the copy and the source share no answer list.
 * Through the ProfileSurveyObject methods the question acts as a selectable parent whose
 * sub-objects are its answers.
 */
package com.zentafen.android.matchcore.dto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.zentafen.android.matchcore.provider.ProfileWizardProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A profile survey question with its answers, filled by Gson through the SerializedName keys,
 * read from the wizard database by inflateQuestion, and passed between components as a
 * Parcelable. mQuestionType tells how it is answered: 1 free text (the answer's value is the
 * text), 2 choice of coded answers, 3 numbers (see Answer).
 */
public class Question extends DataBase implements ProfileSurveyObject {

    /**
     * Only types 1 and 3 need constants; type 2 and any other value take the form-key path of
     * getProfileAnswers.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_NUMBER = 3;

    @SerializedName("Id")
    public int mQuestionId;

    @SerializedName("AttributeId")
    public int mAttributeId;

    @SerializedName("FormKey")
    public String mFormKey;

    @SerializedName("QuestionText")
    public String mQuestionText;

    @SerializedName("DetailText")
    public String mDetailText;

    @SerializedName("QuestionType")
    public int mQuestionType;

    @SerializedName("IsMultipleChoice")
    public boolean mIsMultipleChoice;

    @SerializedName("IsActive")
    public boolean mIsActive;

    @SerializedName("IsRequired")
    public boolean mIsRequired;

    @SerializedName("MinimumLength")
    public int mMinimumLength;

    @SerializedName("MaximumLength")
    public int mMaximumLength;

    @SerializedName("RangeMin")
    public int mRangeMin;

    @SerializedName("RangeMax")
    public int mRangeMax;

    @SerializedName("Sequence")
    public int mSequence;

    /** 1 for a question about the member, 2 for one about the person sought. */
    @SerializedName("Direction")
    public int mDirection;

    @SerializedName("DealBreaker")
    public boolean mDealBreaker;

    /**
     * Starts empty rather than null so inflateQuestion can add to it at once; getProfileAnswers
     * and the copy constructor still check for null.
     */
    @SerializedName("Answers")
    public ArrayList<Answer> mAnswerList = new ArrayList<Answer>();

    public Question() {
        super();
    }

    /** Deep copy: the answers are copied too. */
    public Question(Question src) {
        super(src);
        mQuestionId = src.mQuestionId;
        mAttributeId = src.mAttributeId;
        mFormKey = src.mFormKey;
        mQuestionText = src.mQuestionText;
        mDetailText = src.mDetailText;
        mQuestionType = src.mQuestionType;
        mIsMultipleChoice = src.mIsMultipleChoice;
        mIsActive = src.mIsActive;
        mIsRequired = src.mIsRequired;
        mMinimumLength = src.mMinimumLength;
        mMaximumLength = src.mMaximumLength;
        mRangeMin = src.mRangeMin;
        mRangeMax = src.mRangeMax;
        mSequence = src.mSequence;
        mDirection = src.mDirection;
        mDealBreaker = src.mDealBreaker;
        // A new list is built even when the source's is null, so the copy always has a usable,
        // possibly empty, list.
        mAnswerList = new ArrayList<Answer>();
        if (src.mAnswerList != null) {
            for (Answer answer : src.mAnswerList) {
                mAnswerList.add(new Answer(answer));
            }
        }
    }

    /** Reads fields in the order writeToParcel writes them. */
    public Question(Parcel in) {
        super();
        mId = in.readLong();
        mQuestionId = in.readInt();
        mAttributeId = in.readInt();
        mFormKey = in.readString();
        mQuestionText = in.readString();
        mDetailText = in.readString();
        mQuestionType = in.readInt();
        mIsMultipleChoice = in.readByte() != 0;
        mIsActive = in.readByte() != 0;
        mIsRequired = in.readByte() != 0;
        mMinimumLength = in.readInt();
        mMaximumLength = in.readInt();
        mRangeMin = in.readInt();
        mRangeMax = in.readInt();
        mSequence = in.readInt();
        mDirection = in.readInt();
        mDealBreaker = in.readByte() != 0;
        mAnswerList = new ArrayList<Answer>();
        // readTypedList pairs with writeTypedList at the end of writeToParcel and needs
        // Answer.CREATOR to rebuild each element.
        in.readTypedList(mAnswerList, Answer.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeInt(mQuestionId);
        dest.writeInt(mAttributeId);
        dest.writeString(mFormKey);
        dest.writeString(mQuestionText);
        dest.writeString(mDetailText);
        dest.writeInt(mQuestionType);
        dest.writeByte((byte) (mIsMultipleChoice ? 1 : 0));
        dest.writeByte((byte) (mIsActive ? 1 : 0));
        dest.writeByte((byte) (mIsRequired ? 1 : 0));
        dest.writeInt(mMinimumLength);
        dest.writeInt(mMaximumLength);
        dest.writeInt(mRangeMin);
        dest.writeInt(mRangeMax);
        dest.writeInt(mSequence);
        dest.writeInt(mDirection);
        dest.writeByte((byte) (mDealBreaker ? 1 : 0));
        dest.writeTypedList(mAnswerList);
    }

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    public int getAttributeId() {
        return mAttributeId;
    }

    /** Row of the profile_questions table. */
    public static ContentValues getContentValues(Question question) {
        ContentValues values = new ContentValues();
        values.put(ProfileWizardProvider.QUESTION_ID, question.mQuestionId);
        values.put(ProfileWizardProvider.DETAIL_TEXT, question.mDetailText);
        values.put(ProfileWizardProvider.DIRECTION, question.mDirection);
        values.put(ProfileWizardProvider.FORM_KEY, question.mFormKey);
        values.put(ProfileWizardProvider.IS_ACTIVE, question.mIsActive);
        values.put(ProfileWizardProvider.IS_REQUIRED, question.mIsRequired);
        values.put(ProfileWizardProvider.QUESTION_TYPE, question.mQuestionType);
        values.put(ProfileWizardProvider.SEQUENCE, question.mSequence);
        values.put(ProfileWizardProvider.QUESTION_TEXT, question.mQuestionText);
        values.put(ProfileWizardProvider.IS_MULTIPLE_CHOICE, question.mIsMultipleChoice);
        values.put(ProfileWizardProvider.MAX_LENGTH, question.mMaximumLength);
        values.put(ProfileWizardProvider.MIN_LENGTH, question.mMinimumLength);
        values.put(ProfileWizardProvider.RANGE_MAX, question.mRangeMax);
        values.put(ProfileWizardProvider.RANGE_MIN, question.mRangeMin);
        values.put(ProfileWizardProvider.ATTRIBUTE_ID, question.mAttributeId);
        return values;
    }

    /**
     * Builds the question at the cursor's row of profile_questions and reads its answers from
     * profile_answers of the same database, in sequence order.
     */
    public static Question inflateQuestion(Cursor cursor, SQLiteDatabase database) {
        Question q = new Question();
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor's projection lacks
        // a column, so the caller's query must select every column read here.
        q.mId = cursor.getLong(cursor.getColumnIndexOrThrow(ProfileWizardProvider.COL_ID));
        q.mQuestionId = cursor.getInt(cursor.getColumnIndexOrThrow(ProfileWizardProvider.QUESTION_ID));
        q.mDetailText = cursor.getString(cursor.getColumnIndexOrThrow(ProfileWizardProvider.DETAIL_TEXT));
        q.mDirection = cursor.getInt(cursor.getColumnIndexOrThrow(ProfileWizardProvider.DIRECTION));
        q.mFormKey = cursor.getString(cursor.getColumnIndexOrThrow(ProfileWizardProvider.FORM_KEY));
        q.mIsActive = cursor.getInt(cursor.getColumnIndexOrThrow(ProfileWizardProvider.IS_ACTIVE)) == 1;
        q.mIsRequired = cursor.getInt(cursor.getColumnIndexOrThrow(ProfileWizardProvider.IS_REQUIRED)) == 1;
        q.mQuestionType = cursor.getInt(cursor.getColumnIndexOrThrow(ProfileWizardProvider.QUESTION_TYPE));
        q.mSequence = cursor.getInt(cursor.getColumnIndexOrThrow(ProfileWizardProvider.SEQUENCE));
        q.mQuestionText = cursor.getString(cursor.getColumnIndexOrThrow(ProfileWizardProvider.QUESTION_TEXT));
        q.mIsMultipleChoice = cursor.getInt(cursor.getColumnIndexOrThrow(ProfileWizardProvider.IS_MULTIPLE_CHOICE)) == 1;
        q.mMaximumLength = cursor.getInt(cursor.getColumnIndexOrThrow(ProfileWizardProvider.MAX_LENGTH));
        q.mMinimumLength = cursor.getInt(cursor.getColumnIndexOrThrow(ProfileWizardProvider.MIN_LENGTH));
        q.mRangeMax = cursor.getInt(cursor.getColumnIndexOrThrow(ProfileWizardProvider.RANGE_MAX));
        q.mRangeMin = cursor.getInt(cursor.getColumnIndexOrThrow(ProfileWizardProvider.RANGE_MIN));
        q.mAttributeId = cursor.getInt(cursor.getColumnIndexOrThrow(ProfileWizardProvider.ATTRIBUTE_ID));

        // Answers are matched by the server question id, not the local row id, and come back
        // ordered by their SEQUENCE column.
        Cursor answers = database.query(ProfileWizardProvider.PROFILE_ANSWERS,
                ProfileWizardProvider.answers_projection,
                ProfileWizardProvider.ANSWER_QUESTION_ID + " = ?",
                new String[] { Integer.toString(q.mQuestionId) },
                null, null, ProfileWizardProvider.SEQUENCE);
        // The finally closes the answer cursor even when a column lookup throws; the question
        // cursor passed in stays open and is the caller's to close.
        try {
            while (answers.moveToNext()) {
                Answer a = new Answer();
                a.mId = answers.getLong(answers.getColumnIndexOrThrow(ProfileWizardProvider.COL_ID));
                a.mAnswerText = answers.getString(answers.getColumnIndexOrThrow(ProfileWizardProvider.ANSWER_TEXT));
                a.mAnswerType = answers.getInt(answers.getColumnIndexOrThrow(ProfileWizardProvider.ANSWER_TYPE));
                a.mAnswerValue = answers.getString(answers.getColumnIndexOrThrow(ProfileWizardProvider.ANSWER_VALUE));
                // IS_ACTIVE, SEQUENCE and ATTRIBUTE_ID are the same column names the question row
                // uses. mRelatedAnswer is not read, so each inflated answer stands alone in the
                // pets walk of getProfileAnswers.
                a.mIsActive = answers.getInt(answers.getColumnIndexOrThrow(ProfileWizardProvider.IS_ACTIVE)) == 1;
                a.mSequence = answers.getInt(answers.getColumnIndexOrThrow(ProfileWizardProvider.SEQUENCE));
                a.mIntValue = answers.getInt(answers.getColumnIndexOrThrow(ProfileWizardProvider.ANSWER_INT_VALUE));
                a.mQuestionId = answers.getInt(answers.getColumnIndexOrThrow(ProfileWizardProvider.ANSWER_QUESTION_ID));
                a.mIsSelected = answers.getInt(answers.getColumnIndexOrThrow(ProfileWizardProvider.ANSWER_IS_SELECTED)) == 1;
                a.mAttributeId = answers.getInt(answers.getColumnIndexOrThrow(ProfileWizardProvider.ATTRIBUTE_ID));
                q.mAnswerList.add(a);
            }
        } finally {
            answers.close();
        }
        return q;
    }

    /**
     * The answers of this question as values for the Profile fields tagged with a FormKey:
     * <ul>
     * <li>"pets": the selected "have" answers of each pet chain go to pets, the selected "like"
     * answers to likePets, each as a comma list;</li>
     * <li>numbers: "Height" inches become HeightFt and HeightIn, a seek height range becomes
     * seekL/seekU HeightFt and HeightIn or HeightCm, and any other answer named after a form key
     * gives that field its number;</li>
     * <li>otherwise the field of this question's form key gets: text, the answer's value; a comma
     * list of the selected values for a String field; the selected value for an int field (0 when
     * none is selected); for a boolean field whether the selected value is "true" or "1".</li>
     * </ul>
     * An empty list means the question maps to no Profile field.
     */
    public ArrayList<ProfileAnswer> getProfileAnswers(Context context) {
        // The list is never null; callers get an empty one when nothing maps.
        ArrayList<ProfileAnswer> result = new ArrayList<ProfileAnswer>();
        if (mFormKey == null || mAnswerList == null) {
            return result;
        }
        if ("pets".equals(mFormKey)) {
            List<String> have = new ArrayList<String>();
            List<String> like = new ArrayList<String>();
            for (Answer head : mAnswerList) {
                // Each answer may lead a chain through mRelatedAnswer; sequence 0 marks a pet the
                // member has and 1 one they like. A selected dog at 0 linked to a selected dog at
                // 1, plus a selected cat at 0, gives pets "dog,cat" and likePets "dog".
                for (Answer a = head; a != null; a = a.mRelatedAnswer) {
                    if (a.mIsSelected && a.mSequence == 0) {
                        have.add(a.mAnswerValue);
                    } else if (a.mIsSelected && a.mSequence == 1) {
                        like.add(a.mAnswerValue);
                    }
                }
            }
            // Both entries are added even when nothing is selected, so pets and likePets then get
            // an empty string.
            result.add(new ProfileAnswer("pets", join(have), String.class));
            result.add(new ProfileAnswer("likePets", join(like), String.class));
            return result;
        }
        // Number questions skip the form-key lookup, since each answer names its own field or
        // range.
        if (mQuestionType == TYPE_NUMBER) {
            addNumberAnswers(result);
            return result;
        }
        Class<?> fieldType = getProfileFieldType(mFormKey);
        if (fieldType == null) {
            return result;
        }
        if (fieldType == String.class) {
            if (mQuestionType == TYPE_TEXT) {
                // A text question keeps its text in the first answer's value; with no answers the
                // field gets null.
                String text = mAnswerList.isEmpty() ? null : mAnswerList.get(0).mAnswerValue;
                result.add(new ProfileAnswer(mFormKey, text, String.class));
            } else {
                List<String> values = new ArrayList<String>();
                for (Answer a : mAnswerList) {
                    if (a.mIsSelected) {
                        values.add(a.mAnswerValue);
                    }
                }
                result.add(new ProfileAnswer(mFormKey, join(values), String.class));
            }
        } else if (fieldType == int.class) {
            Answer selected = getSelectedAnswer();
            // A selected value "3" gives 3, while a value "abc" with mIntValue 7 gives 7 through
            // toInt.
            result.add(new ProfileAnswer(mFormKey, selected == null ? 0 : toInt(selected), int.class));
        } else if (fieldType == boolean.class) {
            Answer selected = getSelectedAnswer();
            // "true" is compared without case, so "TRUE" and "1" give true, while "yes" or no
            // selection gives false.
            boolean value = selected != null
                    && ("true".equalsIgnoreCase(selected.mAnswerValue) || "1".equals(selected.mAnswerValue));
            result.add(new ProfileAnswer(mFormKey, value, boolean.class));
        }
        // A field of any other type, such as long, adds no entry.
        return result;
    }

    private void addNumberAnswers(ArrayList<ProfileAnswer> result) {
        Pair<Integer, Integer> inches = Answer.getRangeLowHighPair(mAnswerList, Answer.ANSWER_RANGE_SEEK_HEIGHT_INCHES);
        // A negative low value is taken to mean no seek-height range among the answers. A range of
        // 64 to 70 inches becomes 5 ft 4 in to 5 ft 10 in by division and remainder by 12.
        if (inches.first >= 0) {
            result.add(new ProfileAnswer("seekLHeightFt", inches.first / 12, int.class));
            result.add(new ProfileAnswer("seekLHeightIn", inches.first % 12, int.class));
            result.add(new ProfileAnswer("seekUHeightFt", inches.second / 12, int.class));
            result.add(new ProfileAnswer("seekUHeightIn", inches.second % 12, int.class));
        }
        Pair<Integer, Integer> cm = Answer.getRangeLowHighPair(mAnswerList, Answer.ANSWER_RANGE_SEEK_HEIGHT_CM);
        // Centimetre bounds pass through unconverted; when both ranges are present both sets of
        // entries are added.
        if (cm.first >= 0) {
            result.add(new ProfileAnswer("seekLHeightCm", cm.first, int.class));
            result.add(new ProfileAnswer("seekUHeightCm", cm.second, int.class));
        }
        for (Answer a : mAnswerList) {
            // The member's own height arrives as inches in mIntValue, so 70 becomes HeightFt 5 and
            // HeightIn 10.
            if ("Height".equals(a.mAnswerText)) {
                result.add(new ProfileAnswer("HeightFt", a.mIntValue / 12, int.class));
                result.add(new ProfileAnswer("HeightIn", a.mIntValue % 12, int.class));
            } else if (a.mAnswerText != null && getProfileFieldType(a.mAnswerText) == int.class) {
                result.add(new ProfileAnswer(a.mAnswerText, a.mIntValue, int.class));
            }
        }
    }

    /**
     * Returns the first selected answer in list order, so later selections of a multiple-choice
     * question are ignored.
     */
    private Answer getSelectedAnswer() {
        for (Answer a : mAnswerList) {
            if (a.mIsSelected) {
                return a;
            }
        }
        return null;
    }

    private static int toInt(Answer answer) {
        try {
            // The value string is preferred; mIntValue is the fallback when the string is null or
            // not a decimal integer.
            return Integer.parseInt(answer.mAnswerValue);
        } catch (NumberFormatException e) {
            return answer.mIntValue;
        }
    }

    private static String join(List<String> values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            // Separators go only between values: ["a","b"] gives "a,b" and an empty list gives "".
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(value);
        }
        return builder.toString();
    }

    /** @return the type of the Profile field tagged with formKey, or null when there is none */
    private static Class<?> getProfileFieldType(String formKey) {
        // getDeclaredFields sees only Profile's own fields, not inherited ones, and the scan runs
        // again on every call. If two fields share a form key, the first one found wins, in an
        // order Java does not fix.
        for (Field field : Profile.class.getDeclaredFields()) {
            FormKey key = field.getAnnotation(FormKey.class);
            if (key != null && key.value().equals(formKey)) {
                return field.getType();
            }
        }
        return null;
    }

    // ---------- PROFILE SURVEY OBJECT METHODS ----------
    @Override
    public @ProfileSurvey.ProfileSurveyObjectType int getType() {
        return ProfileSurveyObject.QUESTION;
    }

    @Override
    public int getServerId() {
        // Returns the server question id, not the local row id mId.
        return mQuestionId;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean hasSubObjects() {
        return true;
    }

    @Override
    public ArrayList<Answer> getSubObjects() {
        // Returns the live list, so changes the caller makes change this question's answers.
        return mAnswerList;
    }

    /**
     * Replaces the list without copying, so the caller's list becomes this question's answers.
     */
    @Override
    public <T extends ProfileSurveyObject> void setSubObjects(ArrayList<T> subObjects) {
        // Unchecked cast: callers must pass a list of Answer.
        mAnswerList = (ArrayList<Answer>) subObjects;
    }
}
