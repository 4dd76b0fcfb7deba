/*
 * Change-password screen. The new and confirm fields start disabled. Text watchers enable them
 * once the current password has at least two characters, and enable submit once all three fields
 * have at least two. The submit listener checks the fields against the password kept in Genetics
 * and then sends the new one with AuthService. The reply comes to a receiver that is registered
 * from onCreate to onDestroy. On success the new password is stored in Genetics and the screen
 * closes, and on error the new-password fields are cleared.
 */
package com.zentafen.android.reachmobile.activity.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.AuthService;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchActivity;

public class SettingsChangePassword
        extends MatchActivity
{
    private final static String TAG = SettingsChangePassword.class.getSimpleName();
    Button submitButton;
    EditText currentPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;
    /**
     * The minimum gates the fields and the submit button while typing. The maximum is checked only
     * on submit and shown in the field label.
     */
    private final int minPasswordLength = 2;
    private final int maxPasswordLength = 16;

    private Genetics genetics;
    private BroadcastReceiver passwordReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_change_password);
        setSupportActionBar((Toolbar)findViewById(R.id.match_toolbar));
        getSupportActionBar().setHomeButtonEnabled(false);
        setTitle(R.string.title_password_change);

        // The keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        genetics = Genetics.getInstance(this);
        // Registered in onCreate and unregistered in onDestroy, so a reply that arrives while the
        // screen is paused is still handled.
        passwordReceiver = new PasswordUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter(getAuthFilter());
        registerReceiver(passwordReceiver, intentFilter);

        submitButton = (Button)findViewById(R.id.submit_change_password);
        currentPasswordField = (EditText)findViewById(R.id.text_current_password);
        newPasswordField = (EditText)findViewById(R.id.text_new_password);
        confirmPasswordField = (EditText)findViewById(R.id.text_confirm_new_password);

        User user = UserProvider.getUser(this);

        TextView emailId = (TextView)findViewById(R.id.username_text);
        emailId.setText(user.mHandle);

        ((TextView)findViewById(R.id.new_password)).setText(getString(R.string.title_password_new_max_char, maxPasswordLength));

        // Both stay disabled until CurrentPasswordWatcher sees a current password of at least two
        // characters.
        newPasswordField.setEnabled(false);
        confirmPasswordField.setEnabled(false);

        addPasswordWatchers();
        setSubmitListener();
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Clearing the current password on pause also fires CurrentPasswordWatcher. Length 0 is
        // below 2, so the new fields are disabled again and submit is switched off.
        currentPasswordField.setText("");
    }


    @Override
    protected void onDestroy()
    {
        unregisterReceiver(passwordReceiver);
        super.onDestroy();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }


    @Override
    protected String getPageName()
    {
        return "SettingsChangePassword";
    }

    private void addPasswordWatchers()
    {
        currentPasswordField.addTextChangedListener(new CurrentPasswordWatcher(this));
        newPasswordField.addTextChangedListener(new NewPasswordWatcher(this));
        confirmPasswordField.addTextChangedListener(new ConfirmPasswordWatcher(this));
    }


    /**
     * Example: current "ab", new "abc", confirm "x". Confirm has length 1, which is below 2, so
     * submit is disabled. This branch never disables the fields, because that is left to
     * CurrentPasswordWatcher.
     */
    final void updateSubmitState()
    {
        if(currentPasswordField.getText().length() < minPasswordLength || newPasswordField.getText().length() < minPasswordLength || confirmPasswordField.getText().length() < minPasswordLength)
        {
            submitButton.setEnabled(false);
        }
        else
        {
            submitButton.setEnabled(true);
            currentPasswordField.setEnabled(true);
            newPasswordField.setEnabled(true);
            confirmPasswordField.setEnabled(true);
        }
    }


    private void setSubmitListener()
    {
        submitButton.setOnClickListener(new SubmitPasswordListener(this));
    }


    final void submitNewPassword()
    {
        // The result arrives later in PasswordUpdateReceiver.
        AuthService.updatePassword(this, newPasswordField.getText().toString());
    }


    private void showMessageDialog(int errorMessage)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // OK dismisses the message and moves focus through DialogOkListener.
        builder.setMessage(errorMessage).setPositiveButton(R.string.details_ok, new DialogOkListener(this)).show();
    }


    final void clearAllFields()
    {
        // Clearing the current password also disables the new fields through its watcher.
        currentPasswordField.setText("");
        clearNewPasswordFields();
    }


    final void clearNewPasswordFields()
    {
        newPasswordField.setText("");
        confirmPasswordField.setText("");
    }


    private boolean matchesCurrentPassword(String password)
    {
        // Compares against the password kept in Genetics, calling equals on the stored value.
        if(genetics.getPassword().equals(password))
        {
            return true;
        }
        return false;
    }


    private IntentFilter getAuthFilter()
    {
        IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.PUT");
        intentFilter.addCategory("com.zentafen.intent.category.AUTH");

        return intentFilter;
    }


    private class PasswordUpdateReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.hasExtra("com.zentafen.intent.extra.ERROR"))
            {
                // Only the new fields are cleared, so the current password can be reused for
                // another try. Clearing them also keeps submit disabled through the watchers.
                clearNewPasswordFields();
                ErrorHandler.handleError(SettingsChangePassword.this, (MatchError)intent.getParcelableExtra("com.zentafen.intent.extra.ERROR"), null);
            }
            else
            {
                // Reads the field again at reply time. The field still holds the value sent,
                // because the success path never cleared it.
                genetics.setPassword(newPasswordField.getText().toString());

                Toast.makeText(getApplicationContext(), R.string.toast_password_successful, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


    /**
     * Typing the current password opens the new-password fields once it is long enough.
     */
    static class CurrentPasswordWatcher implements android.text.TextWatcher
    {
        private final SettingsChangePassword activity;

        CurrentPasswordWatcher(SettingsChangePassword activity)
        {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(android.text.Editable s)
        {
            // Example: "a" has length 1, so the new fields are disabled, and "ab" has length 2, so
            // they are enabled. The new fields keep any text typed while they were enabled.
            boolean entered = s.length() >= activity.minPasswordLength;
            activity.newPasswordField.setEnabled(entered);
            activity.confirmPasswordField.setEnabled(entered);
            activity.updateSubmitState();
        }
    }

    static class NewPasswordWatcher implements android.text.TextWatcher
    {
        private final SettingsChangePassword activity;

        NewPasswordWatcher(SettingsChangePassword activity)
        {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(android.text.Editable s)
        {
            activity.updateSubmitState();
        }
    }

    /**
     * Confirm edits have the same effect as new-password edits: only the submit state is
     * refreshed.
     */
    static class ConfirmPasswordWatcher extends NewPasswordWatcher
    {
        ConfirmPasswordWatcher(SettingsChangePassword activity)
        {
            super(activity);
        }
    }

    /**
     * Submit checks the fields first: the current password must be the member's, the new one
     * from 2 to 16 characters, different from it, and typed twice alike; only then is it sent.
     */
    static class SubmitPasswordListener implements android.view.View.OnClickListener
    {
        private final SettingsChangePassword activity;

        SubmitPasswordListener(SettingsChangePassword activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(android.view.View view)
        {
            String current = activity.currentPasswordField.getText().toString();
            String newPassword = activity.newPasswordField.getText().toString();
            String confirm = activity.confirmPasswordField.getText().toString();
            // Checks run in this order and stop at the first failure. A wrong current password
            // clears every field. Then, for example, a new password of "a" fails the length check,
            // "abc" confirmed as "abd" fails the match, and a new password equal to the current
            // one is refused. Each failure after the first clears only the new fields.
            if(!activity.matchesCurrentPassword(current))
            {
                activity.clearAllFields();
                activity.showMessageDialog(R.string.txt_password_current_wrong);
            }
            else if(newPassword.length() < activity.minPasswordLength || newPassword.length() > activity.maxPasswordLength)
            {
                activity.clearNewPasswordFields();
                activity.showMessageDialog(R.string.txt_password_length);
            }
            else if(!newPassword.equals(confirm))
            {
                activity.clearNewPasswordFields();
                activity.showMessageDialog(R.string.txt_password_mismatch);
            }
            else if(newPassword.equals(current))
            {
                activity.clearNewPasswordFields();
                activity.showMessageDialog(R.string.txt_password_same_as_current);
            }
            else
            {
                // Disabled while the request runs, so the same password is not sent twice.
                activity.submitButton.setEnabled(false);
                activity.submitNewPassword();
            }
        }
    }

    /**
     * OK on a message: the member goes back to the first field left empty.
     */
    static class DialogOkListener implements android.content.DialogInterface.OnClickListener
    {
        private final SettingsChangePassword activity;

        DialogOkListener(SettingsChangePassword activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which)
        {
            dialog.dismiss();
            // An empty current field, as left after a wrong current password, gets the focus.
            // Otherwise the focus goes to the new password field.
            if(activity.currentPasswordField.getText().length() == 0)
            {
                activity.currentPasswordField.requestFocus();
            }
            else
            {
                activity.newPasswordField.requestFocus();
            }
        }
    }
}
