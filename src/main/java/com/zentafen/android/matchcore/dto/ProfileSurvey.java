/*
 * Represents a profile questionnaire as a tree of groups, sections, questions and answers parsed
 * from JSON with Gson, and moves answers between that tree and a Profile. updateProfile walks
 * every question, asks it for ProfileAnswers and writes each one into the Profile field whose
 * FormKey annotation matches. It returns a pruned copy of the tree that holds only QuestionError
 * entries. addMissingProfileSurveyData patches the parsed tree in place, and
 * setUserPetValuesFromProfile marks answers in a "pets" question, such as the one that patch
 * appends, from the profile. The tree also travels between components as a Parcelable.
 */
package com.zentafen.android.matchcore.dto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.R;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.SiteCode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root of the tree; getSubObjects hands out the live group list, not a copy, so callers that
 * change it change the survey.
 */
public class ProfileSurvey implements ProfileSurveyObject {
    /** The levels of ProfileSurveyObject. */
    @IntDef({ROOT, GROUP, SECTION, QUESTION, ANSWER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProfileSurveyObjectType {
    }

    @SerializedName("Id")
    private int mId;

    /**
     * Filled by Gson from the "Groups" array; it stays null if the payload lacks that key.
     */
    @SerializedName("Groups")
    private ArrayList<ProfileSurveyGroup> mProfileGroups;

    public ProfileSurvey() {

    }

    /**
     * The whole payload is logged at debug level, then turned back into a string for Gson, which
     * fills fields by their SerializedName keys.
     */
    public static ProfileSurvey fromJSON(JSONObject payload) throws JSONException, MatchException {

        MatchLog.Debug("ProfileSurvey.fromJSON", payload.toString());

        return new Gson().fromJson(payload.toString(), ProfileSurvey.class);
    }

    /**
     * Writes answers into the given profile by reflection and reports problems per question. With
     * returnSavedAsErrors true, each successful write and each null form key is also reported, so
     * the result becomes a log of every attempt. Writes happen one at a time with no rollback, so
     * fields already set stay set when a later one fails. An empty result means nothing was
     * reported.
     */
    public ArrayList<ProfileSurveyGroup> updateProfile(Context context, Profile profile, boolean returnSavedAsErrors) {
        ArrayList<ProfileSurveyGroup> errorGroups = new ArrayList<ProfileSurveyGroup>();

        // Only fields declared directly on Profile are seen; if two fields carry the same FormKey
        // value, the one visited later in getDeclaredFields order wins.
        Map<String, Field> fieldMap = new HashMap<String, Field>();
        final Field[] fields = Profile.class.getDeclaredFields();
        for (final Field f : fields) {
            final FormKey anno = f.getAnnotation(FormKey.class);
            if (anno != null) {
                fieldMap.put(anno.value(), f);
            }
        }
        for (ProfileSurveyGroup g : getSubObjects()) {
            ArrayList<ProfileSurveySection> errorSections = new ArrayList<ProfileSurveySection>();
            for (ProfileSurveySection s : g.getSubObjects()) {
                ArrayList<Question> errorQuestions = new ArrayList<Question>();
                for (Question q : s.getSubObjects()) {
                    // A question that yields no answers is always reported, whatever
                    // returnSavedAsErrors says.
                    ArrayList<ProfileAnswer> profileAnswers = q.getProfileAnswers(context);
                    if (profileAnswers.isEmpty()) {
                        errorQuestions.add(new QuestionError(q, "No Profile Answers Implemented for formkey: " + q.mFormKey));
                        continue;
                    }
                    for (ProfileAnswer profileAnswer : profileAnswers) {
                        final String formKey = profileAnswer.getFormKey();
                        // A null form key is skipped, and reported only when returnSavedAsErrors
                        // is true.
                        if (formKey == null) {
                            if (returnSavedAsErrors) {
                                errorQuestions.add(new QuestionError(q, "ProfileAnswer.getFormKey() is null for question formKey: " + q.mFormKey));
                            }
                            continue;
                        }
                            // A form key with no annotated Profile field is always reported.
                            final Field field = fieldMap.get(formKey);
                            if (field == null) {
                                errorQuestions.add(new QuestionError(q, "field is null for formKey: " + formKey));
                                continue;
                            }
                            Object answer = profileAnswer.getAnswer();
                            Object oldAnswer = null;
                            try {
                                // The old value is read first so both messages can show it; if the
                                // read throws, the message shows "null" for it.
                                oldAnswer = field.get(profile);
                                    // Field.set throws IllegalArgumentException when the answer
                                    // does not fit the field's type, including null for a
                                    // primitive field; the catch records it with the attempted
                                    // type.
                                    field.set(profile, answer);
                                if (returnSavedAsErrors) {
                                    errorQuestions.add(new QuestionError(q, String.format("saved!\n" +
                                            "Oldvalue: %s\n\n" +
                                            "newValue: %s\n", String.valueOf(oldAnswer), String.valueOf(answer))));
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                                errorQuestions.add(new QuestionError(q, String.format("Error populating field: %s\n\n" +
                                        "for formKey: %s\n\n" +
                                        "attemptedAnswerType: %s\n\n" +
                                        "previousAnswer: %s\n\n" +
                                        "attemptedAnswer: %s", field, formKey, String.valueOf(profileAnswer.getAnswerType()), String.valueOf(oldAnswer), String.valueOf(answer))));

                            }
                    }
                }
                // Sections and groups are copied only when they hold errors, and their children
                // are replaced by the error lists. Example: one failing question gives one group
                // holding one section holding one QuestionError.
                if (!errorQuestions.isEmpty()) {
                    final ProfileSurveySection errorSection = new ProfileSurveySection(s);
                    errorSection.setSubObjects(errorQuestions);
                    errorSections.add(errorSection);
                }
            }
            if (!errorSections.isEmpty()) {
                ProfileSurveyGroup errorGroup = new ProfileSurveyGroup(g);
                errorGroup.setSubObjects(errorSections);
                errorGroups.add(errorGroup);
            }
        }
        return errorGroups;
    }

    /**
     * Sets mIsSelected on the answers of the first "pets" question in the lifestyle section of the
     * About Me group, using the profile's comma-separated like and have lists. A null profile
     * changes nothing.
     */
    public void setUserPetValuesFromProfile(Profile p) {

        if (p != null)
        {
            for (ProfileSurveyGroup g : this.getSubObjects()) {

                switch (g.getId())
                {

                    case ProfileSurveyGroup.ABOUT_ME_GROUP_ID: {
                        for (ProfileSurveySection s : g.getSubObjects()) {
                            switch (s.getId()) {
                                case ProfileSurveySection.SECTION_LIFESTYLE_ID: {
                                    for (Question q : s.getSubObjects()) {

                                        if (q.mFormKey.equals("pets")) {

                                            //process the p pets field
                                            List<String> userPetsLikesArray = new ArrayList<String>();
                                            List<String> userPetsHasArray = new ArrayList<String>();

                                            //get the pets the user likes or has
                                            if (p.mLikePets != null && p.mLikePets.trim().length() > 0) {
                                                // Entries are compared verbatim after the split, so
                                                // " 453" with a leading space does not match "453".
                                                userPetsLikesArray = Arrays.asList(p.mLikePets.split(","));
                                            }
                                            if (p.mHavePets != null && p.mHavePets.trim().length() > 0) {
                                                userPetsHasArray = Arrays.asList(p.mHavePets.split(","));
                                            }

                                            // Each top-level answer heads a chain linked by
                                            // mRelatedAnswer, as createPetAnswer builds it, so the
                                            // inner loop visits the have, like and no-opinion
                                            // answers of one pet. Example: have list "454" and
                                            // like list "453" select the dog have answer and the
                                            // cat like answer and clear the rest.
                                            for (Answer a : q.getSubObjects()) {

                                                //walk the chain of related answers for this pet
                                                Answer nextRelatedAnswer = a;
                                                while (nextRelatedAnswer != null) {

                                                    //set the pet answer selected if the profile has it set
                                                    nextRelatedAnswer.mIsSelected = false;

                                                    if (userPetsLikesArray.contains(nextRelatedAnswer.mAnswerValue)) {
                                                        //the user likes this pet, so set the answer as selected
                                                        nextRelatedAnswer.mIsSelected = true;
                                                    }
                                                    else if (userPetsHasArray.contains(nextRelatedAnswer.mAnswerValue)) {
                                                        //the user has this pet, so set the answer as selected
                                                        nextRelatedAnswer.mIsSelected = true;
                                                    }
                                                    else
                                                        nextRelatedAnswer.mIsSelected = false;

                                                    nextRelatedAnswer = nextRelatedAnswer.mRelatedAnswer;
                                                }
                                            }
                                            // Leaves the question loop after the first "pets"
                                            // question.
                                            break;
                                        }

                                    }
                                    break;
                                }

                                default:
                                    break;
                            }
                        }

                        break;
                    }

                    default:
                        break;

                }
            }
        }

    }


    //------------------------------------
    // Correct missing data in Profile Survey
    //------------------------------------
    public void addMissingProfileSurveyData(Context context) {
        // Each call appends a new pet question, so a second call on the same survey leaves two.
        // The found flags only end loops early and are not reset between groups.
        Boolean foundIntroGroup, foundLifestyleGroup, foundAppearanceGroup;

        foundIntroGroup = false;
        foundLifestyleGroup = false;
        foundAppearanceGroup = false;

        for (ProfileSurveyGroup g : getSubObjects()) {

            switch (g.getId()) {
                case ProfileSurveyGroup.IN_MY_OWN_WORDS_GROUP_ID: {
                    for (ProfileSurveySection s : g.getSubObjects()) {
                        switch (s.getId()) {
                            case ProfileSurveySection.SECTION_INTRO_ID: {
                                for (Question q : s.getSubObjects()) {
                                    if (q.mFormKey.equals("headline")) {
                                        // A limit of 0 counts as unset and gets the default from
                                        // Constants; any other value from the server is kept.
                                        if (q.mMinimumLength == 0)
                                            q.mMinimumLength = Constants.MIN_HEADLINE_LENGTH;
                                        if (q.mMaximumLength == 0)
                                            q.mMaximumLength = Constants.MAX_CHARACTERS_HEADLINE;
                                    } else if (q.mFormKey.equals("intro")) {
                                        if (q.mMinimumLength == 0)
                                            q.mMinimumLength = Constants.MIN_SUMMARY_LENGTH;
                                        if (q.mMaximumLength == 0)
                                            q.mMaximumLength = Constants.MAX_CHARACTERS_ESSAY;
                                    }
                                }
                                foundIntroGroup = true;
                                break;
                            }

                            default:
                                break;
                        }

                        // Leaves the section loop once the intro section has been handled.
                        if (foundIntroGroup)
                            break;
                    }

                    break;
                }
                case ProfileSurveyGroup.ABOUT_ME_GROUP_ID: {
                    for (ProfileSurveySection s : g.getSubObjects()) {
                        switch (s.getId()) {
                            case ProfileSurveySection.SECTION_LIFESTYLE_ID: {

                                //pets
                                ArrayList<Question> questions = s.getSubObjects();

                                // The pet question is numbered one after the last question in the
                                // list, so the section must already hold at least one question.
                                // Example: a last sequence of 14 gives the pet question 15.
                                Question petQuestion = createPetQuestionAndAnswers(context, questions.get(questions.size() - 1).mSequence);
                                questions.add(petQuestion);

                                foundLifestyleGroup = true;
                                break;
                            }

                            case ProfileSurveySection.SECTION_APPEARANCE: {

                                //height and body type
                                ArrayList<Question> questions = s.getSubObjects();

                                for (Question q : questions) {
                                    if (q.mFormKey.equals("height")) {
                                        // Default height answers are added only when the server
                                        // sent none.
                                        if (q.mAnswerList.isEmpty()) {
                                            createHeightAnswers(q);
                                        }
                                    } else if (q.mFormKey.equals("bodyType")) {
                                        //Remove three body type answers on certain sites

                                        switch (SiteCode.getSiteCode()) {
                                            case SiteCode.JAPAN:
                                            case SiteCode.KOREAN:
                                            case SiteCode.TRAD_CHINESE: {
                                                int count = 0;

                                                // Walks backward so removing index i does not shift
                                                // the answers still to visit, and stops after three
                                                // removals. Example: values 50, 52, 53, 54, 55
                                                // become 50, 55. Each visited answer needs a numeric
                                                // value, since parseInt throws NumberFormatException
                                                // otherwise.
                                                for (int i = q.mAnswerList.size() - 1; i >= 0; i--) {
                                                    Answer a = q.mAnswerList.get(i);

                                                    if (count == 3)
                                                        break;

                                                    int attributeId = Integer.parseInt(a.mAnswerValue);
                                                    if (attributeId == 52 || attributeId == 54 || attributeId == 53
                                                            ) {
                                                        q.mAnswerList.remove(i);
                                                        count++;
                                                    }

                                                }

                                                break;
                                            }

                                            default: {
                                                break;
                                            }
                                        }
                                    }
                                }

                                foundAppearanceGroup = true;
                                break;
                            }

                            default:
                                break;
                        }
                        // The section loop ends early only once both sections have been seen,
                        // which can include a section seen in an earlier About Me group.
                        if (foundLifestyleGroup && foundAppearanceGroup) {
                            break;
                        }
                    }
                    break;
                }

                default:
                    break;
            }

        }
    }

    /**
     * Adds one answer per display format, with the format string stored as the answer text.
     */
    private static void createHeightAnswers(Question q) {
        q.mAnswerList.add(createHeightAnswer("Height", 65));
        q.mAnswerList.add(createHeightAnswer("HeightCm", 165));
    }

    /**
     * The value goes into both mAnswerValue, as text, and mIntValue; every answer made here has
     * type 3 and sequence 1.
     */
    private static Answer createHeightAnswer(String displayFormat, int value) {
        Answer a = new Answer();
        a.mAnswerType = 3;
        a.mIsActive = true;
        a.mSequence = 1;
        a.mAnswerText = displayFormat;
        a.mAnswerValue = String.valueOf(value);
        a.mIntValue = value;
        return a;
    }

    /**
     * Builds a multiple-choice question with form key "pets", the key setUserPetValuesFromProfile
     * looks for.
     */
    private static Question createPetQuestionAndAnswers(Context context, int sequence) {

        Question q = new Question();

        q.mDirection = 1;
        q.mQuestionType = 2;
        q.mIsMultipleChoice = true;
        q.mQuestionText = context.getString(R.string.lifestyle_pets_question);
        q.mFormKey = "pets";
        q.mSequence = sequence + 1;
        q.mAnswerList = createPetAnswers(context);

        return q;
    }

    /**
     * Seven pets in display order rather than type order; each adds one answer whose
     * mRelatedAnswer chain holds that pet's like and no-opinion choices.
     */
    private static ArrayList<Answer> createPetAnswers(Context context) {
        ArrayList<Answer> as = new ArrayList<Answer>();

        final String haveText = context.getString(R.string.lifestyle_pets_answer_have);
        final String likeText = context.getString(R.string.lifestyle_pets_answer_like_no_have);
        final String noOpinionText = context.getString(R.string.lifestyle_pets_answer_no_opinion);

        as.addAll(createPetAnswer(context, 103, context.getString(R.string.lifestyle_pets_birds), haveText, likeText, noOpinionText));

        as.addAll(createPetAnswer(context, 100, context.getString(R.string.lifestyle_pets_cats), haveText, likeText, noOpinionText));

        as.addAll(createPetAnswer(context, 101, context.getString(R.string.lifestyle_pets_dogs), haveText, likeText, noOpinionText));

        as.addAll(createPetAnswer(context, 104, context.getString(R.string.lifestyle_pets_exotic), haveText, likeText, noOpinionText));

        as.addAll(createPetAnswer(context, 102, context.getString(R.string.lifestyle_pets_fish), haveText, likeText, noOpinionText));

        as.addAll(createPetAnswer(context, 105, context.getString(R.string.lifestyle_pets_horses), haveText, likeText, noOpinionText));

        as.addAll(createPetAnswer(context, 106, context.getString(R.string.lifestyle_pets_other), haveText, likeText, noOpinionText));

        return as;
    }

    /**
     * Returns a one-element list holding the have answer, which is chained to the like answer and
     * then the no-opinion answer. Only the head sits in the question's answer list, so code that
     * needs the other two must walk the chain.
     */
    private static ArrayList<Answer> createPetAnswer(Context context, int type, String answerTypeName, String haveText, String likeText, String noOpinionText) {
        ArrayList<Answer> answers = new ArrayList<Answer>();

        Answer aHave = new Answer();
        aHave.mAnswerType = type;
        aHave.mAnswerTypeName = answerTypeName;
        aHave.mAnswerText = haveText;
        aHave.mIsSelected = false;
        aHave.mSequence = 0;

        Answer aLike = new Answer();
        aLike.mAnswerType = type;
        aLike.mAnswerTypeName = answerTypeName;
        aLike.mAnswerText = likeText;
        aLike.mIsSelected = false;
        aLike.mSequence = 1;


        aHave.mRelatedAnswer = aLike;

        Answer noOpinion = new Answer();
        noOpinion.mAnswerType = type;
        noOpinion.mAnswerTypeName = answerTypeName;
        noOpinion.mAnswerValue = "0";
        noOpinion.mAnswerText = noOpinionText;
        noOpinion.mIsSelected = false;
        noOpinion.mSequence = 2;

        // Same as setting aLike.mRelatedAnswer; noOpinion ends the chain.
        aHave.mRelatedAnswer.mRelatedAnswer = noOpinion;

        // Sets the have and like values per pet type, while no-opinion is "0" for every pet.
        // Example: type 101 gives have 454 and like 455. A type not listed here leaves both values
        // unset.
        switch (type) {
            case 100: {
                aHave.mAnswerValue = String.valueOf(452);
                aHave.mIntValue = 452;
                aLike.mAnswerValue = String.valueOf(453);
                aLike.mIntValue = 453;
                break;
            }
            case 101: {
                aHave.mAnswerValue = String.valueOf(454);
                aHave.mIntValue = 454;
                aLike.mAnswerValue = String.valueOf(455);
                aLike.mIntValue = 455;
                break;
            }
            case 102: {
                aHave.mAnswerValue = String.valueOf(456);
                aHave.mIntValue = 456;
                aLike.mAnswerValue = String.valueOf(457);
                aLike.mIntValue = 457;
                break;
            }
            case 103: {
                aHave.mAnswerValue = String.valueOf(460);
                aHave.mIntValue = 460;
                aLike.mAnswerValue = String.valueOf(461);
                aLike.mIntValue = 461;
                break;
            }
            case 104: {
                aHave.mAnswerValue = String.valueOf(462);
                aHave.mIntValue = 462;
                aLike.mAnswerValue = String.valueOf(463);
                aLike.mIntValue = 463;
                break;
            }
            case 105: {
                aHave.mAnswerValue = String.valueOf(468);
                aHave.mIntValue = 468;
                aLike.mAnswerValue = String.valueOf(469);
                aLike.mIntValue = 469;
                break;
            }
            case 106: {
                aHave.mAnswerValue = String.valueOf(470);
                aHave.mIntValue = 470;
                aLike.mAnswerValue = String.valueOf(471);
                aLike.mIntValue = 471;
                break;
            }

            default:
                break;
        }

        answers.add(aHave);
        return answers;
    }

    /**
     * Rebuilds a survey through the Parcel constructor below.
     */
    public static final Parcelable.Creator<ProfileSurvey> CREATOR = new Parcelable.Creator<ProfileSurvey>() {
        @Override
        public ProfileSurvey[] newArray(int size) {
            return new ProfileSurvey[size];
        }

        @Override
        public ProfileSurvey createFromParcel(Parcel source) {
            return new ProfileSurvey(source);
        }
    };

    /**
     * Reads in the same order writeToParcel writes: the id, then the group list. Changing one side
     * without the other breaks the read.
     */
    public ProfileSurvey(Parcel source) {
        mId = source.readInt();
        mProfileGroups = new ArrayList<ProfileSurveyGroup>();
        source.readTypedList(mProfileGroups, ProfileSurveyGroup.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList lets each group's own writeToParcel write its share.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeTypedList(mProfileGroups);
    }

    @Override
    public int getServerId() {
        return mId;
    }

    @Override
    public int getType() {
        return ProfileSurveyObject.ROOT;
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
    public ArrayList<ProfileSurveyGroup> getSubObjects() {
        return mProfileGroups;
    }

    @Override
    public <T extends ProfileSurveyObject> void setSubObjects(final ArrayList<T> subObjects) {
        // Unchecked cast: the list is stored as given, so a list of another element type fails
        // only when its elements are read as groups.
        mProfileGroups = (ArrayList<ProfileSurveyGroup>) subObjects;
    }

    /**
     * A copy of a question that also carries a message; updateProfile places these in the tree it
     * returns.
     */
    public static class QuestionError extends Question {
        private final String errorDescription;

        public QuestionError(QuestionError question) {
            super(question);
            errorDescription = question.getErrorDescription();
        }

        /**
         * Copies the question through Question's copy constructor and attaches the message.
         */
        public QuestionError(Question question, String errorDescription) {
            super(question);
            this.errorDescription = errorDescription;
        }

        /**
         * Reads Question's parcel data first and then the message, matching writeToParcel below.
         */
        public QuestionError(Parcel source) {
            super(source);
            errorDescription = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(errorDescription);
        }

        /**
         * Reports itself as a leaf that cannot be selected, whatever answers the copied question
         * held.
         */
        @Override
        public boolean isSelectable() {
            return false;
        }

        @Override
        public boolean hasSubObjects() {
            return false;
        }

        public String getErrorDescription() {
            return errorDescription;
        }

        public static final Creator<QuestionError> CREATOR = new Creator<QuestionError>() {
            @Override
            public QuestionError createFromParcel(Parcel source) {
                return new QuestionError(source);
            }

            @Override
            public QuestionError[] newArray(int size) {
                return new QuestionError[size];
            }
        };
    }
}
