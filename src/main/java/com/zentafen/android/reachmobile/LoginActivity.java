package com.zentafen.android.reachmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.Credentials;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.CredentialsProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.AbTestService;
import com.zentafen.android.matchcore.sync.AdvertiserTrackingService;
import com.zentafen.android.matchcore.sync.LoginService;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.utility.CredentialsHelper;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.SiteCode;
import com.zentafen.android.reachmobile.activity.ForgotEmail;
import com.zentafen.android.reachmobile.activity.ForgotPassword;
import com.zentafen.android.reachmobile.activity.MatchActivity;
import com.zentafen.android.reachmobile.activity.RegisterViewStep1;
import com.zentafen.android.reachmobile.activity.SpotlightGrid;
import com.zentafen.android.reachmobile.activity.home.HomeView;

/**
 * The app's start screen. With stored credentials it signs the member in at once, otherwise
 * through the handle and password fields; registration and the forgotten email and password
 * screens start from here. LoginService answers an authentication with its AUTHENTICATE
 * broadcast, carrying a MatchError extra on failure. After sign-in it schedules the profile purge,
 * loads the member's own profile (whose arrival tells the widget), starts the A/B test fetch
 * HomeView waits for and opens HomeView with the launch action: the deep-link action of a
 * notification, or the screen a member left the app from.
 * Without a stored member it opens the spotlight grid as the landing, which answers sign in (107,
 * with the email given), registered (108, signed in at once) or back (110, closes the app).
 * HomeView left by back (result 110) closes the app; any other return shows the sign-in form.
 */
