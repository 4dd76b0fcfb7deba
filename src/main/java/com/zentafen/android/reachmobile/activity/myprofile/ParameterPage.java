/*
 * Lets the user edit one profile or search parameter, chosen by the int extra
 * "com.zentafen.parameter.type", and hands the new value back through the activity result. onCreate
 * picks one of three layouts for that type: a range of spinners for age, height and distance, a
 * text editor for postal code, headline and summary, or a multiple-choice list for every other
 * type, whose options come from parallel label and id arrays. A save from the toolbar item or the
 * save button goes to saveText for headline and summary and to saveSelection for everything else,
 * and both finish the activity. The spinner listener and text watcher are built with this
 * activity. Unsaved headline or summary text is kept in static draft fields by onPause, and the
 * next onCreate offers to restore it.
 */
package com.zentafen.android.reachmobile.activity.myprofile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchListActivity;

import java.util.HashMap;

/**
 * Handles both the unsaved-changes dialog buttons through onClick(DialogInterface, int) and view
 * clicks through onClick(View), so this class is the listener for each.
 */
public class ParameterPage extends MatchListActivity implements DialogInterface.OnClickListener, View.OnClickListener {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is what onOptionsItemSelected switches on; the title set from the resource
        // string is replaced at once with "Save".
        MenuItem item = menu.add(0, 0, 1, getResources().getString(R.string.title_filter_search)).setTitle("Save");
        // The value 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so the save item always sits in the
        // toolbar and never in the overflow menu.
        item.setShowAsAction(2);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // Headline and summary go through saveText, which checks the minimum length and
                // may refuse to finish; every other type goes to saveSelection, which always
                // finishes.
                if (parameterType == TYPE_INTRO_EDIT || parameterType == TYPE_SUMMARY_EDIT) {
                    saveText();
                } else {
                    saveSelection();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Static, so a draft outlives this activity instance; onPause writes one only when the text
     * differs from the original, and onCreate offers restore whenever the draft for that type is
     * non-empty.
     */
    public static String draftSummary = "";
    public static String draftHeadline = "";

    /**
     * Callers pass these codes in the "com.zentafen.parameter.type" extra; when the extra is missing,
     * onCreate reads -1, which falls into the list layout with no options and the BASIC_SETTING
     * title.
     */
    private static final int TYPE_AGE = 0;
    private static final int TYPE_MARITAL = 1;
    private static final int TYPE_BODYTYPE = 2;
    private static final int TYPE_ETHNICITY = 3;
    private static final int TYPE_EDUCATION = 4;
    private static final int TYPE_INCOME = 5;
    private static final int TYPE_DRINKS = 6;
    private static final int TYPE_SMOKES = 7;
    private static final int TYPE_RELIGION = 8;
    private static final int TYPE_DISTANCE = 9;
    private static final int TYPE_ZIP = 10;
    private static final int TYPE_INTRO_EDIT = 11;
    private static final int TYPE_SUMMARY_EDIT = 12;
    private static final int TYPE_POLITICAL = 13;
    private static final int TYPE_EXERCISE_FREQUENCY = 14;
    private static final int TYPE_KIDS = 15; // Also know as "Have Kids"
    private static final int TYPE_WANT_KIDS = 16;
    private static final int TYPE_HEIGHT = 17;

    /**
     * These keys name the incoming extras and also the extras of the result intent, so the caller
     * reads back the same names it sent.
     */
    public static final String KEY_LAGE = "LAge";
    public static final String KEY_UAGE = "UAge";
    public static final String KEY_MARITAL = "Marital";
    public static final String KEY_BODYTYPE = "BodyType";
    public static final String KEY_ETHNIC = "Ethnic";
    public static final String KEY_EDU = "Edu";
    public static final String KEY_INCOME = "Income";
    public static final String KEY_DRINK = "Drink";
    public static final String KEY_SMOKE = "Smoke";
    public static final String KEY_RELIGION = "Religion";
    public static final String KEY_POLITICALVIEW = "PoliticalView";
    public static final String KEY_EXERCISE = "SportsAndExercise";
    public static final String KEY_HAVEKIDS = "HaveKids";
    public static final String KEY_WANTKIDS = "WantKids";
    public static final String KEY_LHEIGHTFT = "LHeightFt";
    public static final String KEY_LHEIGHTIN = "LHeightIn";
    public static final String KEY_UHEIGHTFT = "UHeightFt";
    public static final String KEY_UHEIGHTIN = "UHeightIn";


    /**
     * The maximum lengths are enforced while typing by a LengthFilter in setupEditor; the minimums
     * are checked only when saveText runs.
     */
    private static final int HEADLINE_MIN_LENGTH = 2;
    private static final int HEADLINE_MAX_LENGTH = 140;
    private static final int SUMMARY_MIN_LENGTH = 200;
    private static final int SUMMARY_MAX_LENGTH = 4000;

    /**
     * Each label array runs parallel to its id array: the list row at position i stands for the id
     * at index i, so both arrays must keep the same length and order.
     */
    private static final String[] maritalLabels = { "Never married", "Currently separated", "Divorced", "Widow / Widower" };
    private static final int[] maritalIds = { 221, 223, 224, 222 };

    /**
     * The male list has 6 entries and the female list 9; the "Seeking" extra chooses between them
     * in onCreate, selectCheckedItems and saveSelection, and all three tests must agree or
     * positions map to the wrong ids.
     */
    private static final String[] maleBodyTypeLabels = { "Slender", "About average", "Athletic and toned", "Heavyset", "Few extra pounds", "Stocky" };
    private static final int[] maleBodyTypeIds = { 45, 46, 47, 48, 49, 55 };

    private static final String[] femaleBodyTypeLabels = { "Slender", "About average", "Athletic and toned", "Heavyset", "Few extra pounds", "Curvy", "Stocky", "Big and beautiful", "Full-figured" };
    private static final int[] femaleBodyTypeIds = { 45, 46, 47, 48, 49, 54, 55, 52, 53 };

    private static final String[] ethnicityLabels = { "Black / African descent", "White / Caucasian", "East Indian", "Asian", "Latino / Hispanic", "Middle Eastern", "Pacific Islander", "Native American" };
    private static final int[] ethnicityIds = { 87, 88, 89, 90, 91, 92, 93, 94 };

    private static final String[] educationLabels = { "High school", "Some college", "Associates degree", "Bachelors degree", "Graduate degree", "PhD / Postdoctoral" };
    private static final int[] educationIds = { 80, 81, 82, 83, 84, 85 };

    private static final String[] politicalLabels = { "Ultra conservative", "Conservative", "Middle of the road", "Liberal", "Very liberal", "Non-conformist", "Some other viewpoint" };
    private static final int[] politicalIds = { 277, 278, 279, 280, 281, 282, 283 };

    private static final String[] incomeLabels = { "Less Than $25,000", "$25,001 to $35,000", "$35,001 to $50,000", "$50,001 to $75,000", "$75,001 to $100,000", "$100,001 to $150,000", "$150,001+" };
    /**
     * The ids are not in ascending order; the row position alone links a label to its id, so the
     * first row "Less Than $25,000" saves as 165.
     */
    private static final int[] incomeIds = { 165, 159, 160, 161, 162, 163, 164 };

    private static final String[] smokeLabels = { "No way", "Occasionally", "Daily", "Cigar aficionado", "Trying to quit" };
    private static final int[] smokeIds = { 297, 298, 299, 300, 302 };

    private static final String[] drinkLabels = { "Never", "Social drinker", "Regularly", "Moderately" };
    private static final int[] drinkIds = { 76, 77, 78, 561 };

    private static final String[] exerciseLabels = { "Never", "1-2 times per week", "3-4 times per week", "5 or more times per week" };
    private static final int[] exerciseIds = { 96, 97, 98, 99 };

    private static final String[] liveAtHomeLabels = { "No", "Yes, they sometimes live at home", "Yes, they live away from home", "Yes, they live at home" };
    private static final int[] liveAtHomeIds = { 57, 56, 58, 59 };

    private static final String[] wantKidsLabels = { "Definitely", "Someday", "Not sure", "Probably not", "No, I don't want kids", "No, but it's OK if my partner has kids" };
    private static final int[] wantKidsIds = { 273, 275, 272, 276, 274, 568 };

    private static final String[] religionLabels = { "Agnostic", "Atheist", "Buddhist / Taoist", "Christian / Catholic", "Christian / LDS", "Christian / Other", "Christian / Protestant", "Hindu", "Jewish", "Muslim / Islam", "Spiritual but not religious", "Other" };
    private static final int[] religionIds = { 284, 285, 286, 287, 293, 289, 288, 290, 292, 294, 295, 296 };

    /**
     * The labels are both shown in the spinner and returned as the saved value, so the saved
     * distance is the label string at the selected position.
     */
    static String [] distanceLabels = { "2", "5", "10", "15", "20", "30", "60", "150", "300", "600", "1500", "3000" };

    /**
     * Chosen in onCreate from the intent and read by nearly every method to branch on the kind of
     * parameter being edited.
     */
    int parameterType;

    private Bundle extras;

    /**
     * Rebuilt by selectCheckedItems from the id array for the current type; it turns a saved id
     * back into the list position to check.
     */
    private HashMap<Integer, Integer> valueToIndex; //mapping from do to ix for multiselect views
    /**
     * minLength and maxLength are set only by setupEditor, so they stay 0 for types that never
     * open the headline or summary editor.
     */
    private int minLength;
    int maxLength;
    private int currentLength;
    private AlertDialog.Builder unsavedDialog;
    /**
     * Only onCreate writes this in the code here (to false); the back key consults it to decide
     * whether to show the unsaved-changes dialog.
     */
    boolean dirty;
    private TextView titleView;
    private TextView hintView;
    private RelativeLayout singleLayout;
    private RelativeLayout multipleLayout;
    private RelativeLayout editLayout;
    private ListView listView;
    private TextView parameterLabel;
    private TextView valueView;
    Spinner lowerSpinner;
    Spinner upperSpinner;
    private ArrayAdapter<String> lowerAdapter;
    private ArrayAdapter<String> upperAdapter;
    private EditText editText;


    /**
     * The current age range; showAgeRange clamps and stores it, and refreshUpperAges raises maxAge
     * whenever it falls below minAge.
     */
    int minAge;
    int maxAge;

    /**
     * Current height range; setHeightFromTotal rewrites one half at a time and showHeightRange
     * always displays both halves.
     */
    private int lowerFeet;
    private int lowerInches;
    private int upperFeet;
    private int upperInches;

    /**
     * One listener instance serves both spinners, and one watcher serves the headline or summary
     * editor; each is given this activity.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new ParameterSpinnerListener(this);
    private TextWatcher textWatcher = new ParameterTextWatcher(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.parameter_page);
        super.onCreate(savedInstanceState);

        setToolbar((Toolbar) findViewById(R.id.match_toolbar));

        if (getToolbarActionBar() != null) {
            getToolbarActionBar().setHomeButtonEnabled(true);
            getToolbarActionBar().setIcon(getResources().getDrawable(android.R.color.transparent));
        }
        setTitle(R.string.title_my_profile);

        dirty = false;

        // -1 is the value when the extra is absent, which matches none of the type codes.
        parameterType = getIntent().getIntExtra("com.zentafen.parameter.type", -1);

        extras = getIntent().getExtras();

        titleView = (TextView) findViewById(R.id.textTitle);
        titleView.setText(getTitleForType(parameterType));

        hintView = (TextView)findViewById(R.id.textHint);
        hintView.setText("");

        singleLayout = (RelativeLayout)findViewById(R.id.relativeSingle);
        multipleLayout = (RelativeLayout)findViewById(R.id.relativeMultiple);
        editLayout = (RelativeLayout)findViewById(R.id.relativeEditText);

        // Range types use the single layout with two spinners, so the list and editor layouts are
        // hidden.
        if (parameterType == TYPE_AGE || parameterType == TYPE_DISTANCE || parameterType == TYPE_HEIGHT) {

            multipleLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);

            parameterLabel = (TextView)findViewById(R.id.textParameter);
            valueView = (TextView)findViewById(R.id.textValue);
            lowerSpinner = (Spinner)findViewById(R.id.spinnerLage);
            upperSpinner = (Spinner)findViewById(R.id.spinnerUage);

            switch (parameterType) {
                case TYPE_AGE:
                    minAge = extras.getInt(KEY_LAGE);
                    maxAge = extras.getInt(KEY_UAGE);

                    parameterLabel.setText(getString(R.string.AGE));
                    // Clamps the incoming range into 18..121, writes the result back to minAge and
                    // maxAge, and shows it as text above the spinners.
                    showAgeRange(minAge, maxAge);

                    lowerAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item);
                    // 104 entries from 18 to 121, so position equals age minus 18; a minAge of 25
                    // selects position 7.
                    for (int age = 18; age <= 121; age++) {
                        lowerAdapter.add(Integer.toString(age));
                    }
                    lowerSpinner.setAdapter(lowerAdapter);
                    lowerSpinner.setOnItemSelectedListener(spinnerListener);
                    lowerSpinner.setSelection(minAge - 18);

                    upperAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item);
                    // The upper list starts at minAge, so an upper age can never be chosen below
                    // the lower one, and position equals maxAge minus minAge; for 25 to 40 that is
                    // position 15.
                    for (int age = minAge; age <= 121; age++) {
                        upperAdapter.add(Integer.toString(age));
                    }
                    upperSpinner.setAdapter(upperAdapter);
                    upperSpinner.setOnItemSelectedListener(spinnerListener);
                    upperSpinner.setSelection(maxAge - minAge);
                    break;
                case TYPE_HEIGHT:
                    lowerFeet = extras.getInt(KEY_LHEIGHTFT);
                    lowerInches = extras.getInt(KEY_LHEIGHTIN);
                    upperFeet = extras.getInt(KEY_UHEIGHTFT);
                    upperInches = extras.getInt(KEY_UHEIGHTIN);

                    parameterLabel.setText(getString(R.string.HEIGHT));
                    showHeightRange(lowerFeet, lowerInches, upperFeet, upperInches);

                    lowerAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item);
                    // Six feet values times twelve inch values give 72 entries starting at 3 feet
                    // 0 inches, so position equals feet times 12 plus inches minus 36.
                    for (int ft = 3; ft <= 8; ft++) {
                        for (int in = 0; in <= 11; in++) {
                            lowerAdapter.add(ft + "' " + in + "\"");
                        }
                    }
                    lowerSpinner.setAdapter(lowerAdapter);
                    lowerSpinner.setOnItemSelectedListener(spinnerListener);
                    // For 3 feet the general formula also reduces to the inch count; either way a
                    // height of 5 feet 7 inches gives 60 + 7 - 36 = 31.
                    if (lowerFeet == 3) {
                        lowerSpinner.setSelection(lowerInches);
                    }
                    else {
                        lowerSpinner.setSelection((lowerFeet * 12) + lowerInches - (3 * 12));
                    }

                    upperAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item);
                    for (int ft = 3; ft <= 8; ft++) {
                        for (int in = 0; in <= 11; in++) {
                            upperAdapter.add(ft + "' " + in + "\"");
                        }
                    }
                    upperSpinner.setAdapter(upperAdapter);
                    upperSpinner.setOnItemSelectedListener(spinnerListener);
                    if (upperFeet == 3) {
                        upperSpinner.setSelection(upperInches);
                    }
                    else {
                        upperSpinner.setSelection((upperFeet * 12) + upperInches - (3 * 12));
                    }
                    break;
                case TYPE_DISTANCE:
                    parameterLabel.setText(getString(R.string.DISTANCE));
                    // Distance is a single value, so only the lower spinner is used.
                    upperSpinner.setVisibility(View.GONE);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item);
                    for (int ix = 0; ix < distanceLabels.length; ix++) {
                        adapter.add(distanceLabels[ix]);
                    }
                    lowerSpinner.setAdapter(adapter);
                    lowerSpinner.setOnItemSelectedListener(spinnerListener);

                    // The saved distance is matched by its label string; a null or unmatched value
                    // leaves the spinner at its default first position, "2".
                    String miles = extras.getString("Miles");
                    for (int ix = 0; ix < distanceLabels.length; ix++) {
                        if (distanceLabels[ix].equals(miles)) {
                            lowerSpinner.setSelection(ix);
                        }
                    }
                    break;
            }
        }
        else if (parameterType == TYPE_ZIP) {
            titleView.setText(getResources().getString(R.string.ZIP_POSTAL));
            editText = (EditText)findViewById(R.id.editText);
            // The postal code editor gets no length filter or text watcher, and its value is read
            // back directly in saveSelection.
            editText.setText(extras.getString("PostalCode"));
            editText.setSingleLine(true);
            singleLayout.setVisibility(View.GONE);
            multipleLayout.setVisibility(View.GONE);
        }
        else if (parameterType == TYPE_INTRO_EDIT || parameterType == TYPE_SUMMARY_EDIT) {
            singleLayout.setVisibility(View.GONE);
            multipleLayout.setVisibility(View.GONE);
            // The original value from the intent is loaded only when no draft exists for this
            // type; otherwise the restore dialog decides what the editor shows.
            if ((TextUtils.isEmpty(draftHeadline) && parameterType == TYPE_INTRO_EDIT) || (TextUtils.isEmpty(draftSummary) && parameterType == TYPE_SUMMARY_EDIT)) {
                String text = getIntent().getStringExtra("com.zentafen.parameter.value");
                setupEditor(text);
            } else {
                showRestoreDialog();
            }
        }
        else {
            singleLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
        }

        // Stays empty for non-list types, so selectCheckedItems builds no map and checks nothing
        // for them.
        String savedValue = "";
        valueToIndex = new HashMap<Integer, Integer>();

        if (parameterType == TYPE_MARITAL) {
            setListAdapter(new OptionAdapter(getApplicationContext(), android.R.layout.simple_list_item_multiple_choice, maritalLabels));
            savedValue = extras.getString(KEY_MARITAL);
        } else if (parameterType == TYPE_BODYTYPE) {
            // Seeking "1" or "2" selects the male body type list; any other value, including a
            // missing one, selects the female list.
            if ("1".equals(extras.getString("Seeking")) || "2".equals(extras.getString("Seeking"))) {
                setListAdapter(new OptionAdapter(getApplicationContext(), android.R.layout.simple_list_item_multiple_choice, maleBodyTypeLabels));
            } else {
                setListAdapter(new OptionAdapter(getApplicationContext(), android.R.layout.simple_list_item_multiple_choice, femaleBodyTypeLabels));
            }
            savedValue = extras.getString(KEY_BODYTYPE);
        } else if (parameterType == TYPE_ETHNICITY) {
            setListAdapter(new OptionAdapter(getApplicationContext(), android.R.layout.simple_list_item_multiple_choice, ethnicityLabels));
            savedValue = extras.getString(KEY_ETHNIC);
        } else if (parameterType == TYPE_EDUCATION) {
            setListAdapter(new OptionAdapter(getApplicationContext(), android.R.layout.simple_list_item_multiple_choice, educationLabels));
            savedValue = extras.getString(KEY_EDU);
        } else if (parameterType == TYPE_POLITICAL) {
            setListAdapter(new OptionAdapter(getApplicationContext(), android.R.layout.simple_list_item_multiple_choice, politicalLabels));
            savedValue = extras.getString(KEY_POLITICALVIEW);
        } else if (parameterType == TYPE_INCOME) {
            setListAdapter(new OptionAdapter(getApplicationContext(), android.R.layout.simple_list_item_multiple_choice, incomeLabels));
            savedValue = extras.getString(KEY_INCOME);
        } else if (parameterType == TYPE_DRINKS) {
            setListAdapter(new OptionAdapter(getApplicationContext(), android.R.layout.simple_list_item_multiple_choice, drinkLabels));
            savedValue = extras.getString(KEY_DRINK);
        } else if (parameterType == TYPE_SMOKES) {
            setListAdapter(new OptionAdapter(getApplicationContext(), android.R.layout.simple_list_item_multiple_choice, smokeLabels));
            savedValue = extras.getString(KEY_SMOKE);
        } else if (parameterType == TYPE_RELIGION) {
            setListAdapter(new OptionAdapter(getApplicationContext(), android.R.layout.simple_list_item_multiple_choice, religionLabels));
            savedValue = extras.getString(KEY_RELIGION);
        } else if (parameterType == TYPE_EXERCISE_FREQUENCY) {
            setListAdapter(new OptionAdapter(getApplicationContext(), android.R.layout.simple_list_item_multiple_choice, exerciseLabels));
            savedValue = extras.getString(KEY_EXERCISE);
        } else if (parameterType == TYPE_KIDS) {
            setListAdapter(new OptionAdapter(getApplicationContext(), android.R.layout.simple_list_item_multiple_choice, liveAtHomeLabels));
            savedValue = extras.getString(KEY_HAVEKIDS);
        } else if (parameterType == TYPE_WANT_KIDS) {
            setListAdapter(new OptionAdapter(getApplicationContext(), android.R.layout.simple_list_item_multiple_choice, wantKidsLabels));
            savedValue = extras.getString(KEY_WANTKIDS);
        }

        // The list view is configured for every type, even when it is hidden, and it allows
        // several rows to be checked at once.
        listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setFocusable(false);

        // Must run after the list adapter is set, because it checks rows by position.
        selectCheckedItems(savedValue, parameterType);
    }

    // Offers to restore text left unsaved in an earlier edit
    private void showRestoreDialog() {
        // The restore and cancel listeners are built with this activity, so the choice made here
        // is handled back on this page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.txt_restore_changes));
        builder.setPositiveButton(R.string.btn_restore, new RestoreChangesListener(this));
        builder.setNegativeButton(android.R.string.cancel, new CancelRestoreListener(this));
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Sets the length bounds and title string for headline or summary, applies the maximum as a
     * LengthFilter, loads the text with the cursor at its end, and then attaches the watcher.
     */
    private void setupEditor(String text) {
        int number;

        if (parameterType == TYPE_INTRO_EDIT) {
            minLength = HEADLINE_MIN_LENGTH;
            maxLength = HEADLINE_MAX_LENGTH;
            number = R.string.EDIT_HEADLINE;
        } else {
            minLength = SUMMARY_MIN_LENGTH;
            maxLength = SUMMARY_MAX_LENGTH;
            number = R.string.EDIT_SUMMARY;
        }


        editText = (EditText)findViewById(R.id.editText);
        InputFilter[] filterss = new InputFilter[1];
        filterss[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(filterss);
        editText.setText(text);
        // The length filter also applies to setText, so longer text is cut to maxLength; the
        // cursor and the title count then use maxLength, so a 4100-character summary shows 4000.
        if (text.length() > maxLength) {
            editText.setSelection(maxLength);
            titleView.setText(getString(number, maxLength));
        } else {
            editText.setSelection(text.length());
            titleView.setText(getString(number, text.length()));
        }

        // The watcher is added only after the initial setText, so loading the text does not reach
        // the watcher.
        editText.addTextChangedListener(textWatcher);

        // Uses the length of the text as passed in, before any cut by the length filter.
        updateCharsRemaining(text.length());
    }

    @Override
    protected void onPause() {
        super.onPause();

        String originalText;

        // Skipped while finishing, so leaving by save, back or cancel stores no draft; only a
        // pause such as switching apps does.
        if (!isFinishing()) {
            originalText = getIntent().getStringExtra("com.zentafen.parameter.value");

            // Only the headline and summary editors start from the "com.zentafen.parameter.value"
            // extra, so for other types this check fails and the branch just logs.
            if (originalText != null && editText != null) {
                if (!originalText.equals(editText.getText().toString())) {
                    if (parameterType == TYPE_INTRO_EDIT) {
                        draftHeadline = editText.getText().toString();
                    } else if (parameterType == TYPE_SUMMARY_EDIT) {
                        draftSummary = editText.getText().toString();
                    }
                }
            } else {
                MatchLog.v("ParameterPage", "edit: originalText="+originalText+", mEditText="+editText);
            }
        }
    }

    @Override
    protected String getSessionPageName() {
        return "ParameterPage";
    }

    private void closeWithCancel() {
        // 555 is the result code this page reports for a cancel, with no result data.
        setResult(555);
        finish();
    }

    /**
     * Checks list rows for a saved value that is either one id or a comma-separated list of ids,
     * using valueToIndex to turn each id into a row position.
     */
    private void selectCheckedItems(String savedValues, int type) {
        if (savedValues != null) {
            // Cleared and rebuilt each time, so it always holds only the ids of the current type.
            valueToIndex.clear();
            if (parameterType == TYPE_MARITAL) {
                for (int i = 0; i < maritalIds.length; i++) valueToIndex.put(maritalIds[i], i);
            } else if (parameterType == TYPE_BODYTYPE) {
                if ("1".equals(extras.getString("Seeking")) || "2".equals(extras.getString("Seeking"))) {
                    for (int i = 0; i < maleBodyTypeIds.length; i++) valueToIndex.put(maleBodyTypeIds[i], i);
                } else {
                    for (int i = 0; i < femaleBodyTypeIds.length; i++) valueToIndex.put(femaleBodyTypeIds[i], i);
                }
            } else if (parameterType == TYPE_ETHNICITY) {
                for (int i = 0; i < ethnicityIds.length; i++) valueToIndex.put(ethnicityIds[i], i);
            } else if (parameterType == TYPE_EDUCATION) {
                for (int i = 0; i < educationIds.length; i++) valueToIndex.put(educationIds[i], i);
            } else if (parameterType == TYPE_INCOME) {
                for (int i = 0; i < incomeIds.length; i++) valueToIndex.put(incomeIds[i], i);
            } else if (parameterType == TYPE_DRINKS) {
                for (int i = 0; i < drinkIds.length; i++) valueToIndex.put(drinkIds[i], i);
            } else if (parameterType == TYPE_SMOKES) {
                for (int i = 0; i < smokeIds.length; i++) valueToIndex.put(smokeIds[i], i);
            } else if (parameterType == TYPE_RELIGION) {
                for (int i = 0; i < religionIds.length; i++) valueToIndex.put(religionIds[i], i);
            } else if (parameterType == TYPE_POLITICAL) {
                for (int i = 0; i < politicalIds.length; i++) valueToIndex.put(politicalIds[i], i);
            } else if (parameterType == TYPE_EXERCISE_FREQUENCY) {
                for (int i = 0; i < exerciseIds.length; i++) valueToIndex.put(exerciseIds[i], i);
            } else if (parameterType == TYPE_KIDS) {
                for (int i = 0; i < liveAtHomeIds.length; i++) valueToIndex.put(liveAtHomeIds[i], i);
            } else if (parameterType == TYPE_WANT_KIDS) {
                for (int i = 0; i < wantKidsIds.length; i++) valueToIndex.put(wantKidsIds[i], i);
            }

            // Walks the list one comma at a time; "221,224" for marital checks positions 0 and 2,
            // and a trailing comma ends the loop once the remainder is empty.
            if (savedValues.contains(",")) {
                String listValues = savedValues;
                while (listValues.length() > 0) {
                    int ix1 = listValues.indexOf(",");
                    if (ix1 == -1) {
                        // The last segment, the one with no comma after it, is parsed outside the
                        // try block that covers the earlier segments.
                        int doo = Integer.parseInt(listValues.trim());
                        Integer ix = valueToIndex.get(doo);
                        if (ix != null) listView.setItemChecked(ix, true);
                        listValues = "";
                    } else {
                        try {
                            int doo = Integer.parseInt(listValues.substring(0, ix1).trim());
                            Integer ix = valueToIndex.get(doo);
                            if (ix != null) listView.setItemChecked(ix, true);
                        } catch (NumberFormatException nfe) {
                        }
                        listValues = listValues.substring(ix1 + 1, listValues.length());
                    }
                }
            } else if (savedValues.length() > 0) {
                try {
                    int doo = Integer.parseInt(savedValues.trim());
                    Integer ix = valueToIndex.get(doo);
                    if (ix != null) listView.setItemChecked(ix, true);
                } catch (NumberFormatException nfe) {
                }
            }
        }
    }

    /**
     * Shows how many characters are still short of the minimum; with a 200-character minimum and
     * 150 typed the hint reads "50 chars needed", and at or above the minimum it is blank.
     */
    private void updateCharsRemaining(int length) {
        currentLength = length;

        if (parameterType == TYPE_INTRO_EDIT) {
            if (currentLength < minLength) {
                hintView.setText((minLength - currentLength) + " chars needed");
            } else {
                hintView.setText("");
            }
        } else {
            if (currentLength < minLength) {
                hintView.setText((minLength - currentLength) + " chars needed");
            } else {
                hintView.setText("");
            }
        }
    }

    /**
     * Rebuilds the upper age list so it starts at the current minAge, first raising maxAge to
     * minAge if needed; for a minimum of 30 and a maximum of 25 the maximum becomes 30 and
     * position 0 is selected.
     */
    final void refreshUpperAges() {
        if (minAge > maxAge) {
            maxAge = minAge;
        }
        upperAdapter.clear();
        for (int age = minAge; age <= 121; age++) {
            upperAdapter.add(Integer.toString(age));
        }
        // The adapter is set again after being refilled, which resets the spinner before the
        // selection below is applied.
        upperSpinner.setAdapter(upperAdapter);
        upperSpinner.setSelection(maxAge - minAge);
    }

    /**
     * Clamps a range to the 18..121 span of the age spinners before storing and showing it, so the
     * later spinner positions stay inside the lists.
     */
    private void showAgeRange(int lAge, int uAge) {
        if (uAge > 121) {
            uAge = 121;
        }

        if (lAge < 18) {
            lAge = 18;
        }

        minAge = lAge;
        maxAge = uAge;

        valueView.setText(getString(R.string.between) + " " + lAge + " " + getString(R.string.and) + " " + uAge);
    }

    private void showValueText(String text) {
        valueView.setText(text);
    }

    /**
     * The argument is a spinner position, an offset in inches from 3 feet 0 inches, not a true
     * height; position 31 becomes 31 + 36 = 67 inches, which is 5 feet 7 inches.
     */
    private void setHeightFromTotal(int inches, boolean lower) {
        int ft;
        int in;

        // Positions 0 to 11 are the 3-foot rows, and the other branch gives the same feet and
        // inches for them.
        if (inches <= 11) {
            ft = 3;
            in = inches;
        } else {
            inches += (3 * 12);
            ft = inches / 12;
            in = inches % 12;
        }

        if (lower) {
            lowerFeet = ft;
            lowerInches = in;
        }
        else {
            upperFeet = ft;
            upperInches = in;
        }

        // Shows both halves, so the half that did not change is taken from the stored fields.
        showHeightRange(lowerFeet, lowerInches, upperFeet, upperInches);
    }

    private void showHeightRange(int lFeet, int lInches, int uFeet, int uInches) {
        valueView.setText(lFeet + "'" + lInches + "\" " + getString(R.string.to) + " " + uFeet + "'" + uInches + "\"");
    }

    /**
     * Checks the headline or summary against its minimum length; if too short it shows a toast and
     * stays open, and otherwise it returns the text and finishes.
     */
    private void saveText() {
        // Looks the editor up again if it was never set, and falls back to empty text if it is
        // still missing, which then fails the minimum length check.
        if (editText == null) {
            MatchLog.e("ParameterPage", "ParameterPage::mEditText is NULL in saveIntro(). " + parameterType);
            editText = (EditText)findViewById(R.id.editText);
        }

        String txt = (editText == null) ? "" : editText.getText().toString();

        int textLen = (editText==null)?0:editText.getText().toString().length();

        new Genetics(getApplication());
        if (parameterType == TYPE_INTRO_EDIT && textLen < HEADLINE_MIN_LENGTH) {
            Genetics.showToast(getString(R.string.PLEASE_ENTER_A_HEADLINE_THAT_IS), this);
        } else if (parameterType == TYPE_SUMMARY_EDIT && textLen < SUMMARY_MIN_LENGTH) {
            String toastText = getString(R.string.PLEASE_ENTER_A_SUMMARY_THAT_IS);
            // The summary message string takes the minimum length as a format argument, so with
            // the current value it receives "200".
            toastText = String.format(toastText, String.valueOf(SUMMARY_MIN_LENGTH));
            Genetics.showToast(toastText, this);
        } else {
            // Send back the value modified text
            Intent intent = new Intent();
            intent.putExtra("com.zentafen.parameter.value", txt);
            // The result code is the parameter type itself, 11 or 12, so the caller can tell a
            // headline result from a summary result.
            setResult(parameterType, intent);
            if (parameterType == TYPE_INTRO_EDIT) {
                draftHeadline = "";
            } else {
                draftSummary = "";
            }
            finish();
        }
    }

    /**
     * Packs the current choice into a result intent with a result code per kind: 103 age, 104
     * distance, 117 height, 105 postal code, 113 headline or summary, and 102 list selections. It
     * then always finishes.
     */
    private void saveSelection() {
        StringBuffer sb = new StringBuffer();
        Intent returnData = new Intent();

        if (parameterType == TYPE_AGE) {
            returnData.putExtra(KEY_LAGE, minAge);
            returnData.putExtra(KEY_UAGE, maxAge);
            setResult(103, returnData);
        } else if (parameterType == TYPE_DISTANCE) {
            // The value returned is the label at the selected position, so position 2 returns
            // "10".
            returnData.putExtra("com.zentafen.parameter.value", distanceLabels[lowerSpinner.getSelectedItemPosition()]);
            setResult(104, returnData);
        } else if (parameterType == TYPE_HEIGHT) {
            returnData.putExtra(KEY_LHEIGHTFT, lowerFeet);
            returnData.putExtra(KEY_LHEIGHTIN, lowerInches);
            returnData.putExtra(KEY_UHEIGHTFT, upperFeet);
            returnData.putExtra(KEY_UHEIGHTIN, upperInches);
            setResult(117, returnData);
        } else if (parameterType == TYPE_ZIP) {
            returnData.putExtra("PostalCode", editText.getText().toString());
            setResult(105, returnData);
        } else if ((parameterType == TYPE_INTRO_EDIT) || (parameterType == TYPE_SUMMARY_EDIT)) {
            returnData.putExtra("PostalCode", editText.getText().toString());
            setResult(113, returnData);
        } else {
            // Each checked row is mapped back to its id through the same arrays that filled the
            // list, so row order must match array order.
            listView = getListView();
            int count = listView.getAdapter().getCount();
            for (int ix = 0; ix < count; ix++) {
                if (listView.isItemChecked(ix)) {
                    int doo = 0;
                    if (parameterType == TYPE_MARITAL) {
                        doo = maritalIds[ix];
                    } else if (parameterType == TYPE_BODYTYPE) {
                        if ("1".equals(extras.getString("Seeking")) || "2".equals(extras.getString("Seeking"))) {
                            doo = maleBodyTypeIds[ix];
                        } else {
                            doo = femaleBodyTypeIds[ix];
                        }
                    } else if (parameterType == TYPE_ETHNICITY) {
                        doo = ethnicityIds[ix];
                    } else if (parameterType == TYPE_EDUCATION) {
                        doo = educationIds[ix];
                    } else if (parameterType == TYPE_INCOME) {
                        doo = incomeIds[ix];
                    } else if (parameterType == TYPE_DRINKS) {
                        doo = drinkIds[ix];
                    } else if (parameterType == TYPE_SMOKES) {
                        doo = smokeIds[ix];
                    } else if (parameterType == TYPE_RELIGION) {
                        doo = religionIds[ix];
                    } else if (parameterType == TYPE_POLITICAL) {
                        doo = politicalIds[ix];
                    } else if (parameterType == TYPE_EXERCISE_FREQUENCY) {
                        doo = exerciseIds[ix];
                    } else if (parameterType == TYPE_KIDS) {
                        doo = liveAtHomeIds[ix];
                    } else if (parameterType == TYPE_WANT_KIDS) {
                        doo = wantKidsIds[ix];
                    }
                    // An id of 0 means no array matched this type, and such rows are left out of
                    // the result.
                    if (doo != 0) {
                        sb.append(doo + ",");
                    }
                }
            }
            // Drops the trailing comma, so marital rows 0 and 2 produce "221,224"; with no rows
            // checked the value is an empty string.
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }

            // The key name tells the caller which profile field the comma-separated ids belong to.
            returnData.putExtra("com.zentafen.parameter.type", getParameterKey(parameterType));
            returnData.putExtra("com.zentafen.parameter.value", sb.toString());
            setResult(102, returnData);
        }

        finish();
    }


    /**
     * Maps a list type to the key it is saved under; the postal code type maps to "Postal", and
     * every other type falls back to "Basic Setting".
     */
    private String getParameterKey(int parmType) {
        String parmKey;

        switch(parmType) {
            case(TYPE_MARITAL):
                parmKey = KEY_MARITAL;
                break;
            case(TYPE_BODYTYPE):
                parmKey = KEY_BODYTYPE;
                break;
            case(TYPE_ETHNICITY):
                parmKey = KEY_ETHNIC;
                break;
            case(TYPE_EDUCATION):
                parmKey = KEY_EDU;
                break;
            case(TYPE_INCOME):
                parmKey = KEY_INCOME;
                break;
            case(TYPE_DRINKS):
                parmKey = KEY_DRINK;
                break;
            case(TYPE_SMOKES):
                parmKey = KEY_SMOKE;
                break;
            case(TYPE_RELIGION):
                parmKey = KEY_RELIGION;
                break;
            case(TYPE_POLITICAL):
                parmKey = KEY_POLITICALVIEW;
                break;
            case(TYPE_EXERCISE_FREQUENCY):
                parmKey = KEY_EXERCISE;
                break;
            case(TYPE_KIDS):
                parmKey = KEY_HAVEKIDS;
                break;
            case(TYPE_WANT_KIDS):
                parmKey = KEY_WANTKIDS;
                break;
            case(TYPE_ZIP):
                parmKey = "Postal";
                break;
            default:
                parmKey = "Basic Setting";
                break;
        }

        return parmKey;
    }

    /**
     * Title for list types; age, height, distance, postal code and the editors get BASIC_SETTING
     * here, and postal code and the editors replace it later in onCreate or setupEditor.
     */
    private String getTitleForType(int type) {
        String title;

        switch (type) {
            case TYPE_MARITAL:
                title = getString(R.string.MARITAL_STATUS);
                break;
            case TYPE_BODYTYPE:
                title = getString(R.string.BODY_TYPE);
                break;
            case TYPE_ETHNICITY:
                title = getString(R.string.ETHNICITY);
                break;
            case TYPE_EDUCATION:
                title = getString(R.string.EDUCATION);
                break;
            case TYPE_INCOME:
                title = getString(R.string.INCOME);
                break;
            case TYPE_DRINKS:
                title = getString(R.string.DRINKS);
                break;
            case TYPE_SMOKES:
                title = getString(R.string.SMOKES);
                break;
            case TYPE_RELIGION:
                title = getString(R.string.RELIGION);
                break;
            case TYPE_POLITICAL:
                title = getString(R.string.POLITICAL_VIEWS);
                break;
            case TYPE_EXERCISE_FREQUENCY:
                title = getString(R.string.EXERCISE_FREQUENCY);
                break;
            case TYPE_KIDS:
                title = getString(R.string.HAVE_KIDS);
                break;
            case TYPE_WANT_KIDS:
                title = getString(R.string.WANT_KIDS);
                break;
            default:
                title = getString(R.string.BASIC_SETTING);
                break;
        }

        return title;
    }

    /**
     * The positive button is labelled DONT_SAVE and the negative one SAVE; both reach
     * onClick(DialogInterface, int), which maps them back to finishing or saving.
     */
    private void showUnsavedChangesDialog() {
        unsavedDialog = new AlertDialog.Builder(this);
        unsavedDialog.setTitle("");
        unsavedDialog.setMessage(getString(R.string.CHANGED_YOUR_PROFILE));
        unsavedDialog.setPositiveButton(getString(R.string.DONT_SAVE), this);
        unsavedDialog.setNegativeButton(getString(R.string.SAVE), this);

        unsavedDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rval = false;
        // The back key is always consumed; the unsaved-changes dialog appears only for the
        // headline and summary editors with dirty set, and every other case simply finishes
        // without a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            rval = true;
            if (dirty && (parameterType == TYPE_INTRO_EDIT || parameterType == TYPE_SUMMARY_EDIT)) {
                showUnsavedChangesDialog();
            } else {
                finish();
            }
        }

        return rval;
    }

