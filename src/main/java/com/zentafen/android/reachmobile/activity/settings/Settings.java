/*
 * Main settings screen. It shows the member's handle and the app version, and it has entries for
 * notification settings, text alerts (site code 1 only), changing the password and signing out,
 * plus a profile visibility toggle whose value comes from ProfileVisibilityManager. onCreate asks
 * ProfileServiceAsyncTask for the present profile, and onTaskCompleted then sets the toggle from
 * the stored visibility state. A toggle change goes through onValueChanged, which stores the new
 * state in the manager and sends it with ProfileVisibilityService. The PrivateModeReceiver calls
 * refreshVisibility to bring the profile's on flag and the toggle in line with the stored state.
 * Both receivers are registered only between onResume and onPause. Signing out returns result 1 to
 * the activity that called start.
 */
package com.zentafen.android.reachmobile.activity.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.NotificationService;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.sync.ProfileVisibilityManager;
import com.zentafen.android.matchcore.sync.ProfileVisibilityService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.ProfileServiceAsyncTask;
import com.zentafen.android.matchcore.utility.SiteCode;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.DrawerItemClickListener;
import com.zentafen.android.reachmobile.activity.LandingPageAdapter;
import com.zentafen.android.reachmobile.activity.MatchFragmentActivity;
import com.zentafen.android.reachmobile.utility.AppVersionHelper;
import com.zentafen.android.reachmobile.view.MultiStateToggleButton;
import com.zentafen.android.reachmobile.view.ToggleButton;

/**
 * This is the Main Screen for any of the Settings options that are needed for an Application
 * <p/>
 */
