/*
 * Drives the profile wizard as a pager with swiping turned off, so only the Back and Next buttons
 * move between pages. onCreate loads the user and the profile. loadQuestions then either builds
 * the pages straight from the local wizard database, or fetches the questions, stores them through
 * onQuestionsLoaded and builds the pages from there. Each Next pulls the shown fragment's answers
 * into profile through ProfileSection, saves them and moves on, and the last page calls submit.
 * submitReceiver waits for the server's answer to that submission, and onSubmitted then marks the
 * profile pending and closes the wizard.
 */
package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.Answer;
import com.zentafen.android.matchcore.dto.Page;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileStatus;
import com.zentafen.android.matchcore.dto.Question;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.ProfileWizardLocalizedProvider;
import com.zentafen.android.matchcore.provider.ProfileWizardProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.sync.ProfileWizardQuestionService;
import com.zentafen.android.matchcore.sync.ProfileWizardService;
import com.zentafen.android.matchcore.sync.SessionLoggingService;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchFragmentActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * The profile wizard: one page per profile question, from the relationship status to the photo,
 * each answered for the member and, where the page has one, for the person sought, with the
 * deal-breaker box on the pages that offer it. Next keeps the page's answers in the profile (on
 * the device and on the server) and remembers the page, so the wizard opens there again; the
 * photo page ends it by submitting the profile for approval. The questions come from the wizard
 * database of the member's gender pair, filled from the server's profile survey when it holds
 * none.
 */
public class ProfileWizard extends MatchFragmentActivity implements View.OnClickListener {

    /**
     * Page the wizard opens at when no page is saved for the member, unless a page before it is
     * still unanswered; home sets it back to 5 whenever it is left for a while.
     */
    public static int launchPosition = 0;

    /**
     * A wizard page: it writes its answers into the profile.
     */
    public interface ProfileSection {
        Profile saveToProfile(Profile profile);
    }

    /** Request code of the photo preview started from the photo page. */
    static final int REQUEST_PHOTO_PREVIEW = 9099;

    /**
     * Wizard page numbers (Page.mPageNumber), not pager positions; pages that cannot be shown are
     * left out, so the two can differ.
     */
    private static final int PAGE_AGE = 1;
    private static final int PAGE_HEIGHT = 2;
    private static final int PAGE_HEADLINE = 17;
    private static final int PAGE_ESSAY = 18;
    private static final int PAGE_PHOTO = 19;
    /**
     * Minimum lengths for submit, counted after trimming spaces.
     */
    private static final int HEADLINE_MIN_LENGTH = 2;
    private static final int ESSAY_MIN_LENGTH = 200;
    /**
     * Key of the profile in the saved instance state, so the copy held in memory survives
     * recreation.
     */
    private static final String STATE_PROFILE = "com.zentafen.profile.data";

    private CustomViewPager pager;
    private Button backButton;
    private Button nextButton;
    private TextView progressText;
    /**
     * Showable pages in pager order; a pager position indexes this list.
     */
    private final ArrayList<Page> pages = new ArrayList<Page>();
    /**
     * Maps a pager position to its live fragment. It is filled in instantiateItem and cleared in
     * destroyItem, and currentFragment reads it to find the page on screen.
     */
    private final SparseArray<Fragment> shownFragments = new SparseArray<Fragment>();
    /** The profile being built. */
    Profile profile;
    User user;
    /**
     * Set by submit and cleared when the result arrives; submitReceiver ignores broadcasts while
     * it is false.
     */
    private boolean submitting;

