/*
 * Lets the user switch email and wink text alerts on or off and edit a mobile number, then sends
 * these choices to the server and stores them on the device. Each resume starts AlertsLoadTask. A
 * click on a checkbox or its row copies the box's state into emailAlertsEnabled or
 * winkAlertsEnabled and sets hasChanges. The Done menu item or save button runs
 * saveAlerts, which strips punctuation from the number and calls
 * NetworkConnection.updateAlerts with timeoutHandler. It also arms saveTimeoutRunnable on that
 * handler, so onDestroy must clear both. Leaving with hasChanges set shows a discard dialog whose
 * buttons come back to onClick(DialogInterface, int).
 */
package com.zentafen.android.reachmobile.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.network.NetworkConnection;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchActivity;

/**
 * The Class SettingsTextAlerts.
 */
public class SettingsTextAlerts extends MatchActivity implements DialogInterface.OnClickListener, View.OnClickListener {

    /** The Constant LOG_TAG. */
    static final String LOG_TAG = SettingsTextAlerts.class.getSimpleName();

    /** The Constant INVALID_PHONE_CHARS. */
    static final String INVALID_PHONE_CHARS[] = { "(", ")", "<", ">", "@", ",", ";", ":", "\\", "[", "]", "?", "=", "&", ".", "/", "+", "-", "#", "*" };

    /** The m has changes. */
    boolean hasChanges = false;

    /**
     * Mirrors the email alert choice; a click on it or on emailRow leads to
     * updateEmailAlerts reading its checked state.
     */
    CheckBox emailCheckbox;

    /**
     * Mirrors the wink alert choice; a click on it or on winksRow leads to updateWinkAlerts reading its
     * checked state.
     */
    CheckBox winksCheckbox;

    /**
     * Holds the mobile number; saveAlerts rewrites it with the punctuation-free text
     * before sending.
     */
    EditText mobileNumberField;

    /**
     * Whole row is clickable; onClick toggles winksCheckbox itself for a row click, since the row
     * does not toggle the box.
     */
    private RelativeLayout winksRow;

    private RelativeLayout emailRow;

    /** The user. */
    User user;

    /** The genetics. */
    Genetics genetics;

    /**
     * Email alert choice sent as 1 or 0 by saveAlerts; in this class it is set from
     * emailCheckbox in updateEmailAlerts.
     */
    boolean emailAlertsEnabled;

    /**
     * Wink alert choice sent as 1 or 0 by saveAlerts; in this class it is set from
     * winksCheckbox in updateWinkAlerts.
     */
    boolean winkAlertsEnabled;

    private AlertDialog.Builder discardDialogBuilder;

    /**
     * Posted on timeoutHandler for 45 seconds after each save request and removed again in
     * onDestroy.
     */
    final Runnable saveTimeoutRunnable = new SaveTimeoutRunnable(this);

    /**
     * Passed to NetworkConnection.updateAlerts and also used to run the save timeout, so the
     * request and the timer share one handler tied to this activity.
     */
    private final Handler timeoutHandler = new AlertsUpdateHandler(this);

