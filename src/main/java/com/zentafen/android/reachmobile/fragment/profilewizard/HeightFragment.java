/*
 * Collects the member's own height and the height range sought, as three feet-and-inches pairs of
 * NumberPickers. onCreateView gives each picker its range and a default. loadProfileValues then
 * overwrites those with saved values or, where the saved feet are 0, with fallback pairs from
 * getRange, and onResume repeats that load. saveToProfile reads the six pickers back, bounds the
 * feet, orders the sought range, and writes feet, inches and a display string into the Profile.
 * Every picker lookup goes through contentView.
 */
package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.Page;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.utility.LocalizedString;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.SiteCode;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.view.NumberPicker;

/**
 * Fragment class to gather height data from user.
 * Used by the user profile wizard.
 */
public class HeightFragment extends ProfileWizardFragment {
    private final static String TAG = HeightFragment.class.getSimpleName();

    /**
     * Order matters: even indexes are feet pickers and odd indexes are inches pickers, matching
     * the loop in onCreateView and the positions in both default arrays.
     */
    private static final int[] pickerIds = { R.id.spinnerHtSelfFt,
            R.id.spinnerHtSelfIn, R.id.spinnerHtSeekFtFrom,
            R.id.spinnerHtSeekInFrom, R.id.spinnerHtSeekFtTo,
            R.id.spinnerHtSeekInTo };

    /**
     * Defaults by position: self 5'5", and a sought range of 3'0" to 8'11", which is the full
     * picker span.
     */
    private static final int[] defaultHeights = { 5, 5, 3, 0, 8, 11 };
    /**
     * Same as defaultHeights except for a self default of 5'10".
     */
    private static final int[] defaultHeightsMale = { 5, 10, 3, 0, 8, 11 };
    /**
     * Filled by getRange; applyRange passes min as the feet value and max as the inches value, so
     * min 5 with max 10 means 5'10".
     */
    public static class RangeBounds {
        int min;
        int max;
    }

    /**
     * Chooses the getRange branch: the member's own height, or the lower or upper end of the
     * sought range.
     */
    public enum RangeType {
        SELF,
        FROM,
        TO
    }

    /**
     * Null until onCreateView has run, which saveToProfile checks before reading any picker.
     */
    private ViewGroup contentView;

    public HeightFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadArguments();
        
        contentView = (ViewGroup) inflater.inflate(
                R.layout.profile_wizard_height_self_and_seek, container, false);

        RelativeLayout rl = (RelativeLayout) contentView;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        TextView htSelfTitle = (TextView) contentView.findViewById(R.id.textHeightSelfTitle);
        htSelfTitle.setText(page.mQuestion.mQuestionText);

        String htSeekTitle = getString(R.string.how_tall_she);
        // isFemale stays true unless mGenderSeeking matches either male constant, ignoring case;
        // it chooses both the seeking title and the default array.
        boolean isFemale = true;

        if (LocalizedString.equalsIgnoreCase(page.mGenderSeeking, Page.GENDER_SEEKING_MALE) || LocalizedString.equalsIgnoreCase(page.mGenderSeeking, Page.GENDER_MALE)) {
            htSeekTitle = getString(R.string.how_tall_he);
            isFemale = false;
        }

        int []defaultHeightsTemp = defaultHeights;
        // When the sought gender is not male and the site code is 1, the self default becomes
        // 5'10" instead of 5'5".
        if (isFemale && SiteCode.getSiteCode() == 1) {
            defaultHeightsTemp = defaultHeightsMale;
        }
        TextView htSeekTitleTV = (TextView) contentView.findViewById(R.id.textHeightSeekTitle);
        htSeekTitleTV.setText(htSeekTitle);

        NumberPicker np;

        // initialize defaults for self number pickers
        for (int i = 0; i < pickerIds.length; i++) {
            np = (NumberPicker) contentView.findViewById(pickerIds[i]);

            // feet mins and maxes are even index values, inches are odd index
            if (i % 2 == 0){
                np.setRange(3, 8);
            } else {
                np.setRange(0, 11);
            }

            np.setCurrent(defaultHeightsTemp[i]);

            // keep the picker's child views from taking focus
            np.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        // load in saved profile values
        loadProfileValues();

        return contentView;

    }

    @Override
    public void onPause() {
        Log.v("PAUSE", "onPause() called");

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // load in saved profile values
        loadProfileValues();
    }

