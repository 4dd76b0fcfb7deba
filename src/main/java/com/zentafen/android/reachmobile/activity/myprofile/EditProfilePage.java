/*
 * Shows the category buttons for editing the user's profile and sends each one, with the current
 * answers, to an editor page. It also takes the edited profile back from that editor. Selecting a
 * button calls openEditPage, which passes the profile and two flattened answer-ID lists to an
 * editor opened for a result. onActivityResult stores the returned profile, rebuilds the lists and
 * refreshes the labels. loadAnswers has to run before an editor opens, because buildSelfAnswers
 * and buildSeekingAnswers fill selfAnswers and seekingAnswers from the profile field. A broadcast
 * receiver is active only between onResume and onPause.
 */
package com.zentafen.android.reachmobile.activity.myprofile;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.RefreshTimer;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchActivity;
import com.zentafen.android.reachmobile.activity.MutualMatchesList;
import com.zentafen.android.reachmobile.activity.ReverseMatchesList;
import com.zentafen.android.reachmobile.fragment.photo.UploadPhotoFragment;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.Vector;

/*
Displays categories to which user can change answers.
 */
public class EditProfilePage extends MatchActivity implements View.OnClickListener {

    static final String TAG = EditProfilePage.class.getSimpleName();
    Button basicsButton;
    Button appearanceButton;
    Button interestsButton;
    Button lifestyleButton;
    Button valuesButton;
    Button myDateButton;
    Button introButton;
    /**
     * Null until the gotoIntro path or onActivityResult sets it here; updateAboutText and the
     * camera menu item check for null, but updateStatus and loadAnswers dereference it directly.
     */
    Profile profile;
    private TextView aboutTextView;
    private TextView accountStatusView;
    private Button cameraButton;
    /**
     * Answer IDs describing the user, built by buildSelfAnswers; null until loadAnswers runs, and
     * passed as is to the category editor.
     */
    private ArrayList<Integer> selfAnswers;
    /**
     * Answer IDs describing who the user is seeking, built by buildSeekingAnswers, with the same
     * lifetime as selfAnswers.
     */
    private ArrayList<Integer> seekingAnswers;

