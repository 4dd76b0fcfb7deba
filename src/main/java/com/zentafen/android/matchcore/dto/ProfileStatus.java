/*
 * Derives a flat set of status flags for a user profile, so callers can test submission, approval,
 * rejection and pending states without reading Profile fields themselves. The static factory
 * copies some profile fields and then computes the flags in order, with later flags built from
 * earlier ones. The Context overload first forces a refresh of the current user's profile and then
 * delegates. A null profile gives an instance whose flags are all false and whose references are
 * all null.
 */
package com.zentafen.android.matchcore.dto;

import android.content.Context;

import com.zentafen.android.matchcore.provider.ProfileProvider;

import java.util.Calendar;
import java.util.Date;

public class ProfileStatus {
    public String essay;
    public String headline;
    public Date firstSubmitDate;
    public Date lastSubmitDate;
    public Calendar cal;
    public int submitYear;
    public boolean isProfileOn;
    public boolean isSubmitted;
    public boolean isRejected;
    public boolean isApproved;
    public boolean isPending = false;
    public boolean hasAnsweredProfileQuestions = false;
    public boolean isFirstTimeSubmittedAndPending;
    public boolean isFirstTimeSubmittedAndRejected;
    public boolean isRejectedAndNotApproved = false;

    /**
     * isSubmitted, isPending and isRejected must be settled before the combined flags below, which
     * read them.
     */
    public static ProfileStatus getProfileStatus(Profile aProfile) {

        ProfileStatus ps = new ProfileStatus();

        if (aProfile != null) {

            ps.isApproved = aProfile.mApproved;
            ps.isProfileOn = aProfile.mProfileOn;
            ps.firstSubmitDate = aProfile.mFirstSubmitDate;
            ps.lastSubmitDate = aProfile.mLastSubmitDate;
            ps.hasAnsweredProfileQuestions = aProfile.mHasProfileQuestionsAnswered;
            ps.headline = aProfile.mHeadline;
            ps.essay = aProfile.mEssayText;
            ps.isSubmitted = false;

            // cal is created even without a first submit date; it then keeps the current time and
            // submitYear stays 0.
            ps.cal = Calendar.getInstance();
            if (ps.firstSubmitDate != null) {
                ps.cal.setTime(ps.firstSubmitDate);
                ps.submitYear = ps.cal.get(Calendar.YEAR);
            }


            // Status matching is a case-insensitive substring test, so a status holding both words
            // sets both isRejected and isPending.
            if (aProfile.mStatus != null && aProfile.mStatus.toLowerCase().contains("rejected")) {
                ps.isRejected = true;
            }

            if (aProfile.mStatus != null && aProfile.mStatus.toLowerCase().contains("pending")) {
                ps.isPending = true;
            }

            // A first submit date in 1970 or earlier, such as the epoch itself, counts as never
            // submitted.
            if (ps.firstSubmitDate != null && ps.submitYear > 1970) {
                ps.isSubmitted = true;
            }

            if (ps.isSubmitted && ps.isPending && !ps.isApproved) {
                ps.isFirstTimeSubmittedAndPending = true;
            }
            // Requires not pending, so a status containing both words can set
            // isFirstTimeSubmittedAndPending but never this flag.
            if (ps.isSubmitted && !ps.isPending && !ps.isApproved && ps.isRejected) {
                ps.isFirstTimeSubmittedAndRejected = true;
            }
            ps.isRejectedAndNotApproved = (ps.isRejected) && !(ps.isApproved);
        }

        return ps;
    }

    /**
     * Each call forces a profile reload through ProfileProvider; if that returns null, every flag
     * is false.
     */
    public static ProfileStatus getProfileStatus(Context context) {

        Profile p = ProfileProvider.forceRefreshCurrentUserProfile(context);

        return ProfileStatus.getProfileStatus(p);
    }
}