    @Override
    public Profile saveToProfile(Profile p) {
        // Before onCreateView there are no pickers, so the error is logged and p comes back
        // unchanged.
        if (contentView == null) {
            MatchLog.e(TAG,
                    "wiz: ERROR: view object not valid. Cannot get data to save."
                    );
        } else {
            int hSelfFt;
            int hSelfIn;
            int hSeekLFt;
            int hSeekLIn;
            int hSeekUFt;
            int hSeekUIn;

            NumberPicker spinnerHtSelfFt = (NumberPicker) contentView
                    .findViewById(R.id.spinnerHtSelfFt);
            NumberPicker spinnerHtSelfIn = (NumberPicker) contentView
                    .findViewById(R.id.spinnerHtSelfIn);

            // Feet below 3 are raised to 3; inches are taken as shown.
            hSelfFt = (Integer.parseInt(spinnerHtSelfFt.getCurrentValue()) >= 3 ? Integer.parseInt(spinnerHtSelfFt.getCurrentValue()) : 3);

            hSelfIn = Integer.parseInt(spinnerHtSelfIn.getCurrentValue());

            p.mHeightFt = hSelfFt;
            p.mHeightIn = hSelfIn;
            // The int cast truncates the centimetres: 5'10" is 152.4 + 25.4 = 177.8, shown as
            // 5'10" (177cms).
            p.mDisplayHeight = String.format(
                    "%d'%d\" (%dcms)",
                    hSelfFt,
                    hSelfIn,
                    (int)(hSelfFt * 30.48 + hSelfIn * 2.54)
            );

            NumberPicker spinnerHtSeekFtFrom = (NumberPicker) contentView
                    .findViewById(R.id.spinnerHtSeekFtFrom);
            NumberPicker spinnerHtSeekInFrom = (NumberPicker) contentView
                    .findViewById(R.id.spinnerHtSeekInFrom);
            NumberPicker spinnerHtSeekFtTo = (NumberPicker) contentView
                    .findViewById(R.id.spinnerHtSeekFtTo);
            NumberPicker spinnerHtSeekInTo = (NumberPicker) contentView
                    .findViewById(R.id.spinnerHtSeekInTo);

            hSeekLFt = (Integer.parseInt(spinnerHtSeekFtFrom.getCurrentValue()) >= 3 ? Integer.parseInt(spinnerHtSeekFtFrom.getCurrentValue()) : 3);
            // An upper feet value below 3 falls back to 8, while a lower one falls back to 3.
            hSeekUFt = (Integer.parseInt(spinnerHtSeekFtTo.getCurrentValue()) >= 3 ? Integer.parseInt(spinnerHtSeekFtTo.getCurrentValue()) : 8);

            hSeekLIn = Integer.parseInt(spinnerHtSeekInFrom.getCurrentValue());
            hSeekUIn = Integer.parseInt(spinnerHtSeekInTo.getCurrentValue());

            // The sought range is ordered by feet first, then by inches when the feet match. From
            // 7'2" to 5'11" becomes 5'11" to 7'2", and 6'9" to 6'3" becomes 6'3" to 6'9". The
            // pickers are reset so the screen shows the stored order.
            if (hSeekLFt > hSeekUFt){
                // swap feet and inches
                int temp = hSeekLFt;
                hSeekLFt = hSeekUFt;
                hSeekUFt = temp;

                temp = hSeekLIn;
                hSeekLIn = hSeekUIn;
                hSeekUIn = temp;

                spinnerHtSeekFtFrom.setCurrent(hSeekLFt);
                spinnerHtSeekInFrom.setCurrent(hSeekLIn);
                spinnerHtSeekFtTo.setCurrent(hSeekUFt);
                spinnerHtSeekInTo.setCurrent(hSeekUIn);
            } else if (hSeekLFt == hSeekUFt){
                if (hSeekLIn > hSeekUIn) {
                    // same feet - swap inches only
                    int temp = hSeekLIn;
                    hSeekLIn = hSeekUIn;
                    hSeekUIn = temp;

                    spinnerHtSeekFtFrom.setCurrent(hSeekLFt);
                    spinnerHtSeekInFrom.setCurrent(hSeekLIn);
                    spinnerHtSeekFtTo.setCurrent(hSeekUFt);
                    spinnerHtSeekInTo.setCurrent(hSeekUIn);
                }
            }


            p.mLHeightFt = hSeekLFt;
            p.mLHeightIn = hSeekLIn;
            p.mUHeightFt = hSeekUFt;
            p.mUHeightIn = hSeekUIn;
        }

        return p;
    }

    /**
     * Applies a getRange result, with min used as feet and max as inches.
     */
    private void applyRange(RangeBounds rng, int fld_id_ft, int fld_id_in) {
        setPickerValues(rng.min, rng.max, fld_id_ft, fld_id_in);
    }

