/*
 * Lets the user edit one search filter or profile field, chosen by an integer parameter type
 * passed in the launching intent, and hands the edited value back to the caller. onCreate reads
 * the type and the profile, then shows one of three layouts and preloads the current value: number
 * pickers for age, distance and height, a text box for postal code, headline and summary, or a
 * multiple-choice list for the answer-based fields. Each choice list is built from a static label
 * array paired by position with a static answer-id array. That pairing is used in both directions:
 * saved ids become checked rows on entry, and checked rows become a comma-separated id string on
 * save. Saving writes into the profile and finishes with the whole profile as the result. Headline
 * and summary are the exception: submitText returns them as a plain string.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.Answer;
import com.zentafen.android.matchcore.dto.AnswerDictionary;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.utility.ConversionHelper;
import com.zentafen.android.matchcore.utility.KeyboardHelper;
import com.zentafen.android.matchcore.utility.LocalizationHelper;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.SiteCode;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.ChoiceListAdapter;

import java.util.HashMap;

/**
 * Implements both the dialog and the view click listener, so the unsaved-changes dialog and the
 * save button both route back into this activity's two onClick overloads.
 */
public class RefineSearchParametersView extends MatchListActivity implements DialogInterface.OnClickListener, View.OnClickListener {
  private static final String TAG = RefineSearchParametersView.class.getSimpleName();

  /**
   * Labels are filled from string resources by loadStringResources, and maritalStatusNames[i]
   * labels the answer id maritalStatusIds[i], so both arrays must keep the same length and order.
   * Because the label arrays are static, every instance shares them and each onCreate rewrites
   * them.
   */
  private static final String[] maritalStatusNames = new String[4];
  private static final int[] maritalStatusIds = {
      221, 223, 224, 222
  };

  /**
   * Three-entry pair used instead of the four-entry one when SiteCode is 3. The list adapter,
   * checkSavedSelections and saveSelections all apply the same test, so they always agree on which
   * pair is active.
   */
  private static final String[] maritalStatusNamesSiteCode3 = new String[3];
  private static final int[] maritalStatusIdsSiteCode3 = {
      221, 224, 222
  };

  /**
   * The male list has six entries and the female list nine. Which pair is used depends on whether
   * profile.mSeeking equals "Male", and that test is repeated identically in onCreate,
   * checkSavedSelections and saveSelections.
   */
  private static final String[] maleBodyTypeNames = new String[6];
  private static final int[] maleBodyTypeIds =
      {
          45, 46, 47,
          48, 49, 55
      };

  /**
   * Shares its first five label keys with the male list, but the stocky label sits at a different
   * position here, so each array must stay paired with its own id array.
   */
  private static final String[] femaleBodyTypeNames = new String[9];
  private static final int[] femaleBodyTypeIds =
      {
          45, 46, 47,
          48, 49, 54,
          55, 52, 53
      };

  /**
   * As with every list type here, row i of the on-screen list carries the answer id at the same
   * index of the id array.
   */
  private static final String[] ethnicityNames = new String[9];
  private static final int[] ethnicityIds =
      {
          87, 88, 89, 90,
          91, 92, 93,
          94, 95
      };

  private static final String[] educationNames = new String[6];
  private static final int[] educationIds =
      {
          80, 81, 82,
          83, 84, 85
      };

  private static final String[] politicalViewNames = new String[7];
  private static final int[] politicalViewIds =
      {
          277, 278, 279,
          280, 281, 282,
          283
      };

  /**
   * Fixed labels used when SiteCode is 1 or no AnswerDictionary is available. Otherwise
   * loadIncomeAnswers replaces both these labels and the ids.
   */
  private static final String[] incomeLabels = {
      "Less Than $25,000", "$25,001 to $35,000", "$35,001 to $50,000",
      "$50,001 to $75,000", "$75,001 to $100,000", "$100,001 to $150,000",
      "$150,001+"
  };

  /**
   * Positions match incomeLabels one to one. The ids are not in ascending order, so every lookup
   * goes by position.
   */
  private static final int[] incomeIds =
      {
          165, 159, 160,
          161, 162, 163,
          164
      };

  private static final String[] smokeNames = new String[5];
  private static final int[] smokeIds =
      {
          297, 298, 299, 300,
          302
      };

  private static final String[] drinkNames = new String[4];
  private static final int[] drinkIds =
      { 76, 77, 78, 561 };

  private static final String[] exerciseNames = new String[4];
  private static final int[] exerciseIds =
      { 96, 97, 98,
          99 };

  private static final String[] hasKidsNames = new String[4];
  private static final int[] hasKidsIds =
      { 57, 56, 58, 59 };

  private static final String[] wantKidsNames = new String[6];
  private static final int[] wantKidsIds =
      { 273, 275, 272, 276,
          274, 568 };

  /**
   * The twelve ids pair with the twelve religionNames entries by index, not by numeric order of
   * the ids.
   */
  private static final String[] religionNames = new String[12];
  private static final int[] religionIds =
      {
          284, 285, 286, 287,
          293, 289, 288, 290,
          292, 294, 295, 296
      };

  /**
   * The same key carries the profile into onCreate and back out in the result built by
   * saveSelections.
   */
  public static String EXTRA_CURRENT_USER_PROFILE = "com.zentafen.intent.extra.CURRENT_USER_PROFILE";

