/*
 * Runs one profile-editing screen whose controls depend on the parameter type passed in the
 * launching intent. Type -100 shows a headline-and-essay page, 347 shows age pickers plus a
 * Men/Women list, 522 shows a single feet/inches height, and 177 shows a height range. Every other
 * type shows a choice list read from the database. onCreate reads the intent extras and starts
 * LoadOptionsTask, setupControls builds the matching controls, and restoreSelections checks the
 * stored answers. Saving runs saveSelections, which writes picker or list state into the shared
 * Profile and answer lists, and returnResult hands them back with result code 111. The -100 page
 * instead edits its text through ParameterPage and submits through submitProfile.
 */
package com.zentafen.android.reachmobile.activity.myprofile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentafen.android.matchcore.Database;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.sync.SessionLoggingService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchListActivity;
import com.zentafen.android.reachmobile.widget.WidgetService;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implements three listeners: button presses of the unsaved-changes dialog, clicks on the
 * headline, essay, save and send views, and row taps in the choice list.
 */
public class EditProfileParameterPage extends MatchListActivity
        implements DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Also returned as the session page name by getSessionPageName.
     */
    static final String TAG = EditProfileParameterPage.class
            .getSimpleName();

    /**
     * Must be set before setupControls reaches its list branch, which queries it; onDestroy closes
     * it only when it is non-null.
     */
    Database mDatabase;
    private AlertDialog.Builder mUnsaveddialog;
    /**
     * Set only when an edited headline or essay comes back from the editor; while true, Back and
     * Up open the unsaved-changes dialog instead of finishing.
     */
    private boolean mHasChanges;

    private RelativeLayout mListLayout;
    private RelativeLayout mAgeLayout;
    private RelativeLayout mIntroLayout;
    private TextView mTitleView;
    private TextView mAgeTitleView;
    /**
     * Single height used by type 522; setHeightRange sets it to 5 ft 5 in when the stored feet
     * value is 0.
     */
    private int mHeightFt;
    private int mHeightIn;
    private TextView mParameterView;
    /**
     * The same two pickers are reused per type: lower and upper age for 347, feet and inches for
     * 522, and the lower bound's feet and inches for 177. For 177 the upper bound sits in
     * mUpperFtPicker and mUpperInPicker.
     */
    private NumberPicker mLowerPicker;
    private NumberPicker mUpperPicker;
    private NumberPicker mUpperFtPicker;
    private NumberPicker mUpperInPicker;

    /**
     * Age bounds for type 347, clamped by setAgeRange and then ordered again in saveSelections.
     */
    private int mMinAge;
    private int mMaxAge;

    private TextView mEssayView;
    private TextView mHeadlineView;

    private Button mSendButton;

    private ListView mListView;

    /**
     * Selects the screen layout; it is -1 when the extra is missing, which falls through to the
     * database list branch.
     */
    private int mParameterType;
    /**
     * Never used on this page except to be echoed back unchanged in the result.
     */
    private int mParameterPosition;
    /**
     * 1 means a single-choice list and any other value a multiple-choice list; setupControls
     * forces 1 for types 347 and -100.
     */
    private int mChoiceMode;

    /**
     * Parallel arrays of length mChoiceCount: row i shows mLabels[i], and mChoiceValues[i] is the
     * answer value stored when that row is checked.
     */
    private String[] mLabels;
    private int[] mChoiceValues;
    private int mChoiceCount;

    private float density;

    /**
     * Read once in setupControls and closed right after the labels and values are copied out.
     */
    private Cursor mPossibleAnswers;

    /**
     * Answer lists from the caller; mCategoryType 5 makes restoreSelections and saveSelections use
     * the seeking list, and any other value the self list.
     */
    private ArrayList<Integer> mSelfAnswers;
    private ArrayList<Integer> mSeekingAnswers;

    /**
     * Built only by the list branch of saveSelections; for the picker types it keeps its earlier
     * value, null if never built, when returnResult sends it.
     */
    private ArrayList<Integer> mSelectedChoices;

    private int mCategoryType;

    /**
     * The profile received from the caller; it is changed in place and returned in the result
     * intent.
     */
    private Profile mEdittedProfileDate;

    /**
     * Set when the editor returns so onResume does not show the rejected-profile popup again.
     */
    private boolean mHasEdited;

    /**
     * Height-range bounds for type 177, clamped in setupControls to 3..8 feet and 0..11 inches.
     */
    private int mUpperHeightFt;
    private int mUpperHeightIn;
    private int mLowerHeightFt;
    private int mLowerHeightIn;

    /**
     * Row last checked in single-choice mode, or -1 for none; onItemClick compares against it so a
     * second tap on the same row unchecks it.
     */
    private int selectedPosition = -1;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle b) {

        setContentView(R.layout.edit_profile_parameter_page);
        super.onCreate(b);

        Toolbar toolbar = (Toolbar) findViewById(R.id.match_toolbar);
        setToolbar(toolbar);
        if(getToolbarActionBar() != null) {
            getToolbarActionBar().setHomeButtonEnabled(true);
            getToolbarActionBar().setDisplayHomeAsUpEnabled(true);
            getToolbarActionBar().setIcon(getResources().getDrawable(android.R.color.transparent));
        }
        setTitle(R.string.title_my_profile);

        // Keeps the soft keyboard hidden, since this page only has pickers, lists and clickable
        // text.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Cached once for dpToPx.
        density = getResources().getDisplayMetrics().density;

        Intent questionIntent = getIntent();
        // Every int extra defaults to -1 when absent; the answer lists and profile are null when
        // absent.
        mParameterType = questionIntent.getIntExtra("com.zentafen.parameter.type", -1);
        mParameterPosition = questionIntent.getIntExtra("com.zentafen.parameter.position", -1);
        mChoiceMode = questionIntent.getIntExtra("com.zentafen.question.single.value", -1);
        mSelfAnswers = questionIntent.getIntegerArrayListExtra("com.zentafen.profile.self.answers");
        mSeekingAnswers = questionIntent.getIntegerArrayListExtra("com.zentafen.profile.seeking.answers");
        mEdittedProfileDate = questionIntent.getParcelableExtra("com.zentafen.profile.data");
        mCategoryType = questionIntent.getIntExtra("com.zentafen.category.type", -1);

        mTitleView = (TextView) findViewById(R.id.textListTitle);
        mTitleView.setText(getIntent().getStringExtra("com.zentafen.question.title"));
        mListLayout = (RelativeLayout) findViewById(R.id.relativeList);
        // All three sections start visible; setupControls hides those the current type does not
        // use.
        mListLayout.setVisibility(View.VISIBLE);
        mAgeLayout = (RelativeLayout) findViewById(R.id.relativeAge);
        mAgeLayout.setVisibility(View.VISIBLE);
        mIntroLayout = (RelativeLayout) findViewById(R.id.relativeIntro);
        mIntroLayout.setVisibility(View.VISIBLE);
        mHasChanges = false;
        mHasEdited = false;

        getListView().addFooterView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer, null, true));

        new LoadOptionsTask(EditProfileParameterPage.this).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mDatabase!=null)
            mDatabase.closeDatabase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so updates are received only while the page
        // is in the foreground.
        registerReceiver(mUpdateReceiver, createUpdateFilter());


        // The rejected-profile popup appears only on the -100 page, for a profile that is rejected
        // and not approved, and not after returning from the editor.
        if (mParameterType == -100)
        {
            if (mEdittedProfileDate.isRejected() && !mEdittedProfileDate.mApproved && !mHasEdited)
            {
                showRejectedDialog();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mUpdateReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only send this if we are on the Edit Profile page (not the subsequent parameter pages).
        if (mParameterType == -100) {
            AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData (Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_EDIT_INTRO_PAGE_VIEW]));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The -100 page gets no Save item, because it submits through its own send button.
        if (mParameterType == -100)
        {
            return true;
        }

        // Item id 0 is what onOptionsItemSelected maps to returnResult; the resource title is
        // immediately replaced by "Save".
        MenuItem item = menu.add(Menu.NONE, 0, 1, getResources().getString(R.string.title_edit_profile));
        item.setTitle("Save").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home routes into the same back handling as the Back key, and id 0 saves; super is called
        // afterwards in every case.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onHeaderClick();
                break;
            case 0:
                returnResult();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a full-screen image dialog. A tap goes to RejectedPopupClickListener with the dialog,
     * and cancelling goes to RejectedPopupCancelListener. The session page is logged before the
     * dialog is shown.
     */
    private void showRejectedDialog()
    {
        final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ImageView popup = new ImageView(this);
        popup.setImageResource(R.drawable.rejected_profile_reason_popup);
        popup.setLayoutParams(params);
        popup.setOnClickListener( new RejectedPopupClickListener(this, dialog));
        dialog.setContentView(popup);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new RejectedPopupCancelListener(this));
        SessionLoggingService.sendPageSession(getApplicationContext(), "/profile/edit/corrections");
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 4 from any child is passed upward and this page finishes too, whatever the
        // request code, so a whole chain of pages closes together.
        if (resultCode == 4)
        {
            setResult(4);
            finish();
        }
        else
        if (requestCode == 11)
        {
            mHasEdited = true;

            // The views and profile may be null if the activity was recreated, so they are looked
            // up again before use.
            if (mEssayView==null)
                mEssayView = (TextView) findViewById(R.id.textYourselfContent);

            if (mSendButton==null)
                mSendButton = (Button) findViewById(R.id.buttonSendApproval);

            if (mEdittedProfileDate==null) {
                mEdittedProfileDate = getIntent().getParcelableExtra("com.zentafen.profile.data");
                if (mEdittedProfileDate == null) {
                    MatchLog.e(TAG, "mEdittedProfileDate is NULL - probably due to developer option 'Don't keep activities'.");
                }
            }

            // Result 11 carries an edited headline and result 12 an edited essay, both in the
            // parameter-value extra.
            if (resultCode==11)
            {
                String headline = data.getStringExtra("com.zentafen.parameter.value");

                // A null headline becomes "" so the length checks below have text to measure.
                if (headline == null) {
                    headline = "";
                }

                if(mEdittedProfileDate != null){
                    mEdittedProfileDate.mHeadline = headline;
                }

                if (mHeadlineView != null)
                {
                    mHeadlineView.setText(mEdittedProfileDate.mHeadline);
                }

                mHasChanges = true;
                // Enables sending only when the essay has at least 200 characters and the headline
                // is non-empty; nothing here disables the button, so otherwise it keeps its state.
                if ((mEdittedProfileDate!=null) && (!TextUtils.isEmpty(mEdittedProfileDate.mEssayText)) && (!TextUtils.isEmpty(mEdittedProfileDate.mHeadline)) && (mEdittedProfileDate.mEssayText.length()>=200) && (mEdittedProfileDate.mHeadline.length()>0) && (mSendButton!=null))
                {
                    mSendButton.setEnabled(true);
                }

            }

            else if (resultCode==12)
            {

                mEdittedProfileDate.mEssayText = data.getStringExtra("com.zentafen.parameter.value");
                mEssayView.setText(mEdittedProfileDate.mEssayText);
                mHasChanges = true;
                if ((!TextUtils.isEmpty(mEdittedProfileDate.mEssayText)) && (!TextUtils.isEmpty(mEdittedProfileDate.mHeadline)) && (mEdittedProfileDate.mEssayText.length()>=200) && (mEdittedProfileDate.mHeadline.length()>0))
                {
                    mSendButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Clamps only the upper bound above 121 and the lower bound below 18, so (16, 130) becomes
     * 18..121; other values are stored as given.
     */
    private void setAgeRange(int lower, int upper) {
        if (upper > 121) {
            upper = 121;
        }

        if (lower < 18) {
            lower = 18;
        }

        mMinAge = lower;
        mMaxAge = upper;
    }

    /**
     * A feet value of 0 is treated as unset and becomes 5 ft 5 in; any other pair, such as (6, 2),
     * is stored without a range check.
     */
    private void setHeightRange(int heightFt, int heightIn) {

        if (heightFt == 0) {
            mHeightFt = 5;
            mHeightIn = 5;
        } else {
            mHeightFt = heightFt;
            mHeightIn = heightIn;
        }

    }

    private void restoreSelections() {

        // For type 347, row 0 (Men) is checked when the profile seeks "Male"; any other value,
        // null included, checks row 1.
        if (mParameterType == 347) {
            if ("Male".equals(mEdittedProfileDate.mSeeking)) {
                mListView.setItemChecked(0, true);
            } else {
                mListView.setItemChecked(1, true);
            }
        } else {
            // Checks each row whose value appears in the chosen answer list and overwrites that
            // list entry with -99. Because saveSelections later appends the current choices, the
            // returned list holds -99 placeholders for this question's earlier answers plus the
            // new ones. selectedPosition ends at the last matched row.
            for (int i = 0; i < mChoiceCount; i++) {
                if (mCategoryType == 5) {
                    for (int j = 0; j < mSeekingAnswers.size(); j++) {
                        if (mChoiceValues[i] == mSeekingAnswers.get(j)) {
                            mListView.setItemChecked(i, true);
                            mSeekingAnswers.set(j, -99);
                            selectedPosition = i;
                        }
                    }
                } else {
                    for (int j = 0; j < mSelfAnswers.size(); j++) {
                        if (mChoiceValues[i] == mSelfAnswers.get(j)) {
                            mListView.setItemChecked(i, true);
                            mSelfAnswers.set(j, -99);
                            selectedPosition = i;
                        }
                    }
                }
            }
        }
    }

    private void saveSelections() {

        if (mParameterType == 347) {
            AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_SAVE_INTRO]));

            // A lower value under 18 falls back to 18, and an upper value under 18 falls back to
            // 35.
            mMinAge = mLowerPicker.getValue() >= 18 ? mLowerPicker.getValue() : 18;
            mMaxAge = mUpperPicker.getValue() >= 18 ? mUpperPicker.getValue() : 35;
            int minAge;
            // Swaps reversed bounds, so a lower pick of 40 and an upper pick of 30 are stored as
            // 30..40.
            if (mMinAge <= mMaxAge)
            {
                minAge = mMinAge;
            }
            else
            {
                minAge = mMaxAge;
                mMaxAge = mMinAge;
            }
            mMinAge = minAge;

            mEdittedProfileDate.mLAge = minAge;
            mEdittedProfileDate.mUAge = mMaxAge;

            // Row 0 of the two-row list maps to "Male" and anything else to "Female".
            if (mListView.isItemChecked(0)) {
                mEdittedProfileDate.mSeeking = "Male";
            } else {
                mEdittedProfileDate.mSeeking = "Female";
            }

        }

        else if (mParameterType == 522) {
            // Feet below 3 become 3; inches are taken as shown.
            mHeightFt = mLowerPicker.getValue() >= 3 ? mLowerPicker.getValue() : 3;
            mHeightIn = mUpperPicker.getValue();

            mEdittedProfileDate.mHeightFt = mHeightFt;
            mEdittedProfileDate.mHeightIn = mHeightIn;
            // Centimetres are truncated, not rounded: 5 ft 10 in gives 152.4 + 25.4 = 177.8,
            // stored as 177.
            int cm = (int)(new Double((mHeightFt)*30.48)+ new Double(mHeightIn*2.54));
            mEdittedProfileDate.mDisplayHeight = getString(R.string.Display_height_feet_and_cm,mHeightFt,mHeightIn, cm);
        }

        else if (mParameterType == 177) {

            // As set up in setupControls, mLowerPicker and mUpperPicker hold the lower bound's
            // feet and inches, and mUpperFtPicker and mUpperInPicker hold the upper bound's. So
            // maxHeightIn here is the lower bound's inches and minHeightIn the upper bound's.
            int minHeightFt = mLowerPicker.getValue() >= 3 ? mLowerPicker.getValue() : 3;
            int maxHeightFt = mUpperFtPicker.getValue() >= 3 ? mUpperFtPicker.getValue() : 8;
            int maxHeightIn = mUpperPicker.getValue();
            int minHeightIn = mUpperInPicker.getValue();

            int lowerHeightFt;
            int lowerHeightIn;
            int upperHeightFt;
            int upperHeightIn;
            // Orders the two heights by feet, moving each bound's inches with its feet: 6 ft 2 in
            // to 5 ft 9 in becomes 5 ft 9 in to 6 ft 2 in.
            if (minHeightFt <= maxHeightFt)
            {
                lowerHeightFt = minHeightFt;
                lowerHeightIn = maxHeightIn;

                upperHeightFt = maxHeightFt;
                upperHeightIn = minHeightIn;
            }
            else
            {
                lowerHeightFt = maxHeightFt;
                lowerHeightIn = minHeightIn;

                upperHeightFt = minHeightFt;
                upperHeightIn = maxHeightIn;
            }

            // With equal feet only the inches are compared: 5 ft 11 in to 5 ft 3 in becomes 5 ft 3
            // in to 5 ft 11 in.
            if ((lowerHeightFt == upperHeightFt) && (lowerHeightIn > upperHeightIn))
            {
                int temp = lowerHeightIn;
                lowerHeightIn = upperHeightIn;
                upperHeightIn = temp;
            }

            mLowerHeightFt = lowerHeightFt;
            mLowerHeightIn = lowerHeightIn;

            mUpperHeightFt = upperHeightFt;
            mUpperHeightIn = upperHeightIn;

            mEdittedProfileDate.mLHeightFt = mLowerHeightFt;
            mEdittedProfileDate.mLHeightIn = mLowerHeightIn;

            mEdittedProfileDate.mUHeightFt = mUpperHeightFt;
            mEdittedProfileDate.mUHeightIn = mUpperHeightIn;

        } else {

            // Appends every checked row's value to the answer list chosen by mCategoryType and to
            // mSelectedChoices; unchecked rows remove nothing from the answer list.
            mListView = getListView();
            mSelectedChoices = new ArrayList<Integer>();
            final int count = mListView.getAdapter().getCount();
            int checked = 0;
            for (int i = 0; i < count; i++) {
                if (mListView.isItemChecked(i)) {
                    if (mCategoryType == 5) {
                        mSeekingAnswers.add(mChoiceValues[i]);
                    } else {

                        mSelfAnswers.add(mChoiceValues[i]);
                    }

                    mSelectedChoices.add(mChoiceValues[i]);
                    checked++;
                }
            }

            // Nothing checked is sent as a single 0 choice
            if (checked == 0) {
                mSelectedChoices.add(0);
            }
        }
    }

    /**
     * Truncates toward zero: 50 dp at density 1.5 gives 75 px, and at 2.625 gives 131 px.
     */
    int dpToPx(int dp) {
        return (int) (dp * density);
    }

    /**
     * Builds the controls for mParameterType. For every type except -100, 522 and 177 it ends by
     * installing ChoiceAdapter and restoring the saved selections.
     */
    final void setupControls() {
        if (mParameterType == 347) {
            // Type 347 uses a fixed two-row single-choice list instead of database answers.
            mChoiceMode = 1;
            mChoiceCount = 2;

            mLabels = new String[mChoiceCount];
            mChoiceValues = new int[mChoiceCount];

            mLabels[0] = "Men";
            mChoiceValues[0] = 9000;
            mLabels[1] = "Women";
            mChoiceValues[1] = 9001;

            mParameterView = (TextView) findViewById(R.id.textParameter);
            mParameterView.setVisibility(View.VISIBLE);

            findViewById(R.id.first_to).setVisibility(View.VISIBLE);

            mLowerPicker = (NumberPicker) findViewById(R.id.spinnerLage);
            mLowerPicker.setVisibility(View.VISIBLE);

            mUpperPicker = (NumberPicker) findViewById(R.id.spinnerUage);
            mUpperPicker.setVisibility(View.VISIBLE);

            mParameterView.setText(getString(R.string.AGE));

            // Clamps the stored ages before they are applied to pickers ranging over 18..121.
            setAgeRange(mEdittedProfileDate.mLAge, mEdittedProfileDate.mUAge);

            mLowerPicker.setMinValue(18);
            mLowerPicker.setMaxValue(121);

            mLowerPicker.setValue(mMinAge);

            mUpperPicker.setMinValue(18);
            mUpperPicker.setMaxValue(121);

            mUpperPicker.setValue(mMaxAge);

            // Only the lower picker stops at its ends; the upper picker keeps the default wrap.
            mLowerPicker.setWrapSelectorWheel(false);

            mUpperPicker.getLayoutParams().width = dpToPx(100);
            mLowerPicker.getLayoutParams().width = dpToPx(100);

            mIntroLayout.setVisibility(View.GONE);
        } else if (mParameterType == -100) {
            // The single "-1" row only fills the arrays; the list layout is hidden below, so it is
            // never shown.
            mChoiceMode = 1;
            mChoiceCount = 1;

            mLabels = new String[mChoiceCount];
            mChoiceValues = new int[mChoiceCount];

            mLabels[0] = "-1";
            mChoiceValues[0] = -1;

            mHeadlineView = (TextView) findViewById(R.id.textHeadlineContent);
            mHeadlineView.setVisibility(View.VISIBLE);

            findViewById(R.id.textYourHeadlineDescription).setVisibility(View.VISIBLE);
            findViewById(R.id.textYourHeadlineTitle).setVisibility(View.VISIBLE);

            mHeadlineView.setOnClickListener(this);
            mHeadlineView.setText(mEdittedProfileDate.mHeadline);
            mSendButton = (Button) findViewById(R.id.buttonSendApproval);

            // The length is checked before any placeholder text is set; an empty headline disables
            // sending and shows the add-headline prompt.
            if (mHeadlineView.length()<1)
            {
                mSendButton.setEnabled(false);
                mHeadlineView.setText(getString(R.string.ADD_PROFILE_HEADLINE));
            }
            else
            {
                mSendButton.setEnabled(true);
            }


            mEssayView = (TextView) findViewById(R.id.textYourselfContent);
            mEssayView.setVisibility(View.VISIBLE);

            findViewById(R.id.textYourselfTitle).setVisibility(View.VISIBLE);
            findViewById(R.id.textYourselfDescription).setVisibility(View.VISIBLE);

            TextView essayDescription = (TextView) findViewById(R.id.textYourselfDescription);
            essayDescription.setText(String.format(getString(R.string.THIS_IS_A_SHORT_DESCRIPTION_OF), 200));

            mEssayView.setOnClickListener(this);
            mEssayView.setText(mEdittedProfileDate.mEssayText);

            // This essay check runs after the headline check and can only disable the button, so
            // sending needs both a headline and an essay of at least 200 characters.
            if (mEssayView.length()<1)
            {
                mSendButton.setEnabled(false);
                mEssayView.setText(getString(R.string.ADD_PROFILE_SUMMARY));
            }
            else if (mEssayView.length()<200)
            {
                mSendButton.setEnabled(false);
            }

            mSendButton = (Button) findViewById(R.id.buttonSendApproval);
            mSendButton.setVisibility(View.VISIBLE);
            mSendButton.setOnClickListener(this);

            mListLayout.setVisibility(View.GONE);
            mAgeLayout.setVisibility(View.GONE);
        }



        else if (mParameterType == 522) {
            // Type 522 shows one feet picker (3..8) and one inches picker (0..11) with no "to"
            // label between them.
            findViewById(R.id.first_to).setVisibility(View.GONE);

            mAgeTitleView = (TextView) findViewById(R.id.textAgeTitle);
            mAgeTitleView.setText(getIntent().getStringExtra("com.zentafen.question.title"));
            mAgeTitleView.setVisibility(View.VISIBLE);

            mParameterView = (TextView) findViewById(R.id.textParameter);
            mParameterView.setVisibility(View.VISIBLE);

            mLowerPicker = (NumberPicker) findViewById(R.id.spinnerLage);
            mLowerPicker.setVisibility(View.VISIBLE);

            mUpperPicker = (NumberPicker) findViewById(R.id.spinnerUage);
            mUpperPicker.setVisibility(View.VISIBLE);

            mParameterView.setText(getString(R.string.txt_height_in_feet_inches));

            setHeightRange(mEdittedProfileDate.mHeightFt, mEdittedProfileDate.mHeightIn);

            mLowerPicker.setMinValue(3);
            mLowerPicker.setMaxValue(8);

            mLowerPicker.setValue(mHeightFt);

            mUpperPicker.setMinValue(0);
            mUpperPicker.setMaxValue(11);

            mUpperPicker.setValue(mHeightIn);

            mUpperPicker.getLayoutParams().width = dpToPx(50);
            mLowerPicker.getLayoutParams().width = dpToPx(50);

            // Copies the picker's layout params so a 10 dp right margin can be added between feet
            // and inches.
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(mLowerPicker.getLayoutParams());
            parms.setMargins(0, 0, dpToPx(10), 0);
            mLowerPicker.setLayoutParams(parms);

            mIntroLayout.setVisibility(View.GONE);
            mListLayout.setVisibility(View.GONE);
        }
        else if (mParameterType == 177) {
            findViewById(R.id.first_to).setVisibility(View.GONE);
            findViewById(R.id.second_to).setVisibility(View.VISIBLE);

            mAgeTitleView = (TextView) findViewById(R.id.textAgeTitle);
            mAgeTitleView.setVisibility(View.VISIBLE);
            mAgeTitleView.setText(getIntent().getStringExtra("com.zentafen.question.title"));

            mParameterView = (TextView) findViewById(R.id.textParameter);

            mParameterView.setVisibility(View.VISIBLE);

            // The stored range bounds are clamped into the picker ranges before setValue is
            // called.
            mLowerHeightFt = mEdittedProfileDate.mLHeightFt;
            if (mLowerHeightFt < 3) 	{	mLowerHeightFt=3;}
            if (mLowerHeightFt > 8) 	{	mLowerHeightFt=8;}

            mLowerHeightIn = mEdittedProfileDate.mLHeightIn;
            if (mLowerHeightIn < 0) 	{	mLowerHeightIn=0;}
            if (mLowerHeightIn > 11) 	{	mLowerHeightIn=11;}

            mUpperHeightFt = mEdittedProfileDate.mUHeightFt;
            if (mUpperHeightFt < 3) 	{	mUpperHeightFt=3;}
            if (mUpperHeightFt > 8) 	{	mUpperHeightFt=8;}

            mUpperHeightIn = mEdittedProfileDate.mUHeightIn;
            if (mUpperHeightIn < 0) 	{	mUpperHeightIn=0;}
            if (mUpperHeightIn > 11) 	{	mUpperHeightIn=11;}


            mParameterView.setText(getString(R.string.HEIGHT_FTIN));
            mParameterView.setVisibility(View.VISIBLE);

            mLowerPicker = (NumberPicker) findViewById(R.id.spinnerLage);
            mLowerPicker.setVisibility(View.VISIBLE);

            mUpperPicker = (NumberPicker) findViewById(R.id.spinnerUage);
            mUpperPicker.setVisibility(View.VISIBLE);

            mUpperFtPicker = (NumberPicker) findViewById(R.id.spinnerUFT);
            mUpperInPicker = (NumberPicker) findViewById(R.id.spinnerUIN);
            mUpperFtPicker.setVisibility(View.VISIBLE);
            mUpperInPicker.setVisibility(View.VISIBLE);

            mLowerPicker.setMinValue(3);
            mLowerPicker.setMaxValue(8);

            mLowerPicker.setValue(mLowerHeightFt);

            mUpperPicker.setMinValue(0);
            mUpperPicker.setMaxValue(11);

            // This picker shows the lower bound's inches, paired with the feet in mLowerPicker.
            mUpperPicker.setValue(mLowerHeightIn);

            mUpperPicker.getLayoutParams().width = dpToPx(50);
            mLowerPicker.getLayoutParams().width = dpToPx(50);

            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(mLowerPicker.getLayoutParams());
            parms.setMargins(0, 0, dpToPx(10), 0);
            mLowerPicker.setLayoutParams(parms);

            parms = new LinearLayout.LayoutParams(mUpperPicker.getLayoutParams());

            mUpperFtPicker.setMinValue(3);
            mUpperFtPicker.setMaxValue(8);
            mUpperFtPicker.setValue(mUpperHeightFt);

            mUpperInPicker.setMinValue(0);
            mUpperInPicker.setMaxValue(11);
            mUpperInPicker.setValue(mUpperHeightIn);

            // Adds a 10 dp left gap before the upper inches picker.
            parms = new LinearLayout.LayoutParams(mUpperInPicker.getLayoutParams());
            parms.setMargins(dpToPx(10),0,0,0);
            mUpperInPicker.setLayoutParams(parms);

            mUpperFtPicker.getLayoutParams().width = dpToPx(50);
            mUpperInPicker.getLayoutParams().width = dpToPx(50);

            // Gives the "to" label 20 dp on each side between the two height pairs.
            TextView to = (TextView) findViewById(R.id.second_to);
            parms = new LinearLayout.LayoutParams(to.getLayoutParams());
            parms.leftMargin = dpToPx(20);
            parms.rightMargin = dpToPx(20);

            to.setLayoutParams(parms);

            mIntroLayout.setVisibility(View.GONE);
            mListLayout.setVisibility(View.GONE);

        } else {
            // Types 353 and 75 choose the second query argument by whether the profile's gender or
            // seeking value is "9000" or "Male". Types 435, 76 and 571 use the sorted query, and
            // every other type uses the plain query.
            if (mParameterType == 353 && ("9000".equals(mEdittedProfileDate.mGender) || "Male".equals(mEdittedProfileDate.mGender))) {
                mPossibleAnswers = mDatabase.getPossibleAnswers(mParameterType, 6);
            } else if (mParameterType == 353) {
                mPossibleAnswers = mDatabase.getPossibleAnswers(mParameterType, 8);
            } else if (mParameterType == 75 && ("9000".equals(mEdittedProfileDate.mSeeking) || "Male".equals(mEdittedProfileDate.mSeeking))) {
                mPossibleAnswers = mDatabase.getPossibleAnswers(mParameterType, 9);
            } else if (mParameterType == 75) {
                mPossibleAnswers = mDatabase.getPossibleAnswers(mParameterType, 7);
            } else if (mParameterType == 435 ||
                    mParameterType == 76 ||
                    mParameterType == 571)
            {
                mPossibleAnswers = mDatabase.getPossibleAnswersSorted(mParameterType);
            } else {
                mPossibleAnswers = mDatabase.getPossibleAnswers(mParameterType);
            }

            // Each row takes its label from column 7, or from column 2 when that is null, and its
            // value from column 1 parsed as an int. A non-numeric value throws
            // NumberFormatException.
            mChoiceCount = mPossibleAnswers.getCount();
            mLabels = new String[mChoiceCount];
            mChoiceValues = new int[mChoiceCount];

            for (int i = 0; i < mChoiceCount; i++) {

                if (mPossibleAnswers.getString(7)!=null)
                {
                    mLabels[i] = mPossibleAnswers.getString(7);
                }
                else
                {
                    mLabels[i] = mPossibleAnswers.getString(2);
                }
                mChoiceValues[i] = Integer.parseInt(mPossibleAnswers.getString(1));

                mPossibleAnswers.moveToNext();
            }

            mPossibleAnswers.close();

            mAgeLayout.setVisibility(View.GONE);
            mIntroLayout.setVisibility(View.GONE);
        }

        // The list is set up only for the list-based types.
        if (mParameterType != -100 && mParameterType != 522 && mParameterType != 177) {

            setListAdapter(new ChoiceAdapter(getApplicationContext(), R.layout.simple_list_item_multiple_choice_middle, mLabels));
            mListView = getListView();
            mListView.setItemsCanFocus(false);

            if (mChoiceMode == 1) {
                mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            } else {
                mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }

            mListView.setOnItemClickListener(this);

            mListView.setFocusable(false);

            // Runs after the adapter and choice mode are set, because setItemChecked depends on
            // both.
            restoreSelections();
        }
    }

    /**
     * For the picker types mSelectedChoices is not rebuilt, so the result carries whatever it held
     * before, possibly null.
     */
    private void returnResult() {

        saveSelections();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.zentafen.parameter.type", mParameterType);
        returnIntent.putExtra("com.zentafen.parameter.choices", mSelectedChoices);
        returnIntent.putExtra("com.zentafen.parameter.position", mParameterPosition);
        returnIntent.putExtra("com.zentafen.profile.self.answers", mSelfAnswers);
        returnIntent.putExtra("com.zentafen.profile.seeking.answers", mSeekingAnswers);
        returnIntent.putExtra("com.zentafen.profile.data", mEdittedProfileDate);
        setResult(111, returnIntent);

        finish();
    }

    /**
     * Marks the profile as on, saves it through ProfileProvider, asks ProfileService to update it
     * by user id, and shows the loading indicator. The send button and the dialog's Save both call
     * it.
     */
    public void submitProfile() {

        mEdittedProfileDate.mProfileOn = true;
        ProfileProvider.save(EditProfileParameterPage.this, mEdittedProfileDate);
        ProfileService.updateProfileByUserId(this, mEdittedProfileDate.mUserId, 0);
        showLoadingIndicator();
    }

    /**
     * Shows a sent-for-approval toast. When the profile is non-null it gets a first-submit date
     * and "pending" status, is saved, and the widget is refreshed. It then forces a profile
     * refresh and returns the profile with result 111.
     */
    public void finishSubmittedForApproval() {
        Toast.makeText(getApplicationContext(), getString(R.string.PROFILE_SENT_FOR_APPROVAL), Toast.LENGTH_LONG).show();
        if (mEdittedProfileDate != null) {
            mEdittedProfileDate.mFirstSubmitDate = new Date();
            mEdittedProfileDate.mStatus = "pending";
            ProfileProvider.save(getApplicationContext(), mEdittedProfileDate);
            refreshWidget(getApplicationContext());
        }
        ProfileProvider.forceRefreshCurrentUserProfile(getApplicationContext(), false);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.zentafen.profile.data", mEdittedProfileDate);
        setResult(111, returnIntent);
        finish();
    }

    /**
     * Starts WidgetService with a fixed action and a refresh-type extra.
     */
    private void refreshWidget(Context context) {
        final Intent refreshIntent = new Intent(context, WidgetService.class);
        refreshIntent.setAction("com.zentafen.widget.action");
        refreshIntent.putExtra("com.zentafen.widget.refresh.type", "createProfileRefresh");
        context.startService(refreshIntent);
    }

    /**
     * The positive button is labelled DONT_SAVE and the negative SAVE; both go to
     * onClick(DialogInterface, int).
     */
    private void showUnsavedDialog() {
        mUnsaveddialog = new AlertDialog.Builder(EditProfileParameterPage.this);
        mUnsaveddialog.setTitle("");
        mUnsaveddialog.setMessage(getString(R.string.CHANGED_YOUR_PROFILE));
        mUnsaveddialog.setPositiveButton(getString(R.string.DONT_SAVE), this);
        mUnsaveddialog.setNegativeButton(getString(R.string.SAVE), this);
        mUnsaveddialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through onBackPressed so the unsaved-changes check applies; other keys return
        // false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks before leaving only when a headline or essay edit has come back; otherwise it finishes
     * at once without returning a result.
     */
    @Override
    public void onBackPressed() {
        if (mHasChanges) {
            showUnsavedDialog();
        } else {
            finish();
        }
    }

    @Override
    protected String getSessionPageName() {
        return TAG;
    }

    @Override
    public void onHeaderClick() {
        onBackPressed();
    }

    /**
     * The negative (Save) button submits through submitProfile; the positive (Don't save) button just
     * finishes.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            submitProfile();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            finish();
        }
    }

    /**
     * Picks a row layout by position so the list draws as one grouped block: a single-row layout
     * for one item, and top, middle and bottom layouts otherwise.
     */
    private class ChoiceAdapter extends ArrayAdapter<String> {

        private String[] labels;

        public ChoiceAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);

            labels = objects;
        }

        @SuppressWarnings("null")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is ignored and a new row is inflated on every call; the middle layout is
            // inflated first and replaced for the single, first and last positions.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;

            view = inflater.inflate(R.layout.simple_list_item_multiple_choice_middle, null);

            if (getCount()==1)
            {
                view = inflater.inflate(R.layout.simple_list_item_multiple_choice_single, null);
            }
            else if (position == 0) {
                view = inflater.inflate(R.layout.simple_list_item_multiple_choice_top, null);
            } else if (position == getCount() - 1) {
                view = inflater.inflate(R.layout.simple_list_item_multiple_choice_bottom, null);
            }

            CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
            text.setText(labels[position]);

            return view;
        }

        /**
         * Returns 0..3, matching getViewTypeCount of 4; with three rows the types are 1, 2 and 3.
         */
        @Override
        public int getItemViewType(int position) {
            int type = 1;
            if (position == 0 && getCount()==1) {
                type = 0;
            } else if (position == 0) {
                type = 1;
            } else if (position == getCount() - 1) {
                type = 3;
            } else {
                type = 2;
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

    }

    /**
     * In single-choice mode, except for type 9999, tapping the already-checked row unchecks it.
     * For example, with row 2 selected, a tap on row 2 clears it and resets selectedPosition to
     * -1; a further tap lets ListView check it and records 2 again.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mChoiceMode == 1) {
            if (mParameterType != 9999) {
                if (selectedPosition == position) {
                    mListView.setItemChecked(position, false);
                    selectedPosition = -1;
                } else {
                    selectedPosition = position;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        // The save button returns the result, the headline and essay texts open the editor, and
        // the send button submits the profile.
        switch (view.getId()) {
            case R.id.buttonSave: {
                returnResult();
                break;
            }
            case R.id.textHeadlineContent:
            case R.id.textYourselfContent: {
                openEditor(view.getId());
                break;
            }
            case R.id.buttonSendApproval: {
                submitProfile();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens ParameterPage with type 11 for the headline or 12 for the essay, passing the current
     * text or "" when it is null. Request code 11 routes the reply into onActivityResult.
     */
    private void openEditor(int viewId) {
        Intent openIntent = new Intent(this, ParameterPage.class);


        if (viewId == R.id.textHeadlineContent) {
            openIntent.putExtra("com.zentafen.parameter.type", 11);
            if (mEdittedProfileDate.mHeadline != null)
                openIntent.putExtra("com.zentafen.parameter.value", mEdittedProfileDate.mHeadline);
            else
                openIntent.putExtra("com.zentafen.parameter.value", "");
        } else {
            openIntent.putExtra("com.zentafen.parameter.type", 12);
            if (mEdittedProfileDate.mEssayText != null)
                openIntent.putExtra("com.zentafen.parameter.value", mEdittedProfileDate.mEssayText);
            else
                openIntent.putExtra("com.zentafen.parameter.value", "");
        }
        startActivityForResult(openIntent, 11);
    }

    /**
     * Created with this activity when the page is constructed; registered in onResume and
     * unregistered in onPause.
     */
    public BroadcastReceiver mUpdateReceiver = new UpdateReceiver(this);

    private IntentFilter createUpdateFilter() {
        // Matches only profile-category update broadcasts.
        final IntentFilter filter = new IntentFilter("com.zentafen.intent.action.UPDATE");
        filter.addCategory("com.zentafen.intent.category.PROFILE");
        return filter;
    }

    /**
     * Opens the question database off the main thread, then builds the controls of this question.
     */
    static class LoadOptionsTask extends android.os.AsyncTask<Void, Void, Boolean> {
        private final EditProfileParameterPage page;
        private Exception failure;

        LoadOptionsTask(EditProfileParameterPage page) {
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            page.showLoadingIndicator();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                page.mDatabase = Database.getDatabase(page.getApplicationContext(), Database.PROFILE_DB);
                return true;
            } catch (Exception e) {
                MatchLog.Error(TAG, "Could not open the question database.", e);
                failure = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean opened) {
            page.hideLoadingIndicator();
            if (page.isFinishing()) {
                return;
            }
            // The -100, 347, 522 and 177 pages need no answers from the database.
            if (opened || page.mParameterType == -100 || page.mParameterType == 347
                    || page.mParameterType == 522 || page.mParameterType == 177) {
                page.setupControls();
            } else if (failure != null) {
                com.zentafen.android.matchcore.utility.ErrorHandler.handleError(page, failure, null);
            }
        }
    }

    /**
     * A tap on the rejected-profile popup closes it; it is not shown again while this page lives.
     */
    static class RejectedPopupClickListener implements View.OnClickListener {
        private final EditProfileParameterPage page;
        private final Dialog dialog;

        RejectedPopupClickListener(EditProfileParameterPage page, Dialog dialog) {
            this.page = page;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            page.mHasEdited = true;
            dialog.dismiss();
        }
    }

    /**
     * Back on the rejected-profile popup: it is not shown again while this page lives.
     */
    static class RejectedPopupCancelListener implements DialogInterface.OnCancelListener {
        private final EditProfileParameterPage page;

        RejectedPopupCancelListener(EditProfileParameterPage page) {
            this.page = page;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            page.mHasEdited = true;
        }
    }

    /**
     * The answer to the profile sent by submitProfile: the loading indicator goes, an error is
     * reported, otherwise the page reports the profile as sent for approval and returns it.
     */
    static class UpdateReceiver extends BroadcastReceiver {
        private final EditProfileParameterPage page;

        UpdateReceiver(EditProfileParameterPage page) {
            this.page = page;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            page.hideLoadingIndicator();
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                com.zentafen.android.matchcore.exceptions.MatchError error =
                        intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                com.zentafen.android.matchcore.utility.ErrorHandler.handleError(page, error, null);
            } else {
                page.finishSubmittedForApproval();
            }
        }
    }

}
