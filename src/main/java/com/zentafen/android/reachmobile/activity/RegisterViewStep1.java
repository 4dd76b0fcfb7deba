/*
 * Runs the first registration screen, which collects an email address and a location, either as a
 * postal code or as a region chosen in RegionsFragment. On creation it fills the postal field from
 * the best last known location through the Geocoder, then offers the device's account addresses in
 * a picker dialog. Continue checks the email and the location locally and asks EmailCaptureService
 * to check the address. RegistrationReceiver gets the broadcast answer while the screen is resumed
 * and then either calls submitRegistration, which builds the parameter bundle and starts step two,
 * or returnToLogin. Result 108 from the later steps is passed back to the caller; back gives 110
 * and the existing-account path gives 107.
 */
package com.zentafen.android.reachmobile.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.InstallReceiver;
import com.zentafen.android.matchcore.SiteTrackingDetail;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Region;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.EmailCaptureService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.KeyboardHelper;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.fragment.RegionsFragment;
import com.zentafen.android.reachmobile.utility.AppVersionHelper;
import com.zentafen.android.reachmobile.utility.EmailValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class RegisterViewStep1 extends MatchActivity implements View.OnClickListener {
    final String tag = RegisterViewStep1.class.getSimpleName();
    String referrerEmail;
    EditText emailField;
    EditText postalField;
    ArrayList<String> accountEmails;
    private EmailValidator validator;
    private Button continueButton;
    private Button existingAccountButton;
    private LinearLayout regFlowLayout;
    /**
     * Static and shared by all instances; each onCreate sets it again, and submitRegistration
     * reads carrier and device id from it.
     */
    private static TelephonyManager telephonyManager;
    /**
     * Holds this activity; registered in onResume and unregistered in onPause, so answers that
     * arrive while the screen is paused are not handled.
     */
    public BroadcastReceiver receiver = new RegistrationReceiver(this);
    /**
     * Both flags are recomputed on every Continue click, so they reflect only the last attempt.
     */
    boolean emailValid = false;
    boolean regionValid = false;
    private Bundle registrationParams = null;
    private RegionsFragment regionsFragment;
    private Genetics genetics;
    /**
     * Sent as MailMe, "1" when true and "0" when false.
     */
    private boolean mailMe = true;
    private String analyticsPath = "";
    /**
     * Registration flow id from the launch intent, 0 when absent; it picks the analytics path and
     * is handed on to step two.
     */
    int flow = 0;

    /**
     * Launch this activity for a result with the given registration flow.
     * 
     * @param context
     *            the activity that receives the result
     * @param flow
     *            the registration flow id passed on to the next steps
     */
    public static void start(Activity context, int flow) {
        // Request code 22; the caller's onActivityResult sees 108 when registration completes, 110
        // on back and 107 when the member chose to sign in.
        Intent intent = new Intent(context, RegisterViewStep1.class);
        intent.putExtra("com.registration.screen.flow", flow);
        context.startActivityForResult(intent, 22);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_view_step_one);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        flow = getIntent().getIntExtra("com.registration.screen.flow", 0);
        regFlowLayout = (LinearLayout) findViewById(R.id.regFlow1);

        // For example, flow 191 gives "/Reg1PVfromSignIn", and 0 or any other unlisted value gives
        // just "/Reg1PV".
        switch (flow) {
            case 75:
                analyticsPath = String.format("/Reg1PV%s", "Landing");
                break;
            case 76:
                analyticsPath = String.format("/Reg1PV%s", Analytics.PAGE_REQUESTS[76]);
                break;
            case 191:
                analyticsPath = String.format("/Reg1PV%s", "fromSignIn");
                break;
            default:
                analyticsPath = String.format("/Reg1PV%s", "");
                break;
        }

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        genetics = new Genetics(getApplication());

        existingAccountButton = (Button) findViewById(R.id.buttonExisting);
        existingAccountButton.setOnClickListener(this);
        emailField = (EditText) findViewById(R.id.editEmail);
        postalField = (EditText) findViewById(R.id.editPostal);
        continueButton = (Button) findViewById(R.id.buttonContinue);
        continueButton.setOnClickListener(this);

        validator = new EmailValidator();

        // isPostalMode only works after postalField is looked up above; when the layout has no
        // editPostal view the region fragment is used instead.
        if (!isPostalMode()) {
            regionsFragment = (RegionsFragment) getFragmentManager().findFragmentById(R.id.editLocation);
        }
        // Runs on every onCreate, so a recreated screen prefills again and shows the picker again.
        showAccountPicker();
    }

    private void showAccountPicker() {
        // Location
        Location location = getBestLocation(this);
        Geocoder gc = new Geocoder(this, Locale.getDefault());
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            try {
                // At most one address is asked for; when the geocoder service is unavailable an
                // IOException is thrown and the postal field stays as it was.
                List<Address> addresses = gc.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    String str = addresses.get(0).getPostalCode();
                    MatchLog.v(tag,
                                    "ZIPCode" + str + "Country" + addresses.get(0).getCountryName() + "Address Area"
                                                    + addresses.get(0).getAddressLine(0));
                    postalField.setText(str);
                    // The postal code is already filled, so focus moves to the email field.
                    emailField.requestFocus();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            MatchLog.v(tag, "latitude" + location.getLatitude() + "Longitude" + location.getLongitude());
        }
        // Email
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        // Only account names that match the standard email pattern are kept; other account names
        // are skipped.
        Account[] accounts = AccountManager.get(this).getAccounts();
        accountEmails = new ArrayList<String>();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                MatchLog.v("EMail", possibleEmail);
                // The same address can belong to several accounts, so duplicates are dropped to
                // keep one row per address.
                if (!accountEmails.contains(possibleEmail)) {
                    accountEmails.add(possibleEmail);
                }
            }
        }
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Choose Your Account");
        ListView dialAccount = new ListView(this);
        dialAccount.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter and AccountSelectListener both use accountEmails, so a clicked row's
        // position indexes the same list.
        dialAccount.setAdapter(new AccountListAdapter(this, this, android.R.layout.select_dialog_singlechoice,
                        android.R.id.text1, accountEmails));
        dialAccount.setOnItemClickListener(new AccountSelectListener(this));
        ab.setView(dialAccount);
        ab.setNegativeButton("Cancel", new AccountCancelListener(this));
        ab.setPositiveButton("OK", new AccountConfirmListener(this));
        // The dialog is built in every case but shown only when at least one address was found.
        if (accountEmails != null && accountEmails.size() > 0) {
            final AlertDialog dialog = ab.create();
            dialog.show();
        }

    }

    /**
     * Returns the chosen last known fix among all providers, enabled or not, or null when no
     * provider has one.
     */
    private static Location getBestLocation(Context context) {
        Location bestLocation = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        // Once the kept location came from an enabled provider, disabled providers are skipped
        boolean bestFromEnabled = false;
        for (String provider : providers) {
            if (bestFromEnabled && !locationManager.isProviderEnabled(provider)) {
                continue;
            }
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            // A fix replaces the kept one when its accuracy number is smaller, or when it is more
            // than 600000 ms (ten minutes) newer; e.g. a fix taken at t=700000 beats one from t=0.
            if (lastKnown != null && (bestLocation == null
                            || lastKnown.getAccuracy() < bestLocation.getAccuracy()
                            || lastKnown.getTime() - bestLocation.getTime() > 600000L)) {
                // From the moment a kept fix comes from an enabled provider, later disabled
                // providers are no longer read at all.
                bestFromEnabled = locationManager.isProviderEnabled(provider);
                bestLocation = lastKnown;
            }
        }
        return bestLocation;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // send the page view for this step.
        AnalyticsService.sendAnalytics(this, new AnalyticsData(analyticsPath));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause; the filter needs both the POST action and the
        // validate-email category.
        registerReceiver(receiver, buildRegisterFilter());
        // Shows again the layout that onPause hid.
        if ((regFlowLayout.getVisibility() == View.GONE) || (regFlowLayout.getVisibility() == View.INVISIBLE)) {
            regFlowLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.scrollRegister).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        // The layout ends INVISIBLE after these two calls; onResume makes it visible again.
        regFlowLayout.setVisibility(View.GONE);
        regFlowLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHeaderClick(View view) {
    }

    @Override
    public void onBackPressed() {
        // 110 tells the caller that the member left without registering.
        setResult(110);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.buttonContinue:
            KeyboardHelper.hideKeyboard(this);
            // The raw text is checked, so an entry of only spaces is not empty here and goes to
            // the validator; the address is trimmed only when sent.
            String email = emailField.getText().toString();

            if (TextUtils.isEmpty(email)) {
                ErrorHandler.showErrorDialog(this, getString(R.string.please_enter_email_address_text),
                                "", null);
                return;
            } else {
                emailValid = validator.isValidEmail(email);

                // The email error takes priority; the region error shows only when the address is
                // valid.
                regionValid = isRegionValid();
                MatchLog.v(tag, "Email Validity: " + emailValid + " " + email);
                if (!emailValid) {
                    ErrorHandler.showErrorDialog(this, getString(R.string.invalid_email_please_reenter_text),
                                    "", null);
                    return;
                } else if (!regionValid) {
                    // In region mode the message is literal text and not a string resource.
                    ErrorHandler.showErrorDialog(this,
                                    isPostalMode() ? getString(R.string.please_enter_valid_zip_postal_text)
                                                    : "Please enter valid region", "", null);
                    return;
                } else {
                    // The server checks the address; RegistrationReceiver goes on from its answer.
                    EmailCaptureService.validateEmailId(getApplicationContext(), email.trim(), 0);
                }
            }
            break;
        case R.id.buttonExisting:
            returnToLogin();
            break;
        default:
            break;
        }
    }

    /**
     * In postal mode the typed postal text is validated; otherwise the fragment judges its own
     * selection, and regionsFragment is set only in that mode.
     */
    private boolean isRegionValid() {
        return isPostalMode() ? validator.isValidPostalCode(postalField.getText().toString())
                        : regionsFragment.isSelectionValid();
    }

    protected void removeErrorDialog() {
        removeDialog(1);
    }

    // Forward the completed result of the later steps to the caller
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Any other result code, including a back press in step two, leaves this screen open for
        // another try.
        switch (resultCode) {
        case 108:
            setResult(108, data);
            this.finish();
            break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * @return true if the screen uses a postal code field instead of region pickers.
     */
    private boolean isPostalMode() {
        // The mode is decided by whether the layout contains the postal field, not by a setting.
        return postalField != null;
    }

    /**
     * Return the user to login screen.
     */
    final void returnToLogin() {
        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
        // Concatenating with "" turns the Editable into a String for the login screen.
        loginIntent.putExtra("com.zentafen.intent.extra.EMAIL", "" + emailField.getText());
        // 107 tells the caller to show the sign-in screen with the typed address.
        setResult(107, loginIntent);
        this.finish();
    }

    /**
     * @return the filter for the email validation broadcast
     */
    private IntentFilter buildRegisterFilter() {
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.POST");
        filter.addCategory("com.zentafen.intent.category.REGISTER_VALIDATE_EMAIL");
        return filter;
    }

    /**
     * Collects the step one values and opens step two.
     */
    final void submitRegistration() {
        // A new bundle on each call, so values from an earlier attempt are not carried over.
        registrationParams = new Bundle();
        String email = emailField.getText().toString().trim();
        registrationParams.putString("Email", email);

        if (isPostalMode()) {
            String postalCode = postalField.getText().toString().trim();
            registrationParams.putString("Postal", postalCode);
        } else {
            // Levels 1, 2 and 3 of the fragment's selection are sent as Country, StateCode and
            // CityCode; the country is read without a null check.
            Region country = regionsFragment.getSelectedRegion(1);
            registrationParams.putString("Country", String.valueOf(country.getCode()));

            Region state = regionsFragment.getSelectedRegion(2);
            if (state != null)
                registrationParams.putString("StateCode", String.valueOf(state.getCode()));

            Region city = regionsFragment.getSelectedRegion(3);
            if (city != null) {
                registrationParams.putString("CityCode", String.valueOf(city.getCode()));
            } else {
                // With no city picked, CityCode is the literal text "null" when the state has no
                // subregions, and left out when it has some.
                if (state != null) {
                    // state doesn't have subregions
                    if (!state.hasSubRegions()) {
                        registrationParams.putString("CityCode", "null");
                    }
                }
            }
        }

        // Add carrier
        registrationParams.putString("Carrier", telephonyManager.getNetworkOperatorName());

        registrationParams.putString("NoMobileNumber", "true");

        String mailMeFlag = mailMe ? "1" : "0";
        registrationParams.putString("MailMe", mailMeFlag);

        SiteTrackingDetail details = SiteTrackingDetail.get();

        registrationParams.putString("UrlCode", details.getUrlCode());
        registrationParams.putString("BrandId", details.getBrandId());

        // Get the referrer info
        if (genetics == null) {
            genetics = Genetics.getInstance(this);
        }
        String referrerString = genetics.getReferrer();
        // With a stored referrer, the utm_medium, utm_campaign and utm_content values become
        // BannerId, TrackingId and Cpv.
        if ((referrerString != null) && !TextUtils.isEmpty(referrerString)) {
            registrationParams.putString("BannerId",
                            InstallReceiver.parseReferrer(referrerString, "utm_medium="));
            registrationParams.putString("TrackingId",
                            InstallReceiver.parseReferrer(referrerString, "utm_campaign="));
            registrationParams.putString("Cpv",
                            InstallReceiver.parseReferrer(referrerString, "utm_content="));
        } else {
            // Fall back to the site tracking details as the referrer parameters
            InstallReceiver.setReferrer(getApplicationContext(), details.getReferrer());
            registrationParams.putString("BannerId", details.getBannerId());
            registrationParams.putString("TrackingId", details.getTrackingId());
            registrationParams.putString("Cpv", "");
        }
        registrationParams.putString("DeviceModelNumber", android.os.Build.MODEL);
        registrationParams.putString("ClientOs", genetics.getAndroidOSVersion());
        registrationParams.putString("ClientAppVersion", AppVersionHelper.getAppVersion(this));
        registrationParams.putString("MobileId", telephonyManager.getDeviceId());

        // Step two starts for a result, and this screen stays below it to pass 108 on to its own
        // caller.
        RegisterViewStep2.start(this, registrationParams, flow);

    }

    /**
     * Answer of the server's email check: an address that is free continues the registration, one
     * already registered sends the member to sign in with it.
     */
    static class RegistrationReceiver extends BroadcastReceiver {
        private final RegisterViewStep1 step;

        RegistrationReceiver(RegisterViewStep1 step) {
            this.step = step;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // An error extra wins: an intent carrying both an error and a validity answer only
            // shows the error.
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                ErrorHandler.showErrorDialog(step, ErrorHandler.getErrorMessage(step, error), null);
            } else if (intent.hasExtra("email_validity")) {
                // True continues to step two; false means the address is already taken, so the
                // member goes to sign in with it.
                if (intent.getBooleanExtra("email_validity", false)) {
                    step.submitRegistration();
                } else {
                    step.returnToLogin();
                }
            }
        }
    }

    /**
     * Lists the device's account addresses in the account picker.
     */
    static class AccountListAdapter extends ArrayAdapter<String> {
        AccountListAdapter(RegisterViewStep1 step, Context context, int resource, int textViewResourceId,
                        ArrayList<String> emails) {
            super(context, resource, textViewResourceId, emails);
        }
    }

    /**
     * Puts the picked account address into the email field.
     */
    static class AccountSelectListener implements AdapterView.OnItemClickListener {
        private final RegisterViewStep1 step;

        AccountSelectListener(RegisterViewStep1 step) {
            this.step = step;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only fills the field; the dialog stays open until OK or Cancel.
            step.emailField.setText(step.accountEmails.get(position));
        }
    }

    /**
     * Keeps the picked address and moves on to the postal code.
     */
    static class AccountConfirmListener implements DialogInterface.OnClickListener {
        private final RegisterViewStep1 step;

        AccountConfirmListener(RegisterViewStep1 step) {
            this.step = step;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // In region mode there is no postal field, so focus is left where it is.
            if (step.postalField != null) {
                step.postalField.requestFocus();
            }
        }
    }

    /**
     * Drops an address picked in the dialog, so the member types one.
     */
    static class AccountCancelListener implements DialogInterface.OnClickListener {
        private final RegisterViewStep1 step;

        AccountCancelListener(RegisterViewStep1 step) {
            this.step = step;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clears any address the member tapped before cancelling.
            step.emailField.setText("");
            dialog.dismiss();
        }
    }
}