  /**
   * Selects the editor. Types 0, 9 and 17 use pickers; 10, 11 and 12 use the text box; 1 to 8 and
   * 13 to 16 use the choice list. The value is -1 when the intent lacks the extra, and that falls
   * to the list-layout branch with no adapter set.
   */
  private int paramType;
  private Profile profile;
  /**
   * Maps answer id to list row for the current type. checkSavedSelections rebuilds it each time it
   * runs.
   */
  private HashMap<Integer, Integer> optionIndexMap;
  /**
   * Set to 2 for headline and 200 for summary. updateCharCount reports the shortfall against this
   * value.
   */
  private int minTextLength;
  private int currentTextLength;
  private AlertDialog.Builder unsavedDialog;
  /**
   * Read by onKeyDown to decide whether leaving should ask about unsaved text. CharCountWatcher
   * sets it when the text is edited.
   */
  boolean textChanged;
  /**
   * The income labels and ids actually shown. loadIncomeAnswers sets them before the adapter and
   * the id map are built, and saveSelections indexes incomeIdsLoaded by checked row.
   */
  private String[] incomeLabelsLoaded;
  private int[]    incomeIdsLoaded;

  private TextView textTitle;
  private TextView textHint;

  private RelativeLayout singleLayout;
  private RelativeLayout multipleLayout;
  private RelativeLayout editTextLayout;

  private ListView optionList;

  private TextView textParameter;
  private NumberPicker lowerPicker;
  private NumberPicker upperPicker;
  private NumberPicker upperFtPicker;
  private NumberPicker upperInPicker;
  private EditText editText;

  /**
   * Display density read in onCreate. toPixels multiplies by it, so it must be set before any
   * toPixels call.
   */
  private float density;

  /**
   * Constructed with this activity and attached to the text box only for the headline and summary
   * types.
   */
  private TextWatcher charCountWatcher = new CharCountWatcher(this);

  /**
   * Packs the parameter type and profile under the extra names that onCreate reads back, and
   * starts this screen for a result.
   */
  public static void start(Activity activity, Profile profile, int parameterTypeId, int requestCode) {
    Intent intent = new Intent(activity, RefineSearchParametersView.class);
    intent.putExtra("com.zentafen.parameter.type", parameterTypeId);
    intent.putExtra(RefineSearchParametersView.EXTRA_CURRENT_USER_PROFILE, profile);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Converts dp to pixels by multiplying and truncating. For example, density 1.5 turns 25 dp into
   * 37.5, which becomes 37 px.
   */
  int toPixels(int _dp) {
    return (int) (_dp * density);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.parameter_page);

    // The toolbar becomes the support action bar, so its home button arrives in
    // onOptionsItemSelected as android.R.id.home.
    final Toolbar mToolbar = (Toolbar) findViewById(R.id.match_toolbar);
    setSupportActionBar(mToolbar);
    setTitle(R.string.title_filter_search);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setIcon(getResources().getDrawable(android.R.color.transparent));
    }
    // Must run before any adapter is built, because the static label arrays hold nothing until
    // this fills them.
    loadStringResources();

    textChanged = false;
    // Read with the same extra name that start writes.
    paramType = getIntent().getIntExtra("com.zentafen.parameter.type", -1);
    profile = (Profile) getIntent().getParcelableExtra(EXTRA_CURRENT_USER_PROFILE);

    if (profile == null) {
      MatchLog.Error(TAG, "Must pass not null current user profile");
      finish();
      return;
    }

    textTitle = (TextView) findViewById(R.id.textTitle);
    // Picks the title from the type. Postal code, headline and summary overwrite it further down.
    textTitle.setText(getTitleForParam(paramType));

    textHint = (TextView) findViewById(R.id.textHint);
    textHint.setText("");

    singleLayout = (RelativeLayout) findViewById(R.id.relativeSingle);
    multipleLayout = (RelativeLayout) findViewById(R.id.relativeMultiple);
    editTextLayout = (RelativeLayout) findViewById(R.id.relativeEditText);

    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
    // The footer is added here, before setListAdapter is called later in this method, and is
    // registered as not selectable.
    View v = inflater.inflate(R.layout.footer, null, true);
    getListView().addFooterView(v, null, false);

    // Read before the switch below, where every width and margin goes through toPixels.
    density = getResources().getDisplayMetrics().density;

