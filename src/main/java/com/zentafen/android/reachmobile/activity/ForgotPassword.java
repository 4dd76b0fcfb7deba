/*
 * Collects an e-mail address and asks the server to send a password reminder to it. start or
 * startWithEmail launch the screen from a screen that has an editUsername field, and forward the
 * username only when it contains "@". onCreate shows that value in the e-mail field.
 * onSendEmailClick trims and checks the address, then shows progress and calls PasswordService. A
 * ForgotPasswordReceiver listens for broadcasts matching getIntentFilter; it is registered in
 * onResume and unregistered in onPause, so it only receives them while the screen is resumed.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.sync.PasswordService;
import com.zentafen.android.matchcore.sync.SessionLoggingService;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.reachmobile.R;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPassword extends MatchActivity {
    private EditText emailField;

    /**
     * The address is written into the calling screen's username field first, because start reads
     * the extra from that field rather than from the email argument.
     */
    public static void startWithEmail(Activity activity, String email) {
        EditText et = (EditText) activity.findViewById(R.id.editUsername);
        et.setText(email);
        start(activity);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ForgotPassword.class);
        EditText et = (EditText) activity.findViewById(R.id.editUsername);
        // Only pass the username on when it looks like an e-mail address.
        if (et.getText() != null) {
            if (et.getText().toString().indexOf("@") != -1)
                intent.putExtra("com.zentafen.intent.extra.EMAIL", et.getText().toString());
            else {
                intent.putExtra("com.zentafen.intent.extra.EMAIL", "");
            }
        }

        activity.startActivityForResult(intent, 13);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.forgot_password);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() == null) {
            setSupportActionBar((Toolbar) findViewById(R.id.match_toolbar));
        }

        setTitle(R.string.title_forgot_password);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        emailField = (EditText) findViewById(R.id.email_address_edit_text);

        // Logging forgot password session.
        SessionLoggingService.sendPageSession(this, "/entry/forgotpassword");

        Bundle extras = getIntent().getExtras();
        String email = extras.getString("com.zentafen.intent.extra.EMAIL");
        // Clearing the field and then appending fills it and leaves the caret after the text; the
        // same pair restores the field after each error below.
        emailField.setText("");
        emailField.append(email);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, getIntentFilter());
    }

    @Override
    protected String getPageName() {
        return "ForgotPassword";
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    public void onSendEmailClick(View view) {

        // The trimmed value is written back, so the field shows exactly what is checked and sent.
        String email = emailField.getText().toString().trim();
        emailField.setText(email);

        if (!TextUtils.isEmpty(email)) {
            if (isValidEmail(email)) {
                showProgress();
                PasswordService.remindPassword(getApplicationContext(), URLEncoder.encode(email));
            } else {
                String txtError = getString(R.string.error_txt_email_validity_failed);
                ErrorHandler.showErrorDialog(this, txtError, null);
                emailField.setText("");
                emailField.append(email);
            }
        } else {
            String txtError = getString(R.string.error_txt_invalid_email);
            ErrorHandler.showErrorDialog(this, txtError, null);
            emailField.setText("");
            emailField.append(email);
        }
    }

    public boolean isValidEmail(String email) {
        String seotheme_period = "[\\w\\-]([\\.\\w])+[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,4}";
        final String EMAIL_PATTERN = "^" + seotheme_period + "$";
        // CASE_INSENSITIVE lets the [A-Z] part match lowercase endings such as "com", and
        // matches() requires the whole string to fit the pattern.
        Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public BroadcastReceiver receiver = new ForgotPasswordReceiver(
            this);

    /**
     * This overrides the MatchActivity version, which would finish with result code 4, so tapping
     * the header leaves this screen open.
     */
    @Override
    public void onHeaderClick(View view) {
        // Intentionally does nothing.
    }


    private IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.FORG0T_PASSWORD");
        return filter;
    }


    /**
     * Answer of the password reminder: on success the member is told the reminder is on its way
     * and the screen closes; a failure shows the error and keeps the screen for another try.
     */
    static class ForgotPasswordReceiver extends BroadcastReceiver {
        private final ForgotPassword activity;

        ForgotPasswordReceiver(ForgotPassword activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.hideProgress();
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                ErrorHandler.showErrorDialog(activity, ErrorHandler.getErrorMessage(activity, error), null);
            } else {
                ErrorHandler.showErrorDialog(activity, activity.getString(R.string.password_reminder_sent), "",
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                activity.setResult(RESULT_OK);
                                activity.finish();
                            }
                        });
            }
        }
    }
}
