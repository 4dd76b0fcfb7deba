/*
 * Builds an in-memory table of wizard pages, keyed by attribute id, from a profile survey, and
 * serves copies of those pages on request. It can also write the table to a Parcel and rebuild it
 * from one. The survey constructor creates pages from the user groups, attaches seeking questions
 * to pages that already exist, and then adds an empty page under key 100. Save and delete calls
 * only log or return 0, so the page table is the only state.
 */
package com.zentafen.android.matchcore.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zentafen.android.matchcore.dto.Answer;
import com.zentafen.android.matchcore.dto.Page;
import com.zentafen.android.matchcore.dto.ProfileSurvey;
import com.zentafen.android.matchcore.dto.ProfileSurveyGroup;
import com.zentafen.android.matchcore.dto.ProfileSurveySection;
import com.zentafen.android.matchcore.dto.Question;
import com.zentafen.android.matchcore.dto.WinkProfile;
import com.zentafen.android.matchcore.utility.MatchLog;

/**
 * Profile Wizard Provider for serving questions during Profile Wizard page
 * show.
 */
public class ProfileWizardLocalizedProvider extends ProfileWizardProvider implements Parcelable {

    /**
     * SparseArray keeps its keys sorted, so pages are iterated and parcelled in ascending
     * attribute-id order.
     */
    private final SparseArray<Page> sPages = new SparseArray<>();

    public ProfileWizardLocalizedProvider() {
    }

    /**
     * Reads what writeToParcel writes: a count, then that many id and page pairs.
     */
    public ProfileWizardLocalizedProvider(Parcel source) {
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            int id = source.readInt();
            Page page = source.readParcelable(Page.class.getClassLoader());
            sPages.put(id, page);
        }
    }

    public ProfileWizardLocalizedProvider(ProfileSurvey profileSurvey) {
        int i = 0;
        for (ProfileSurveyGroup group : profileSurvey.getSubObjects()) {
            // Group positions 0 and 2 hold user questions and position 1 holds seeking questions.
            // Seeking questions are therefore matched only against pages built from group 0,
            // because group 2 is read after them.
            switch (i) {
                case 0:
                case 2:
                    populateUserQuestions(group);
                    break;
                case 1:
                    populateSeekingQuestions(group);
                default:
                    break;
            }
            i++;
        }
        //Add an empty page last.
        sPages.put(100, new Page());
    }

    /**
     * A page is made only when the attribute id appears as a value, not a key, in
     * getPageattributemap. An id that repeats replaces the earlier page. So if group 2 repeats an
     * id from group 0, the new page loses the seeking question that group 1 attached.
     */
    protected void populateUserQuestions(ProfileSurveyGroup group) {
        final SparseIntArray attributeMapping = getPageattributemap();
        for (ProfileSurveySection section : group.getSubObjects()) {
            for (Question question : section.getSubObjects()) {
                final int attributeId = question.getAttributeId();
                MatchLog.d(TAG, "attributeId: %d", attributeId);
                if (attributeMapping.indexOfValue(attributeId) >= 0) {
                    Page page = new Page();
                    page.mQuestion = question;
                    sPages.put(attributeId, page);
                }
            }
        }
    }

    /**
     * Seeking questions whose attribute has no user page are dropped; no page is created for them.
     */
    protected void populateSeekingQuestions(ProfileSurveyGroup group) {
        for (ProfileSurveySection section : group.getSubObjects()) {
            for (Question question : section.getSubObjects()) {
                final int attributeId = question.getAttributeId();
                Page page = sPages.get(attributeId);
                if (page != null) {
                    page.mQuestionSeeking = question;
                }
            }
        }
    }

    @Override
    public void saveQuestion(Question question, Context context) {
        MatchLog.v("QS", "Save Qs called");
    }

    @Override
    public void saveAnswer(Answer answer, Context context) {

    }

    @Override
    public Page getQuestionsByAttribute(Context context, int attributeId) {

        // Returns Page.copy() rather than the stored page, or null for an unknown id.
        Page theQ = sPages.get(attributeId);
        if (theQ != null) {
            theQ = theQ.copy();
        }

        return theQ;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and always reports zero rows affected.
        MatchLog.v(TAG, "Delete Q n A tables...");
        return 0;
    }

    public static void purgeAll(Context context, WinkProfile profile) {
    }

    @Override
    public void deleteQuestionsAndAnswers() {
    }

    public void clearMemory() {
        // This also removes the empty page at key 100, so every later lookup returns null until
        // pages are built again.
        if (sPages != null) {
            MatchLog.d(TAG, "MEMORY CLEARED FROM PROFILE WIZARD: " + sPages.size());
            sPages.clear();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = sPages.size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            // Looks up each page by its key, so the id and page pairs match the order the
            // constructor reads them back in.
            int attributeId = sPages.keyAt(i);
            Page page = sPages.get(attributeId);
            dest.writeInt(attributeId);
            dest.writeParcelable(page, flags);
        }
    }

    public static final Creator<ProfileWizardLocalizedProvider> CREATOR = new Creator<ProfileWizardLocalizedProvider>() {
        @Override
        public ProfileWizardLocalizedProvider createFromParcel(Parcel source) {
            return new ProfileWizardLocalizedProvider(source);
        }

        @Override
        public ProfileWizardLocalizedProvider[] newArray(int size) {
            return new ProfileWizardLocalizedProvider[size];
        }
    };
}
