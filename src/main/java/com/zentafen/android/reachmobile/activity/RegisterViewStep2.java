/*
 * Runs the second registration screen, which adds gender, seeking gender and birthday to the
 * bundle from step one and starts step three. Both toggles are unchecked for male: each listener
 * inverts the checked state and passes it to a setter that stores the choice and sets the toggle
 * and its text color to match. Submitting rejects a birthday that fails isAtLeast18 and asks once
 * for confirmation when the date is still the preset 1987-01-01, before writing IS_ATLEAST_25,
 * Gender, Seeking and Bday. Result 108 from step three is passed back to step one.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.EmailValidator;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RegisterViewStep2 extends MatchActivity implements View.OnClickListener,
                DialogInterface.OnClickListener {

    private final String tag = RegisterViewStep2.class.getSimpleName();
    private Button continueButton;
    private CompoundButton genderToggle;
    private CompoundButton seekGenderToggle;
    private DatePicker birthdayPicker;
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    private boolean maleSelected;
    private boolean seekingMale;
    /**
     * Neither flag is read by the code here.
     */
    private final boolean allowNotify = false;
    private final boolean allowMarketing = true;
    private LinearLayout regFlowLayout;
    private Bundle userData = null;
    private String analyticsPath = "";
    private int flow = 0;
    /**
     * Set by YES in the default-birthday dialog and never cleared, so later submits on this screen
     * skip the prompt.
     */
    private boolean underageConfirmed = false;

    // Let the toggle listener classes reach the private setters
    static void applyGender(RegisterViewStep2 step, boolean selected) {
        step.setMaleSelected(selected);
    }

    static void applySeeking(RegisterViewStep2 step, boolean seeking) {
        step.setSeekingMale(seeking);
    }

    /**
     * Launch this activity for a result with the given registration flow.
     * 
     * @param context
     *            the activity that receives the result
     * @param userData
     *            the values collected so far
     * @param flow
     *            the registration flow id passed on to the next step
     */
    public static void start(Activity context, Bundle userData, int flow) {
        // Request code 23; the bundle built so far travels as the "userdata" extra.
        Intent intent = new Intent(context, RegisterViewStep2.class);
        intent.putExtra("com.registration.screen.flow", flow);
        intent.putExtra("userdata", userData);
        context.startActivityForResult(intent, 23);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only 108 is forwarded; other results leave this step open.
        switch (resultCode) {
        case 108:
            // Pass the completed result back to the caller, then finish
            setResult(108, data);
            this.finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_view_step_two);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        regFlowLayout = (LinearLayout) findViewById(R.id.regFlow2);
        flow = getIntent().getIntExtra("com.registration.screen.flow", 0);

        // Set analytics path based on current flow activity
        switch (flow) {
        case 75:
            analyticsPath = String.format("/Reg2PV%s", "Landing");
            break;
        case 76:
            analyticsPath = String.format("/Reg2PV%s", Analytics.PAGE_REQUESTS[76]);
            break;
        case 191:
            analyticsPath = String.format("/Reg2PV%s", "fromSignIn");
            break;
        default:
            analyticsPath = String.format("/Reg2PV%s", "");
            break;
        }

        // The same bundle is filled by submitForm and passed to step three.
        userData = getIntent().getBundleExtra("userdata");

        continueButton = (Button) findViewById(R.id.buttonContinueStep2);
        continueButton.setOnClickListener(this);

        genderToggle = (CompoundButton) findViewById(R.id.gender_toggle);
        seekGenderToggle = (CompoundButton) findViewById(R.id.seek_gender_toggle);

        genderToggle.setOnCheckedChangeListener(new GenderToggleListener(this));
        seekGenderToggle.setOnCheckedChangeListener(new SeekGenderToggleListener(this));

        birthdayPicker = (DatePicker) findViewById(R.id.birthdayDatePicker);

        initDefaults();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ((regFlowLayout.getVisibility() == View.GONE) || (regFlowLayout.getVisibility() == View.INVISIBLE)) {
            regFlowLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.scrollRegister).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getPageName() {
        return "signupemail/step2";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // send the page view for this step.
        AnalyticsService.sendAnalytics(this, new AnalyticsData(analyticsPath));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the layout and the scroll view on pause; onResume shows both again.
        regFlowLayout.setVisibility(View.GONE);
        regFlowLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.scrollRegister).setVisibility(View.GONE);
        findViewById(R.id.scrollRegister).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHeaderClick(View view) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.buttonContinueStep2:
            submitForm(userData);
            break;
        default:
            break;
        }
    }

    /**
     * True leaves the toggle unchecked with white text, false checks it with mid-gray text. When
     * called from the listener the toggle already has that state, so setChecked does not fire the
     * listener again.
     */
    private void setMaleSelected(boolean b) {
        maleSelected = b;
        if (maleSelected) {
            genderToggle.setChecked(false);
            genderToggle.setTextColor(getResources().getColor(R.color.white));
        } else {
            genderToggle.setChecked(true);
            genderToggle.setTextColor(getResources().getColor(R.color.mid_gray));
        }
    }

    private void setSeekingMale(boolean b) {
    	seekingMale = b;
        if (seekingMale) {
        	seekGenderToggle.setChecked(false);
        	seekGenderToggle.setTextColor(getResources().getColor(R.color.white));
        } else {
        	seekGenderToggle.setChecked(true);
        	seekGenderToggle.setTextColor(getResources().getColor(R.color.mid_gray));
        }
    }

    /**
     * Preset choices: man seeking a woman, so the gender toggle starts unchecked and the seeking
     * toggle checked.
     */
    private void initDefaults() {
        // Initialize values
        maleSelected = true;
        seekingMale = false;

        setMaleSelected(maleSelected);
        setSeekingMale(seekingMale);

        birthYear = 1987;
        // DatePicker months count from 0, so 0 is January and the preset date is 1 January 1987.
        birthMonth = 0;
        birthDay = 1;

        birthdayPicker.updateDate(birthYear, birthMonth, birthDay);
    }

    private boolean isDefaultBirthday() {
        // Compares the last values read from the picker with the preset, so an untouched picker
        // matches.
        return (birthYear == 1987 && birthMonth == 0 && birthDay == 1);
    }

    private void showUnder18Error() {
        ErrorHandler.showErrorDialog(this, getString(R.string.REGISTRATION_ERROR_NOT_18), "", null);
    }

    /**
     * This activity handles both buttons in onClick(DialogInterface, int).
     */
    private void confirmDefaultBirthday() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getString(R.string.REGISTRATION_ERROR_DEFAULT_BIRTHDAY));
        alertDialog.setPositiveButton(getString(R.string.YES), this);
        alertDialog.setNegativeButton(getString(R.string.NO), this);
        alertDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            // The flag lets the resubmit pass the preset-birthday check, which would otherwise
            // show this dialog again.
            underageConfirmed = true;
            submitForm(userData);
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            break;
        }

    }

    private void submitForm(Bundle userData) {
        // Put the values in the bundle and continue onto step 3
        birthdayPicker.clearFocus();

        birthYear = birthdayPicker.getYear();
        birthMonth = birthdayPicker.getMonth();
        birthDay = birthdayPicker.getDayOfMonth();

        // The underage check comes first, so a preset birthday is only confirmed when it already
        // passes isAtLeast18.
        if (EmailValidator.AgeValidator.isAtLeast18(birthYear, birthMonth, birthDay)) {
            // Prompt the user if they are still applying default birthday
            if (isDefaultBirthday() && (!underageConfirmed)) {
                confirmDefaultBirthday();
                return;
            }

            // Set the IS_ATLEAST_25 parameter of the registration
            if (EmailValidator.AgeValidator.isAtLeast25(birthYear, birthMonth, birthDay)) {
                userData.putBoolean("IS_ATLEAST_25", true);
            } else {
                userData.putBoolean("IS_ATLEAST_25", false);
            }

            // Gender
            userData.putString("Gender", maleSelected ? "1" : "2");
            userData.putString("Seeking", seekingMale ? "1" : "2");

            // The Date constructor counts years from 1900 and months from 0, like the picker; for
            // example 1987, 0, 1 is formatted as "1987-01-01".
            userData.putString("Bday",
                            new SimpleDateFormat("yyyy-MM-dd").format(new Date(birthYear - 1900, birthMonth, birthDay)));
            // Step three starts for a result; this screen stays below it to pass 108 back.
            RegisterViewStep3.start(this, userData, flow);
        } else {
            showUnder18Error();
            return;
        }
    }

    /**
     * The gender toggle is unchecked for male.
     */
    static class GenderToggleListener implements CompoundButton.OnCheckedChangeListener {
        private final RegisterViewStep2 step;

        GenderToggleListener(RegisterViewStep2 step) {
            this.step = step;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked means not male, so the checked state is inverted before it reaches
            // setMaleSelected.
            applyGender(step, !isChecked);
        }
    }

    /**
     * The seeking toggle is unchecked for seeking a man.
     */
    static class SeekGenderToggleListener implements CompoundButton.OnCheckedChangeListener {
        private final RegisterViewStep2 step;

        SeekGenderToggleListener(RegisterViewStep2 step) {
            this.step = step;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked means not seeking a man, so the checked state is inverted before it reaches
            // setSeekingMale.
            applySeeking(step, !isChecked);
        }
    }
}