public class Settings
        extends MatchFragmentActivity implements View.OnClickListener, ProfileServiceAsyncTask.OnTaskCompleted,ToggleButton.ValueChangedListener
{
    private static final String logTag = Settings.class.getSimpleName();
    long lastSyncTime = 0;
    boolean hasPendingChange;
    /**
     * Visibility state read from the manager before the latest toggle change. A refused change
     * puts the toggle back to this value.
     */
    int previousVisibility;
    /**
     * Last value reported by the toggle: 0 visible, 1 private mode, any other value hidden, as
     * labelled in onValueChanged.
     */
    int newVisibility;
    /**
     * When false, private mode is switched off on the toggle and the hint is shown.
     */
    boolean subscribed;
    /**
     * Rebuilt in onTaskCompleted and refreshVisibility, so each of them reads the state as
     * currently stored.
     */
    ProfileVisibilityManager visibilityManager;
    /**
     * When true, updateProfileOn changes the profile only in memory: no analytics, no local save
     * and no server update.
     */
    private boolean suppressProfileSave = false;
    private User user;
    private Button signOutButton;
    private TextView usernameText;
    private MultiStateToggleButton visibilityToggle;

    Profile profile;
    private TextView visibilityHint;

    private TextView alertsButton;

    /**
     * The state the toggle is meant to show. It is updated after a change has been accepted.
     */
    private int visibilityState;

    private TextView changePasswordButton;

    private TextView notificationsButton;

    private View alertsSeparator;

    private String visibilityLabel;

    android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private ListView drawerList2;
    /**
     * Both receivers are registered in onResume and unregistered in onPause.
     */
    public BroadcastReceiver profileUpdateReceiver = new ProfileUpdateReceiver(this);
    public BroadcastReceiver privateModeReceiver = new PrivateModeReceiver(this);

    /**
     * Started for a result with request code 10. completeSignOut answers with result 1.
     */
    public static void start(Activity parent)
    {
        Intent intent = new Intent(parent, Settings.class);
        parent.startActivityForResult(intent, 10);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        setContentView(R.layout.settings);
        super.onCreate(savedInstanceState);
        setTitle(R.string.SETTINGS);
        hideWearSettings();
        user = UserProvider.getUser(this);

        usernameText = ((TextView)findViewById(R.id.username_text));
        signOutButton = (Button)findViewById(R.id.buttonSignOut);
        signOutButton.setOnClickListener(this);

        alertsButton = (TextView)findViewById(R.id.button_text_alerts);
        alertsButton.setOnClickListener(this);
        alertsButton.setFocusable(true);

        changePasswordButton = (TextView)findViewById(R.id.button_change_password);
        changePasswordButton.setOnClickListener(this);
        changePasswordButton.setFocusable(true);

        alertsSeparator = findViewById(R.id.button_sep_text_alerts);
        // The text alerts entry and its separator are shown only for site code 1 and removed from
        // the layout for every other site.
        if(SiteCode.getSiteCode() != 1)
        {
            alertsButton.setVisibility(View.GONE);
            alertsSeparator.setVisibility(View.GONE);
        }
        visibilityToggle = ((MultiStateToggleButton)findViewById(R.id.visibility_toggle));
        visibilityManager = new ProfileVisibilityManager(this);

        // onTaskCompleted runs when this finishes. It hides the progress and fills in the toggle.
        new ProfileServiceAsyncTask(this).getPresentProfile(this);

        notificationsButton = (TextView)findViewById(R.id.button_notifications);
        notificationsButton.setOnClickListener(this);
        notificationsButton.setFocusable(true);

        String versionName = AppVersionHelper.getAppVersion(this, this.getComponentName().getPackageName(), true);

        ((TextView)findViewById(R.id.version)).setText(versionName);
        visibilityHint = (TextView)findViewById(R.id.textView);
        // The hint stays hidden until a subscription check finds the member is not subscribed.
        visibilityToggle.setOnValueChangedListener(this);
        visibilityHint.setVisibility(View.GONE);
    }


    private void hideWearSettings()
    {
        findViewById(R.id.wear_settings).setVisibility(View.GONE);
    }




    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        drawerList2 = (ListView)findViewById(R.id.left_drawer);
        String[] list = getResources().getStringArray(R.array.landing_pages);
        Integer[] imageList = {R.drawable.ic_discover, R.drawable.ic_matches, R.drawable.ic_search, R.drawable.ic_mutual_match, R.drawable.ic_reverse_match, R.drawable.ic_messages, R.drawable.ic_winks, R.drawable.ic_likes, R.drawable.ic_faves, R.drawable.ic_connections, R.drawable.ic_views, R.drawable.ic_myprofile, R.drawable.ic_settings};
        LandingPageAdapter adapter = new LandingPageAdapter(this, list, imageList);
        drawerList2.setAdapter(adapter);
        // Kept in the inherited drawerLayout field. onResume looks it up again when navigation
        // type A builds the drawer toggle.
        drawerLayout = (DrawerLayout)findViewById(R.id.my_drawer_layout);
        drawerList2.setOnItemClickListener(new DrawerItemClickListener(this));
    }


    @Override
    protected String getPageName()
    {
        return "Settings";
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // Sends a page analytics event, taken from the PAGE_REQUESTS table, each time the screen
        // starts.
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(Analytics.PAGE_REQUESTS[73]));
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // Navigation type A uses a drawer and hides the up arrow. Every other type shows the up
        // arrow and builds no drawer toggle, so drawerToggle stays null.
        if(getResources().getString(R.string.NAVIGATION_TYPE).equalsIgnoreCase("A"))
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        else
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if(getResources().getString(R.string.NAVIGATION_TYPE).equalsIgnoreCase("A"))
        {
            drawerLayout = (DrawerLayout)findViewById(R.id.my_drawer_layout);
            // A new toggle is created and attached on every resume, replacing the drawer listener
            // set on the previous one.
            drawerToggle = new DrawerToggle(this, this, drawerLayout, toolbar2, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }
        else
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Marks and scrolls to this screen's own entry in the drawer, found by the Settings
        // position in Constants.NAVIGATION.
        drawerList2.setItemChecked(Constants.NAVIGATION.Settings.ordinal(), true);
        drawerList2.smoothScrollToPosition(Constants.NAVIGATION.Settings.ordinal());

        // Hidden again by onTaskCompleted, by refreshVisibility, or by either reply to a profile
        // update.
        showProgress();

        // With no stored profile there is nothing to show, so the screen closes. Note that the
        // receivers below are still registered in that case.
        profile = ProfileProvider.getCurrentUserProfile(this);
        if(profile == null)
        {
            finish();
        }
        else
        {
            showUsername();
        }

        registerReceiver(profileUpdateReceiver, getProfileUpdateFilter());
        registerReceiver(privateModeReceiver, getPrivateModeFilter());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The drawer toggle handles the item first when it exists. Otherwise, or when it does not
        // consume the item, the base class handles it.
        if(drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }


    private void showUsername()
    {
        // Each missing piece is logged separately. The handle is shown only when both the view and
        // the profile are present, and otherwise the screen closes.
        if(usernameText == null)
        {
            MatchLog.e(logTag, "TextView mUsername is null");
        }
        if(profile == null)
        {
            MatchLog.e(logTag, "Object mProfile is null");
        }
        if(usernameText != null && profile != null)
        {
            usernameText.setText(profile.mHandle);
        }
        else
        {
            finish();
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterReceiver(profileUpdateReceiver);
        unregisterReceiver(privateModeReceiver);
    }


    private void completeSignOut()
    {
        // Result 1 tells the caller that the member signed out.
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(Analytics.PAGE_REQUESTS[40]));

        setResult(1);
        finish();
    }


    private void launchNotifications()
    {
        MatchLog.v(logTag, "launchNotifications invoked...");

        // On a device without notification support an error dialog is shown in place of the
        // notification screen.
        boolean deviceSupportsNotifications = Genetics.deviceSupportsNotifications();

        if(!deviceSupportsNotifications)
        {
            ErrorHandler.showErrorDialog(this, getString(R.string.notifications_not_supported), "", null);
        }
        else
        {
            Intent newIntent = new Intent(this, NotificationSettings.class);
            startActivityForResult(newIntent, 32);
        }
    }


    private void launchTextAlerts()
    {

        Intent newIntent = new Intent(this, SettingsTextAlerts.class);
        startActivityForResult(newIntent, 31);
    }


    private void launchChangePassword()
    {
        Intent newIntent = new Intent(this, SettingsChangePassword.class);
        startActivityForResult(newIntent, 37);
    }


    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.button_text_alerts:
            launchTextAlerts();
            break;
        case R.id.button_notifications:
            launchNotifications();
            break;
        case R.id.button_change_password:
            launchChangePassword();
            break;
        case R.id.buttonSignOut:
            // Sign-out is ignored until the username view and the profile are both loaded.
            if(usernameText == null || profile == null)
            {
                MatchLog.e(logTag, "Wait to logout - profile/user still empty");
                return;
            }

            // The client id passed is the text invalid followed by the current time in
            // milliseconds. The member is signed out locally right after, whatever that request
            // returns.
            logOut(this, user.mUserId, "invalid" + System.currentTimeMillis());
            completeSignOut();
            break;
        }
    }


    /**
     * Acts only when the profile is loaded and has a first submit date. A complete profile gets
     * the flag set and, unless saving is suppressed, an analytics event, a local save and a server
     * update by user id. An incomplete profile keeps its flag, the toggle goes back to
     * previousVisibility, and a toast explains why.
     */
    private synchronized void updateProfileOn(boolean profileOn)
    {
        if(profile != null && profile.mFirstSubmitDate != null)
        {
            MatchLog.Debug(logTag, "first submit date " + profile.mFirstSubmitDate.getYear());
            if(profile.isComplete())
            {
                profile.mProfileOn = profileOn;
                if(suppressProfileSave == false)
                {
                    if(profileOn == true)
                    {
                        AnalyticsService.sendAnalytics(this, new AnalyticsData("UnhideProfile"));
                    }
                    else
                    {
                        AnalyticsService.sendAnalytics(this, new AnalyticsData("HideProfile"));
                    }
                    ProfileProvider.save(getApplicationContext(), profile);

                    ProfileService.updateProfileByUserId(getApplicationContext(), profile.mUserId, 0);
                }
            }
            else
            {
                visibilityToggle.setValue(previousVisibility);
                Toast.makeText(getApplicationContext(), getString(R.string.txt_settings_error_can_not_change_profile_visibility), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * This call suppresses the save of the profile that causes a publish
     */
    private void setSyncSuppressed(boolean isPending, boolean isOn)
    {
        this.suppressProfileSave = isOn;

        this.suppressProfileSave = !isOn;
    }


    private IntentFilter getProfileUpdateFilter()
    {
        // Matches the broadcasts handled by ProfileUpdateReceiver.
        IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.UPDATE");
        intentFilter.addCategory("com.zentafen.intent.category.PROFILE");

        return intentFilter;
    }


    private IntentFilter getPrivateModeFilter()
    {
        // Matches the broadcasts handled by PrivateModeReceiver.
        IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.PUT");
        intentFilter.addCategory("com.zentafen.intent.category.PROFILE_PRIVATE_MODE");
        return intentFilter;
    }


    /**
     * Requests the notification mask using the given client id and the current UAirship channel
     * id.
     */
    private void logOut(Context context, long userId, String clientId)
    {

        MatchLog.v("TOKEN", " settings userid = " + userId);
        String channelId = com.urbanairship.UAirship.shared().m().t();
        NotificationService.getNotificationMask(context, "3.1.7", clientId,channelId);
    }


    @Override
    public void onValueChanged(int newVisibility)
    {
        // Example: the stored state is 0 and the member picks 2. The label becomes Hidden, the
        // states differ and the profile is complete, so the manager stores 2, the service is
        // called with Hidden, and visibilityState becomes 2.
        MatchLog.v(logTag,"Profile Visibility Changed: onValueChanged: "+newVisibility);
        this.newVisibility=newVisibility;
        visibilityState=visibilityManager.getState();
        subscribed= visibilityManager.getSubscription();
        // Taken before anything changes, so a refused change can put the toggle back.
        previousVisibility = visibilityState;
        if(!subscribed) {
            visibilityToggle.setPrivatemode(false);
            visibilityHint.setVisibility(View.VISIBLE);
            // Hint text by site: site 2 gets the international text, and every other site except 1
            // gets the default text. Site 1 keeps whatever text the hint already holds.
            if(SiteCode.getSiteCode()!= 1)
            {
                if(SiteCode.getSiteCode()==2)
                {
                    visibilityHint.setText(getResources().getString(R.string.txt_profile_visibility_EN_INTERNATIONAL));
                }
                else
                {
                    visibilityHint.setText(getResources().getString(R.string.txt_profile_visibility));
                }

            }
        } else {
            visibilityHint.setVisibility(View.GONE);
        }
        if(newVisibility==0)
        {
            visibilityLabel="Visible";
        } else if(newVisibility==1)
        {
            visibilityLabel="PrivateMode";
        } else {
            visibilityLabel="Hidden";
        }
        // A value equal to the stored state sends nothing. Only a real change is checked against
        // profile completeness.
        if(visibilityState!=newVisibility) {
            if(!profile.isComplete())
            {
                visibilityToggle.setValue(previousVisibility);
                Toast.makeText(getApplicationContext(), getString(R.string.txt_settings_error_can_not_change_profile_visibility), Toast.LENGTH_SHORT).show();
            } else {
                visibilityManager.setState(newVisibility, true);
                ProfileVisibilityService.updateVisibility(this,visibilityLabel);
                visibilityState=newVisibility;
            }
        }
    }


    /**
     * Rebuilds the manager so it reads the state just stored. State 2 turns the profile off and
     * state 0 turns it on, both through updateProfileOn. Private mode (state 1) keeps the profile
     * on and saves it locally only, with no analytics and no server update.
     */
    private void refreshVisibility(Context context)
    {
        visibilityManager = new ProfileVisibilityManager(context);
        subscribed= visibilityManager.getSubscription();
        if(visibilityManager.getState()==2)
        {
            updateProfileOn(false);
        }
        else if(visibilityManager.getState()==0)
        {
            updateProfileOn(true);
        }
        else
        {
            profile.mProfileOn=true;
            ProfileProvider.save(getApplicationContext(), profile);
        }

        if(!subscribed) {
            visibilityToggle.setPrivatemode(false);
            visibilityHint.setVisibility(View.VISIBLE);
        } else {
            visibilityHint.setVisibility(View.GONE);
        }
        // The toggle is set from the stored state, so it also shows a value changed by the service
        // reply.
        visibilityToggle.setValue(visibilityManager.getState());
        hideProgress();
    }


    @Override
    public void onTaskCompleted()
    {
        // The progress started in onResume ends here once the present profile has loaded.
        hideProgress();
        visibilityManager = new ProfileVisibilityManager(this);
        subscribed = visibilityManager.getSubscription();
        if(!subscribed) {
            visibilityToggle.setPrivatemode(false);
            visibilityHint.setVisibility(View.VISIBLE);
        } else {
            visibilityHint.setVisibility(View.GONE);
        }
        visibilityToggle.setValue(visibilityManager.getState());
    }


    /**
     * Drawer toggle of navigation type "A"; the options menu is rebuilt as the drawer opens or
     * closes.
     */
    static class DrawerToggle extends android.support.v7.app.ActionBarDrawerToggle
    {
        private final Settings settings;

        DrawerToggle(Settings settings, Activity activity, DrawerLayout drawerLayout,
                     android.support.v7.widget.Toolbar toolbar, int openDescription, int closeDescription)
        {
            super(activity, drawerLayout, toolbar, openDescription, closeDescription);
            this.settings = settings;
        }

        @Override
        public void onDrawerOpened(View drawerView)
        {
            super.onDrawerOpened(drawerView);
            // The options menu is rebuilt every time the drawer fully opens or closes.
            settings.supportInvalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView)
        {
            super.onDrawerClosed(drawerView);
            settings.supportInvalidateOptionsMenu();
        }
    }

    /**
     * The answer to a profile update (hide or show the profile): an error is reported, otherwise
     * the screen shows the stored profile.
     */
    static class ProfileUpdateReceiver extends BroadcastReceiver
    {
        private final Settings settings;

        ProfileUpdateReceiver(Settings settings)
        {
            this.settings = settings;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Progress is hidden before either branch, so it ends on error and on success alike.
            settings.hideProgress();
            if(intent.hasExtra("com.zentafen.intent.extra.ERROR"))
            {
                com.zentafen.android.matchcore.exceptions.MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                // On error the handler reports it and the profile held in memory is kept as it
                // was.
                ErrorHandler.handleError(settings, error, null);
                return;
            }
            Profile stored = ProfileProvider.getCurrentUserProfile(settings);
            // Only a stored profile replaces the one in memory. If none is stored, the old one and
            // the handle shown stay.
            if(stored != null)
            {
                settings.profile = stored;
                settings.showUsername();
            }
        }
    }

    /**
     * The answer to a visibility change: the toggle and the profile follow the stored state.
     */
    static class PrivateModeReceiver extends BroadcastReceiver
    {
        private final Settings settings;

        PrivateModeReceiver(Settings settings)
        {
            this.settings = settings;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.hasExtra("com.zentafen.intent.extra.ERROR"))
            {
                // Hidden only on error. On success, refreshVisibility hides the progress itself.
                settings.hideProgress();
                com.zentafen.android.matchcore.exceptions.MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                ErrorHandler.handleError(settings, error, null);
            }
            else
            {
                settings.refreshVisibility(context);
            }
        }
    }
}
