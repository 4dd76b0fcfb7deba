/*
 * Shows the stored search filter as a screen of toggles and summary rows, lets the member change
 * it, and saves it back when leaving. onCreate loads the current user and filter profiles through
 * ProfileProvider and binds the views. It then calls showFilterProfile() to copy the filter into
 * the toggle fields and row texts, and only after that attaches the toggle listeners. Tapping a
 * row saves the filter and opens RefineSearchParametersView with request code 11; the profile it
 * returns comes back through onActivityResult, where it is shown again and saved. The toggle
 * fields and filterProfile are the shared state, and saveFilterProfile() turns the fields back
 * into profile strings before each save. A username box starts a separate username search, and a
 * profile broadcast received while the screen is resumed refreshes either profile.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.Region;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.UsernameSearchService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.KeyboardHelper;
import com.zentafen.android.matchcore.utility.LocalizationHelper;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.SiteCode;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.fragment.RegionsFragment;

import java.util.regex.Pattern;

public class RefineSearchView
        extends MatchActivity
        implements View.OnClickListener {

    /**
     * Starts this screen for a result with the caller's request code. The caller then gets
     * RESULT_OK when the filter is saved or the user declines the username search, or one of the
     * result codes that onActivityResult forwards.
     */
    public static void launch(final Activity activity, final int requestCode) {
        final Intent intent = new Intent(activity, RefineSearchView.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private static final String TAG =  RefineSearchView.class.getSimpleName();

    /**
     * Mirrors the gender toggle and is read by saveFilterProfile(). The toggle is inverted:
     * checked means false ("Female") and unchecked means true ("Male"). seekingMale follows the
     * same inverted rule, while the three fields below are true when their toggle is checked.
     */
    private boolean genderMale;
    private boolean seekingMale;
    private boolean photoOnly;
    private boolean onlineNow;
    private boolean useLocation;

    /**
     * currentProfile is the member's own profile and is read here only for its mSeeking value in
     * initUsernameSearch(). filterProfile is the search filter that this screen edits and saves.
     */
    private Profile currentProfile, filterProfile;


    // Values assigned to the toggle state fields by the toggle listeners
    private final boolean flagOff = false;
    private final boolean flagOn = true;

    //UI elements
    private CompoundButton genderToggle;
    private CompoundButton seekGenderToggle;
    private CompoundButton photoToggle;
    private CompoundButton onlineToggle;
    private CompoundButton locationToggle;
    private Button ageResult;
    private EditText postalResult;
    private TextView ethnicityResult;
    private TextView educationResult;
    private TextView politicalResult;
    private TextView religionResult;
    private TextView relationshipResult;
    private Button heightResult;
    private TextView bodyTypeResult;
    private TextView smokesResult;
    private TextView drinksResult;
    private TextView exerciseResult;
    private TextView hasKidsResult;
    private TextView wantKidsResult;
    private TextView incomeResult;
    private Button distanceResult;

    private RegionsFragment regionsFragment;
    private EditText usernameEdit;
    private Button   searchButton;
    /**
     * Characters removed from the postal code in saveFilterProfile() before it is stored. For
     * example, "12345-6789" is saved as "123456789". copyLocationToProfile() copies the text
     * without this stripping.
     */
    static final String[] postalStripChars = new String[]{"(", ")", "<", ">", "@", ",", ";", ":", "\\",
            "[", "]", "?", "=", "&", ".", "/", "+", "-", "#", "*"};

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.refine_search_view);
        // Use the toolbar as the action bar if none is set yet.
        if(getSupportActionBar() == null) {
            setSupportActionBar((Toolbar) findViewById(R.id.match_toolbar));
        }

        setTitle(R.string.title_filter_search);
        getSupportActionBar().setHomeButtonEnabled(false);

        // Distance is only shown for site code 1.
        if(SiteCode.getSiteCode() != 1) {
            findViewById(R.id.distance).setVisibility(View.GONE);
        }

        // Without a current user profile the activity finishes at once. All view setup sits in the
        // else branch, so no views are bound or touched in that case.
        currentProfile = ProfileProvider.getCurrentUserProfile(this);
        if (currentProfile == null) {
            MatchLog.Error(TAG, "Can not view Refine Search. No current user profile avaiable.");
            finish();
        } else {
            filterProfile = ProfileProvider.getFilterProfile(this);
            if (filterProfile == null) {
                MatchLog.Error(TAG, "Filter Profile is null. Re-initializing the filter profile.");
                // A missing filter gets one re-initialisation and one re-read. If it is still
                // null, the screen finishes and returns before any views are bound.
                ProfileProvider.initFilterProfile(this);

                filterProfile = ProfileProvider.getFilterProfile(this);
                if (filterProfile == null) {
                    MatchLog.Error(TAG, "Filter profile must not be null.");
                    finish();
                    return;
                }
            }

            // Keep the soft keyboard hidden
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            ageResult = (Button) findViewById(R.id.textAgeResult);
            relationshipResult = (TextView) findViewById(R.id.textRelationshipResult);
            heightResult = (Button) findViewById(R.id.textHeightResult);
            bodyTypeResult = (TextView) findViewById(R.id.textBodyTypeResult);
            ethnicityResult = (TextView) findViewById(R.id.textEthnicityResult);
            educationResult = (TextView) findViewById(R.id.textEducationResult);
            politicalResult = (TextView) findViewById(R.id.textPoliticalResult);
            incomeResult = (TextView) findViewById(R.id.textIncomeResult);
            smokesResult = (TextView) findViewById(R.id.textSmokesResult);
            drinksResult = (TextView) findViewById(R.id.textDrinksResult);
            exerciseResult = (TextView) findViewById(R.id.textExerciseResult);
            hasKidsResult = (TextView) findViewById(R.id.textHasKidsResult);
            wantKidsResult = (TextView) findViewById(R.id.textWantKidsResult);
            religionResult = (TextView) findViewById(R.id.textReligionResult);
            distanceResult = (Button) findViewById(R.id.textDistanceResult);

            postalResult = (EditText) findViewById(R.id.textPostalResult);

            // Used only when the layout has no postal EditText, as decided by hasPostalField().
            regionsFragment = (RegionsFragment) getFragmentManager().findFragmentById(R.id.postal);

            genderToggle = (CompoundButton) findViewById(R.id.gender_toggle);
            seekGenderToggle = (CompoundButton) findViewById(R.id.seek_gender_toggle);
            photoToggle = (CompoundButton) findViewById(R.id.photo_toggle);
            onlineToggle = (CompoundButton) findViewById(R.id.online_toggle);
            locationToggle = (CompoundButton) findViewById(R.id.location_toggle);

            // Every row and result button shares this activity's onClick(), which tells them apart
            // by view id.
            final View.OnClickListener clickListener = this;

            findViewById(R.id.use_location).setOnClickListener(clickListener);

            ageResult.setOnClickListener(this);

            findViewById(R.id.age).setOnClickListener(clickListener);
            findViewById(R.id.relationship).setOnClickListener(clickListener);

            heightResult.setOnClickListener(clickListener);

            findViewById(R.id.height).setOnClickListener(clickListener);
            findViewById(R.id.bodyType).setOnClickListener(clickListener);
            findViewById(R.id.ethnicity).setOnClickListener(clickListener);
            findViewById(R.id.education).setOnClickListener(clickListener);
            findViewById(R.id.political).setOnClickListener(clickListener);
            findViewById(R.id.income).setOnClickListener(clickListener);
            findViewById(R.id.smoke).setOnClickListener(clickListener);
            findViewById(R.id.drink).setOnClickListener(clickListener);
            findViewById(R.id.exercise).setOnClickListener(clickListener);
            findViewById(R.id.has_kids).setOnClickListener(clickListener);
            findViewById(R.id.want_kids).setOnClickListener(clickListener);
            findViewById(R.id.religion).setOnClickListener(clickListener);
            findViewById(R.id.postal).setOnClickListener(clickListener);

            distanceResult.setOnClickListener(clickListener);
            distanceResult.setFocusable(true);
            findViewById(R.id.distance).setOnClickListener(clickListener);

            // Runs before any toggle listener is attached, so the setChecked() calls made here do
            // not run the listeners. When showFilterProfile() runs later from onActivityResult or
            // the broadcast receiver, the listeners do fire on each state change, and they write
            // the same field values and colours that the setters already chose.
            showFilterProfile();

            // Checked sets genderMale to false and unchecked sets it to true, which matches
            // setGenderMale(). Changing one side without the other would flip the saved gender.
            genderToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        genderMale = flagOff;
                        buttonView.setTextColor(getResources().getColor(R.color.mid_gray));
                    } else {
                        genderMale = flagOn;
                        buttonView.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            });
            seekGenderToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        seekingMale = flagOff;
                        buttonView.setTextColor(getResources().getColor(R.color.mid_gray));
                    } else {
                        seekingMale = flagOn;
                        buttonView.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            });

            photoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        photoOnly = flagOn;
                        buttonView.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        photoOnly = flagOff;
                        buttonView.setTextColor(getResources().getColor(R.color.mid_gray));
                    }
                }
            });
            onlineToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        onlineNow = flagOn;
                        buttonView.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        onlineNow = flagOff;
                        buttonView.setTextColor(getResources().getColor(R.color.mid_gray));
                    }
                }
            });

            // Matches setUseLocation(): when current location is on, the postal row and its
            // separator are hidden, and they are shown again when it is off.
            locationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        useLocation = flagOn;
                        buttonView.setTextColor(getResources().getColor(R.color.white));
                        findViewById(R.id.postal).setVisibility(View.GONE);
                        findViewById(R.id.separator5).setVisibility(View.GONE);
                    } else {
                        useLocation = flagOff;
                        buttonView.setTextColor(getResources().getColor(R.color.mid_gray));
                        findViewById(R.id.postal).setVisibility(View.VISIBLE);
                        findViewById(R.id.separator5).setVisibility(View.VISIBLE);
                    }
                }
            });

            initUsernameSearch();
        }
    }

    /**
     * Binds the username search box and button. The header image is swapped only when the member's
     * own mSeeking equals "Male", ignoring case; otherwise the image from the layout stays.
     */
    private void initUsernameSearch(){
        usernameEdit = (EditText) findViewById(R.id.username_edit_text);
        searchButton = (Button) findViewById(R.id.search_button);

        if("Male".equalsIgnoreCase(currentProfile.mSeeking)) {
            ((ImageView) findViewById(R.id.username_image_header)).setImageResource(R.drawable.search_other_username_him);
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchUsername();
            }
        });
    }

    /**
     * Writes the trimmed text back into the box, so the box shows exactly what is searched. For
     * example, "  joe_1 " becomes "joe_1" and passes the check. A valid name hides the keyboard,
     * records an analytics event, asks UsernameSearchService for the results and opens
     * UsernameSearchList; an invalid or empty name only shows an error dialog.
     */
    final void searchUsername(){
        String thePartialUsername = usernameEdit.getText().toString().trim();
        usernameEdit.setText(thePartialUsername);
        if (isValidUsername(thePartialUsername)) {
            KeyboardHelper.hideKeyboard(this);

            AnalyticsData searchUsername = new AnalyticsData("/UsernameSearch");
            AnalyticsService.sendAnalytics(this.getApplicationContext(), searchUsername);

            UsernameSearchService.get(this, thePartialUsername, 0, false);
            UsernameSearchList.start(this);
        } else {
            ErrorHandler.showErrorDialog(this, getString(R.string.error_txt_invalid_username), null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sends the page analytics event on every onStart, so each return to this screen is
        // counted again.
        AnalyticsData analyticsData = new AnalyticsData(Analytics.PAGE_REQUESTS[4]);
        AnalyticsService.sendAnalytics(this.getApplicationContext(), analyticsData);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, and each registration is
        // undone in onPause. Broadcasts sent while the screen is paused are therefore not received
        // here.
        registerReceiver(profileReceiver, createFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(profileReceiver);
    }

    private IntentFilter createFilter() {
        // Only broadcasts with this action and the PROFILE category reach profileReceiver.
        // IntentNames then picks the case from the action extra.
        final IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.PROFILE");

        return filter;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results 1 and 4, and each of the launcher ids below, are passed back to this screen's
        // own caller before finishing, so they move up the activity chain. These checks come
        // before the request code test, so a launcher result from a request 11 screen is forwarded
        // rather than shown.
        if (resultCode == 1 || resultCode == 4) {
            setResult(resultCode);
            finish();
        } else if (resultCode == com.zentafen.android.reachmobile.R.id.launcher_profile) {
            setResult(resultCode);
            finish();
        } else if (resultCode == com.zentafen.android.reachmobile.R.id.launcher_search) {
            setResult(resultCode);
            finish();
        } else if (resultCode == com.zentafen.android.reachmobile.R.id.launcher_matches) {
            setResult(resultCode);
            finish();
        } else if (resultCode == com.zentafen.android.reachmobile.R.id.launcher_connections) {
            setResult(resultCode);
            finish();
        } else if (resultCode == com.zentafen.android.reachmobile.R.id.launcher_emails) {
            setResult(resultCode);
            finish();
        } else if (resultCode == com.zentafen.android.reachmobile.R.id.launcher_winks) {
            setResult(resultCode);
            finish();
        } else if (resultCode == com.zentafen.android.reachmobile.R.id.launcher_likes) {
            setResult(resultCode);
            finish();
        } else if (resultCode == com.zentafen.android.reachmobile.R.id.launcher_viewed_me) {
            setResult(resultCode);
            finish();
        } else if (resultCode == com.zentafen.android.reachmobile.R.id.launcher_favorited_me) {
            setResult(resultCode);
            finish();
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                filterProfile = (Profile) intent.getParcelableExtra(RefineSearchParametersView.EXTRA_CURRENT_USER_PROFILE);
                if (filterProfile == null) {
                    MatchLog.Error(TAG, "Filter profile must not be null.");
                    finish();
                    return;
                }
            }

            // showFilterProfile() must run before saveFilterProfile(); otherwise saveFilterProfile() would save the toggle fields from before the
            // returned profile was shown.
            showFilterProfile();
            saveFilterProfile();
        } else if(resultCode == 99999) {
            if(intent != null && intent.getIntExtra("Search", 0) != 0) {
               usernameEdit.setText("");
            }
        }
    }

    /**
     * Clears focus from the postal field so that focus moves to the options row. The options
     * screen then opens with request code 11, so its result goes through the same branch in
     * onActivityResult as the parameter screens.
     */
    public void onOtherSearchOptionsClick(View view) {
        if (hasPostalField()) {
            postalResult.clearFocus();
        }

        findViewById(R.id.other_search_options).requestFocus();
        OtherSearchOptions.launch(this, 11);
    }

    /**
     * Copies filterProfile into the toggle fields and row texts. It also writes defaults back into
     * the profile for an invalid imperial height and for a missing distance, so the next save
     * stores those defaults.
     */
    private void showFilterProfile() {
        final String chooseOne = getString(R.string.NOT_SELECTED);

        if ("Male".equals(filterProfile.mGender)) {
            setGenderMale(true);
        } else {
            setGenderMale(false);
        }

        if ("Male".equals(filterProfile.mSeeking)) {
            setSeekingMale(true);
        } else {
            setSeekingMale(false);
        }

        // A null value counts as "1", so photo-only is on unless the profile holds some other
        // value. Online-now below works the other way round: null or "0" means off.
        final String photoOnly = filterProfile.mSeekPhotoOnly;
        if ("1".equals(photoOnly) || photoOnly == null) {
            setPhotoOnly(true);
        } else {
            setPhotoOnly(false);
        }


        // age
        int lowerAge = filterProfile.mLAge;
        int upperAge = filterProfile.mUAge;
        // If either bound is 0, the row reads not selected. For example, 25 and 40 give the
        // localized text for "between 25 and 40".
        if (lowerAge == 0 || upperAge == 0) {
            ageResult.setText(getString(R.string.not_selected));
        } else {
            ageResult.setText(getString(R.string.between) + " " + lowerAge + " " + getString(R.string.and) + " " + upperAge);
        }

        final String onlineNow = filterProfile.mSeekOnlineNow;
        if ("0".equals(onlineNow) || onlineNow == null) {
            setOnlineNow(false);
        } else {
            setOnlineNow(true);
        }

        // relationship
        String seekMarital = filterProfile.mSeekMarital;
        // Each preference row below follows the same rule: an empty or null value shows the
        // NOT_SELECTED text, and anything else is passed through resolveAnswer().
        if (!TextUtils.isEmpty(seekMarital)) {
            String stringWithDisplayValues = resolveAnswer(seekMarital);
            relationshipResult.setText(stringWithDisplayValues);
        } else {
            relationshipResult.setText(chooseOne);
        }

        // Height in centimetres outside site code 1 when the locale is metric
        if (SiteCode.getSiteCode() != 1 &&  LocalizationHelper.isMetric(getBaseContext())) {

            // The metric defaults of 92 and 270 cm are used only for display and are not written
            // back into the profile, unlike the imperial defaults below.
            int lc = filterProfile.mSeekLHeightCm > 0 ? filterProfile.mSeekLHeightCm : 92;
            int uc = filterProfile.mSeekUHeightCm > 0 ? filterProfile.mSeekUHeightCm : 270;
            heightResult.setText(String.format("%d %s %d %s", lc, getString(R.string.to), uc, getString(R.string.cms)));

        } else {
            // height
            int lower_feet = filterProfile.mLHeightFt;
            int lower_inches = filterProfile.mLHeightIn;
            int upper_feet = filterProfile.mUHeightFt;
            int upper_inches = filterProfile.mUHeightIn;
            // If any part is invalid (feet of 0 or less, or negative inches), all four parts are
            // reset to 3'0" to 8'11" and written into the profile. For example, lower feet 0 with
            // 5'2" to 6'0" becomes 3'0" to 8'11".
            if (lower_feet <= 0 || lower_inches < 0 || upper_feet <= 0 || upper_inches < 0) {
                lower_feet = 3;
                lower_inches = 0;

                upper_feet = 8;
                upper_inches = 11;

                filterProfile.mLHeightFt = lower_feet;
                filterProfile.mLHeightIn = lower_inches;
                filterProfile.mUHeightFt = upper_feet;
                filterProfile.mUHeightIn = upper_inches;
            }

            heightResult.setText(lower_feet + "'" + lower_inches + "\"" + getString(R.string.to) + " " + upper_feet + "'" + upper_inches + "\"");
        }

        // bodyType
        String seekBodyType = filterProfile.mSeekBodyType;
        if (!TextUtils.isEmpty(seekBodyType)) {
            String stringWithDisplayValues = resolveAnswer(seekBodyType);
            bodyTypeResult.setText(stringWithDisplayValues);
        } else {
            bodyTypeResult.setText(chooseOne);
        }

        //ethnic
        String seekEthnicity = filterProfile.mSeekEthnic;
        if (!TextUtils.isEmpty(seekEthnicity)) {
            String stringWithDisplayValues = resolveAnswer(seekEthnicity);
            ethnicityResult.setText(stringWithDisplayValues);
        } else {
            ethnicityResult.setText(chooseOne);
        }

        //education
        String seekEducation = filterProfile.mSeekEducation;
        if (!TextUtils.isEmpty(seekEducation)) {
            String stringWithDisplayValues = resolveAnswer(seekEducation);
            educationResult.setText(stringWithDisplayValues);
        } else {
            educationResult.setText(chooseOne);
        }

        //political
        String seekPolitical = filterProfile.mSeekPoliticalView;
        if (!TextUtils.isEmpty(seekPolitical)) {
            String stringWithDisplayValues = resolveAnswer(seekPolitical);
            politicalResult.setText(stringWithDisplayValues);
        } else {
            politicalResult.setText(chooseOne);
        }

        //income
        String seekIncome = filterProfile.mSeekIncome;
        if (!TextUtils.isEmpty(seekIncome)) {
            String stringWithDisplayValues = resolveAnswer(seekIncome);
            incomeResult.setText(stringWithDisplayValues);
        } else {
            incomeResult.setText(chooseOne);
        }

        //smoke
        String seekSmoke = filterProfile.mSeekSmoke;
        if (!TextUtils.isEmpty(seekSmoke)) {
            String stringWithDisplayValues = resolveAnswer(seekSmoke);
            smokesResult.setText(stringWithDisplayValues);
        } else {
            smokesResult.setText(chooseOne);
        }

        //drink
        String seekDrink = filterProfile.mSeekDrink;
        if (!TextUtils.isEmpty(seekDrink)) {
            String stringWithDisplayValues = resolveAnswer(seekDrink);
            drinksResult.setText(stringWithDisplayValues);
        } else {
            drinksResult.setText(chooseOne);
        }

        //exercise
        String seekExercise = filterProfile.mSeekExerciseHabits;
        if (!TextUtils.isEmpty(seekExercise)) {
            String stringWithDisplayValues = resolveAnswer(seekExercise);
            exerciseResult.setText(stringWithDisplayValues);
        } else {
            exerciseResult.setText(chooseOne);
        }

        //hasKids
        String seekHasKids = filterProfile.mSeekHasKids;
        if (!TextUtils.isEmpty(seekHasKids)) {
            String stringWithDisplayValues = resolveAnswer(seekHasKids);
            hasKidsResult.setText(stringWithDisplayValues);
        } else {
            hasKidsResult.setText(chooseOne);
        }

        //wantKids
        String seekWantKids = filterProfile.mSeekWantKids;
        if (!TextUtils.isEmpty(seekWantKids)) {
            String stringWithDisplayValues = resolveAnswer(seekWantKids);
            wantKidsResult.setText(stringWithDisplayValues);
        } else {
            wantKidsResult.setText(chooseOne);
        }

        //religion
        String seekReligion = filterProfile.mSeekReligion;
        if (!TextUtils.isEmpty(seekReligion)) {
            String stringWithDisplayValues = resolveAnswer(seekReligion);
            religionResult.setText(stringWithDisplayValues);
        } else {
            religionResult.setText(chooseOne);
        }

        final String userLocation = filterProfile.mSeekUseCurrentLocation;
        // Only the exact string "true" turns current location on; null or any other value turns it
        // off.
        if ("true".equals(userLocation)) {
            setUseLocation(true);
        } else {
            setUseLocation(false);
        }

        // The layout may have a postal field or a regions fragment. hasPostalField selects which
        // one feeds and stores the location, and that choice must match in showFilterProfile(), saveFilterProfile(), copyLocationToProfile() and copyRegionsToProfile().
        if (hasPostalField()) {
            postalResult.setText(filterProfile.mSeekPostalCode);
        } else {
            regionsFragment.showProfile(filterProfile);
        }

        final String distance = filterProfile.mMiles;
        if (!TextUtils.isEmpty(distance)) {
            // The " miles" suffix is removed again by saveFilterProfile() when it reads this text
            // back. For example, "25 miles" is stored as "25".
            distanceResult.setText(filterProfile.mMiles + " miles");
        } else {
            // A missing distance shows 30 and is written into the profile, so saveFilterProfile() later saves
            // "30".
            final int defaultDistance = 30;
            distanceResult.setText("" + defaultDistance + " miles");
            filterProfile.mMiles = "" + defaultDistance;
        }
    }

    /**
     * Converts the toggle fields into the same strings that showFilterProfile() reads:
     * "Male"/"Female", "1"/"0" and "true"/"false". Distance is taken from the button text, and the
     * location comes from the postal field or the regions fragment. The filter is then persisted
     * through ProfileProvider.
     */
    private void saveFilterProfile() {
        if (genderMale) {
            filterProfile.mGender = "Male";
        } else {
            filterProfile.mGender = "Female";
        }

        if (seekingMale) {
            filterProfile.mSeeking = "Male";
        } else {
            filterProfile.mSeeking = "Female";
        }

        if (photoOnly) {
            filterProfile.mSeekPhotoOnly = "1";
        } else {
            filterProfile.mSeekPhotoOnly = "0";
        }

        if (onlineNow) {
            filterProfile.mSeekOnlineNow = "1";
        } else {
            filterProfile.mSeekOnlineNow = "0";
        }

        if (useLocation) {
            filterProfile.mSeekUseCurrentLocation = "true";
        } else {
            filterProfile.mSeekUseCurrentLocation = "false";
        }

        final String distance = distanceResult.getText().toString().replace(" miles", "");
        filterProfile.mMiles = distance;

        if (hasPostalField()) {
            int stripCount = postalStripChars.length;
            String postalcode = postalResult.getText().toString();
            for (int j = 0; j < stripCount; j++) {
                postalcode = postalcode.replace(postalStripChars[j], "");
            }
            filterProfile.mSeekPostalCode = postalcode;
        } else {
            copyRegionsToProfile();
        }

        ProfileProvider.saveFilterProfile(this, filterProfile);
    }

    /**
     * Saves the filter and records a save analytics event. It then returns RESULT_OK to the caller
     * and finishes.
     */
    final void saveFilterAndFinish() {
        saveFilterProfile();

        AnalyticsData analyticsData = new AnalyticsData("RefineSearchSave");
        AnalyticsService.sendAnalytics(this.getApplicationContext(), analyticsData);

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Converts a stored answer with the no_answer text passed as the fallback. When the converted
     * value equals that fallback, the NOT_SELECTED text is shown instead, so unanswered and
     * unselected rows read the same.
     */
    private String resolveAnswer(String internalValue) {
        String displayValue = Genetics.convertNetworkResponse(internalValue, getString(R.string.no_answer));
        if (getString(R.string.no_answer).equals(displayValue)) {
            displayValue = getString(R.string.NOT_SELECTED);
        }

        return displayValue;
    }

    /**
     * Sets the field and the toggle together. Checked means female, which is the inverse of the
     * flag, and the text is white for male and mid gray for female.
     */
    private void setGenderMale(boolean genderMale) {

        this.genderMale = genderMale;
        if (this.genderMale) {
            genderToggle.setChecked(false);
            genderToggle.setTextColor(getResources().getColor(R.color.white));
        } else {
            genderToggle.setChecked(true);
            genderToggle.setTextColor(getResources().getColor(R.color.mid_gray));
        }
    }

    private void setSeekingMale(boolean seekingMale) {

        this.seekingMale = seekingMale;
        if (this.seekingMale) {
            seekGenderToggle.setChecked(false);
            seekGenderToggle.setTextColor(getResources().getColor(R.color.white));
        } else {
            seekGenderToggle.setChecked(true);
            seekGenderToggle.setTextColor(getResources().getColor(R.color.mid_gray));
        }
    }

    /**
     * Here checked matches the flag, and the text is white when on and mid gray when off.
     * setOnlineNow() and setUseLocation() follow the same pattern.
     */
    private void setPhotoOnly(boolean photoOnly) {
        this.photoOnly = photoOnly;

        if (this.photoOnly) {
            photoToggle.setChecked(true);
            photoToggle.setTextColor(getResources().getColor(R.color.white));
        } else {
            photoToggle.setChecked(false);
            photoToggle.setTextColor(getResources().getColor(R.color.mid_gray));
        }
    }

    final void setOnlineNow(boolean onlineNow) {
        this.onlineNow = onlineNow;

        if (this.onlineNow) {
            onlineToggle.setChecked(true);
            onlineToggle.setTextColor(getResources().getColor(R.color.white));
        } else {
            onlineToggle.setChecked(false);
            onlineToggle.setTextColor(getResources().getColor(R.color.mid_gray));
        }
    }

    final void setUseLocation(boolean useLocation) {
        this.useLocation = useLocation;

        if (this.useLocation) {
            locationToggle.setChecked(true);
            locationToggle.setTextColor(getResources().getColor(R.color.white));

            findViewById(R.id.postal).setVisibility(View.GONE);
            findViewById(R.id.separator5).setVisibility(View.GONE);
        } else {
            locationToggle.setChecked(false);
            locationToggle.setTextColor(getResources().getColor(R.color.mid_gray));

            findViewById(R.id.postal).setVisibility(View.VISIBLE);
            findViewById(R.id.separator5).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike saveFilterProfile(), this only copies the location into filterProfile. The postal
     * text is not stripped and nothing is persisted.
     */
    private void copyLocationToProfile() {
        if (hasPostalField()) {
            filterProfile.mSeekPostalCode = postalResult.getText().toString();
        } else {
            copyRegionsToProfile();
        }
    }

    /**
     * Does nothing until the fragment reports it is loaded, so the codes already in the profile
     * are kept until then. For each of levels 1, 2 and 3, a missing region is stored as code 0.
     */
    private void copyRegionsToProfile() {
        if (regionsFragment.isLoaded()) {
            Region country = regionsFragment.getRegion(1);
            filterProfile.mCountryCode = country == null ? 0 : country.getCode();

            Region state = regionsFragment.getRegion(2);
            filterProfile.mStateCode = state == null ? 0 : state.getCode();

            Region city = regionsFragment.getRegion(3);
            filterProfile.mCityCode = city == null ? 0 : city.getCode();

        }
    }

    /**
     * Saves first so that the stored filter and the profile handed to the parameters screen both
     * include the current toggles. Request code 11 routes the result to the matching branch in
     * onActivityResult.
     */
    private void openParameters(int type) {
        saveFilterProfile();
        RefineSearchParametersView.start(RefineSearchView.this, filterProfile, type, 11);
    }

    @Override
    public void onHeaderClick(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(final View view) {

        // Runs for every click, including ids with no case below, such as use_location and postal.
        // Those ids only get their location copied into the filter and do nothing more.
        copyLocationToProfile();

        final int viewId = view.getId();
        switch (viewId) {
            case R.id.age:
            case R.id.textAgeResult:
                // Each row and its result button open the parameters screen with the same type
                // number and move focus back to the row.
                openParameters(0);
                focusView(R.id.age);
                break;
            case R.id.distance:
            case R.id.textDistanceResult:
                openParameters(9);
                focusView(R.id.distance);
                break;
            case R.id.relationship:
                openParameters(1);
                focusView(R.id.relationship);
                break;
            case R.id.ethnicity:
                openParameters(3);
                focusView(R.id.ethnicity);
                break;
            case R.id.religion:
                openParameters(8);
                focusView(R.id.religion);
                break;
            case R.id.education:
                openParameters(4);
                focusView(R.id.education);
                break;
            case R.id.political:
                openParameters(13);
                focusView(R.id.political);
                break;
            case R.id.height:
            case R.id.textHeightResult:
                openParameters(17);
                focusView(R.id.height);
                break;
            case R.id.bodyType:
                openParameters(2);
                focusView(R.id.bodyType);
                break;
            case R.id.smoke:
                openParameters(7);
                focusView(R.id.smoke);
                break;
            case R.id.drink:
                openParameters(6);
                focusView(R.id.drink);
                break;
            case R.id.exercise:
                openParameters(14);
                focusView(R.id.exercise);
                break;
            case R.id.has_kids:
                openParameters(15);
                focusView(R.id.has_kids);
                break;
            case R.id.want_kids:
                openParameters(16);
                focusView(R.id.want_kids);
                break;
            case R.id.income:
                openParameters(5);
                focusView(R.id.income);
                break;


            default:
                //Nothing to do here.
        }
    }

    @Override
    public void onBackPressed() {
        // With text left in the username box, the user is asked whether to run the search. Both
        // answers return RESULT_OK, but only Yes goes through saveFilterAndFinish(), which saves the filter.
        if(!TextUtils.isEmpty(usernameEdit.getText()) ) {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.dlg_msg_run_this_search))
                    .setPositiveButton(getResources().getString(R.string.roa_yes), dialogListener)
                    .setNegativeButton(getResources().getString(R.string.roa_no), dialogListener).show();
        } else {
            saveFilterAndFinish();
        }
    }

    /**
     * Capture dialog ok or cancel
     */
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    saveFilterAndFinish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clearing focus from the postal EditText first lets the requested row take the focus.
     */
    private void focusView(int id) {
        if (hasPostalField()) {
            postalResult.clearFocus();
        }
        findViewById(id).requestFocus();
    }

    /**
     * Becomes true only when the layout contains textPostalResult, because findViewById returns
     * null otherwise. In that case the regions fragment provides the location.
     */
    private boolean hasPostalField() {
        return postalResult != null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean theResult;
        switch (item.getItemId()) {
            // The home button is routed through the same flow as back, so it also saves or asks
            // about the username search. The method returns false here.
            case android.R.id.home:
                onBackPressed();
                theResult = false;
                break;
            default:
                theResult = super.onOptionsItemSelected(item);
                break;
        }
        return theResult;
    }

    @Override
    protected String getPageName() {
        return "FilterSearch";
    }

    // Usernames may only contain letters, digits and underscores
    private boolean isValidUsername(final String target) {
        // An empty string is rejected. The regex looks for any character outside the allowed set,
        // so "joe_1" passes and "joe.1" fails.
        return !TextUtils.isEmpty(target) && !Pattern.compile("[^A-Za-z0-9_]").matcher(target).find();
    }


    public BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The work is moved onto the UI thread because both cases below replace profile
            // fields, and onDataProfileDone() also redraws views. An intent with no action extra,
            // or with an unknown one, is ignored.
            RefineSearchView.this.runOnUiThread(new Runnable() {
                public void run() {
                    final String action = intent.getStringExtra(IntentNames.INTENT_KEY_ACTION);

                    if (action != null) {
                        if (action.equals(IntentNames.CURRENT_USER_PROFILE)) {
                            RefineSearchView.this.setcurrentUserProfile();
                        } else if (action.equals(IntentNames.PROFILE)) {
                            RefineSearchView.this.onDataProfileDone();
                        }
                    }
                }
            });
        }
    };

    /**
     * Reads the member's own profile again after it changed.
     */
    private void setcurrentUserProfile() {
        currentProfile = ProfileProvider.getCurrentUserProfile(this);
    }

    /**
     * Shows the saved search filter again after it was loaded.
     */
    private void onDataProfileDone() {
        // A null result leaves the filter and the screen as they are.
        Profile loaded = ProfileProvider.getFilterProfile(this);
        if (loaded != null) {
            filterProfile = loaded;
            showFilterProfile();
        }
    }

    /**
     * Keys of the profile broadcasts this screen reacts to: the action extra names what was
     * loaded.
     */
    static final class IntentNames {
        static final String INTENT_KEY_ACTION = "com.zentafen.intent.extra.PROFILE_ACTION";
        static final String CURRENT_USER_PROFILE = "CurrentUserProfile";
        static final String PROFILE = "Profile";
    }
}
