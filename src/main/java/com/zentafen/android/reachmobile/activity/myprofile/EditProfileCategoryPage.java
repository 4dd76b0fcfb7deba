/*
 * Lets the member edit one category of profile questions as a list. onCreate reads the category
 * type and both answer lists from the launching intent. UserProfileTask then opens the question
 * database and obtains the profile off the main thread, and calls loadQuestions, which builds
 * parallel arrays of question ids, titles and flags plus one QuestionPanelView per row. Tapping a
 * row opens an editor activity; onActivityResult copies the returned choices into Profile fields
 * and answer lists, marks the profile changed and redraws that row. Saving returns the edited
 * profile to the caller under result code 112, and leaving with pending edits first asks whether
 * to save.
 */
package com.zentafen.android.reachmobile.activity.myprofile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zentafen.android.matchcore.Database;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchActivity;
import com.zentafen.android.reachmobile.view.QuestionPanelView;

import java.util.ArrayList;

/**
 * Serves as the listener for three sources: the save button through View.OnClickListener, the
 * unsaved-changes dialog through DialogInterface.OnClickListener, and taps on question rows
 * through AdapterView.OnItemClickListener.
 */
public class EditProfileCategoryPage extends MatchActivity implements
		DialogInterface.OnClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

    @Override
    protected String getPageName() {
        return "EditProfileCategoryPage";
    }

    // ----------------------------------------------------------------------------------------------------------//
	// Variables
	// ----------------------------------------------------------------------------------------------------------//

	static final String TAG = EditProfileCategoryPage.class.getSimpleName();
	/**
	 * Opened on a background thread by UserProfileTask and used on the UI thread afterwards. It is
	 * null until then and again after onDestroy, so any query on it must run after loading
	 * finishes.
	 */
	Database database;
	/**
	 * The profile being edited; every accepted editor result is written into its fields, and
	 * saveAndFinish hands this same object back to the caller.
	 */
	Profile profile;
	/**
	 * One cursor slot reused by loadQuestions, updateAnswerDisplay and onActivityResult; each of
	 * them assigns a fresh query result and closes it once done.
	 */
	private Cursor cursor;
	private ListView listView;
	private Button saveButton;
	private TextView titleView;

	/**
	 * Parallel arrays indexed by list position: entry i of questionPanels, questionIds,
	 * questionTitles, singleValues and requiredFlags all describe the same row, and questionCount
	 * is their length.
	 */
	private QuestionPanelView[] questionPanels;
	private EditProfileCategoryPage.ProfileCategoryAdapter adapter;

	private String[] questionTitles;
	private int[] questionIds;
	private int[] singleValues;
	private int[] requiredFlags;
	private int questionCount;
	/**
	 * Set by accepted editor results; while true, leaving the page asks whether to save instead of
	 * finishing at once.
	 */
	private boolean profileChanged;
	/**
	 * Set in onDestroy so that UserProfileTask, if it finishes later, closes the database itself
	 * instead of building the list on a destroyed page.
	 */
	private boolean destroyed;

	/**
	 * Answer ids chosen for the member's own questions and for the sought partner. The editors
	 * return updated lists; editType 5 rows are matched against seekingAnswers and all other
	 * categories against selfAnswers.
	 */
	private ArrayList<Integer> selfAnswers;
	private ArrayList<Integer> seekingAnswers;
	private AlertDialog.Builder dialogBuilder;

	/**
	 * Category index from the intent, 0 to 5, defaulting to 0 when the extra is absent. It picks
	 * the database view in loadQuestions and the analytics event in onStart and saveAndFinish.
	 */
	int editType;

	// ----------------------------------------------------------------------------------------------------------//
	// Methods
	// ----------------------------------------------------------------------------------------------------------//

	@Override
	public void onCreate(Bundle saveInstanceState) {
		setContentView(R.layout.edit_profile_category_page);			
		
		super.onCreate(saveInstanceState);
		
		// Hides the up arrow and makes the action bar transparent, but only when the activity has
		// an action bar.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        }
		
		setTitle(R.string.title_my_profile);

		profileChanged = false;

		initViews();

		// Either answer list may be null when its extra is missing; updateAnswerDisplay treats a
		// null list as no answers.
		editType = getIntent().getIntExtra("com.zentafen.attribute.edit.type", 0);
		selfAnswers = getIntent().getIntegerArrayListExtra("com.zentafen.profile.self.answers");
		seekingAnswers = getIntent().getIntegerArrayListExtra("com.zentafen.profile.seeking.answers");

		// Loading the questions needs both the database and the profile, so it runs in
		// UserProfileTask. The list stays empty until that task's onPostExecute calls
		// loadQuestions.
		try {
			new UserProfileTask(this).execute();

		} catch (Exception e) {
			MatchLog.Error(TAG, "Error in UserProfileTask.", e);
			e.printStackTrace();
		}
	}

    @Override
    public void onStart() {
        super.onStart();
        // Logs a page view for the category; an editType outside 0 to 5 sends nothing.
        switch (editType) {
            case 0:
                AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_EDIT_BASICS_PAGE_VIEW]));
                break;
            case 1:
                AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_EDIT_APPEARANCE_PAGE_VIEW]));
                break;
            case 2:
                AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_EDIT_INTERESTS_PAGE_VIEW]));
                break;
            case 3:
                AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_EDIT_LIFESTYLE_PAGE_VIEW]));
                break;
            case 4:
                AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_EDIT_VALUES_PAGE_VIEW]));
                break;
            case 5:
                AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_EDIT_ABOUT_MY_DATE_PAGE_VIEW]));
                break;
        }
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		// Marks the page as destroyed so a UserProfileTask that is still running stays away from
		// the views. If the task has not yet opened the database, database is still null here, and
		// the task closes the database itself when it completes.
		destroyed = true;
		if (database != null) {
			database.closeDatabase();
			database = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result 4 from an editor is passed straight up to this page's caller, closing both pages.
		if (resultCode == 4) {
			setResult(4);
			finish();
        } else if (resultCode == 36) {
            // Result 36 comes from the pets editor, which openQuestionEditor starts with request
            // code 36. An absent position arrives as -1, and that or any other out-of-range
            // position is dropped without any change.
            int position = data.getIntExtra("com.zentafen.parameter.position", -1);
            if (!isValidPosition(position)) {
                MatchLog.Debug(TAG, "Position - " + position);
                return;
            }

            // The pets editor returns a replacement self answer list, plus the answer ids chosen
            // for this question in a separate list.
            selfAnswers = data.getIntegerArrayListExtra("com.zentafen.profile.self.answers");
            ArrayList<Integer> choices = data.getIntegerArrayListExtra("com.zentafen.parameter.choices");

            // An empty choice list leaves the profile untouched and only redraws the row.
            if (choices.size() > 0) {
                // Looks up the API parameter row for the question; column 1 of that row holds the
                // profile field name the joined choices are written to.
                cursor = database.getApiParameterValue(questionIds[position]);

                if (cursor.getCount() > 0) {
                    String key = cursor.getString(1);
                    StringBuffer value = new StringBuffer();
                    int i;

                    // Joins the choice ids with commas and then trims the last comma, so choices 3
                    // and 7 become "3,7".
                    for (i = 0; i < choices.size(); i++)
                        value.append(choices.get(i) + ",");

                    if (value.length() > 0)
                        value.setLength(value.length() - 1);

                    if (key.equalsIgnoreCase("LikePets"))
                        profile.mLikePets = value.toString();
                    else if (key.equalsIgnoreCase("HavePets"))
                        profile.mHavePets = value.toString();

                    profileChanged = true;

                } else {

                    // With no parameter row, three question ids are mapped to their field names by
                    // hand. Any other id writes nothing, yet the profile is still marked changed
                    // below.
                    if (questionIds[position] == 435 || questionIds[position] == 425 || questionIds[position] == 444) {

                        String key = "";
                        if (questionIds[position] == 435)
                            key = "SeekJob";
                        else if (questionIds[position] == 425)
                            key = "SeekDrink";
                        else if (questionIds[position] == 444)
                            key = "SeekWantKids";

                        StringBuffer value = new StringBuffer();
                        int i;

                        for (i = 0; i < choices.size(); i++)
                            value.append(choices.get(i) + ",");

                        if (value.length() > 0)
                            value.setLength(value.length() - 1);

                        if (key.equalsIgnoreCase("SeekJob"))
                            profile.mSeekJob = value.toString();
                        else if (key.equalsIgnoreCase("SeekDrink"))
                            profile.mSeekDrink = value.toString();
                        else if (key.equalsIgnoreCase("SeekWantKids"))
                            profile.mSeekWantKids = value.toString();
                    }
                }

                profileChanged = true;
                cursor.close();
            }
            // Redraws only the edited row from the updated profile and answer lists.
            updateAnswerDisplay(position);
		} else if (resultCode == 111) {
			// Result 111 comes from the parameter editor, which is started with request code 11.
			// The editor returns the position it was sent, so the edited row can be found again.
			int position = data.getIntExtra("com.zentafen.parameter.position", -1);

			if (!isValidPosition(position)) {
				MatchLog.Debug(TAG, "Position - " + position);
				return;
			}

			// seeking age range
			if (questionIds[position] == 347) {
				// The age range, the member's own height and the seeking height range are edited
				// as Profile fields rather than answer ids. Only the matching fields are copied
				// from the returned profile, and the gender sought is copied along with the age
				// range.
				Profile profileTemp = data.getParcelableExtra("com.zentafen.profile.data");
				profile.mLAge = profileTemp.mLAge;
				profile.mUAge = profileTemp.mUAge;
				profile.mSeeking = profileTemp.mSeeking;

			// own height
			} else if (questionIds[position] == 522) {
				Profile profileTemp = data.getParcelableExtra("com.zentafen.profile.data");
				profile.mHeightFt = profileTemp.mHeightFt;
				profile.mHeightIn = profileTemp.mHeightIn;
				profile.mDisplayHeight = profileTemp.mDisplayHeight;

			// seeking height range
			} else if (questionIds[position] == 177) {
				Profile profileTemp = data.getParcelableExtra("com.zentafen.profile.data");
				profile.mLHeightFt = profileTemp.mLHeightFt;
				profile.mLHeightIn = profileTemp.mLHeightIn;
				profile.mUHeightFt = profileTemp.mUHeightFt;
				profile.mUHeightIn = profileTemp.mUHeightIn;

			} else {
				// Every other question returns both answer lists, which replace the current ones,
				// plus the ids chosen for this question.
				seekingAnswers = data.getIntegerArrayListExtra("com.zentafen.profile.seeking.answers");
				selfAnswers = data.getIntegerArrayListExtra("com.zentafen.profile.self.answers");

				ArrayList<Integer> choices = data.getIntegerArrayListExtra("com.zentafen.parameter.choices");

				if (choices.size() > 0) {
					cursor = database.getApiParameterValue(questionIds[position]);

					if (cursor.getCount() > 0) {
						// The target field is chosen by the name in column 1, compared without
						// regard to case. Multi-value fields store the comma-joined string, while
						// the int fields parse it as one number, so a single choice 12 stores 12.
						String key = cursor.getString(1);
						StringBuffer value = new StringBuffer();
						int i;

						for (i = 0; i < choices.size(); i++)
							value.append(choices.get(i) + ",");

						if (value.length() > 0)
							value.setLength(value.length() - 1);

						if (key.equalsIgnoreCase("SeekBodyType"))
							profile.mSeekBodyType = value.toString();
						else if (key.equalsIgnoreCase("SeekHaveKids"))
							profile.mSeekHasKids = value.toString();
						else if (key.equalsIgnoreCase("SeekEducation"))
							profile.mSeekEducation = value.toString();
						else if (key.equalsIgnoreCase("SeekEthnic"))
							profile.mSeekEthnic = value.toString();
						else if (key.equalsIgnoreCase("SeekEyeColor"))
							profile.mSeekEyeColor = value.toString();
						else if (key.equalsIgnoreCase("SeekHairColor"))
							profile.mSeekHairColor = value.toString();
						else if (key.equalsIgnoreCase("SeekIncome"))
							profile.mSeekIncome = value.toString();
						else if (key.equalsIgnoreCase("SeekMarital"))
							profile.mSeekMarital = value.toString();
						else if (key.equalsIgnoreCase("SeekReligion"))
							profile.mSeekReligion = value.toString();
						else if (key.equalsIgnoreCase("SeekSmoke"))
							profile.mSeekSmoke = value.toString();
						else if (key.equalsIgnoreCase("SeekDrink"))
							profile.mSeekDrink = value.toString();
						else if (key.equalsIgnoreCase("SeekJob"))
							profile.mSeekJob = value.toString();
						else if (key.equalsIgnoreCase("SeekWantKids"))
							profile.mSeekWantKids = value.toString();

						else if (key.equalsIgnoreCase("AstrologicalSign"))
							profile.mAstrologicalSign = Integer.parseInt(value.toString());
                        else if (key.equalsIgnoreCase("LAge"))
                            profile.mLAge = Integer.parseInt(value.toString());
                        else if (key.equalsIgnoreCase("UAge"))
                            profile.mUAge = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("BodyType"))
							profile.mBodyType = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("Drink"))
							profile.mDrink = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("Education"))
							profile.mEducation = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("Ethnic"))
							profile.mEthnic = value.toString();
						else if (key.equalsIgnoreCase("ExerciseHabits"))
							profile.mExerciseHabits = value.toString();
						else if (key.equalsIgnoreCase("EyeColor"))
							profile.mEyeColor = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("FavoriteHotSpots"))
							profile.mFavoriteHotSpots = value.toString();
						else if (key.equalsIgnoreCase("FavoriteThings"))
							profile.mFavoriteThings = value.toString();
						else if (key.equalsIgnoreCase("ForFun"))
							profile.mForFun = value.toString();
						else if (key.equalsIgnoreCase("Gender")) {
							// Gender choices arrive as ids: 9000 is stored as "Male", 9001 as
							// "Female", and any other value as the raw string.
							if("9000".equals(value.toString())) {
								profile.mGender = "Male";
							} else if("9001".equals(value.toString())) {
								profile.mGender = "Female";
							} else {
								profile.mGender = value.toString();
							}
						} else if (key.equalsIgnoreCase("Seeking"))
							profile.mSeeking = value.toString();
						else if (key.equalsIgnoreCase("HeightFt"))
							profile.mHeightFt = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("HeightIn"))
							profile.mHeightIn = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("HairColor"))
							profile.mHairColor = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("HaveKids"))
							profile.mHaveKids = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("HavePets"))
							profile.mHavePets = value.toString();
						else if (key.equalsIgnoreCase("Income"))
							profile.mIncome = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("Interests"))
							profile.mInterests = value.toString();
						else if (key.equalsIgnoreCase("Job"))
							profile.mJob = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("Languages"))
							profile.mLanguages = value.toString();
						else if (key.equalsIgnoreCase("Marital"))
							profile.mMarital = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("PoliticalView"))
							profile.mPoliticalView = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("Religion"))
							profile.mReligion = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("SportsAndExercise"))
							profile.mSportsAndExercise = value.toString();
						else if (key.equalsIgnoreCase("Smoke"))
							profile.mSmoke = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("WantKids"))
							profile.mWantKids = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("SeekLanguages"))
							profile.mSeekLanguages = value.toString();
						else if (key.equalsIgnoreCase("SeekPoliticalView"))
							profile.mSeekPoliticalView = value.toString();

						else if (key.equalsIgnoreCase("LHeightFt"))
							profile.mLHeightFt = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("LHeightIn"))
							profile.mLHeightIn = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("UHeightFt"))
							profile.mUHeightFt = Integer.parseInt(value.toString());
						else if (key.equalsIgnoreCase("UHeightIn"))
							profile.mUHeightIn = Integer.parseInt(value.toString());

						else if (key.equalsIgnoreCase("NumKids"))
							profile.mNumKids = Integer.parseInt(value.toString());

					} else {

						// Without a parameter row, four question ids are mapped by hand. These
						// include 26, the number-of-kids row that loadQuestions inserts; other ids
						// write nothing.
						if (questionIds[position] == 435 || questionIds[position] == 425 || questionIds[position] == 444 || questionIds[position] == 26) {

							String key = "";
							if (questionIds[position] == 435)
								key = "SeekJob";
							else if (questionIds[position] == 425)
								key = "SeekDrink";
							else if (questionIds[position] == 444)
								key = "SeekWantKids";
							else if (questionIds[position] == 26)
								key = "NumKids";

							StringBuffer value = new StringBuffer();
							int i;

							for (i = 0; i < choices.size(); i++)
								value.append(choices.get(i) + ",");

							if (value.length() > 0)
								value.setLength(value.length() - 1);

							if (key.equalsIgnoreCase("SeekJob"))
								profile.mSeekJob = value.toString();
							else if (key.equalsIgnoreCase("SeekDrink"))
								profile.mSeekDrink = value.toString();
							else if (key.equalsIgnoreCase("SeekWantKids"))
								profile.mSeekWantKids = value.toString();
							else if (key.equalsIgnoreCase("NumKids"))
								profile.mNumKids = Integer.parseInt(value.toString());
						}

					}

					cursor.close();
				}
			}

			// Marked changed whenever a valid position comes back, even if no choices were
			// returned.
			profileChanged = true;

			// "have kids" question: the number-of-kids row only applies to some answers
			if(questionIds[position] == 354) {
				// The have-kids answer is saved at once. If the self answers include 56, 58 or 59,
				// the save shows progress; otherwise the number of kids is reset to 0 and the save
				// runs without progress.
				if(selfAnswers.contains(56) 
				|| selfAnswers.contains(58)
				|| selfAnswers.contains(59)) {
					saveProfile(true);
				} else {
					profile.mNumKids = 0;
					saveProfile(false);
				}
			}
			updateAnswerDisplay(position);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key through onBackPressed so the unsaved-changes check applies; any
		// other key returns false without reaching the superclass.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		// With pending edits the member chooses in a dialog; otherwise the page closes without
		// setting a result.
		if (profileChanged) {
			showUnsavedChangesDialog();
		} else {
			finish();
		}
	}

	@Override
	public void onHeaderClick() {
		// The header acts like the back key, including the unsaved-changes prompt.
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Only the save button is registered with this listener, which happens in initViews.
		if (v.getId() == saveButton.getId()) {
			saveAndFinish();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog puts Save on the negative button and Don't save on the positive one. Negative
		// therefore saves and returns the profile, while positive reloads the stored profile,
		// dropping the edits, and closes without a result.
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			saveAndFinish();
		} else {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				profile = ProfileProvider.forceRefreshCurrentUserProfile(getApplicationContext());
				finish();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks that arrive before the questions load fail the bounds check and are ignored.
		if (isValidPosition(position))
			openQuestionEditor(position);
	}

	// ----------------------------------------------------------------------------------------------------------//
	// Methods
	// ----------------------------------------------------------------------------------------------------------//

	private void initViews() {
		listView = (ListView) findViewById(R.id.listEditProfileAttribute);
		// The footer holding the save button is added here, before loadQuestions sets the adapter,
		// as ListView on older platform versions requires.
		listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.save_footer, null));

		saveButton = (Button) findViewById(R.id.buttonSave);
		saveButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.textCategoryTitle);
		titleView.setText(getIntent().getStringExtra("com.zentafen.question.title"));
	}

	private void saveProfile(boolean showLoadingDialog) {
		// Runs SaveProfileTask; it is called only for the immediate save after the have-kids
		// question changes.
		new SaveProfileTask(this, showLoadingDialog).execute();
	}

	private void showUnsavedChangesDialog() {
		// A new dialog is built on each back press with pending edits; both of its buttons call
		// onClick(DialogInterface, int).
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("");
		dialogBuilder.setMessage(getString(R.string.CHANGED_YOUR_PROFILE));
		dialogBuilder.setPositiveButton(getString(R.string.DONT_SAVE), this);
		dialogBuilder.setNegativeButton(getString(R.string.SAVE), this);
		dialogBuilder.show();
	}

	private void saveAndFinish() {
		// Sends the save event for the category, then returns the edited profile as a parcel under
		// result code 112 and closes. Nothing is written to the database here.
		switch (editType) {
            case 0:
                AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_SAVE_BASICS]));
                break;
            case 1:
                AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_SAVE_APPEARANCE]));
                break;
            case 2:
                AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_SAVE_INTERESTS]));
                break;
            case 3:
                AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_SAVE_LIFESTYLE]));
                break;
            case 4:
                AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_SAVE_VALUES]));
                break;
            case 5:
                AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_SAVE_ABOUT_MY_DATE]));
                break;
		}
		Intent intent = new Intent();
		intent.putExtra("com.zentafen.profile.data", (Parcelable) profile);
		setResult(112, intent);
		finish();
	}

	/**
	 * Renders one row's answer text from the profile and the answer lists. Position -1 is skipped;
	 * any other position must already be valid.
	 */
	private void updateAnswerDisplay(int position) {
		if (position == -1)
			return;

		if (questionIds[position] == 347) {
			if ("Male".equals(profile.mSeeking))
				questionPanels[position].setAnswer(getString(R.string.Men_between_ages_num, profile.mLAge, profile.mUAge));
			else
				questionPanels[position].setAnswer(getString(R.string.Women_between_ages_num, profile.mLAge, profile.mUAge));

		} else if (questionIds[position] == 522) {
			// A display height containing 0'0 is shown as 5'5" instead of the stored string.
			if (profile.mDisplayHeight.contains("0'0"))
				questionPanels[position].setAnswer("5'5\"");
			else
				questionPanels[position].setAnswer(profile.mDisplayHeight);

		} else if (questionIds[position] == 177) {
			// A lower bound below 3 feet counts as unset and shows No answer. Otherwise bounds of
			// 5 ft 2 in and 6 ft 0 in read 5'2" to 6'0".
			if (profile.mLHeightFt >= 3)
				questionPanels[position].setAnswer(profile.mLHeightFt + "'" + profile.mLHeightIn + "\" to " + profile.mUHeightFt + "'" + profile.mUHeightIn + "\"");
			else
				questionPanels[position].setAnswer(getString(R.string.NO_ANSWER));
		} else {
			StringBuffer tempBuffer = new StringBuffer();
			int count = 0;
			// answers for these two questions depend on the gender involved
			if (questionIds[position] == 353) {
				if ("9000".equals(profile.mGender) || "Male".equals(profile.mGender)) {
					// For questions 353 and 75, the possible answers are queried with a second
					// argument picked by the member's gender or by the gender sought. Either value
					// may be stored as the id 9000 or as the word Male.
					cursor = database.getPossibleAnswers(questionIds[position], 6);
				} else {
					cursor = database.getPossibleAnswers(questionIds[position], 8);
				}
			} else if (questionIds[position] == 75) {
				if ("9000".equals(profile.mSeeking) || "Male".equals(profile.mSeeking)) {
					cursor = database.getPossibleAnswers(questionIds[position], 9);
				} else {
					cursor = database.getPossibleAnswers(questionIds[position], 7);
				}
			} else {
				cursor = database.getPossibleAnswers(questionIds[position]);
			}
			// Reads each possible answer into a label and an id. The label comes from column 7,
			// falling back to column 2 when that is null, and column 1 holds the answer id as
			// text.
			int size = cursor.getCount();
			String[] values = new String[size];
			int[] ids = new int[size];
			int i;

			for (i = 0; i < size; i++) {
				if (cursor.getString(7) != null)
					values[i] = cursor.getString(7);
				else
					values[i] = cursor.getString(2);

				ids[i] = Integer.parseInt(cursor.getString(1));
				cursor.moveToNext();
			}

			ArrayList<Integer> answers = null;
			// The about-my-date category shows the partner answers; every other category shows the
			// member's own.
			if (editType == 5)
				answers = seekingAnswers;
			else
				answers = selfAnswers;

			if (answers != null) {
				// Only the first matching answer, in possible-answer order, is printed. count
				// still counts every match, and it decides whether to add the more-answers text.
				for (i = 0; i < size; i++) {
					int j;
					for (j = 0; j < answers.size(); j++) {
						if (ids[i] == answers.get(j)) {
							count++;
							if (count <= 1) {
								tempBuffer.append(values[i] + ", ");
							}
						}
					}
				}
			}

			// Removes the comma before the trailing space, so "Tall, " becomes "Tall ". With two
			// matches, the row reads "Tall " followed by the more-answers string.
			if (tempBuffer.length() != 0)
				tempBuffer.deleteCharAt(tempBuffer.length() - 2);
			if (tempBuffer.toString().length() > 1) {
				if (count <= 1) {
					questionPanels[position].setAnswer(tempBuffer.toString());
				} else
					questionPanels[position].setAnswer(tempBuffer.toString() + getString(R.string.txt_more_answers));
			} else {
				// When nothing matches, the partner category shows No preference and the other
				// categories show No answer.
				if (editType == 5)
					questionPanels[position].setAnswer(getString(R.string.NO_PREFERENCE));
				else
					questionPanels[position].setAnswer(getString(R.string.NO_ANSWER));
			}
			cursor.close();
		}
	}

	/**
	 * Refreshes every row once the list is built. The three range and height rows are drawn here
	 * with the same rules as updateAnswerDisplay, and every other row is passed to it.
	 */
	private void updateAllAnswerDisplays() {
		int i;
		StringBuffer tempBuffer = new StringBuffer();
		for (i = 0; i < questionCount; i++) {
			tempBuffer.setLength(0);

			if (questionIds[i] == 347) {
				if ("Male".equals(profile.mSeeking))
					questionPanels[i].setAnswer(getString(R.string.Men_between_ages_num, profile.mLAge, profile.mUAge));
				else
					questionPanels[i].setAnswer(getString(R.string.Women_between_ages_num, profile.mLAge, profile.mUAge));

			} else if (questionIds[i] == 522) {
				if (profile.mDisplayHeight.contains("0'0"))
					questionPanels[i].setAnswer("5'5\"");
				else
					questionPanels[i].setAnswer(profile.mDisplayHeight);

			} else if (questionIds[i] == 177) {
				if (profile.mLHeightFt >= 3)
					questionPanels[i].setAnswer(profile.mLHeightFt + "'" + profile.mLHeightIn + "\" to " + profile.mUHeightFt + "'" + profile.mUHeightIn + "\"");
				else
					questionPanels[i].setAnswer(getString(R.string.NO_ANSWER));
			} else {
				updateAnswerDisplay(i);
			}
		}
	}

	private void openQuestionEditor(int position) {
		// pets question has its own editor
		if (questionIds[position] == 598) {
			// The pets editor receives only the self answers, and its result comes back as code
			// 36.
			Intent intent = new Intent(this, EditProfilePetsPage.class);
			intent.putExtra("com.zentafen.parameter.position", position);
			intent.putExtra("com.zentafen.question.title", questionTitles[position]);
			intent.putExtra("com.zentafen.profile.self.answers", selfAnswers);
			startActivityForResult(intent, 36);

		} else {
			// Every other question goes to the general parameter editor with the row's metadata,
			// both answer lists and the profile. It is started with request code 11, and an
			// accepted edit is handled under result code 111.
			Intent intent = new Intent(this, EditProfileParameterPage.class);
			intent.putExtra("com.zentafen.parameter.type", questionIds[position]);
			intent.putExtra("com.zentafen.question.single.value", singleValues[position]);
			intent.putExtra("com.zentafen.question.required", requiredFlags[position]);
			intent.putExtra("com.zentafen.question.title", questionTitles[position]);
			intent.putExtra("com.zentafen.parameter.position", position);
			intent.putExtra("com.zentafen.profile.self.answers", selfAnswers);
			intent.putExtra("com.zentafen.profile.seeking.answers", seekingAnswers);
			intent.putExtra("com.zentafen.profile.data", (Parcelable) profile);
			intent.putExtra("com.zentafen.category.type", editType);
			startActivityForResult(intent, 11);
		}
	}

	private boolean isValidPosition(int position) {
		// Returns false before loadQuestions has run, because questionIds is still null, and for
		// any index outside the arrays.
		if (position < 0 || questionIds == null || position >= questionIds.length)
			return false;
		else
			return true;
	}

	private void loadQuestions(boolean isAboutMe) {
		// Chooses the database view that lists this category's questions.
		switch (editType) {
        case 0:
            cursor = database.getView("vwBasics", 0);
            break;
        case 1:
            cursor = database.getView("vwAppearance", 0);
            break;
        case 2:
            cursor = database.getView("vwInterest", 0);
            break;
        case 3:
            cursor = database.getView("vwLifestyle", 0);
            break;
        case 4:
            cursor = database.getView("vwBackgroundValues", 0);
            break;
        case 5:
			String seeking = profile.mSeeking;
			// Computes a code for the pair of genders: male seeking male gives 1, male seeking
			// anyone else gives 2, any other gender seeking male gives 4, and otherwise 3. The
			// code selects the gender-specific rows of the about-my-date view.
			String gender = "Male".equals(profile.mGender) ? "Male".equals(seeking) ? "1" : "2" : "Male".equals(seeking) ? "4" : "3";
			cursor = database.getView("vwAboutMyDate", 0, "vwAboutMyDateGenderSpecific", Integer.parseInt(gender));
            break;
		}

		if (isAboutMe) {
			if (cursor != null) {
				questionCount = cursor.getCount();
				// One slot beyond the database rows is reserved for the number-of-kids row
				// inserted after the have-kids question.
				questionCount++;
				questionIds = new int[questionCount];
				questionTitles = new String[questionCount];
				singleValues = new int[questionCount];
				requiredFlags = new int[questionCount];
				questionPanels = new QuestionPanelView[questionCount];
				adapter = new EditProfileCategoryPage.ProfileCategoryAdapter(getApplicationContext(), R.layout.question_panel_middle, R.id.textQuestion);


                // Index of the reserved slot, or -1 when no have-kids row is read.
                int haveKidsIndex = -1;
				// Reads the current row before moving, so the cursor must already sit on its first
				// row; the loop ends when moveToNext fails.
				for (int i = 0; ; i++) {
					questionIds[i] = cursor.getInt(0);
					questionTitles[i] = cursor.getString(1);
					// Question 376 is shown with a fixed title from the resources instead of the
					// database title.
					if (questionIds[i] == 376)
					{
						questionTitles[i] = getString(R.string.Would_you_like_to_have_more_kids);
					}
					singleValues[i] = cursor.getInt(4);
					requiredFlags[i] = cursor.getInt(5);

					questionPanels[i] = new QuestionPanelView(getApplicationContext(), i, questionCount);
					questionPanels[i].setQuestion(questionTitles[i]);
					adapter.add(questionPanels[i]);

					// reserve the next slot for the number-of-kids question
				    if(questionIds[i] == 354)
					{
					    // Skips one index after question 354, leaving a gap right after it; later
					    // rows shift down by one. With 354 at index 2, the next row lands at index
					    // 4 and index 3 waits for the number-of-kids row.
					    i = i + 1;
					    haveKidsIndex = i;
					}
                    if (cursor.moveToNext() == false) {
						break;
					}
				}
				if (haveKidsIndex > -1) 
				{
					// Fills the reserved slot as question 26, single-valued and not required. Its
					// panel is added to the adapter last, but getView draws panels by array index,
					// so it still appears right after the have-kids row.
					questionIds[haveKidsIndex] = 26;
					questionTitles[haveKidsIndex] = getString(R.string.How_many_kids_do_you_have);
					singleValues[haveKidsIndex] = 1;
					requiredFlags[haveKidsIndex] = 0;
					questionPanels[haveKidsIndex] = new QuestionPanelView(getApplicationContext(), haveKidsIndex, questionCount);
					questionPanels[haveKidsIndex].setQuestion(questionTitles[haveKidsIndex]);
					adapter.add(questionPanels[haveKidsIndex]);
				}


				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				// The cursor is closed before the answers are drawn because updateAnswerDisplay
				// reassigns the same cursor field; closing it afterwards would close the wrong
				// cursor.
				cursor.close();
				updateAllAnswerDisplays();
			}
		} else {
			if (cursor != null) {
				// Other categories take the rows in database order, one panel per row.
				questionCount = cursor.getCount();
				questionIds = new int[questionCount];
				questionTitles = new String[questionCount];
				singleValues = new int[questionCount];
				requiredFlags = new int[questionCount];
				questionPanels = new QuestionPanelView[questionCount];
				adapter = new EditProfileCategoryPage.ProfileCategoryAdapter(getApplicationContext(), R.layout.question_panel_middle, R.id.textQuestion);

				for (int i = 0; i < questionCount; i++) {
					questionIds[i] = cursor.getInt(0);
					questionTitles[i] = cursor.getString(1);
					singleValues[i] = cursor.getInt(4);
					requiredFlags[i] = cursor.getInt(5);

					questionPanels[i] = new QuestionPanelView(getApplicationContext(), i, questionCount);
					questionPanels[i].setQuestion(questionTitles[i]);
					adapter.add(questionPanels[i]);

					cursor.moveToNext();
				}

				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				cursor.close();
				updateAllAnswerDisplays();
			}
		}
	}

	// ----------------------------------------------------------------------------------------------------------//
	// Private Classes
	// ----------------------------------------------------------------------------------------------------------//

	private class ProfileCategoryAdapter extends ArrayAdapter<Object> {
		public ProfileCategoryAdapter(Context context, int layoutResourceId,
				int textViewResourceId) {
			super(context, layoutResourceId, textViewResourceId);
		}

		/**
		 * The items added to the adapter only set its count. getView ignores convertView and
		 * returns the prebuilt panel view for the position, so each row keeps its own view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return questionPanels[position].getView();
		}
	}

	/**
	 * Opens the question database and reads the member's stored profile off the main thread,
	 * then lists the questions of this category with their answers. The category of the basics
	 * (editType 0) is the one holding "have kids", so it gets the number-of-kids row.
	 */
	static class UserProfileTask extends android.os.AsyncTask<Void, Void, Boolean> {
		private final EditProfileCategoryPage page;
		/**
		 * Set only when the database fails to open, so onPostExecute can report the error; a
		 * missing profile leaves it null and nothing is shown.
		 */
		private Exception failure;

		UserProfileTask(EditProfileCategoryPage page) {
			this.page = page;
		}

		@Override
		protected void onPreExecute() {
			page.showProgress();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Assigns the page's database field from the background thread.
				page.database = Database.getDatabase(page.getApplicationContext(), Database.PROFILE_DB);
			} catch (Exception e) {
				MatchLog.Error(TAG, "Could not open the question database.", e);
				failure = e;
				return false;
			}
			// A profile that is already set is kept. Otherwise the one passed in the intent is
			// used, and the stored current-user profile serves only when the intent holds none.
			if (page.profile == null) {
				Profile passed = page.getIntent().getParcelableExtra("com.zentafen.profile.data");
				page.profile = passed != null ? passed : ProfileProvider.getCurrentUserProfile(page.getApplicationContext());
			}
			// Returns false when neither source yields a profile.
			return page.profile != null;
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			page.hideProgress();
			// If the page was destroyed while the task ran, the task closes any database still
			// open and builds nothing.
			if (page.destroyed) {
				if (page.database != null) {
					page.database.closeDatabase();
					page.database = null;
				}
				return;
			}
			if (loaded && !page.isFinishing()) {
				page.loadQuestions(page.editType == 0);
			} else if (failure != null && !page.isFinishing()) {
				// An error is reported only when the database failed to open and the page is not
				// finishing.
				com.zentafen.android.matchcore.utility.ErrorHandler.handleError(page, failure, null);
			}
		}
	}

	/**
	 * Stores the edited profile and sends it to the server; with showLoadingDialog the progress
	 * shows while the profile is stored.
	 */
	static class SaveProfileTask extends android.os.AsyncTask<Void, Void, Void> {
		private final EditProfileCategoryPage page;
		private final boolean showLoadingDialog;

		SaveProfileTask(EditProfileCategoryPage page, boolean showLoadingDialog) {
			this.page = page;
			this.showLoadingDialog = showLoadingDialog;
		}

		@Override
		protected void onPreExecute() {
			// Without the flag, the save runs with no visible progress.
			if (showLoadingDialog) {
				page.showProgress();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			Context context = page.getApplicationContext();
			// Turns the profile on before storing it locally; the profile service is then asked to
			// update the member by user id.
			page.profile.mProfileOn = true;
			ProfileProvider.save(context, page.profile);
			com.zentafen.android.matchcore.sync.ProfileService.updateProfileByUserId(context, page.profile.mUserId, 0);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (showLoadingDialog) {
				page.hideProgress();
			}
		}
	}
}
