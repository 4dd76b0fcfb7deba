package com.zentafen.android.reachmobile.fragment.profilewizard;

import com.zentafen.android.matchcore.provider.ProfileWizardLocalizedProvider;
import com.zentafen.android.matchcore.provider.ProfileWizardProvider;
import com.zentafen.android.matchcore.sync.ProfileWizardQuestionService;

/**
 * The profile wizard of the sites outside the US: its questions are the server's profile survey
 * in the member's language, kept in memory, and heights are in centimetres.
 */
public class ProfileWizardLocalized extends ProfileWizard {

    @Override
    protected void loadQuestions() {
        ProfileWizardLocalizedProvider cached = ProfileWizardQuestionService.getCachedWizard(user.mUserId);
        if (cached != null && cached.getQuestionsByAttribute(this, ProfileWizardProvider.getPageattributemap().get(0)) != null) {
            showPages(cached);
        } else {
            requestQuestions();
        }
    }

    @Override
    protected void onQuestionsLoaded(ProfileWizardLocalizedProvider questions) {
        showPages(questions);
    }

    @Override
    protected ProfileWizardFragment createHeightFragment() {
        return new HeightMetricFragment();
    }
}