    public static void openForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, EditProfilePage.class), requestCode);
    }

    /**
     * requestCode is not used; the caller decides how to start the returned intent. The gotoIntro
     * extra makes onCreate open the intro editor at once.
     */
    public static Intent createIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, EditProfilePage.class);
        intent.putExtra("gotoIntro", "gotoIntro");
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.edit_profile_page);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() == null) {
            setSupportActionBar((Toolbar) findViewById(R.id.match_toolbar));
        }
        setTitle(R.string.title_my_profile);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(false);
        }
        // Runs on every creation, so the next visit to either matches list is not held back by an
        // earlier refresh time.
        clearRefreshTags();

        basicsButton = (Button) findViewById(R.id.buttonEditBasics);
        appearanceButton = (Button) findViewById(R.id.buttonEditAppearance);
        interestsButton = (Button) findViewById(R.id.buttonEditInterests);
        lifestyleButton = (Button) findViewById(R.id.buttonEditLifestyle);
        valuesButton = (Button) findViewById(R.id.buttonEditValues);
        myDateButton = (Button) findViewById(R.id.buttonEditMyDate);
        introButton = (Button) findViewById(R.id.buttonEditIntro);
        aboutTextView = (TextView) findViewById(R.id.textAboutHer);
        accountStatusView = (TextView) findViewById(R.id.account_status);
        cameraButton = (Button) findViewById(R.id.edit_profile_camera);

        // Starts ProfileTask in the background; the code below does not wait for it to finish.
        loadOptions();
        // profile is usually still null here, so the label falls back to the ABOUT_HER string.
        updateAboutText();

        Intent intent = getIntent();
        // Only a non-null gotoIntro extra matters; its value is never compared. Because the intro
        // editor needs a profile, the current user's profile is loaded and the answers are built
        // before it opens.
        if (intent != null && intent.getStringExtra("gotoIntro") != null) {
            profile = ProfileProvider.getCurrentUserProfile(this);
            loadAnswers();
            openEditPage(6, getString(R.string.EDIT_INTRO));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.edit_profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean succeeded = true;
        Bundle bundle = new Bundle();

        switch (item.getItemId()) {

            case R.id.edit_profile_camera:
                // The limit counts pending and accepted photos together and is strict: 20 + 6 = 26
                // gives full=true, while 20 + 5 = 25 gives false.
                if (profile != null && (profile.mPendingPhotoCount + profile.mPhotoCount) > 25) {
                    bundle.putBoolean("full", true);
                } else {
                    bundle.putBoolean("full", false);
                }

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                UploadPhotoFragment photoFragment = new UploadPhotoFragment();
                photoFragment.setArguments(bundle);
                // Added with a tag and no container, so the fragment has no view slot in this
                // layout.
                ft.add(photoFragment, "UploadPhotoFragment");
                ft.commit();
                break;
            default:
                succeeded = super.onOptionsItemSelected(item);
                break;
        }
        return succeeded;
    }

    @Override
    protected String getPageName() {
        return "EditProfilePage";
    }

    final void updateStatus() {
        // Only the Rejected and Pending statuses, matched without regard to case, change the text;
        // any other status leaves the earlier text. The click listener is attached in every case.
        if (profile.mStatus.equalsIgnoreCase("Rejected")) {
            accountStatusView.setText(getString(R.string.changes_rejected));

        } else if (profile.mStatus.equalsIgnoreCase("Pending")) {
            accountStatusView.setText(getString(R.string.changes_pending));
        }

        accountStatusView.setOnClickListener(new AccountStatusClickListener(this));
    }

    /*
     * Force Mutual and reverse lists to refresh
     *
     * */

    private void clearRefreshTags() {
        RefreshTimer.removeTagFromMap(MutualMatchesList.TAG);
        RefreshTimer.removeTagFromMap(ReverseMatchesList.TAG);
    }

    final void updateAboutText() {
        // Any seeking value other than Male, or a missing profile, shows the ABOUT_HER text.
        if (profile != null && profile.mSeeking.equalsIgnoreCase("Male")) {
            aboutTextView.setText(getString(R.string.title_about_him));
        } else {
            aboutTextView.setText(getString(R.string.ABOUT_HER));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the page is in the foreground. This must stay paired with onPause,
        // because Android throws when a receiver that is not registered is unregistered.
        registerReceiver(receiver, createUpdateFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsService.sendAnalytics(this,
                new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_SECTIONS_PAGE_VIEW]));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 4 is passed up unchanged to whoever opened this page, and this page then
        // closes.
        if (resultCode == 4) {
            setResult(4);
            finish();
        } else if (resultCode == 112 || resultCode == 111) {
            // For 111 and 112, data must be non-null and must carry the profile extra; otherwise
            // the next line throws. The profile is marked as on, saved locally and requested again
            // from the server by user ID. The answer lists are then rebuilt so the next editor
            // sees the edited values.
            profile = data.getParcelableExtra("com.zentafen.profile.data");
            profile.mProfileOn = true;
            ProfileProvider.save(this, profile);
            loadAnswers();
            ProfileService.updateProfileByUserId(this, profile.mUserId, 0);
            showProgress();
            updateAboutText();
            MatchLog.d(TAG, "ProfileSuccess - from onActivityResult");
            updateStatus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonEditBasics:
                openEditPage(0, getString(R.string.EDIT_BASICS));
                break;
            case R.id.buttonEditAppearance:
                openEditPage(1, getString(R.string.EDIT_APPEARANCE));
                break;
            case R.id.buttonEditInterests:
                openEditPage(2, getString(R.string.EDIT_INTERESTS));
                break;
            case R.id.buttonEditLifestyle:
                openEditPage(3, getString(R.string.EDIT_LIFESTYLE));
                break;
            case R.id.buttonEditValues:
                openEditPage(4, getString(R.string.EDIT_BACKGROUND_VALUES));
                break;
            case R.id.buttonEditMyDate:
                openEditPage(5, getString(R.string.EDIT_ABOUT_MY_DATE));
                break;
            case R.id.buttonEditIntro:
                openEditPage(6, getString(R.string.EDIT_INTRO));
                break;

            default:
                break;
        }
    }

    /**
     * Type 6 opens the parameter page with request code 11 and parameter type -100; it gets only
     * the profile. Types 0 to 5, from the category buttons, open the category page with request
     * code 28, along with both answer lists and the title.
     */
    private void openEditPage(int type, String title) {
        if (type == 6) {
            Intent intent = new Intent(this, EditProfileParameterPage.class);
            intent.putExtra("com.zentafen.parameter.type", -100);
            intent.putExtra("com.zentafen.profile.data", profile);
            startActivityForResult(intent, 11);
        } else {
            Intent intent = new Intent(this, EditProfileCategoryPage.class);
            intent.putExtra("com.zentafen.attribute.edit.type", type);
            intent.putExtra("com.zentafen.profile.self.answers", selfAnswers);
            intent.putExtra("com.zentafen.profile.seeking.answers", seekingAnswers);
            intent.putExtra("com.zentafen.profile.data", profile);
            intent.putExtra("com.zentafen.question.title", title);
            startActivityForResult(intent, 28);
        }
    }

    /**
     * Requires a non-null profile. Both lists are replaced every time, never merged with earlier
     * results.
     */
    final void loadAnswers() {
        buildSelfAnswers();
        buildSeekingAnswers();
    }

    private void buildSelfAnswers() {
        // The fields are joined in a fixed order, each followed by a comma, except the last
        // (mNumKids). Every field goes through string concatenation, so an unset object field
        // would appear as the text null; parseAnswerIds drops such tokens when they fail to parse.
        StringBuffer sb = new StringBuffer();
        String id = "" + profile.mAstrologicalSign;
        if (id != null) {
            sb.append(id + ",");
        }
        id = "" + profile.mBodyType;
        if (id != null) {
            sb.append(id + ",");
        }
        id = "" + profile.mDrink;
        if (id != null) {
            sb.append(id + ",");
        }
        id = "" + profile.mEducation;
        if (id != null) {
            sb.append(id + ",");
        }
        id = "" + profile.mEthnic;
        if (id != null) {
            sb.append(id + ",");
        }
        if (profile.mExerciseHabits != null) {
            sb.append(profile.mExerciseHabits + ",");
        }
        id = "" + profile.mEyeColor;
        if (id != null) {
            sb.append(id + ",");
        }
        // The gender entry is never skipped: 9000 when mGender is exactly Male, 9001 for anything
        // else, including null.
        if ("Male".equals(profile.mGender)) {
            sb.append("9000,");
        } else {
            sb.append("9001,");
        }
        id = "" + profile.mHairColor;
        if (id != null) {
            sb.append(id + ",");
        }
        id = "" + profile.mHaveKids;
        if (id != null) {
            sb.append(id + ",");
        }
        if (profile.mHavePets != null) {
            sb.append(profile.mHavePets + ",");
        }
        id = "" + profile.mIncome;
        if (id != null) {
            sb.append(id + ",");
        }
        // Multi-value fields are appended as they stand; any commas inside them split them into
        // several IDs when parsed.
        if (profile.mInterests != null) {
            sb.append(profile.mInterests + ",");
        }
        id = "" + profile.mJob;
        if (id != null) {
            sb.append(id + ",");
        }
        if (profile.mLanguages != null) {
            sb.append(profile.mLanguages + ",");
        }
        if (profile.mLikePets != null) {
            sb.append(profile.mLikePets + ",");
        }
        id = "" + profile.mMarital;
        if (id != null) {
            // A marital value of 0 is sent as answer ID 221.
            id = id.equals("0") ? "221" : id;
            sb.append(id + ",");
        }
        id = "" + profile.mPoliticalView;
        if (id != null) {
            sb.append(id + ",");
        }
        id = "" + profile.mReligion;
        if (id != null) {
            sb.append(id + ",");
        }
        if (profile.mSportsAndExercise != null) {
            sb.append(profile.mSportsAndExercise + ",");
        }
        id = "" + profile.mSmoke;
        if (id != null) {
            sb.append(id + ",");
        }
        id = "" + profile.mWantKids;
        if (id != null) {
            sb.append(id + ",");
        }
        id = "" + profile.mNumKids;
        if (id != null) {
            sb.append(id);
        }
        selfAnswers = parseAnswerIds(sb);
    }

    /**
     * Only non-null seeking fields are appended. The seeking-gender entry (9000 for exactly Male,
     * 9001 otherwise) is always present, so the buffer always contains a comma.
     */
    private void buildSeekingAnswers() {
        StringBuffer sb = new StringBuffer();
        if (profile.mSeekBodyType != null) {
            sb.append(profile.mSeekBodyType + ",");
        }
        if (profile.mSeekDrink != null) {
            sb.append(profile.mSeekDrink + ",");
        }
        if (profile.mSeekEducation != null) {
            sb.append(profile.mSeekEducation + ",");
        }
        if (profile.mSeekEthnic != null) {
            sb.append(profile.mSeekEthnic + ",");
        }
        if (profile.mSeekEyeColor != null) {
            sb.append(profile.mSeekEyeColor + ",");
        }
        if (profile.mSeekHairColor != null) {
            sb.append(profile.mSeekHairColor + ",");
        }
        if (profile.mSeekHasKids != null) {
            sb.append(profile.mSeekHasKids + ",");
        }
        if (profile.mSeekIncome != null) {
            sb.append(profile.mSeekIncome + ",");
        }
        if ("Male".equals(profile.mSeeking)) {
            sb.append("9000,");
        } else {
            sb.append("9001,");
        }
        if (profile.mSeekJob != null) {
            sb.append(profile.mSeekJob + ",");
        }
        if (profile.mSeekLanguages != null) {
            sb.append(profile.mSeekLanguages + ",");
        }
        if (profile.mSeekMarital != null) {
            sb.append(profile.mSeekMarital + ",");
        }
        if (profile.mSeekPoliticalView != null) {
            sb.append(profile.mSeekPoliticalView + ",");
        }
        if (profile.mSeekReligion != null) {
            sb.append(profile.mSeekReligion + ",");
        }
        if (profile.mSeekSmoke != null) {
            sb.append(profile.mSeekSmoke + ",");
        }
        if (profile.mSeekWantKids != null) {
            sb.append(profile.mSeekWantKids + ",");
        }
        seekingAnswers = parseAnswerIds(sb);
    }

    /**
     * Splits the text on commas and parses each trimmed piece as an int, keeping the input order.
     * For example, 5,9000,221,3 gives [5, 9000, 221, 3]. With a trailing comma, as in 9001, the
     * text becomes empty after 9001 is taken and the loop stops. Empty pieces between commas are
     * skipped.
     */
    private ArrayList<Integer> parseAnswerIds(StringBuffer sb) {
        String data = sb.toString();
        Vector<Integer> vect = new Vector<Integer>();
        if (data.contains(",")) {
            int commaIndex;
            String buff;
            while (data.length() > 0) {
                commaIndex = data.indexOf(",");
                if (commaIndex == -1) {
                    // Reached only for the piece after the last comma; unlike the other pieces,
                    // this parse has no catch.
                    vect.add(Integer.parseInt(data.trim()));
                    data = "";
                } else {
                    buff = data.substring(0, commaIndex);
                    if (buff.length() > 0) {
                        try {
                            vect.add(Integer.parseInt(buff.trim()));
                        } catch (NumberFormatException e) {
                            // Non-numeric IDs are skipped.
                        }
                    }
                    data = data.substring(commaIndex + 1, data.length());
                }
            }
            sb.setLength(sb.length() - 2);
        } else {
            // A buffer without a comma is read as one ID. An empty buffer fails to parse and gives
            // an empty list.
            try {
                vect.add(Integer.parseInt(data.trim()));
            } catch (NumberFormatException e) {
                // Non-numeric IDs are skipped.
            }
        }

        // Copies the Vector into a new ArrayList, which is the type the intent extras in
        // openEditPage accept.
        ArrayList<Integer> list = new ArrayList<Integer>(vect.size());
        for (int i = 0; i < vect.size(); i++) {
            list.add(vect.get(i));
        }
        vect.clear();

        return list;
    }

    /**
     * When ProfileTask is an AsyncTask it is started through the New Relic wrapper, with no
     * parameters. Any exception while starting it is logged and swallowed, so the page still
     * shows.
     */
    private void loadOptions() {
        try {
            ProfileTask profileTask = new ProfileTask(this);
            Void[] params = new Void[0];
            if (!(profileTask instanceof AsyncTask)) {
                profileTask.execute(params);
            } else {
                AsyncTaskInstrumentation.execute(profileTask, params);
            }
        } catch (Exception ex) {
            MatchLog.Error(TAG, "Error in ProfileTask.", ex);
            ex.printStackTrace();
        }
    }

    private IntentFilter createUpdateFilter() {
        // Matches broadcasts whose action is the profile UPDATE action; the PROFILE category is
        // listed as one the filter accepts.
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.UPDATE");
        filter.addCategory("com.zentafen.intent.category.PROFILE");
        return filter;
    }

    /**
     * Created when the activity is constructed, so onResume and onPause always register and
     * unregister the same object.
     */
    public BroadcastReceiver receiver = new ProfileUpdateReceiver(this);

    /**
     * Tapping the review status explains it: changes not approved must be edited and saved again,
     * pending ones wait for approval.
     */
    static class AccountStatusClickListener implements View.OnClickListener {
        private final EditProfilePage page;

        AccountStatusClickListener(EditProfilePage page) {
            this.page = page;
        }

        @Override
        public void onClick(View view) {
            String status = page.profile == null ? null : page.profile.mStatus;
            int message;
            if ("Rejected".equalsIgnoreCase(status)) {
                message = R.string.txt_profile_changes_rejected_hint;
            } else if ("Pending".equalsIgnoreCase(status)) {
                message = R.string.profile_unapproved;
            } else {
                return;
            }
            new android.app.AlertDialog.Builder(page)
                    .setMessage(page.getString(message))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Reads the member's stored profile off the main thread, then builds the answer lists and the
     * labels from it.
     */
    static class ProfileTask extends AsyncTask<Void, Void, Profile> {
        private final EditProfilePage page;

        ProfileTask(EditProfilePage page) {
            this.page = page;
        }

        @Override
        protected Profile doInBackground(Void... params) {
            return ProfileProvider.getCurrentUserProfile(page.getApplicationContext());
        }

        @Override
        protected void onPostExecute(Profile result) {
            if (result == null || page.isFinishing()) {
                return;
            }
            page.profile = result;
            page.loadAnswers();
            page.updateAboutText();
            page.updateStatus();
        }
    }
}
