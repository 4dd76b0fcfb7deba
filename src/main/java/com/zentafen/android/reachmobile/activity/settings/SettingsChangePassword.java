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
    private final int minPasswordLength = 2;
    private final int maxPasswordLength = 16;

    private Genetics genetics;
    private BroadcastReceiver passwordReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_change_password);
        a((Toolbar)findViewById(R.id.match_toolbar));
        b().c(false);
        setTitle(R.string.title_password_change);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        genetics = Genetics.getInstance(this);
        passwordReceiver = new PasswordUpdateReceiver();

        submitButton = (Button)findViewById(R.id.submit_change_password);
        currentPasswordField = (EditText)findViewById(R.id.text_current_password);
        newPasswordField = (EditText)findViewById(R.id.text_new_password);
        confirmPasswordField = (EditText)findViewById(R.id.text_confirm_new_password);

        User user = UserProvider.getUser(this);

        TextView emailId = (TextView)findViewById(R.id.username_text);
        emailId.setText(user.mHandle);

        ((TextView)findViewById(R.id.new_password)).setText(getString(R.string.title_password_new_max_char, maxPasswordLength));

        newPasswordField.setEnabled(false);
        confirmPasswordField.setEnabled(false);

        addPasswordWatchers();
        setSubmitListener();
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        currentPasswordField.setText("");
        unregisterReceiver(passwordReceiver);
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter(getAuthFilter());

        registerReceiver(passwordReceiver, intentFilter);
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
        AuthService.updatePassword(this, newPasswordField.getText().toString());
    }


    private void showMessageDialog(int errorMessage)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage).setPositiveButton(R.string.details_ok, new DialogOkListener(this)).show();
    }


    final void clearAllFields()
    {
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
                clearNewPasswordFields();
                ErrorHandler.handleError(SettingsChangePassword.this, (MatchError)intent.getParcelableExtra("com.zentafen.intent.extra.ERROR"), null);
            }
            else
            {
                genetics.setPassword(newPasswordField.getText().toString());

                Toast.makeText(getApplicationContext(), R.string.toast_password_successful, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