    /**
     * Works only once: it unregisters itself on the first broadcast, so requestQuestions registers
     * it again for each fetch. A missing questions extra counts as an error even without an error
     * extra.
     */
    private final BroadcastReceiver questionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(ProfileWizard.this).unregisterReceiver(this);
            hideProgress();
            ProfileWizardLocalizedProvider questions =
                    intent.getParcelableExtra("com.zentafen.intent.result.PROFILE_WIZARD_QUESTIONS");
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR") || questions == null) {
                showError(intent);
            } else {
                onQuestionsLoaded(questions);
            }
        }
    };

    private final BroadcastReceiver submitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast flagged as a profile submission, arriving while a submission is
            // pending, is handled; anything else on this action is ignored.
            if (!submitting || !intent.getBooleanExtra(ProfileWizardService.EXTRA_SUBMIT_PROFILE, false)) {
                return;
            }
            submitting = false;
            hideProgress();
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                // Next is enabled again so the member can retry the submission.
                nextButton.setEnabled(true);
                showError(intent);
            } else {
                onSubmitted();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.profile_wizard);
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_my_profile);

        user = UserProvider.getUser(this);
        // After recreation the saved-state copy is used in place of the stored profile.
        profile = savedInstanceState != null ? (Profile) savedInstanceState.getParcelable(STATE_PROFILE)
                : ProfileProvider.getCurrentUserProfile(this);
        // Without a user or a profile there is nothing to build, and the return skips the view
        // setup below.
        if (user == null || profile == null) {
            finish();
            return;
        }
        // The stored deal-breaker picks are put into the provider's map before any page is built.
        loadDealBreakerPreferences();

        progressText = (TextView) findViewById(R.id.wizard_progress);
        backButton = (Button) findViewById(R.id.wizard_back);
        nextButton = (Button) findViewById(R.id.wizard_next);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        pager = (CustomViewPager) findViewById(R.id.wizard_pager);
        // Swiping is off so every move goes through onNext or onBackPressed, which save the page
        // first.
        pager.setPagingEnabled(false);
        // One page on each side of the shown one stays created.
        pager.setOffscreenPageLimit(1);

        loadQuestions();
    }

    @Override
    protected String getPageName() {
        // Each page reports its own session path. Before the pages exist, or for a page without a
        // path, the generic capture path is used.
        Page page = currentPage();
        String path = page == null ? null : ProfileWizardProvider.getPageSessionPath(page.mPageNumber);
        return path != null ? path : "/profile/capture";
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.PUT");
        filter.addCategory("com.zentafen.intent.category.PROFILE");
        // A global receiver, registered only while the screen is in front; a submission result
        // sent while the screen is paused is not seen.
        registerReceiver(submitReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(submitReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // questionsReceiver may still be registered if the fetch had not answered yet.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(questionsReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_PROFILE, profile);
    }

    /**
     * Pages are built from the wizard database; when it holds no questions yet they are fetched
     * from the server first.
     */
    protected void loadQuestions() {
        ProfileWizardProvider provider = new ProfileWizardProvider();
        // A page with either question means the wizard database is already filled, so the first
        // such page ends the search; if no page has one, the questions are fetched.
        for (int pageNumber = 0; pageNumber < ProfileWizardProvider.NUMBER_OF_PAGES; pageNumber++) {
            Page page = provider.getQuestionsByAttribute(this, ProfileWizardProvider.getPageattributemap().get(pageNumber));
            if (page != null && (page.mQuestion != null || page.mQuestionSeeking != null)) {
                showPages(provider);
                return;
            }
        }
        requestQuestions();
    }

    protected final void requestQuestions() {
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.CATEGORY_PROFILE_WIZARD_QUESTIONS");
        // The receiver is registered before the service starts, so its answer cannot be missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(questionsReceiver, filter);
        showProgress();
        ProfileWizardQuestionService.getProfileWizardQuestions(getApplicationContext(), user.mUserId);
    }

    /**
     * The server's questions are kept in the wizard database, then the pages are built from it.
     */
    protected void onQuestionsLoaded(ProfileWizardLocalizedProvider questions) {
        ProfileWizardProvider provider = new ProfileWizardProvider();
        // Opens the wizard database of the member, so the questions are written there.
        provider.getQuestionsByAttribute(this, 0);
        for (int pageNumber = 0; pageNumber < ProfileWizardProvider.NUMBER_OF_PAGES; pageNumber++) {
            Page page = questions.getQuestionsByAttribute(this, ProfileWizardProvider.getPageattributemap().get(pageNumber));
            if (page != null) {
                // Direction 1 marks the member's own question, 2 the question about the person
                // sought.
                storeQuestion(provider, page.mQuestion, 1);
                storeQuestion(provider, page.mQuestionSeeking, 2);
            }
        }
        showPages(provider);
    }

    private void storeQuestion(ProfileWizardProvider provider, Question question, int direction) {
        if (question == null) {
            return;
        }
        question.mDirection = direction;
        // Answers are stored with the ids of their question and attribute, and before the question
        // itself; a question with no answers stores only the question.
        for (Answer answer : question.mAnswerList) {
            answer.mQuestionId = question.mQuestionId;
            answer.mAttributeId = question.mAttributeId;
            provider.saveAnswer(answer, this);
        }
        provider.saveQuestion(question, this);
    }

    /**
     * Builds the pages that have what they show, and opens the saved page.
     */
    protected final void showPages(ProfileWizardProvider provider) {
        pages.clear();
        for (int pageNumber = 0; pageNumber < ProfileWizardProvider.NUMBER_OF_PAGES; pageNumber++) {
            int attributeId = ProfileWizardProvider.getPageattributemap().get(pageNumber);
            // A page whose attribute has no questions skips the page lookup. A missing page
            // becomes an empty Page that carries only its number, which isShowable still accepts
            // for the age, text and photo pages.
            Page page = provider.getQuestionsByAttribute(this, attributeId) == null ? null
                    : provider.getQuestionsByPage(this, pageNumber);
            if (page == null) {
                page = new Page();
                page.mPageNumber = pageNumber;
            }
            page.mDealBreakerQuestionText = ProfileWizardProvider.getDealBreakerQuestionText(pageNumber, this);
            // Any gender other than Male, ignoring case and including null, counts as female; the
            // same rule decides the sought gender.
            page.mGender = "Male".equalsIgnoreCase(profile.mGender) ? Page.GENDER_MALE : Page.GENDER_FEMALE;
            page.mGenderSeeking = "Male".equalsIgnoreCase(profile.mSeeking) ? Page.GENDER_SEEKING_MALE
                    : Page.GENDER_SEEKING_FEMALE;
            if (isShowable(page)) {
                pages.add(page);
            }
        }
        // With no showable page there is nothing to display, so the wizard closes.
        if (pages.isEmpty()) {
            finish();
            return;
        }
        pager.setAdapter(new PageAdapter());

        String savedKey = Constants.PROFILE_WIZARD_LAST_POSITION + user.mUserId;
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The per-user saved page wins; otherwise launchPosition is used, capped by the first
        // unanswered page. This must come after the list is filled, because firstUnansweredPage
        // walks it.
        int saved = prefs.contains(savedKey) ? prefs.getInt(savedKey, 0) : Math.min(launchPosition, firstUnansweredPage());
        // The first page numbered at or past the saved one is opened, otherwise the last. With
        // page numbers 0, 1, 2, 5, 6 and a saved 3, the loop stops at position 3, which is page 5.
        int index = pages.size() - 1;
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).mPageNumber >= saved) {
                index = i;
                break;
            }
        }
        showPage(index);
    }

    /**
     * @return the number of the first page whose answer the profile does not hold yet
     */
    private int firstUnansweredPage() {
        // Pages are checked in order and the first without an answer is returned. The photo page
        // never counts as answered, so when every earlier page is answered its number comes back.
        for (Page page : pages) {
            boolean answered;
            switch (page.mPageNumber) {
                case PAGE_AGE:
                    answered = profile.mLAge > 0 && profile.mUAge > 0;
                    break;
                case PAGE_HEIGHT:
                    answered = profile.mHeightFt > 0 || profile.mHeightCm > 0;
                    break;
                case PAGE_HEADLINE:
                    answered = length(profile.mHeadline) > 0;
                    break;
                case PAGE_ESSAY:
                    answered = length(profile.mEssayText) > 0;
                    break;
                case PAGE_PHOTO:
                    answered = false;
                    break;
                default:
                    String stored = page.mQuestion == null ? null
                            : AnswerAdapter.profileAnswers(profile, page.mQuestion.mQuestionId);
                    // A lookup that gives null, or a page with no member question, counts as
                    // answered; an empty string, "0" or "null" counts as unanswered.
                    answered = stored == null || !(stored.length() == 0 || "0".equals(stored) || "null".equals(stored));
                    break;
            }
            if (!answered) {
                return page.mPageNumber;
            }
        }
        return PAGE_PHOTO;
    }

    /**
     * The age and text pages and the photo need no question; height needs the member's one; an
     * answer page needs either question.
     */
    private static boolean isShowable(Page page) {
        switch (page.mPageNumber) {
            case PAGE_AGE:
            case PAGE_HEADLINE:
            case PAGE_ESSAY:
            case PAGE_PHOTO:
                return true;
            case PAGE_HEIGHT:
                return page.mQuestion != null;
            default:
                return page.mQuestion != null || page.mQuestionSeeking != null;
        }
    }

    /**
     * The fragment that asks the page's question.
     */
    protected ProfileWizardFragment createFragment(Page page) {
        // Page numbers without a case here, such as 0 or 3, get the radio-and-checkbox page.
        switch (page.mPageNumber) {
            case PAGE_AGE:
                return new AgeFragment();
            case PAGE_HEIGHT:
                // Height is built through a protected method that a subclass can override.
                return createHeightFragment();
            case 4:
            case 7:
            case 10:
            case 12:
                return new CheckBoxCheckBoxFragment();
            case 11:
            case 15:
            case 16:
                return new BodyTypeFragment();
            case 13:
                return new KidsFragment();
            case PAGE_HEADLINE:
            case PAGE_ESSAY:
                return new SummaryFragment();
            case PAGE_PHOTO:
                return new PhotouploadFragment();
            default:
                return new RadioCheckBoxFragment();
        }
    }

    /** Heights in feet and inches. */
    protected ProfileWizardFragment createHeightFragment() {
        return new HeightFragment();
    }

    private Bundle argumentsFor(Page page) {
        Bundle args = new Bundle();
        // The combined text is preferred; the member's own question text is used when it is empty.
        String questionText = page.mCombinedQuestionText;
        if (TextUtils.isEmpty(questionText) && page.mQuestion != null) {
            questionText = page.mQuestion.mQuestionText;
        }
        args.putString(Constants.MATCH_PROFILE_WIZARD_QUESTION_TEXT, questionText);
        // The same profile object goes in under both keys.
        args.putParcelable("com.zentafen.profile.data", profile);
        args.putParcelable("com.zentafen.profile.save.data", profile);
        args.putParcelable("com.zentafen.android.matchcore.dto.Page", page);
        return args;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.wizard_next) {
            onNext();
        } else if (view.getId() == R.id.wizard_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page, or with no pages, Back leaves the wizard as usual. Otherwise the
        // shown page is saved on the device and the previous one shown, without sending anything
        // to the server.
        int index = pager == null ? 0 : pager.getCurrentItem();
        if (index > 0 && !pages.isEmpty()) {
            savePage();
            showPage(index - 1);
        } else {
            super.onBackPressed();
        }
    }

    private void onNext() {
        Fragment fragment = currentFragment();
        // A text page with too short a text shows its message and stays put, saving nothing.
        if (fragment instanceof SummaryFragment && !((SummaryFragment) fragment).isLengthValid()) {
            Toast.makeText(this, ((SummaryFragment) fragment).getValidationMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        savePage();
        int index = pager.getCurrentItem();
        // Before the last page, each Next also sends the profile to the server without submitting
        // it; on the last page, submit decides.
        if (index < pages.size() - 1) {
            ProfileWizardService.saveProfile(getApplicationContext(), profile, false);
            showPage(index + 1);
        } else {
            submit();
        }
    }

    /**
     * The shown page's answers go into the profile, which is stored.
     */
    private void savePage() {
        Fragment fragment = currentFragment();
        // A fragment whose view is gone has no input to read, so the profile is left as it is.
        if (fragment instanceof ProfileSection && fragment.getView() != null) {
            profile = ((ProfileSection) fragment).saveToProfile(profile);
            ProfileProvider.save(getApplicationContext(), profile);
        }
    }

    private void showPage(int index) {
        // The pager moves first, so getPageName, through currentPage, logs the new page. The
        // progress text is one-based: position 2 of 10 pages shows 3 and 10.
        pager.setCurrentItem(index, false);
        Page page = pages.get(index);
        progressText.setText(getString(R.string.txt_wizard_progress, index + 1, pages.size()));
        backButton.setEnabled(index > 0);
        nextButton.setText(index == pages.size() - 1 ? R.string.ppu_submit_button : R.string.txt_wizard_next);
        // The page number, not the pager position, is stored as the wizard position.
        Genetics.setProfileWizardPosition(getApplicationContext(), page.mPageNumber);
        SessionLoggingService.sendPageSession(getApplicationContext(), getPageName());
    }

    /**
     * Sends the profile for approval once the headline and the essay are long enough; otherwise
     * the page lacking text is shown with what it needs.
     */
    private void submit() {
        // Lengths are counted trimmed, so a headline of " a " counts as 1 and sends the member to
        // the headline page.
        if (length(profile.mHeadline) < HEADLINE_MIN_LENGTH) {
            showTextPage(PAGE_HEADLINE, getString(R.string.PLEASE_ENTER_A_HEADLINE_THAT_IS));
            return;
        }
        if (length(profile.mEssayText) < ESSAY_MIN_LENGTH) {
            showTextPage(PAGE_ESSAY, getString(R.string.PLEASE_ENTER_A_SUMMARY_THAT_IS, String.valueOf(ESSAY_MIN_LENGTH)));
            return;
        }
        // submitting is set before the request goes out, so submitReceiver accepts its result;
        // Next stays disabled until an error enables it again.
        submitting = true;
        nextButton.setEnabled(false);
        showProgress();
        // The profile is switched on and stored on the device before being sent with the submit
        // flag.
        profile.mProfileOn = true;
        ProfileProvider.save(getApplicationContext(), profile);
        ProfileWizardService.saveProfile(getApplicationContext(), profile, true);
    }

    private void showTextPage(int pageNumber, String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // If the page is not among the shown pages, only the toast appears.
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).mPageNumber == pageNumber) {
                showPage(i);
                return;
            }
        }
    }

    private static int length(String text) {
        return text == null ? 0 : text.trim().length();
    }

    private void onSubmitted() {
        // A first submission date is kept once set, unless it is missing or ProfileStatus places
        // it in 1970 or earlier.
        if (profile.mFirstSubmitDate == null || ProfileStatus.getProfileStatus(profile).submitYear <= 1970) {
            profile.mFirstSubmitDate = new Date();
        }
        profile.mStatus = "pending";
        ProfileProvider.save(getApplicationContext(), profile);
        // The wizard position goes back to 0 and the profile is fetched again from the server
        // before the wizard closes with RESULT_OK.
        Genetics.setProfileWizardPosition(getApplicationContext(), 0);
        ProfileService.getProfileByUserId(getApplicationContext(), user.mUserId, 0);
        Toast.makeText(this, getString(R.string.PROFILE_SENT_FOR_APPROVAL), Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        finish();
    }

    private void showError(Intent intent) {
        MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
        // An error without details still shows a generic error dialog.
        if (error != null) {
            ErrorHandler.handleError(this, error, null);
        } else {
            ErrorHandler.showErrorDialog(this, getString(R.string.Error), null);
        }
    }

    /**
     * The photo page's preview answers 9 (or pw_maximize in the test flow) once the photo is
     * uploaded: the profile is then submitted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO_PREVIEW && (resultCode == 9 || resultCode == R.id.pw_maximize)) {
            submit();
        }
    }

    /**
     * The deal-breaker picks made earlier, kept by Genetics, are put back for the pages.
     */
    private void loadDealBreakerPreferences() {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        for (int attributeId : ProfileWizardProvider.getDealBreakerUserPreferenceAttrIds()) {
            String key = Constants.PROFILE_WIZARD_DEALBREAKER_PREF + attributeId;
            // Only stored picks are copied; attributes with no stored value keep whatever the map
            // already holds.
            if (prefs.contains(key)) {
                ProfileWizardProvider.getDealBreakerUserPreferenceMap().put(attributeId, prefs.getBoolean(key, false));
            }
        }
    }

    private Page currentPage() {
        // Null before the pager exists or while no page is built.
        return pager == null || pages.isEmpty() ? null : pages.get(pager.getCurrentItem());
    }

    private Fragment currentFragment() {
        // Null when the shown position has no live fragment in shownFragments.
        return pager == null ? null : shownFragments.get(pager.getCurrentItem());
    }

    /**
     * One fragment per page; the pages next to the shown one are kept ready.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {
        PageAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment with the page, the question text and the profile as
            // arguments.
            Page page = pages.get(position);
            ProfileWizardFragment fragment = createFragment(page);
            fragment.setArguments(argumentsFor(page));
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may hand back a fragment restored from saved state rather than one
            // from getItem; either way it is recorded for its position.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            shownFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed before the base class destroys the fragment, so currentFragment
            // never returns one that is gone.
            shownFragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }
}