    // Picker-based types: hide the list and text layouts and keep the soft keyboard hidden, since
    // all input comes from NumberPickers.
    if (paramType == 0 || paramType == 9 
        || paramType == 17) {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      multipleLayout.setVisibility(View.GONE);
      editTextLayout.setVisibility(View.GONE);

      textParameter = (TextView) findViewById(R.id.textParameter);
      lowerPicker = (NumberPicker) findViewById(R.id.spinnerLage);

      upperPicker = (NumberPicker) findViewById(R.id.spinnerUage);
      upperFtPicker = (NumberPicker) findViewById(R.id.spinnerUFT);
      upperInPicker = (NumberPicker) findViewById(R.id.spinnerUIN);
      // lowerPicker and upperPicker change meaning per case. They are the age bounds for type 0,
      // only lowerPicker is the distance for type 9, and for imperial height they are the lower
      // bound's feet and inches.
      switch (paramType) {
      case 0: {
        // Stored bounds are clamped into the pickers' 18 to 121 range at the matching end. For
        // example, a stored lower age of 16 shows as 18.
        int lage = profile.mLAge;
        int uage = profile.mUAge;

        if (lage < 18) {
          lage = 18;
        }
        if (uage > 121) {
          uage = 121;
        }

        lowerPicker.setMinValue(18);
        lowerPicker.setMaxValue(121);
        upperPicker.setMinValue(18);
        upperPicker.setMaxValue(121);
        lowerPicker.setValue(lage);
        upperPicker.setValue(uage);
        lowerPicker.setWrapSelectorWheel(false);

        upperPicker.getLayoutParams().width = toPixels(100);
        lowerPicker.getLayoutParams().width = toPixels(100);

        textParameter.setText(getString(R.string.AGE));
        break;
      }
      case 9: {
        // Distance uses a single picker from 1 to 5000. The upper picker and both "to" labels are
        // hidden, and a full-width layout with side margins is applied.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(toPixels(25), 0, toPixels(25), 0);
        lowerPicker.setLayoutParams(params);
        lowerPicker.setWrapSelectorWheel(false);

        textParameter.setText(getString(R.string.DISTANCE));
        findViewById(R.id.first_to).setVisibility(View.GONE);
        findViewById(R.id.second_to).setVisibility(View.GONE);
        upperPicker.setVisibility(View.GONE);
        lowerPicker.setMinValue(1);
        lowerPicker.setMaxValue(5000);

        // A stored distance of 0 shows as 1, the picker's minimum; any other value is shown as
        // stored. The string must parse as an int.
        int miles = Integer.parseInt(profile.mMiles);
        if (miles == 0) {
          lowerPicker.setValue(1);
        } else {
          lowerPicker.setValue(miles);
        }

        break;
      }
      case 17: {
    	// Imperial layout is used when SiteCode is 1 or the locale is not metric. saveSelections
    	// repeats the same test, so the pickers it reads are the ones configured here.
    	if(SiteCode.getSiteCode() == 1 || (!LocalizationHelper.isMetric(getBaseContext()))) {
    		// Here lowerPicker holds the lower bound's feet (3 to 8) and upperPicker holds its
    		// inches (0 to 11). upperFtPicker and upperInPicker hold the upper bound's feet and
    		// inches.
    		lowerPicker.setMinValue(3);
            lowerPicker.setMaxValue(8);
            upperPicker.setMinValue(0);
            upperPicker.setMaxValue(11);

            // Each of the four pickers is narrowed to 50 dp, and margins put a 10 dp gap inside
            // each feet/inch pair.
            upperPicker.getLayoutParams().width = toPixels(50);
            lowerPicker.getLayoutParams().width = toPixels(50);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lowerPicker.getLayoutParams());
            params.setMargins(0, 0, toPixels(10), 0);
            lowerPicker.setLayoutParams(params);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(upperPicker.getLayoutParams());

            upperFtPicker.setMinValue(3);
            upperFtPicker.setMaxValue(8);

            upperInPicker.setMinValue(0);
            upperInPicker.setMaxValue(11);

            upperFtPicker.getLayoutParams().width = toPixels(50);
            upperInPicker.getLayoutParams().width = toPixels(50);

            params1 = new LinearLayout.LayoutParams(upperInPicker.getLayoutParams());
            params1.setMargins(toPixels(10), 0, 0, 0);
            upperInPicker.setLayoutParams(params1);

            // Each picker is loaded from its own profile field, with feet and inches kept
            // separate.
            lowerPicker.setValue(profile.mLHeightFt);
            upperPicker.setValue(profile.mLHeightIn);
            upperFtPicker.setValue(profile.mUHeightFt);
            upperInPicker.setValue(profile.mUHeightIn);

            // Only the second "to" label is shown, padded 20 dp on both sides, between the lower
            // feet/inch pair and the upper pair made visible below.
            findViewById(R.id.first_to).setVisibility(View.GONE);
            TextView second_to = (TextView) findViewById(R.id.second_to);
            second_to.setVisibility(View.VISIBLE);
            params1 = new LinearLayout.LayoutParams(second_to.getLayoutParams());
            params1.leftMargin = toPixels(20);
            params1.rightMargin = toPixels(20);
            second_to.setLayoutParams(params1);
            upperFtPicker.setVisibility(View.VISIBLE);
            upperInPicker.setVisibility(View.VISIBLE);

            textParameter.setText(getString(R.string.HEIGHT_FTIN));
    	} else {
    		// Metric layout: two pickers of whole centimetres from 92 to 270, for the lower and
    		// upper bound.
    		lowerPicker.setMinValue(92);
            lowerPicker.setMaxValue(270);

            upperPicker.setMinValue(92);
            upperPicker.setMaxValue(270);
            lowerPicker.setValue(profile.mSeekLHeightCm);
            upperPicker.setValue(profile.mSeekUHeightCm);
            upperPicker.getLayoutParams().width = toPixels(100);
            lowerPicker.getLayoutParams().width = toPixels(100);

            textParameter.setText(getString(R.string.txt_height_in_centimeters));
    	}
        break;
      }
      }
    } else if (paramType == 10) {
      // Postal code edits the profile's seek postal code in a single-line box. Only the text
      // layout stays visible.
      textTitle.setText(getResources().getString(R.string.ZIP_POSTAL));

      editText = (EditText) findViewById(R.id.editText);          
      editText.setText(profile.mSeekPostalCode);
      editText.setSingleLine(true);   
      singleLayout.setVisibility(View.GONE);
      multipleLayout.setVisibility(View.GONE);
    } else if (paramType == 11
        || paramType == 12) {

      // Headline needs at least 2 characters and summary at least 200. submitText enforces the
      // same numbers.
      if (paramType == 11) {
        textTitle.setText(getString(R.string.EDIT_HEADLINE));
        minTextLength = 2;
      } else {
        textTitle.setText(getString(R.string.EDIT_SUMMARY));
        minTextLength = 200;
      }
      editText = (EditText) findViewById(R.id.editText);
      // The current text comes from the "com.zentafen.parameter.value" extra rather than from the
      // profile. Its length seeds the counter, so the caller must supply that extra for these
      // types.
      String selectedText = getIntent().getStringExtra("com.zentafen.parameter.value");
      editText.setText(selectedText);
      editText.addTextChangedListener(charCountWatcher);
      updateCharCount(selectedText.length());

      singleLayout.setVisibility(View.GONE);
      multipleLayout.setVisibility(View.GONE);
    } else {
      singleLayout.setVisibility(View.GONE);
      editTextLayout.setVisibility(View.GONE);
    }

    // Stays empty for non-list types, so checkSavedSelections then checks no rows.
    String selectedIds = "";
    optionIndexMap = new HashMap<Integer, Integer>();
    if (paramType == 1) {
      // The label array chosen here must match the id array that checkSavedSelections and
      // saveSelections pick for the same site code.
      setListAdapter(new ChoiceListAdapter(getApplicationContext(), R.layout.simple_list_item_multiple_choice_middle, 
    		  SiteCode.getSiteCode() == 3 ? maritalStatusNamesSiteCode3 : maritalStatusNames));
      selectedIds = profile.mSeekMarital;
    } else if (paramType == 2) {
      // The female labels are used for any mSeeking value other than exactly "Male", including
      // null.
      if ("Male".equals(profile.mSeeking)) {
        setListAdapter(new ChoiceListAdapter(getApplicationContext(), R.layout.simple_list_item_multiple_choice_middle, maleBodyTypeNames));
      } else {
        setListAdapter(new ChoiceListAdapter(getApplicationContext(), R.layout.simple_list_item_multiple_choice_middle, femaleBodyTypeNames));
      }
      selectedIds = profile.mSeekBodyType;
    } else if (paramType == 3) {
      setListAdapter(new ChoiceListAdapter(getApplicationContext(), R.layout.simple_list_item_multiple_choice_middle, ethnicityNames));
      selectedIds = profile.mSeekEthnic;
    } else if (paramType == 4) {
      setListAdapter(new ChoiceListAdapter(getApplicationContext(), R.layout.simple_list_item_multiple_choice_middle, educationNames));
      selectedIds = profile.mSeekEducation;
    } else if(paramType == 13){
      setListAdapter(new ChoiceListAdapter(getApplicationContext(), R.layout.simple_list_item_multiple_choice_middle, politicalViewNames));
      selectedIds = profile.mSeekPoliticalView;
    } else if (paramType == 5) {
      // Must run before the adapter is created and before checkSavedSelections, which reads
      // incomeIdsLoaded.
      loadIncomeAnswers();
      setListAdapter(new ChoiceListAdapter(getApplicationContext(), R.layout.simple_list_item_multiple_choice_middle, incomeLabelsLoaded));
      selectedIds = profile.mSeekIncome;
    } else if (paramType == 6) {
      setListAdapter(new ChoiceListAdapter(getApplicationContext(), R.layout.simple_list_item_multiple_choice_middle, drinkNames));
      selectedIds = profile.mSeekDrink;
    } else if (paramType == 7) {
      setListAdapter(new ChoiceListAdapter(getApplicationContext(), R.layout.simple_list_item_multiple_choice_middle, smokeNames));
      selectedIds = profile.mSeekSmoke;
    } else if (paramType == 8) {
      setListAdapter(new ChoiceListAdapter(getApplicationContext(), R.layout.simple_list_item_multiple_choice_middle, religionNames));
      selectedIds = profile.mSeekReligion;
    } else if (paramType == 14) {
      setListAdapter(new ChoiceListAdapter(getApplicationContext(), R.layout.simple_list_item_multiple_choice_middle, exerciseNames));
      selectedIds = profile.mSeekExerciseHabits;
    } else if (paramType == 15) {
      setListAdapter(new ChoiceListAdapter(getApplicationContext(), R.layout.simple_list_item_multiple_choice_middle, hasKidsNames));
      selectedIds = profile.mSeekHasKids;
    } else if (paramType == 16) {
      setListAdapter(new ChoiceListAdapter(getApplicationContext(), R.layout.simple_list_item_multiple_choice_middle, wantKidsNames));
      selectedIds = profile.mSeekWantKids;
    }

    // get a reference to the list
    optionList = getListView();

    optionList.setItemsCanFocus(false);
    // Multiple choice lets rows toggle independently. saveSelections reads each one back with
    // isItemChecked.
    optionList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    optionList.setFocusable(false);

    // Runs last, once the adapter and optionList exist, so the saved ids can be turned into
    // checked rows.
    checkSavedSelections(selectedIds, paramType);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    // The item gets id Menu.NONE (0), which onOptionsItemSelected treats as the save action.
    final MenuItem item = menu.add(android.view.Menu.NONE, android.view.Menu.NONE, 1,
            getResources().getString(R.string.title_filter_search));
    item.setTitle(getString(R.string.crop_save_text)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case Menu.NONE:
        // Headline and summary leave through submitText and its length checks; every other type
        // leaves through saveSelections.
        if (paramType == 11
            || paramType == 12) {
          submitText();
        } else {
          saveSelections();
        }
        break;
      // The toolbar home button is handed to the no-argument onHeaderClick, not the View overload
      // defined below.
      case android.R.id.home:
        onHeaderClick();
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Starts from the fixed income arrays. Unless SiteCode is 1, it swaps in ids and labels from the
   * AnswerDictionary via getAnswerIdsArray(366, true) when a dictionary exists. Labels are looked
   * up from the loaded ids, so both arrays keep matching positions.
   */
  private void loadIncomeAnswers() {
    incomeLabelsLoaded = incomeLabels;
    incomeIdsLoaded = incomeIds;
    if (SiteCode.getSiteCode() != 1) {
      AnswerDictionary dict = Genetics.getAnswerDictionary();
      if (dict != null) {
        incomeIdsLoaded = dict.getAnswerIdsArray(366, true);
        incomeLabelsLoaded = dict.getAnswers(incomeIdsLoaded);
      }
    }
  }

  /**
   * Fills the static label arrays from string resources so they follow the current locale. Only
   * the marital-status array for the active site code is filled; the other keeps whatever an
   * earlier call left, or nulls.
   */
  private void loadStringResources() {
    if (SiteCode.getSiteCode() == 3) {
      maritalStatusNamesSiteCode3[0] = getString(R.string.never_married);
      maritalStatusNamesSiteCode3[1] = getString(R.string.divorced);
      maritalStatusNamesSiteCode3[2] = getString(R.string.widow_widower);
    } else {
      maritalStatusNames[0] = getString(R.string.never_married);
      maritalStatusNames[1] = getString(R.string.currently_separated);
      maritalStatusNames[2] = getString(R.string.divorced);
      maritalStatusNames[3] = getString(R.string.widow_widower);
    }

    maleBodyTypeNames[0] = getString(R.string.slender);
    maleBodyTypeNames[1] = getString(R.string.about_average);
    maleBodyTypeNames[2] = getString(R.string.athletic_toned);
    maleBodyTypeNames[3] = getString(R.string.heavyset);
    maleBodyTypeNames[4] = getString(R.string.few_extra_pounds);
    maleBodyTypeNames[5] = getString(R.string.stocky);

    femaleBodyTypeNames[0] = getString(R.string.slender);
    femaleBodyTypeNames[1] = getString(R.string.about_average);
    femaleBodyTypeNames[2] = getString(R.string.athletic_toned);
    femaleBodyTypeNames[3] = getString(R.string.heavyset);
    femaleBodyTypeNames[4] = getString(R.string.few_extra_pounds);
    femaleBodyTypeNames[5] = getString(R.string.curvy);
    femaleBodyTypeNames[6] = getString(R.string.stocky);
    femaleBodyTypeNames[7] = getString(R.string.big_beautiful);
    femaleBodyTypeNames[8] = getString(R.string.full_figured);

    ethnicityNames[0] = getString(R.string.black_african_descent);
    ethnicityNames[1] = getString(R.string.white_caucasian);
    ethnicityNames[2] = getString(R.string.east_indian);
    ethnicityNames[3] = getString(R.string.asian);
    ethnicityNames[4] = getString(R.string.latino_hispanic);
    ethnicityNames[5] = getString(R.string.middle_eastern);
    ethnicityNames[6] = getString(R.string.pacific_islander);
    ethnicityNames[7] = getString(R.string.native_american);
    ethnicityNames[8] = getString(R.string.other);

    educationNames[0] = getString(R.string.high_school);
    educationNames[1] = getString(R.string.some_college);
    educationNames[2] = getString(R.string.associates_degree);
    educationNames[3] = getString(R.string.bachelors_degree);
    educationNames[4] = getString(R.string.graduate_degree);
    educationNames[5] = getString(R.string.phd_postdoctoral);

    politicalViewNames[0] = getString(R.string.ultra_conservative);
    politicalViewNames[1] = getString(R.string.conservative);
    politicalViewNames[2] = getString(R.string.middle_of_road);
    politicalViewNames[3] = getString(R.string.liberal);
    politicalViewNames[4] = getString(R.string.very_liberal);
    politicalViewNames[5] = getString(R.string.non_conformist);
    politicalViewNames[6] = getString(R.string.some_other_viewpoint);

    smokeNames[0] = getString(R.string.no_way);
    smokeNames[1] = getString(R.string.occasionally);
    smokeNames[2] = getString(R.string.daily);
    smokeNames[3] = getString(R.string.cigar_aficionado);
    smokeNames[4] = getString(R.string.trying_to_quit);

    drinkNames[0] = getString(R.string.never);
    drinkNames[1] = getString(R.string.social_drinker);
    drinkNames[2] = getString(R.string.regularly);
    drinkNames[3] = getString(R.string.moderately);

    exerciseNames[0] = getString(R.string.never);
    exerciseNames[1] = getString(R.string.one_two_per_week);
    exerciseNames[2] = getString(R.string.three_four_per_week);
    exerciseNames[3] = getString(R.string.five_more_per_week);

    hasKidsNames[0] = getString(R.string.no);
    hasKidsNames[1] = getString(R.string.yes_sometimes_home);
    hasKidsNames[2] = getString(R.string.yes_live_away_home);
    hasKidsNames[3] = getString(R.string.yes_live_at_home);

    wantKidsNames[0] = getString(R.string.definitely);
    wantKidsNames[1] = getString(R.string.someday);
    wantKidsNames[2] = getString(R.string.not_sure);
    wantKidsNames[3] = getString(R.string.probably_not);
    wantKidsNames[4] = getString(R.string.no_kids);
    wantKidsNames[5] = getString(R.string.no_but_ok_if_partner_kids);

    religionNames[0] = getString(R.string.agnostic);
    religionNames[1] = getString(R.string.atheist);
    religionNames[2] = getString(R.string.buddhist_taoist);
    religionNames[3] = getString(R.string.christian_catholic);
    religionNames[4] = getString(R.string.christian_lds);
    religionNames[5] = getString(R.string.christian_other);
    religionNames[6] = getString(R.string.christian_protestant);
    religionNames[7] = getString(R.string.hindu);
    religionNames[8] = getString(R.string.jewish);
    religionNames[9] = getString(R.string.muslim_islam);
    religionNames[10] = getString(R.string.spiritual_not_religious);
    religionNames[11] = getString(R.string.other);
  }

  /**
   * Turns a comma-separated id string into checked rows. It first maps every id of the current
   * type's id array to its row, then checks the rows whose ids appear. With maritalStatusIds,
   * "223,224" checks rows 1 and 2. Nothing happens when selectedIds or optionList is null.
   */
  private void checkSavedSelections(String selectedIds, int paramType) {
    if (selectedIds != null && optionList != null) {
      // Cleared first, so ids left from another type never match rows of this list.
      optionIndexMap.clear();

      // map each answer id to its position in the list
      if (paramType == 1) {
    	  // Must use the same site-code test as the adapter built in onCreate, or rows and ids
    	  // fall out of step.
    	  int[] mStatusIds = SiteCode.getSiteCode() == 3 ? maritalStatusIdsSiteCode3 : maritalStatusIds;
    	  for (int i = 0; i < mStatusIds.length; i++) {
          optionIndexMap.put(mStatusIds[i], i);
        }
      } else if (paramType == 2) {
        if ("Male".equals(profile.mSeeking)) {
          for (int i = 0; i < maleBodyTypeIds.length; i++) {
            optionIndexMap.put(maleBodyTypeIds[i], i);
          }
        } else {
          for (int i = 0; i < femaleBodyTypeIds.length; i++) {
            optionIndexMap.put(femaleBodyTypeIds[i], i);
          }
        }
      } else if (paramType == 3) {
        for (int i = 0; i < ethnicityIds.length; i++) {
          optionIndexMap.put(ethnicityIds[i], i);
        }
      } else if (paramType == 4) {
        for (int i = 0; i < educationIds.length; i++) {
          optionIndexMap.put(educationIds[i], i);
        }
      } else if (paramType == 5) {
        // Uses the loaded income ids, so loadIncomeAnswers must already have run.
        for (int i = 0; i < incomeIdsLoaded.length; i++) {
          optionIndexMap.put(incomeIdsLoaded[i], i);
        }
      } else if (paramType == 6) {
        for (int i = 0; i < drinkIds.length; i++) {
          optionIndexMap.put(drinkIds[i], i);
        }
      } else if (paramType == 7) {
        for (int i = 0; i < smokeIds.length; i++) {
          optionIndexMap.put(smokeIds[i], i);
        }
      } else if (paramType == 8) {
        for (int i = 0; i < religionIds.length; i++) {
          optionIndexMap.put(religionIds[i], i);
        }
      } else if (paramType == 13) {
        for (int i = 0; i < politicalViewIds.length; i++) {
          optionIndexMap.put(politicalViewIds[i], i);
        }
      } else if (paramType == 14) {
        for (int i = 0; i < exerciseIds.length; i++) {
          optionIndexMap.put(exerciseIds[i], i);
        }
      } else if (paramType == 15) {
        for (int i = 0; i < hasKidsIds.length; i++) {
          optionIndexMap.put(hasKidsIds[i], i);
        }
      } else if (paramType == 16) {
        for (int i = 0; i < wantKidsIds.length; i++) {
          optionIndexMap.put(wantKidsIds[i], i);
        }
      }

      // A string with commas is consumed one token at a time from the front until it is empty.
      if (selectedIds.contains(",")) {
        while (selectedIds.length() > 0) {
          int indexOfComma = selectedIds.indexOf(",");
          String id;
          try {
            // The last token is looked up without a containsKey test. An id missing from the map
            // gives a null index, whose unboxing lands in the NullPointerException handler and
            // ends the loop.
            if (indexOfComma == -1) {
              Integer optionIndex = optionIndexMap.get(Integer.parseInt(selectedIds.trim()));
              optionList.setItemChecked(optionIndex, true);
              selectedIds = "";
            } else {
              id = selectedIds.substring(0, indexOfComma);
              // Ids not in the map are skipped and parsing moves on to the next token.
              if (optionIndexMap.containsKey(Integer.parseInt(id.trim()))) {
                Integer optionIndex = optionIndexMap.get(Integer.parseInt(id.trim()));
                optionList.setItemChecked(optionIndex, true);
              }
              // Drops the token and its comma. For example, "87,89" becomes "89", which then takes
              // the last-token path.
              selectedIds = selectedIds.substring(indexOfComma + 1, selectedIds.length());
            }
          } catch (NumberFormatException e) {
            // skip the entry that is not a number
            selectedIds = indexOfComma == -1 ? "" : selectedIds.substring(indexOfComma + 1, selectedIds.length());
          } catch (NullPointerException e) {
            // Ends parsing; rows checked so far stay checked.
            selectedIds = "";
          }
        }
      } else {
        // A single id with no comma. An empty string checks nothing, and a non-numeric or unknown
        // id is ignored.
        if (selectedIds.length() > 0) {
          try {
            int profileValue = Integer.parseInt(selectedIds.trim());
            if (optionIndexMap.containsKey(profileValue)) {
              Integer optionIndex = optionIndexMap.get(profileValue);
              if (optionIndex != null) {
                optionList.setItemChecked(optionIndex, true);
              }
            }
          } catch (NumberFormatException e) {
          } catch (NullPointerException e2) {
          }
        }
      }
    }
  }

  /**
   * Records the length and shows how many characters are still missing. For example, a
   * 150-character summary shows "50 chars needed", and at or above the minimum the hint is
   * cleared. Both branches compute the same text from minTextLength.
   */
  private void updateCharCount(int length) {
    currentTextLength = length;
    if (paramType == 11) {
      if (currentTextLength < minTextLength) {
        textHint.setText((minTextLength - currentTextLength) + " chars needed");
      } else {
        textHint.setText("");
      }
    } else {
      if (currentTextLength < minTextLength) {
        textHint.setText((minTextLength - currentTextLength) + " chars needed");
      } else {
        textHint.setText("");
      }
    }
  }

  /**
   * Checks the typed length against the limits set in onCreate. If the text is too short it shows
   * a toast and keeps the screen open. Otherwise it returns the text, with carriage returns turned
   * into spaces, under the value extra. The result code is the parameter type rather than
   * RESULT_OK and no profile is attached, so callers must read the value extra instead.
   */
  private void submitText() {
    int charsTyped = editText.getText().toString().length();
    new Genetics(getApplication());
    if (paramType == 11 && charsTyped < 2) {
      Genetics.showToast(getString(R.string.PLEASE_ENTER_A_HEADLINE_THAT_IS), this);
    } else if (paramType == 12 && charsTyped < 200) {
      // The minimum of 200 is passed as the format argument, matching the summary limit checked
      // just above.
      Genetics.showToast(
          String.format(getString(R.string.PLEASE_ENTER_A_SUMMARY_THAT_IS), "200")
          , this);
    } else {

      Intent data = new Intent();
      data.putExtra("com.zentafen.parameter.value", editText.getText().toString().replace("\r", " "));
      setResult(paramType, data);
      finish();
    }
  }

  /**
   * Reads the active editor back into the profile, then returns the whole profile under
   * EXTRA_CURRENT_USER_PROFILE with RESULT_OK and closes the screen.
   */
  private void saveSelections() {
    StringBuffer selectedIds = new StringBuffer();
    Intent data = new Intent();

    if (paramType == 0) {
      // fall back to defaults when a picker reports a value below the minimum

      int lage;
      int uage;

      // A picker value below 18 falls back to 18 for the lower bound and 35 for the upper.
      if (lowerPicker.getValue() >= 18) {
        lage = lowerPicker.getValue();
      } else {
        lage = 18;
      }

      if (upperPicker.getValue() >= 18) {
        uage = upperPicker.getValue();
      } else {
        uage = 35;
      }

      // Reversed bounds are swapped. For example, lower 40 and upper 30 are saved as 30 to 40.
      if (lage > uage) {
        int temp = lage;
        lage = uage;
        uage = temp;
      }

      profile.mLAge = lage;
      profile.mUAge = uage;
    } else if (paramType == 9) {
      // Stored as the decimal string of the picker value, the same form that onCreate parses with
      // Integer.parseInt.
      String miles = lowerPicker.getValue() + "";
      miles = miles.replace(" " + getString(R.string.miles), "");
      profile.mMiles = miles;
    } else if(paramType == 17) {
        // Same imperial test as in onCreate, so the four pickers read here match the ones that
        // were configured.
        if(SiteCode.getSiteCode() == 1 || (!LocalizationHelper.isMetric(getBaseContext()))) {
      	  int lHeightFt;
            int lHeightIn;
            int uHeightFt;
            int uHeightIn;

            // Feet below 3 fall back to 3 for the lower bound and 8 for the upper. Inches are
            // taken as the pickers report them.
            if (lowerPicker.getValue() >= 3) {
                lHeightFt = lowerPicker.getValue();
            } else {
                lHeightFt = 3;
            }

            if (upperFtPicker.getValue() >= 3) {
                uHeightFt = upperFtPicker.getValue();
            } else {
                uHeightFt = 8;
            }

            lHeightIn = upperPicker.getValue();
            uHeightIn = upperInPicker.getValue();

            // if the low height has greater feet value
            // swap them
            if (lHeightFt > uHeightFt) {
                // Feet and inches move together so each bound stays a real height. For example, 6
                // ft 2 in to 5 ft 10 in becomes 5 ft 10 in to 6 ft 2 in.
                int temp = lHeightFt;
                lHeightFt = uHeightFt;
                uHeightFt = temp;
                temp = lHeightIn;
                lHeightIn = uHeightIn;
                uHeightIn = temp;
            } else if (lHeightFt == uHeightFt) {
                // if the feet are the same but the inch is greater
                // swap them so in the end lowest height is lower
                if (lHeightIn > uHeightIn) {
                    // For example, 5 ft 11 in to 5 ft 4 in is saved as 5 ft 4 in to 5 ft 11 in.
                    int temp = lHeightIn;
                    lHeightIn = uHeightIn;
                    uHeightIn = temp;
                }
            }

            // set the values in the profile
            profile.mLHeightFt = lHeightFt;
            profile.mLHeightIn = lHeightIn;
            profile.mUHeightFt = uHeightFt;
            profile.mUHeightIn = uHeightIn;
      } else {
    	  // Metric path: centimetre bounds are stored and then ordered by Answer.arrangeLowHigh,
    	  // which returns the lower value first.
    	  int lHeightCm = lowerPicker.getValue();
          int uHeightCm = upperPicker.getValue();

          profile.mSeekLHeightCm = lHeightCm;
          profile.mSeekUHeightCm = uHeightCm;

          /* Arrange the Low/High Height pairs per their lowest height and return a pair with low first, high second */
          Pair<Integer, Integer> arrangedPair = Answer.arrangeLowHigh(new Pair<Integer, Integer>(profile.mSeekLHeightCm, profile.mSeekUHeightCm));
          profile.mSeekLHeightCm = arrangedPair.first;
          profile.mSeekUHeightCm = arrangedPair.second;

          // Each centimetre bound is converted to inches and then to a feet/inch pair, so the
          // imperial profile fields describe the same range as the metric ones.
          Pair<Integer, Integer> feetInch = ConversionHelper.getInchesToFeetInches(ConversionHelper.getCentimetersToInches(profile.mSeekLHeightCm));
          Pair<Integer, Integer> feetInch2 = ConversionHelper.getInchesToFeetInches(ConversionHelper.getCentimetersToInches(profile.mSeekUHeightCm));

          profile.mLHeightFt = feetInch.first;
          profile.mLHeightIn = feetInch.second;
          profile.mUHeightFt = feetInch2.first;
          profile.mUHeightIn = feetInch2.second;
      }
    } else if (paramType == 10) { 
      // Stored exactly as typed, with no trimming or length check.
      profile.mSeekPostalCode = editText.getText().toString();
    } else if (paramType == 11) {
      profile.mHeadline = editText.getText().toString().replace("\r", " ");
    } else if (paramType == 12) {
      profile.mEssayText = editText.getText().toString();
    } else {
      // List types: each checked row i is mapped back through the current type's id array.
      // answerId keeps its previous value when no branch matches, and a value of 0 is never
      // appended.
      int answerId = 0;

      optionList = getListView();
      ListAdapter adapter = optionList.getAdapter();
      int numItems = adapter.getCount();

      for (int i = 0; i < numItems; i++) {
        if (optionList.isItemChecked(i)) {
          // Uses the same site-code test as the adapter, so row i indexes the array that labelled
          // it.
          if (paramType == 1) {
        	if (SiteCode.getSiteCode() == 3) {
        		answerId = maritalStatusIdsSiteCode3[i];
        	} else {
        		answerId = maritalStatusIds[i];
        	}
          } else if (paramType == 2) {
            if ("Male".equals(profile.mSeeking)) {
              answerId = maleBodyTypeIds[i];
            } else {
              answerId = femaleBodyTypeIds[i];
            }
          } else if (paramType == 3) {
            answerId = ethnicityIds[i];
          } else if (paramType == 4) {
            answerId = educationIds[i];
          } else if (paramType == 5) {
            answerId = incomeIdsLoaded[i];
          } else if (paramType == 6) {
            answerId = drinkIds[i];
          } else if (paramType == 7) {
            answerId = smokeIds[i];
          } else if (paramType == 8) {
            answerId = religionIds[i];
          } else if (paramType == 13) {
            answerId = politicalViewIds[i];
          } else if (paramType == 14) {
            answerId = exerciseIds[i];
          } else if (paramType == 15) {
            answerId = hasKidsIds[i];
          } else if (paramType == 16) {
            answerId = wantKidsIds[i];
          }

          if (answerId != 0) {
            // Each id is appended with a trailing comma. For example, checked rows 0 and 2 of the
            // ethnicity list give "87,89,".
            selectedIds.append(answerId + ",");
          }
        }
      }
      // get rid of the last comma the tracks the id's
      if (selectedIds.length() > 0) {
        // Drops that final comma, leaving "87,89". With nothing checked the string stays empty,
        // and an empty value is stored.
        selectedIds.setLength(selectedIds.length() - 1);
      }
      storeSelectedValue(selectedIds.toString());
    }
    KeyboardHelper.hideKeyboard(this);
    data.putExtra(EXTRA_CURRENT_USER_PROFILE, profile);
    setResult(Activity.RESULT_OK, data);
    finish();
  }

  /**
   * Writes the joined id string into the profile field for the current list type. A type with no
   * field here logs an error and leaves the profile unchanged.
   */
  void storeSelectedValue(String selectedIds) {
    switch (paramType) {
    case 1:
      profile.mSeekMarital = selectedIds;
      break;
    case 2:
      profile.mSeekBodyType = selectedIds;
      break;
    case 3:
      profile.mSeekEthnic = selectedIds;
      break;
    case 4:
      profile.mSeekEducation = selectedIds;
      break;
    case 13:
      profile.mSeekPoliticalView = selectedIds;
      break;
    case 5:
      profile.mSeekIncome = selectedIds;
      break;
    case 6:
      profile.mSeekDrink = selectedIds;
      break;
    case 7:
      profile.mSeekSmoke = selectedIds;
      break;
    case 8:
      profile.mSeekReligion = selectedIds;
      break;
    case 10:
      profile.mSeekPostalCode = selectedIds;
      break;
    case 14:
      profile.mSeekExerciseHabits = selectedIds;
      break;
    case 15:
      profile.mSeekHasKids = selectedIds;
      break;
    case 16:
      profile.mSeekWantKids = selectedIds;
      break;
    default:
      MatchLog.Error(TAG, "populateMultiselectionParamsForCurrentUserProfile reached default mParamType: " + paramType);
    }
  }

  /**
   * Types without their own title, such as 0 and 9, get BASIC_SETTING. Types 10, 11 and 12 also
   * start with it, but onCreate then replaces it.
   */
  private String getTitleForParam(int paramType) {
    String title = "";
    switch (paramType) {
    case 1:
      title = getString(R.string.MARITAL_STATUS);
      break;
    case 2:
      title = getString(R.string.BODY_TYPE);
      break;
    case 3:
      title = getString(R.string.ETHNICITY);
      break;
    case 4:
      title = getString(R.string.EDUCATION);
      break;
    case 5:
      title = getString(R.string.INCOME);
      break;
    case 6:
      title = getString(R.string.DRINK);
      break;
    case 7:
      title = getString(R.string.SMOKE);
      break;
    case 8:
      title = getString(R.string.RELIGION);
      break;
    case 13:
      title = getString(R.string.POLITICAL_VIEWS);
      break;
    case 14:
      title = getString(R.string.EXERCISE_FREQUENCY);
      break;
    case 15:
      title = getString(R.string.HAS_KIDS);
      break;
    case 16:
      title = getString(R.string.WANTS_KIDS);
      break;
    case 17:
      title = getString(R.string.HEIGHT);
      break;
    default:
      title = getString(R.string.BASIC_SETTING);
      break;
    }

    return title;
  }

  /**
   * The positive button is labelled DONT_SAVE and the negative SAVE. onClick(DialogInterface, int)
   * maps them to finish and submitText, so labels and handling must change together.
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
    boolean ret = true;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (textChanged && (paramType == 11
              || paramType == 12)) {
        showUnsavedChangesDialog();
      } else {
        finish();
      }
    } else {
      ret = false;
    }
    return ret;
  }

  /**
   * Header clicks that carry a view do nothing here.
   */
  @Override
  public void onHeaderClick(View v) {
  }

  @Override
  protected String getSessionPageName() {
    return TAG;
  }


  /**
   * SAVE goes through submitText's length checks, so text that is too short keeps the screen open
   * with a toast. DONT_SAVE closes without setting a result.
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_NEGATIVE) {
      submitText();
    } else if (which == DialogInterface.BUTTON_POSITIVE) {
      finish();
    }
  }


  /**
   * The buttonSave view follows the same routing as the menu save item; other views are ignored.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.buttonSave) {
      if (paramType == 11
              || paramType == 12) {
        submitText();
      } else {
        saveSelections();
      }
    }
  }

  /**
   * Updates the missing-characters hint as the text is edited.
   */
  static class CharCountWatcher implements TextWatcher {
    private final RefineSearchParametersView view;

    CharCountWatcher(RefineSearchParametersView view) {
      this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      view.textChanged = true;
      view.updateCharCount(s.length());
    }
  }
}