    /**
     * Each value is set only if it fits its picker's range, so an out-of-range saved value such as
     * 0 feet or 12 inches leaves that picker at its current value.
     */
    private void setPickerValues(int ft, int in, int fld_id_ft, int fld_id_in) {
        NumberPicker np;

        if (ft >= 3 && ft <= 8) {
            np = (NumberPicker) contentView.findViewById(fld_id_ft);
            np.setCurrent(ft);
        }

        if (in >= 0 && in <= 11) {
            np = (NumberPicker) contentView.findViewById(fld_id_in);
            np.setCurrent(in);
        }
    }

    // default feet and inches for a picker pair
    public RangeBounds getRange(RangeType type) {
        // profileData.mGender is read on each call; only the text "male", in any case, counts as
        // male.
        RangeBounds rng = new RangeBounds();
        boolean male = profileData.mGender.equalsIgnoreCase("male");
        switch (type) {
            case SELF:
                if (male) {
                    rng.min = 5;
                    rng.max = 10;
                } else {
                    rng.min = 5;
                    rng.max = 5;
                }
                break;

            case FROM:
                if (LocalizedString.equalsIgnoreCase(page.mGenderSeeking, Page.GENDER_SEEKING_MALE) || LocalizedString.equalsIgnoreCase(page.mGenderSeeking, Page.GENDER_MALE)) {
                    if (male) {
                        rng.min = 6;
                        rng.max = 6;
                    } else {
                        rng.min = 6;
                        rng.max = 7;
                    }
                } else {
                    if (male) {
                        rng.min = 5;
                        rng.max = 11;
                    } else {
                        rng.min = 5;
                        rng.max = 11;
                    }
                }
                break;

            case TO:
                if (LocalizedString.equalsIgnoreCase(page.mGenderSeeking, Page.GENDER_SEEKING_MALE) || LocalizedString.equalsIgnoreCase(page.mGenderSeeking, Page.GENDER_MALE)) {
                    if (male) {
                        rng.min = 5;
                        rng.max = 6;
                    } else {
                        rng.min = 5;
                        rng.max = 8;
                    }
                } else {
                    // Here max 0 and max 1 are inches, giving 5'0" or 5'1".
                    if (male) {
                        rng.min = 5;
                        rng.max = 0;
                    } else {
                        rng.min = 5;
                        rng.max = 1;
                    }
                }
                break;
        }


        return rng;
    }

    public void loadProfileValues() {
        // Unlike AgeFragment, which returns quietly, a missing saved profile throws here.
        if (savedProfileData == null)
            throw new IllegalStateException(
                    "User Profile is NULL - cannont load existing profile data.");

        int hSelfFt;
        int hSelfIn;
        int hSeekLFt;
        int hSeekLIn;
        int hSeekUFt;
        int hSeekUIn;

        hSelfFt = savedProfileData.mHeightFt;
        hSelfIn = savedProfileData.mHeightIn;

        // Saved feet of 0 mark an unset height. The saved inches are then ignored and the SELF
        // fallback applies, for example 5'10" for a male member.
        if (hSelfFt != 0) {
            setPickerValues(hSelfFt, hSelfIn, R.id.spinnerHtSelfFt, R.id.spinnerHtSelfIn);
        } else {
            applyRange(getRange(RangeType.SELF), R.id.spinnerHtSelfFt, R.id.spinnerHtSelfIn);
        }

        hSeekLFt = savedProfileData.mLHeightFt;
        hSeekLIn = savedProfileData.mLHeightIn;

        if (hSeekLFt != 0) {
            setPickerValues(hSeekLFt, hSeekLIn,
                    R.id.spinnerHtSeekFtFrom, R.id.spinnerHtSeekInFrom);
        } else {
            // The From pickers fall back to getRange(TO) and the To pickers to getRange(FROM). For
            // a male member whose sought gender is not male, that sets From to 5'0" and To to
            // 5'11".
            applyRange(getRange(RangeType.TO),
                    R.id.spinnerHtSeekFtFrom, R.id.spinnerHtSeekInFrom);
        }

        hSeekUFt = savedProfileData.mUHeightFt;
        hSeekUIn = savedProfileData.mUHeightIn;

        if (hSeekUFt != 0) {
            setPickerValues(hSeekUFt, hSeekUIn, R.id.spinnerHtSeekFtTo, R.id.spinnerHtSeekInTo);
        } else {
            applyRange(getRange(RangeType.FROM), R.id.spinnerHtSeekFtTo, R.id.spinnerHtSeekInTo);
        }
    }

}