    @Override
    public void onHeaderClick(View v) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button carries the SAVE label, so it runs the same save path as the
        // toolbar; the positive button (DONT_SAVE) finishes without saving.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            saveText();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            finish();
        }
    }

    /**
     * Draws the multiple-choice rows with the page's own text color while keeping the platform's
     * checkable row layout.
     */
    private class OptionAdapter extends ArrayAdapter<String> {
        private String[] labels;
        public OptionAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            labels = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Recycled rows are reused as they are, and only new rows are inflated, so every row
            // shares the platform multiple-choice layout.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(android.R.layout.simple_list_item_multiple_choice, null);
            }

            CheckedTextView ctv = (CheckedTextView)view.findViewById(android.R.id.text1);
            // Reads the label from the array kept in the constructor, so the position must stay
            // within that array.
            ctv.setText(labels[position]);
            ctv.setTextColor(getResources().getColor(R.color.dark_blue));

            return view;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The save button follows the same split as the toolbar item; the other handled view id
        // cancels with result 555.
        if (id == R.id.buttonSave) {
            if (parameterType == TYPE_INTRO_EDIT || parameterType == TYPE_SUMMARY_EDIT) {
                saveText();
            } else {
                saveSelection();
            }
        } else if (id == R.id.matchcom) {
            closeWithCancel();
        }
    }

    /**
     * Puts the character count into the title, capped at maxLength so it never exceeds the limit;
     * a length of 4050 in the summary editor shows as 4000.
     */
    final void updateCharCount(int length) {
        String text;

        if (length > maxLength) {
            length = maxLength;
        }

        // Any type other than the headline uses the summary string, so this assumes it is called
        // only from one of the two editors.
        if (parameterType == TYPE_INTRO_EDIT) {
            text = getString(R.string.EDIT_HEADLINE, length);
        } else {
            text = getString(R.string.EDIT_SUMMARY, length);
        }

        titleView.setText(text);
    }

    /**
     * A pick in one of the range spinners: the lower age rebuilds the upper list from it, heights
     * are read as offsets from 3 feet, and the distance is shown as picked.
     */
    static class ParameterSpinnerListener implements AdapterView.OnItemSelectedListener {
        private final ParameterPage page;

        ParameterSpinnerListener(ParameterPage page) {
            this.page = page;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            boolean lower = parent == page.lowerSpinner;
            switch (page.parameterType) {
                case TYPE_AGE:
                    if (lower) {
                        int minAge = 18 + position;
                        if (minAge != page.minAge) {
                            page.minAge = minAge;
                            page.refreshUpperAges();
                        }
                    } else {
                        page.maxAge = page.minAge + position;
                    }
                    page.showAgeRange(page.minAge, page.maxAge);
                    break;
                case TYPE_HEIGHT:
                    page.setHeightFromTotal(position, lower);
                    break;
                case TYPE_DISTANCE:
                    page.showValueText(distanceLabels[position]);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Marks the headline or summary as edited and keeps the count and the hint in step with it.
     */
    static class ParameterTextWatcher implements TextWatcher {
        private final ParameterPage page;

        ParameterTextWatcher(ParameterPage page) {
            this.page = page;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            page.dirty = true;
            page.updateCharCount(s.length());
            page.updateCharsRemaining(s.length());
        }
    }

    /**
     * Restore: the editor starts from the draft left by an earlier edit, which is then used up.
     */
    static class RestoreChangesListener implements DialogInterface.OnClickListener {
        private final ParameterPage page;

        RestoreChangesListener(ParameterPage page) {
            this.page = page;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String draft;
            if (page.parameterType == TYPE_INTRO_EDIT) {
                draft = draftHeadline;
                draftHeadline = "";
            } else {
                draft = draftSummary;
                draftSummary = "";
            }
            page.setupEditor(draft);
            page.dirty = true;
        }
    }

    /**
     * Cancel: the draft is dropped and the editor starts from the text the caller passed.
     */
    static class CancelRestoreListener implements DialogInterface.OnClickListener {
        private final ParameterPage page;

        CancelRestoreListener(ParameterPage page) {
            this.page = page;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (page.parameterType == TYPE_INTRO_EDIT) {
                draftHeadline = "";
            } else {
                draftSummary = "";
            }
            String text = page.getIntent().getStringExtra("com.zentafen.parameter.value");
            page.setupEditor(text == null ? "" : text);
        }
    }
}