    /*
     * (non-Javadoc)
     * @see com.zentafen.android.reachmobile.activity.MatchActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_text_alerts);
        setSupportActionBar((Toolbar) findViewById(R.id.match_toolbar));
        setTitle(R.string.TEXT_ALERTS);
        getSupportActionBar().setHomeButtonEnabled(false);
        genetics = new Genetics(this.getApplication());
        // Every new instance starts with no unsaved changes, so back finishes directly until a
        // checkbox or row is clicked.
        hasChanges = false;
        emailCheckbox = (CheckBox) findViewById(R.id.email_checkbox);
        emailCheckbox.setOnClickListener(this);
        winksCheckbox = (CheckBox) findViewById(R.id.winks_checkbox);
        winksCheckbox.setOnClickListener(this);
        winksRow = (RelativeLayout) findViewById(R.id.winks);
        winksRow.setOnClickListener(this);
        emailRow = (RelativeLayout) findViewById(R.id.email);
        emailRow.setOnClickListener(this);
        mobileNumberField = (EditText) findViewById(R.id.editMobileNumber);
        // Keeps the keyboard hidden when the screen opens, even though mobileNumberField is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /*
     * (non-Javadoc)
     * @see com.zentafen.android.reachmobile.activity.MatchActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after onCreate, so the settings are reloaded each time
        // the screen comes back to the foreground.
        new AlertsLoadTask(this).execute();
    }

    /*
     * (non-Javadoc)
     * @see com.zentafen.android.reachmobile.activity.MatchActivity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending save timeout and any messages posted with this activity as token, so
        // neither runs after the activity is gone.
        timeoutHandler.removeCallbacks(saveTimeoutRunnable);
        timeoutHandler.removeCallbacksAndMessages(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the value onOptionsItemSelected checks to start a save.
        menu.add(0, 0, 1, getResources().getString(R.string.DONE)).setTitle(getResources().getString(R.string.DONE))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                saveAlerts();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getPageName() {
        return "SettingsTextAlerts";
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back is consumed here and routed through onBackPressed so the unsaved-changes check
        // runs; every other key returns false without reaching super.
        switch (keyCode) {
            // check to make sure back button press onBackPressed() is sent
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                result = true;
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Unsaved clicks show the discard dialog instead of leaving; going back never saves.
        if (hasChanges) {
            showDiscardChangesDialog();
        }
        else {
            finish();
        }
    }

    @Override
    public void onHeaderClick(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Checkbox cases set hasChanges and fall through into the row cases. The row branch
        // toggles the box only when the row itself was clicked, because a checkbox click has
        // already toggled it. Either way the helper then copies the new checked state.
        switch (v.getId()) {
            case R.id.buttonSave:
                saveAlerts();
                break;
            case R.id.winks_checkbox:
                hasChanges = true;
            case R.id.winks:
                if (v.getId() == R.id.winks) {
                    winksCheckbox.toggle();
                    hasChanges = true;
                }
                updateWinkAlerts();
                break;
            case R.id.email_checkbox:
                hasChanges = true;
            case R.id.email:
                if (v.getId() == R.id.email) {
                    hasChanges = true;
                    emailCheckbox.toggle();
                }
                updateEmailAlerts();
                break;
        }
    }

    /**
     * Saves the alert settings and the cleaned phone number.
     */
    public void saveAlerts() {
        // Reports the save to analytics before any state changes.
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(Analytics.PAGE_REQUESTS[59]));
        // The server call takes ints, so true becomes 1 and false 0.
        int emailAlertsInt = emailAlertsEnabled ? 1 : 0;
        int winkAlertsInt = winkAlertsEnabled ? 1 : 0;
        // Stores the choices in Genetics before the user check below, so they are kept even if the
        // save exits early.
        genetics.setEmailAlerts(emailAlertsEnabled);
        genetics.setWinkAlerts(winkAlertsEnabled);
        // remove invalid characters from phone number
        int strInvalidPhoneCharsLen = INVALID_PHONE_CHARS.length;
        String mobileNumber = mobileNumberField.getText().toString();
        // Removes every occurrence of each listed character in turn; for example "(555) 123-4567"
        // loses "(", ")" and "-" and becomes "555 1234567", since a space is not in the list.
        for (int x = 0; x < strInvalidPhoneCharsLen; x++) {
            mobileNumber = mobileNumber.replace(INVALID_PHONE_CHARS[x], "");
        }
        // Shows the cleaned number and makes it the text sent to the server below.
        mobileNumberField.setText(mobileNumber);