public class LoginActivity extends MatchActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private static final String ACTION_AUTHENTICATE = "com.zentafen.intent.action.AUTHENTICATE";
    private static final String ACTION_LAUNCH_HOME = "com.zentafen.intent.action.ACTION_LAUNCH_HOME";
    private static final String EXTRA_ERROR = "com.zentafen.intent.extra.ERROR";

    private static final int REQUEST_HOME = 555;
    /** The request code RegisterViewStep1.start uses. */
    private static final int REQUEST_REGISTER = 22;
    /** RegisterViewStep1's flow for a registration started from sign-in. */
    private static final int FLOW_FROM_SIGN_IN = 191;
    /** The request code SpotlightGrid.launch uses, and the flow of a registration from the landing. */
    private static final int REQUEST_SPOTLIGHT = 35;
    private static final int FLOW_LANDING = 75;

    private static String launchHomeAction = ACTION_LAUNCH_HOME;

    /**
     * Cleared at sign-in and set once the A/B test answer has arrived.
     */
    public static boolean isAbTestChanged = false;
    public static String abTestStatus = "";

    private EditText handleField;
    private EditText passwordField;
    private boolean signingIn;

    public static void setLaunchHomeAction(String action) {
        launchHomeAction = action;
    }

    public static String getLaunchHomeAction() {
        return launchHomeAction;
    }

    private final BroadcastReceiver authenticateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the answer to this screen's own request is handled.
            if (!signingIn) {
                return;
            }
            signingIn = false;
            hideProgress();
            MatchError error = intent.getParcelableExtra(EXTRA_ERROR);
            if (error != null) {
                MatchLog.i(TAG, "sign-in failed: " + error.getNumber());
                passwordField.setText("");
                ErrorHandler.handleError(LoginActivity.this, error, null);
            } else {
                onSignedIn();
            }
        }
    };

    private final BroadcastReceiver abTestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MatchError error = intent.getParcelableExtra(EXTRA_ERROR);
            abTestStatus = error == null ? "ABTest: result received" : "ABTest: Error: " + error.getMessage();
            isAbTestChanged = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so MatchActivity finds the layout's views.
        setContentView(R.layout.login);
        super.onCreate(savedInstanceState);

        handleField = (EditText) findViewById(R.id.editUsername);
        passwordField = (EditText) findViewById(R.id.editPassword);

        // Registered for the screen's whole life: the A/B test answer comes while HomeView is on top.
        registerReceiver(authenticateReceiver, new IntentFilter(ACTION_AUTHENTICATE));
        IntentFilter abTestFilter = new IntentFilter("com.zentafen.intent.action.GET");
        abTestFilter.addCategory("com.zentafen.intent.category.ABTEST");
        registerReceiver(abTestReceiver, abTestFilter);

        if (savedInstanceState == null) {
            handleLaunch(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleLaunch(intent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(authenticateReceiver);
        unregisterReceiver(abTestReceiver);
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return "Login";
    }

    /**
     * Keeps a notification's deep-link action for HomeView, opens registration when the widget
     * asked for it, and otherwise signs in with the stored credentials when there are any.
     */
    private void handleLaunch(Intent intent) {
        String action = intent.getAction();
        if (action != null && action.startsWith("com.zentafen.intent.action.ACTION_LAUNCH_")) {
            setLaunchHomeAction(action);
        }

        if ("register".equals(intent.getStringExtra("com.zentafen.intent.widget.ACTION"))) {
            RegisterViewStep1.start(this, FLOW_FROM_SIGN_IN);
            return;
        }

        Credentials stored = CredentialsProvider.getCredentials(this);
        if (stored != null && !TextUtils.isEmpty(stored.mHandle)) {
            handleField.setText(stored.mHandle);
            if (!TextUtils.isEmpty(stored.mPassword)) {
                signIn(stored);
            }
        } else if (!"signin".equals(intent.getStringExtra("com.zentafen.intent.widget.ACTION"))) {
            // No member stored: the spotlight grid is the landing; it answers with REQUEST_SPOTLIGHT.
            SpotlightGrid.launch(this, FLOW_LANDING);
        }
    }

    public void onSignInClick(View view) {
        signIn(handleField.getText().toString().trim(), passwordField.getText().toString());
    }

    public void onRegisterClick(View view) {
        RegisterViewStep1.start(this, FLOW_FROM_SIGN_IN);
    }

    public void onForgotEmailClick(View view) {
        ForgotEmail.start(this, SiteCode.getSiteCode());
    }

    public void onForgotPasswordClick(View view) {
        ForgotPassword.start(this);
    }

    private void signIn(String handle, String password) {
        if (TextUtils.isEmpty(handle) || TextUtils.isEmpty(password)) {
            ErrorHandler.showErrorDialog(this, getString(R.string.login_enter_handle_and_password), null);
            return;
        }
        Credentials credentials = CredentialsHelper.getCredentials(this);
        credentials.mHandle = handle;
        credentials.mPassword = password;
        signIn(credentials);
    }

    private void signIn(Credentials credentials) {
        if (signingIn) {
            return;
        }
        signingIn = true;
        showProgress();
        Intent intent = new Intent(this, LoginService.class);
        intent.setAction(ACTION_AUTHENTICATE);
        intent.putExtra("com.zentafen.intent.extra.CREDENTIALS", credentials);
        startService(intent);
    }

    private void onSignedIn() {
        passwordField.setText("");

        startService(new Intent(this, LoginService.class).setAction("com.zentafen.intent.action.SIGN_IN"));

        User user = UserProvider.getUser(this);
        if (user != null) {
            // Every later screen reads the member's own profile.
            ProfileService.getProfileByUserId(this, user.mUserId, 0);
        }
        Genetics genetics = Genetics.getInstance(this);
        if (genetics.isSendInstallEventQueued()) {
            AdvertiserTrackingService.sendAdvertiserTrackingInfo(this, "install");
            genetics.setIsSendInstallEventQueued(false);
        }

        isAbTestChanged = false;
        abTestStatus = "ABTest: requested";
        AbTestService.getAbTest(this, 0);

        HomeView.startHomeWithExtras(this, REQUEST_HOME, 0, getLaunchHomeAction(), getIntent().getExtras());
        // The notification's or widget's extras were for this one launch.
        setIntent(new Intent(this, LoginActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_HOME) {
            if (resultCode == 110) {
                finish();
            }
        } else if (requestCode == REQUEST_SPOTLIGHT && resultCode == 110) {
            // Backed out of the landing: the app closes.
            finish();
        } else if ((requestCode == REQUEST_REGISTER || requestCode == REQUEST_SPOTLIGHT) && data != null) {
            if (resultCode == 108) {
                // Registered: sign the new member in.
                handleField.setText(data.getStringExtra("Handle"));
                signIn(data.getStringExtra("Handle"), data.getStringExtra("Password"));
            } else if (resultCode == 107) {
                // An existing member: sign in with the email given.
                handleField.setText(data.getStringExtra("com.zentafen.intent.extra.EMAIL"));
            }
        }
    }
}
