/*
 * Shows two number pickers for the lowest and highest age a member seeks, each limited to 18
 * through 121, fills them from the saved profile and writes the pair back into a Profile.
 * onCreateView and onResume both load saved values through applyRange, which clamps them and
 * pushes them to the pickers. saveToProfile reads the pickers, bounds and orders the pair, then
 * copies it into the profile.
 */
package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.utility.KeyboardHelper;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.view.NumberPicker;

/**
 * Fragment class to gather age data from user.
 * Used by the user profile wizard.
 */
public class AgeFragment extends ProfileWizardFragment implements ProfileWizard.ProfileSection {

    private final static String TAG = AgeFragment.class.getSimpleName();

    /**
     * Current lower and upper ages; applyRange keeps these fields and the two pickers in step.
     */
    private int m_lAge;
    private int m_uAge;

    private NumberPicker m_lowAgePicker;
    private NumberPicker m_highAgePicker;

    public AgeFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before page, savedProfileData and questionText are read below.
        loadArguments();

        ViewGroup view = (ViewGroup)inflater.inflate(
            R.layout.wizard_frag_age,
            container,
            false
        );

        m_lowAgePicker = (NumberPicker) view.findViewById(R.id.spinnerLage);
        m_lowAgePicker.setVisibility(View.VISIBLE);
        
        m_highAgePicker = (NumberPicker) view.findViewById(R.id.spinnerUage);
        m_highAgePicker.setVisibility(View.VISIBLE);

        m_lowAgePicker.setRange(18, 121);
        m_lowAgePicker.setCurrent(m_lAge);
        m_lowAgePicker.setWrapValueEnabled(false);

        m_highAgePicker.setRange(18, 121);
        m_highAgePicker.setCurrent(m_uAge);
        m_highAgePicker.setWrapValueEnabled(false);

        // load in saved profile values
        loadProfileValues();

        TextView question = (TextView) view.findViewById(R.id.text_qs);
        question.setText(questionText);
        
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();

        // load in saved profile values
        loadProfileValues();
    }
    
    /**
     * Raises a lower age under 18 to 18 and lowers an upper age over 121 to 121 but does not order
     * the pair; for example (15, 130) becomes (18, 121) in both the fields and the pickers.
     */
    private void applyRange(int lage, int uage) {
        if (uage > 121) uage = 121;
        if (lage < 18) lage = 18;

        m_lAge = lage;
        m_uAge = uage;

        m_lowAgePicker.setCurrent(m_lAge);
        m_highAgePicker.setCurrent(m_uAge);

    }
    

    void loadProfileValues() {
        // Without saved data the pickers keep the values set in onCreateView.
        if (savedProfileData == null)
            return;

        m_lAge = savedProfileData.mLAge;
        m_uAge = savedProfileData.mUAge;
        
        applyRange(m_lAge, m_uAge);
    }

    @Override
    public Profile saveToProfile(Profile p) {
        
        // The picker text is parsed as an integer. A low pick under 18 becomes 18, while a high
        // pick over 121 becomes 35, not 121.
        m_lAge = (Integer.parseInt(m_lowAgePicker.getCurrentValue()) >= 18 ? Integer.parseInt(m_lowAgePicker.getCurrentValue()) : 18);
        m_uAge = (Integer.parseInt(m_highAgePicker.getCurrentValue()) <= 121 ? Integer.parseInt(m_highAgePicker.getCurrentValue()) : 35);
        
        // Reversed picks are swapped, so low 40 and high 25 are stored as 25 and 40 and shown that
        // way through applyRange.
        if(m_lAge > m_uAge){
            int temp = m_lAge;
            m_lAge = m_uAge;
            m_uAge = temp;
        }

        applyRange(m_lAge, m_uAge);
        p.mLAge = m_lAge;
        p.mUAge = m_uAge;

        return p;
    }

    @Override
    public void onPause() {
        KeyboardHelper.hideKeyboard(getActivity());
        super.onPause();
    }
}