        // If user is not loaded yet, it tries once to load it from UserProvider; if it is still
        // missing, a toast appears and the activity closes without sending anything.
        if (user == null || mobileNumberField == null || mobileNumberField.getText() == null) {
            MatchLog.e(LOG_TAG, "Something is NULL that is causing a crash. Please show developers the following two lines:");
            MatchLog.e(LOG_TAG, "mUser=" + user + ", mEditPhone=" + mobileNumberField);
            if (mobileNumberField != null) {
                MatchLog.e(LOG_TAG, "mEditPhone.getText()=" + mobileNumberField.getText());
            }
            // Try again
            if (user == null && mobileNumberField != null && mobileNumberField.getText() != null) {
                try {
                    user = UserProvider.getUser(getApplicationContext());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (user == null || mobileNumberField == null || mobileNumberField.getText() == null) {
                MatchLog.e(LOG_TAG, "2nd attempt not successful.. Showing toast and exiting.");
                // still NULL.. nothing we can do.. exit out of activity (better than a crash)
                Toast.makeText(getApplicationContext(), getString(R.string.unable_to_save_settings), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        // Sends both flags and the cleaned number with the user's auth token, passing
        // timeoutHandler with the request.
        NetworkConnection.updateAlerts(timeoutHandler, user.mAuthToken, emailAlertsInt, winkAlertsInt, mobileNumberField.getText()
                                                                                                                        .toString());

        // Start a timeout timer.
        timeoutHandler.postDelayed(saveTimeoutRunnable, 45000L);
        // Copies the same values into the cached user and saves it, so the local copy matches what
        // was sent without waiting for a reply.
        user.mEmailAlerts = emailAlertsEnabled;
        user.mSmsAlerts = winkAlertsEnabled;
        user.mMobile = mobileNumber;
        UserProvider.save(this, user);
        showProgress();
    }

    /**
     * Handle alerts phone result.
     * 
     * @param data
     *            the data
     */
    public void handleAlertsPhoneResult(Bundle data) {
        // Stores the number under the MobileNumber key, returns result code 115 with an empty
        // intent to the caller and closes.
        genetics.setAlertsPhoneNumber(data.getString("MobileNumber"));
        Intent response = new Intent();
        this.setResult(115, response);
        finish();
    }

    /**
     * Reads the email alert checkbox and reports the change.
     */
    private void updateEmailAlerts() {
        // Reads the box after any toggle in onClick, so the flag matches what the user now sees;
        // the analytics event names the new state.
        emailAlertsEnabled = emailCheckbox.isChecked();
        if (emailAlertsEnabled) {
            AnalyticsService.sendAnalytics(this, new AnalyticsData("Account:EmailTextTurnOn"));
        }
        else {
            AnalyticsService.sendAnalytics(this, new AnalyticsData("Account:EmailTextTurnOff"));
        }
    }

    /**
     * Reads the wink alert checkbox and reports the change.
     */
    private void updateWinkAlerts() {
        // Reads the box after any toggle in onClick, so the flag matches what the user now sees;
        // the analytics event names the new state.
        winkAlertsEnabled = winksCheckbox.isChecked();
        if (winkAlertsEnabled) {
            AnalyticsService.sendAnalytics(this, new AnalyticsData("Account:WinkTextTurnOn"));
        }
        else {
            AnalyticsService.sendAnalytics(this, new AnalyticsData("Account:WinkTextTurnOff"));
        }
    }

    /**
     * Shows the dialog asking whether to discard unsaved changes.
     */
    private void showDiscardChangesDialog() {
        // Both buttons use this activity as listener, so the choice arrives in
        // onClick(DialogInterface, int).
        discardDialogBuilder = new AlertDialog.Builder(this);
        discardDialogBuilder.setTitle("");
        discardDialogBuilder.setMessage(getString(R.string.text_alert_save_dialog_txt));
        discardDialogBuilder.setPositiveButton(getString(R.string.DISCARD), this);
        discardDialogBuilder.setNegativeButton(getString(R.string.CANCEL), this);
        discardDialogBuilder.show();
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Discard finishes without saving. Cancel does nothing here and the dialog closes on its
        // own, so the user stays on the screen with hasChanges still set.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                finish();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }

    }

    /**
     * Reads the member's stored alert settings and number off the main thread and shows them,
     * unless the member has already changed them on this screen.
     */
    static class AlertsLoadTask extends android.os.AsyncTask<Void, Void, User> {
        private final SettingsTextAlerts activity;

        AlertsLoadTask(SettingsTextAlerts activity) {
            this.activity = activity;
        }

        @Override
        protected User doInBackground(Void... params) {
            return UserProvider.getUser(activity.getApplicationContext());
        }

        @Override
        protected void onPostExecute(User result) {
            if (result == null || activity.isFinishing()) {
                return;
            }
            activity.user = result;
            if (!activity.hasChanges) {
                activity.emailAlertsEnabled = result.mEmailAlerts;
                activity.winkAlertsEnabled = result.mSmsAlerts;
                activity.emailCheckbox.setChecked(result.mEmailAlerts);
                activity.winksCheckbox.setChecked(result.mSmsAlerts);
                activity.mobileNumberField.setText(result.mMobile);
            }
        }
    }

    /**
     * The server's answer to the save: the stored number is kept and the screen closes, or the
     * failure is shown.
     */
    static class AlertsUpdateHandler extends Handler {
        private final SettingsTextAlerts activity;

        AlertsUpdateHandler(SettingsTextAlerts activity) {
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            removeCallbacks(activity.saveTimeoutRunnable);
            activity.hideProgress();
            if (msg.what == com.zentafen.android.matchcore.Constants.UPDATE_ALERTS_SUCCESS) {
                activity.hasChanges = false;
                Bundle alerts = msg.obj instanceof Bundle ? (Bundle) msg.obj : new Bundle();
                if (!alerts.containsKey("MobileNumber")) {
                    alerts.putString("MobileNumber", activity.mobileNumberField.getText().toString());
                }
                activity.handleAlertsPhoneResult(alerts);
            } else if (msg.what == com.zentafen.android.matchcore.Constants.UPDATE_ALERTS_FAILED) {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.unable_to_save_settings),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * No answer within the time allowed: the save counts as failed.
     */
    static class SaveTimeoutRunnable implements Runnable {
        private final SettingsTextAlerts activity;

        SaveTimeoutRunnable(SettingsTextAlerts activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.hideProgress();
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.unable_to_save_settings),
                    Toast.LENGTH_LONG).show();
        }
    }

}
