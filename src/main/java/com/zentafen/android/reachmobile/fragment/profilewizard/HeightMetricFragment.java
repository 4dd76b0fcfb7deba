/*
 * A wizard page where the member sets their own height and the range of heights they seek, in
 * centimetres, on three NumberPickers. onCreate loads the arguments, so page and savedProfileData
 * are set before onCreateView reads page for the titles and the member's gender. onCreateView
 * finds the views, sets the titles, limits each picker to 92–270 and picks a locale and gender
 * default for the self picker. onViewStateRestored runs afterwards and overwrites the pickers with
 * valid saved heights. saveToProfile reads the pickers back, passes the seek range through
 * Answer.arrangeLowHigh and adds feet and inches equivalents.
 */
package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.dto.Answer;
import com.zentafen.android.matchcore.dto.Page;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.utility.ConversionHelper;
import com.zentafen.android.matchcore.utility.LocalizedString;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.HeightDefaults;
import com.zentafen.android.reachmobile.view.NumberPicker;

import java.util.Locale;

public class HeightMetricFragment
    extends ProfileWizardFragment
    implements Constants

{
    private static final String LOG_TAG = HeightMetricFragment.class.getSimpleName();

    /**
     * Holds the member's own height in centimetres; saveToProfile parses its current value as an
     * int.
     */
    private NumberPicker selfHeightPicker;

    /**
     * The seek range may be entered in either order on these two pickers; saveToProfile passes the
     * pair through Answer.arrangeLowHigh before storing it.
     */
    private NumberPicker seekFromPicker;
    private NumberPicker seekToPicker;
    private TextView selfHeightText;
    private TextView seekHeightText;
    private ViewGroup rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills page and savedProfileData from the arguments; setupTexts and restoreProfileState
        // dereference them, so this must run before the view is built.
        super.loadArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept in a field because findViews looks up every picker and text view from it.
        rootView = (ViewGroup) inflater.inflate(R.layout.profile_wizard_height_metric_self_and_seek,
                container, false);
        
        // Find the CM self pickers.
        findViews();

        // Set the title text
        setupTexts();
       
        return rootView;
    }
    
    @Override 
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView, so valid saved heights replace the default self height that
        // initPickers selected; a null savedProfileData throws here.
        this.restoreProfileState();
    }
    
    @Override
    public Profile saveToProfile(Profile profileData)
    {
        profileData.mHeightCm = Integer.parseInt(selfHeightPicker.getCurrentValue());
        profileData.mSeekLHeightCm = Integer.parseInt(seekFromPicker.getCurrentValue());
        profileData.mSeekUHeightCm = Integer.parseInt(seekToPicker.getCurrentValue());

        // The from/to pair goes through Answer.arrangeLowHigh and its first and second are written
        // back as the lower and upper seek heights, so the feet and inches below use the arranged
        // values.
        Pair<Integer, Integer> lowHighHeights = Answer.arrangeLowHigh(new Pair<Integer, Integer>(profileData.mSeekLHeightCm, profileData.mSeekUHeightCm));
        profileData.mSeekLHeightCm = lowHighHeights.first;
        profileData.mSeekUHeightCm = lowHighHeights.second;
        
        /*
         * Convert to profile ft and inches, then save to profile data.
         */
        Pair<Integer, Integer> ftIn = ConversionHelper
                .getInchesToFeetInches(ConversionHelper.getCentimetersToInches(profileData.mHeightCm));
        Pair<Integer, Integer> lFtIn = ConversionHelper
                .getInchesToFeetInches(ConversionHelper.getCentimetersToInches(profileData.mSeekLHeightCm));
        Pair<Integer, Integer> uFtIn = ConversionHelper
                .getInchesToFeetInches(ConversionHelper.getCentimetersToInches(profileData.mSeekUHeightCm));

        // The profile keeps both unit systems; these imperial fields are derived from the
        // centimetre values just saved, not read from the pickers.
        profileData.mHeightFt = ftIn.first;
        profileData.mHeightIn = ftIn.second;
        profileData.mLHeightFt = lFtIn.first;
        profileData.mLHeightIn = lFtIn.second;
        profileData.mUHeightFt = uFtIn.first;
        profileData.mUHeightIn = uFtIn.second;
        return profileData;
    }

    @Override
    public void onResume()
    {
        super.onResume(); 
    }


    /**
     * Must run before setupTexts, which writes to the text views and sets ranges on the pickers
     * found here.
     */
    private void findViews() {
        selfHeightText = (TextView) rootView.findViewById(R.id.self_height_textView);
        selfHeightPicker = (NumberPicker) rootView.findViewById(R.id.self_cm_numberPicker);

        seekHeightText = (TextView) rootView.findViewById(R.id.seek_height_textView);
        seekFromPicker = (NumberPicker) rootView.findViewById(R.id.seek_cm_from_numberPicker);
        seekToPicker = (NumberPicker) rootView.findViewById(R.id.seek_cm_to_numberPicker);
    }

    private void setupTexts() {
        // Persist the Self Question Title
        selfHeightText.setText(page.mQuestion.mQuestionText);
        // The seek title defaults to R.string.how_tall_she and switches to how_tall_he when the
        // sought gender matches either male constant, ignoring case.
        String questionSeek = getString(R.string.how_tall_she);
        
        if(LocalizedString.equalsIgnoreCase(page.mGenderSeeking, Page.GENDER_MALE) 
                || LocalizedString.equalsIgnoreCase(page.mGenderSeeking, Page.GENDER_SEEKING_MALE) ) {
            questionSeek = getString(R.string.how_tall_he);
        }
        seekHeightText.setText(questionSeek);

        // The default self height uses the member's own gender, page.mGender, not the sought one.
        initPickers(page.mGender);
    }
    
    private void initPickers(LocalizedString pageGender) 
    {
        // Same inclusive bounds as isValidHeight; change both together or restored values and
        // picker ranges will disagree.
        final int MIN_HEIGHT = 92;
        final int MAX_HEIGHT = 270;

        // Limit the pickers to the supported centimetre range.
        selfHeightPicker.setRange(MIN_HEIGHT, MAX_HEIGHT);
        seekFromPicker.setRange(MIN_HEIGHT, MAX_HEIGHT);
        seekToPicker.setRange(MIN_HEIGHT, MAX_HEIGHT);

        // Select a default self height for the locale and gender.
        Locale currentLocale = Locale.getDefault();
        // The result is passed to setCurrent as a picker value, and pageGender is compared by
        // value to Page.GENDER_MALE, ignoring case, to select the male default.
        int defaultIndex = new HeightDefaults().defaultIndex(currentLocale, LocalizedString.equalsIgnoreCase(pageGender, Page.GENDER_MALE));
        // Only the self picker gets a default; the seek pickers show whatever NumberPicker selects
        // after setRange until a saved value is restored.
        selfHeightPicker.setCurrent(defaultIndex);
    }
    
    private void restorePickerValue(int profileValue, NumberPicker picker)
    {
        // Out-of-range values, such as 0 for a height never saved, are skipped so the picker keeps
        // its current value; 91 is skipped, while 92 and 270 are applied.
        if(isValidHeight(profileValue))
        {
            picker.setCurrent(profileValue); 
        }
    }
    
    private boolean isValidHeight(int height)
    {
        return (height >= 92 && height <= 270);
    }

    public void restoreProfileState()
    {
        if( savedProfileData == null )
        {
            throw new IllegalStateException("User Profile is NULL - cannont load existing profile data.");
        }
        restorePickerValue(savedProfileData.mHeightCm, selfHeightPicker);
        restorePickerValue(savedProfileData.mSeekLHeightCm, seekFromPicker);
        restorePickerValue(savedProfileData.mSeekUHeightCm, seekToPicker);
    }


}
