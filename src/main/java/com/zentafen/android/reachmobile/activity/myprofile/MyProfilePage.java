/*
 * Shows the signed-in user's own profile summary, including handle, review status, photo counts
 * and picture, next to a three-state visibility toggle and a side navigation drawer, with buttons
 * that lead to editing, photos and ID verification. Profile data comes from the local
 * ProfileProvider and from ProfileService requests, whose answers arrive through broadcast
 * receivers registered in onResume and removed in onPause. A progress dialog is raised by
 * showProgressDialog and dropped by dismissProgressDialog once a result or task completion comes in.
 * Visibility lives in ProfileVisibilityManager: onValueChanged pushes user choices, while
 * onTaskCompleted and onVisibilityRefresh pull the stored state back into the toggle.
 */
package com.zentafen.android.reachmobile.activity.myprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileSurvey;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.ProfileEditService;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.sync.ProfileVisibilityManager;
import com.zentafen.android.matchcore.sync.ProfileVisibilityService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.ProfileServiceAsyncTask;
import com.zentafen.android.matchcore.utility.SiteCode;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.HelpView;
import com.zentafen.android.reachmobile.activity.LandingPageAdapter;
import com.zentafen.android.reachmobile.activity.MatchActivity;
import com.zentafen.android.reachmobile.activity.photogallery.PhotoGallery;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;
import com.zentafen.android.reachmobile.utility.ToastHelper;
import com.zentafen.android.reachmobile.view.AsyncImageView;
import com.zentafen.android.reachmobile.view.MultiStateToggleButton;
import com.zentafen.android.reachmobile.view.NagDialog;
import com.zentafen.android.reachmobile.view.ToggleButton;
import com.zentafen.android.reachmobile.view.WrappingSlidingDrawer;

import java.util.GregorianCalendar;

public class MyProfilePage extends MatchActivity
    implements ProfileServiceAsyncTask.OnTaskCompleted, ToggleButton.ValueChangedListener {

    static final String TAG = MyProfilePage.class.getSimpleName();
    Button launcherButton;
    /**
     * Loaded from ProfileProvider in onCreate and replaced whenever updatePhotoCounts runs; most
     * click handlers read it directly.
     */
    Profile profile;
    private AsyncImageView profileImage;
    private ProfileResultReceiver resultReceiver;
    /**
     * Re-read on every onResume; when it is null the page finishes.
     */
    private User user;
    boolean hasPendingState;
    /**
     * Text sent to ProfileVisibilityService, derived from the toggle value 0, 1 or 2.
     */
    private String visibilityLabel;
    private NagDialog nagDialog;
    private TextView handleLabel;
    private TextView accountStatusText;
    private TextView photoCountText;
    private TextView photoCountLabel;
    private TextView approvedCountText;
    private TextView approvedLabel;
    private WrappingSlidingDrawer drawer;
    private Button addPhotosButton;
    private int photoCount;
    private int pendingPhotoCount;
    /**
     * Built lazily by showProgressDialog and set back to null by dismissProgressDialog, so each show
     * after a dismiss builds a fresh dialog.
     */
    private Dialog progressDialog;
    private MultiStateToggleButton visibilityToggle;
    /**
     * Last known stored visibility state; onValueChanged compares it with the new value to skip
     * updates that change nothing.
     */
    private int visibilityState;
    private ActionBarDrawerToggle drawerToggle;
    private String visibilityLogPrefix = "Visibility Toggle: ";
    long lastUpdateTime = 0;
    long lastSyncTime = 0;

    TextView privateModeText;
    boolean hasSubscription;
    int visibilityValue;
    /**
     * The state before the latest toggle change, which saveProfileVisibility puts back when it
     * refuses a change.
     */
    int savedVisibility;
    ProfileVisibilityManager visibilityManager;
    ProfileServiceAsyncTask profileTask;
    /**
     * When true, saveProfileVisibility still updates the in-memory profile but skips analytics,
     * the local save and the server update.
     */
    private boolean suppressSave = false;

    private void updatePrivateFlag(boolean onChecked, boolean checking) {
        suppressSave = checking;
        suppressSave = !checking;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.my_profile_page);

        super.onCreate(savedInstanceState);
        setTitle(R.string.title_my_profile);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Created here but registered with LocalBroadcastManager only while resumed.
        resultReceiver = new ProfileResultReceiver();

        Log.v(TAG, "onCreate, before setting mMyProfileImage");
        profileImage = (AsyncImageView) findViewById(R.id.imageMyProfile);
        profileImage.setOnClickListener(new ProfileImageClickListener(this));
        Log.v(TAG, "onCreate, after setting mMyProfileImage");
        handleLabel = (TextView) findViewById(R.id.handle_label);
        visibilityToggle = (MultiStateToggleButton) findViewById(R.id.visibility_toggle);
        privateModeText = (TextView) findViewById((R.id.privateModeOn));
        accountStatusText = (TextView) findViewById(R.id.account_status);
        photoCountText = (TextView) findViewById(R.id.profilePhotoCountNumber);
        photoCountLabel = (TextView) findViewById(R.id.profilePhotoCountText);
        approvedCountText = (TextView) findViewById(R.id.approvedPhotoCountNumber);
        approvedLabel = (TextView) findViewById(R.id.approvedPhotoCountText);
        // May be null if no profile is cached yet; the later photo and view handlers depend on it.
        profile = ProfileProvider.getCurrentUserProfile(this);

        drawer = (WrappingSlidingDrawer)findViewById(R.id.drawer);
        drawer.setOnDrawerOpenListener(new DrawerOpenListener2(this));

        launcherButton = (Button) findViewById(R.id.launcher_profile);
        addPhotosButton = (Button) findViewById(R.id.add_Photos_Button);

        Bundle bundle = new Bundle();
        // An empty bundle is handed to the listener.
        addPhotosButton.setOnClickListener(new AddPhotosClickListener(this, bundle));
        Profile checkCompleteness = ProfileProvider.getCurrentUserProfile(this);
        if (checkCompleteness != null && checkCompleteness.mFirstSubmitDate != null) {
	    // Calendar months count from zero, so the cutoff is 1 February 1970 at local midnight. A
	    // first submit date on or before it sends the user straight to the upload page.
	    if(checkCompleteness.mFirstSubmitDate.compareTo(new GregorianCalendar(1970, 1, 1).getTime()) <= 0) {
                 UploadPhotoPage.start(MyProfilePage.this);
	    }
        }

        // the verify id button is only kept on site 3
        int site = SiteCode.getSiteCode();
        // The button is removed from the container instead of hidden, so on other sites it takes
        // no space.
        ViewGroup v = (ViewGroup) findViewById(R.id.contentMyProfile);
        if (site != 3) {
            View verifyButton = findViewById(R.id.buttonVerifyId);
            v.removeView(verifyButton);
        }

        // This page receives every toggle change through onValueChanged.
        visibilityToggle.setOnValueChangedListener(this);
        // The hint stays hidden until subscription status is known from onValueChanged,
        // onTaskCompleted or onVisibilityRefresh.
        privateModeText.setVisibility(View.GONE);
        visibilityManager = new ProfileVisibilityManager(this);
        profileTask = new ProfileServiceAsyncTask(this);
        // Loads the profile asynchronously; completion comes back in onTaskCompleted, and
        // onDestroy cancels the task.
        profileTask.getPresentProfile(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer is wired here, after onCreate, and onResume reads drawerList.
        drawerList = (ListView) findViewById(R.id.left_drawer);
        String[] landinPageTitles = getResources().getStringArray(R.array.landing_pages);
        Integer[] icons = new Integer[]{R.drawable.ic_discover,
                R.drawable.ic_matches,
                R.drawable.ic_search,
                R.drawable.ic_mutual_match,
                R.drawable.ic_reverse_match,
                R.drawable.ic_messages,
                R.drawable.ic_winks,
                R.drawable.ic_likes,
                R.drawable.ic_faves,
                R.drawable.ic_connections,
                R.drawable.ic_views,
                R.drawable.ic_myprofile,
                R.drawable.ic_settings};
        // Titles and icons are paired by index, so the landing_pages array and the icon list must
        // stay the same length and in the same order.
        LandingPageAdapter landingList = new LandingPageAdapter(this,landinPageTitles,icons);
        drawerList.setAdapter(landingList);
        drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout);
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));

    }


    @Override
    public void onValueChanged(int value){
        MatchLog.v(TAG, "Profile Visibility Changed: onValueChanged: " + value);

        // Re-reads the stored state and subscription each time, instead of trusting the cached
        // fields.
        visibilityValue = value;
        visibilityState = visibilityManager.getState();
        hasSubscription = visibilityManager.getSubscription();

        // Captured before any change is written, so a refused save can put the toggle back.
        savedVisibility = visibilityState;
        if(hasSubscription == false) {
            visibilityToggle.setPrivatemode(false);
            // Site 1 makes the hint visible but leaves its text as it already is.
            privateModeText.setVisibility(View.VISIBLE);
            /* do site specific texts here */
            if(SiteCode.getSiteCode() == 1) {
               // do nothing; no text to show
            } else if(SiteCode.getSiteCode() == 2) {
               privateModeText.setText(getResources().getString(R.string.txt_profile_visibility_EN_INTERNATIONAL));
            } else {
               privateModeText.setText(getResources().getString(R.string.txt_profile_visibility));
            }
        } else {
            privateModeText.setVisibility(View.GONE);
        }
        /* profile visibility values -> 0:profileOn, 1:Private, 2:Hidden */
        if(value==0) visibilityLabel = "Visible";
        else if(value == 1)
            visibilityLabel = "PrivateMode";
        else
            visibilityLabel = "Hidden";

        // Example: stored state 0 and a new value of 2 sets the label to "Hidden", stores 2, sends
        // the update and remembers 2. Picking 0 while the stored state is 0 sends nothing.
        if(visibilityState!=value) {
            visibilityManager.setState(value, true);
            ProfileVisibilityService.updateVisibility(this, visibilityLabel);
            visibilityState = value; // remember
        }
    }
        /**
         * Handles the answer to the question-and-answer request made in onEditMyProfileClick,
         * delivered through LocalBroadcastManager with the profile-edit filter.
         */
        private class ProfileResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // The dialog raised by onEditMyProfileClick is dropped first, whichever extra arrives.
            dismissProgressDialog();
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {

                final MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                ErrorHandler.handleError(MyProfilePage.this, error, null);

            } else if (intent.hasExtra("com.zentafen.intent.result.PROFILE_SURVEY")) {

                final ProfileSurvey profileSurvey = intent.getParcelableExtra("com.zentafen.intent.result.PROFILE_SURVEY");
                // Request code 0x1a comes back through onActivityResult, which reloads the
                // profile.
                EditProfileActivity.startForResult(MyProfilePage.this, 0x1a, profileSurvey);

            }
        }
    }

    /**
     * Set in onPostCreate and read in onResume.
     */
    protected ListView drawerList;

    @Override
    protected void onResume() {
        super.onResume();

        //update item list selection
        drawerList.setItemChecked(Constants.NAVIGATION.MyProfile.ordinal(), true);
        drawerList.smoothScrollToPosition(Constants.NAVIGATION.Settings.ordinal());

        // Only navigation type "A" builds the drawer toggle. Otherwise drawerToggle stays null,
        // which onOptionsItemSelected checks for.
        if (getResources().getString(R.string.NAVIGATION_TYPE).equalsIgnoreCase("A")){
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout);
            drawerToggle = new DrawerToggle(this, this, drawerLayout,
                    toolbar2, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        user = UserProvider.getUser(this);
        // The GET and UPDATE receivers use the app-wide registration and the edit receiver uses
        // LocalBroadcastManager, so onPause must unregister each through the same route.
        registerReceiver(profileGetReceiver, profileGetFilter());
        registerReceiver(profileUpdateReceiver, profileUpdateFilter());
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, profileEditFilter());
        if (null == user) {
            MatchLog.Error(TAG, "Can not view My Profile. No current user profile avaiable.");
            finish();

        } else {
            if (profileImage != null) {
                // Image recycling is off while the page is visible and switched back on in onStop.
                profileImage.setRecycle(false);
            }

            // Asks for a fresh copy of the profile and shows the progress dialog until a result
            // resets it.
            ProfileService.getProfileByUserId(this, user.mUserId, 0);
            registerReceiver(privateModeReceiver, privateModeFilter());
            showProgressDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(profileGetReceiver);
        unregisterReceiver(profileUpdateReceiver);
        if (user != null) {
            unregisterReceiver(privateModeReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        // When the page is only paused and not finishing, LoginActivity records this page as its
        // home launch action.
        if (!isFinishing()) {
            LoginActivity.setLaunchHomeAction("com.zentafen.intent.action.ACTION_LAUNCH_MY_PROFILE");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent on every start; the same page name plus "Help" is used for the help menu item.
        AnalyticsData analyticsData = new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_DASHBOARD_PAGE_VIEW]);
        AnalyticsService.sendAnalytics(MyProfilePage.this, analyticsData);
    }

    @Override
    protected void onStop() {
        super.onStop();

        MatchLog.v(TAG, "onStop()");

        profileImage.setRecycle(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MatchLog.v(TAG, "onDestroy()");
        if (profileTask != null) {
            // Stops work started by getPresentProfile in onCreate and onActivityResult.
            profileTask.cancelAllThread();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh_menu_item:
                // Performs the same refresh as onResume: request the profile and show progress.
                ProfileService.getProfileByUserId(this, user.mUserId, 0);
                showProgressDialog();
                break;
            case R.id.sign_out_menu_item:
                signOut();
                break;
            case R.id.help_menu_item:
                HelpView.start(this);
                AnalyticsData analyticsData = new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_DASHBOARD_PAGE_VIEW] + "Help");
                AnalyticsService.sendAnalytics(getApplicationContext(), analyticsData);
                // Help returns here; refresh and sign out fall through to the drawer toggle check.
                return true;
        }

        // the drawer toggle only exists for navigation type "A"
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
                || super.onOptionsItemSelected(item);
    }

    /**
     * Matches PUT broadcasts in the private-mode category; onResume registers it only when a user
     * exists.
     */
    private IntentFilter privateModeFilter(){
        final String receivedAction = "com.zentafen.intent.action.PUT";
        IntentFilter filter = new IntentFilter(receivedAction);
        filter.addCategory("com.zentafen.intent.category.PROFILE_PRIVATE_MODE");
        return filter;
    }

    @Override
    public void showProgressDialog() {

        if (null == progressDialog) {
            progressDialog = getHelper().createProgressDialog();
        }

        // Skipped when the activity is finishing, so no dialog is shown over a window that is
        // going away.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Cleared even when nothing was showing, so calling this twice is harmless.
        progressDialog = null;
    }


    public void onMenuButtonClick(View view) {
        openOptionsMenu();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Search returns the search launcher id as the result and back finishes with no result
        // set. Other keys return false without calling super.
        if(keyCode == KeyEvent.KEYCODE_SEARCH) {
            finishWithSearch();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return false;
        }

        return true;
    }

    public void onSearchButtonClick(View view) {
        setResult(R.id.launcher_search);
        finish();
    }

    /**
     * Precondition: the profile and its first submit date must both be set, otherwise nothing
     * happens and the toggle is not reverted. An incomplete profile puts the toggle back to
     * savedVisibility and shows a toast. A complete one updates mProfileOn and, unless
     * suppressSave is set, logs the event, saves the profile and sends it to the server.
     */
    private synchronized void saveProfileVisibility(boolean profileOn){
        //before someone can turn off their profile, they must have completed profile first
        //if user has not completed profile, then display a message indicating so
        if(profile!=null && profile.mFirstSubmitDate!=null)
        {
            MatchLog.Debug(TAG, "first submit date " + profile.mFirstSubmitDate.getYear());

            if(profile.isComplete()) {
                profile.mProfileOn = profileOn;
                if(!suppressSave) {
                    if(profileOn) {
                        //profile turned on
                        AnalyticsData analyticsData = new AnalyticsData("UnhideProfile");
                        AnalyticsService.sendAnalytics(MyProfilePage.this, analyticsData);
                    } else {
                        //profile turned off
                        AnalyticsData analyticsData = new AnalyticsData("HideProfile");
                        AnalyticsService.sendAnalytics(MyProfilePage.this, analyticsData);
                    }
                    ProfileProvider.save(getApplicationContext(), profile);
                    ProfileService.updateProfileByUserId(getApplicationContext(), profile.mUserId, 0);
                }
            } else {
                visibilityToggle.setValue(savedVisibility);
                Toast.makeText(getApplicationContext(), getString(R.string.txt_settings_error_can_not_change_profile_visibility), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The profile is reloaded on every return, before any result code is examined.
        profileTask.getPresentProfile(this);
        // Result 4 is checked before the request code, so it finishes the page from any child.
        if (resultCode == 4) {
            setResult(4);
            finish();
        }
        else if (requestCode == 6){
            if (resultCode == 109){
                Toast.makeText(getApplicationContext(), getString(R.string.USER_TURNED_PROFILE_OFF), Toast.LENGTH_LONG).show();
            } else if(resultCode == 119){
                Toast.makeText(getApplicationContext(), getString(R.string.YOUR_PROFILE_IS_HIDDEN), Toast.LENGTH_LONG).show();
            }
        } else if(resultCode == 1){
            setResult(0x1);
            this.finish();
        } else if(requestCode == 0x1d){
            // photo counts are refreshed for result codes 0 and -1, any other code is passed on
            if((resultCode == 0 || resultCode == -1) && resultCode != 0x1b){
                updatePhotoCounts();
            } else if (resultCode != 0) {
                setResult(resultCode);
                finish();
            }
        } else if(resultCode== 0x1d){
            updatePhotoCounts();
        } else if(resultCode == 0){
            dismissProgressDialog();
        } else {
            setResult(resultCode);
            finish();
        }
    }

    public void onQuickProfileViewClick(View v) {
        // Pending photos count too, so 0 approved and 1 pending still opens the gallery,
        // read-only.
        if (profile != null && (profile.mPhotoCount + profile.mPendingPhotoCount) > 0) {
            openPhotoGallery(false);
        } else {
            ToastHelper.show(Toast.makeText(getApplicationContext(), getString(R.string.no_photos_me), Toast.LENGTH_SHORT), true);
        }
    }

    public void onEditMyProfileClick(View v) {
        // Site 1 opens the local edit page directly. Other sites fetch questions first, with
        // progress shown, and ProfileResultReceiver opens the editor.
        if (SiteCode.getSiteCode() == 1) {
            EditProfilePage.openForResult(this, 0x1a);
        } else {
            showProgressDialog();
            ProfileEditService.getProfileQAByUserId(getBaseContext(), user.mId, profile, true);
        }
    }

    public void onManagePhotosClick(View v) {
        if (profile != null && (profile.mPhotoCount + profile.mPendingPhotoCount) > 0) {
            PhotoGallery.startWithMode(this, profile, true, PhotoGallery.Mode.SELF_PRIVATE);
        } else {
            ToastHelper.show(Toast.makeText(getApplicationContext(), getString(R.string.no_photos_me), Toast.LENGTH_SHORT), true);
        }
        // Sent whether or not the gallery opened.
        AnalyticsData analyticsData = new AnalyticsData("MyProfile:ManagePhotos");
        AnalyticsService.sendAnalytics(this, analyticsData);
    }

    public void onUploadPhotoClick(View v) {
        UploadPhotoPage.start(MyProfilePage.this);
    }

    public void onVerifyIdClick(View v) {
        // No extras are added, so the verification activity always starts at its capture step.
        Intent intent = new Intent(getBaseContext(), IDVerificationActivity.class);
        startActivity(intent);
    }

    public void onViewProfileClick(View v) {
        if (profile != null) {
            // Approval is checked before visibility, so an unapproved profile never reaches the
            // hidden-profile dialog. A null profile does nothing.
            if( !profile.mApproved ) {
                showUnapprovedDialog();
            } else if (profile.mProfileOn) {
                ProfileNavigator.viewProfile(this, profile);
                AnalyticsData analyticsData = new AnalyticsData("MyProfile:ViewMyProfile");
                AnalyticsService.sendAnalytics(this, analyticsData);
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(getString(R.string.dlg_msg_your_profile_is_hidden_2));
                alertDialog.setPositiveButton(android.R.string.ok, null);
                alertDialog.show();
            }
        }
    }

	private void showUnapprovedDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    alertDialog.setTitle("");
	    alertDialog.setMessage(getResources().getString(R.string.profile_unapproved));
	    alertDialog.setPositiveButton(getResources().getString(android.R.string.ok), new UnapprovedDialogListener(this));
	    alertDialog.show();
    }

    public void updatePhotoCounts(){
        // Replaces the profile field with the provider's current copy.
        profile = ProfileProvider.getCurrentUserProfile(this);
        final int approved = profile.mPhotoCount;
        final  int pending = profile.mPendingPhotoCount;
        // Example: 1 approved and 0 pending shows "1" with the singular uploaded and approved
        // texts, while 0 approved and 2 pending shows "2" and "0" with plural texts. The leading
        // space separates each label from its number.
        if((approved + pending) == 1) {
            photoCountLabel.setText(" " + getString(R.string.txt_one_photo_uploaded));
        } else {
            photoCountLabel.setText(" " + getString(R.string.photos_uploaded));
        }
        photoCountText.setText(String.valueOf(approved + pending));
        if(approved==1) {
            approvedLabel.setText(" " + getString(R.string.txt_one_photo_approved));
        } else {
            approvedLabel.setText(" " + getString(R.string.txt_photos_approved));
        }
        approvedCountText.setText(String.valueOf(approved));
    }

    @Override
    public void onTaskCompleted() {
        // A new manager is built so that the toggle shows freshly stored state.
        visibilityManager = new ProfileVisibilityManager(this);
        hasSubscription = visibilityManager.getSubscription();

        if(hasSubscription == false) {
            visibilityToggle.setPrivatemode(false);
            privateModeText.setVisibility(View.VISIBLE);
        }else{
            privateModeText.setVisibility(View.GONE);
        }

        visibilityToggle.setValue(visibilityManager.getState());
        // Ends the progress started around the profile load.
        dismissProgressDialog();
    }

    private void finishWithSearch() {
        setResult(R.id.launcher_search);
        finish();
    }

    @Override
    protected String getPageName() {
        return "MyProfilePage";
    }

    public void openPhotoGallery(boolean editable) {
        // Analytics page index 56, separate from the 57 used on start.
        AnalyticsData analyticsData = new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_VIEW_PHOTOS]);
        AnalyticsService.sendAnalytics(this, analyticsData);
        PhotoGallery.startWithMode(this, profile, editable, PhotoGallery.Mode.SELF_PRIVATE);
    }

    private void bindProfileDetails() {
        handleLabel.setText(profile.mHandle);
        // Only "Rejected" and "Pending" change the text, ignoring case; any other status leaves it
        // unchanged.
        if (!TextUtils.isEmpty(profile.mStatus)) {
            if(profile.mStatus.equalsIgnoreCase("Rejected")){
                accountStatusText.setText(getString(R.string.changes_rejected));
            }else if(profile.mStatus.equalsIgnoreCase("Pending")){
                accountStatusText.setText(getString(R.string.changes_pending));
            }
        }
        accountStatusText.setOnClickListener(new ApprovedStatusClickListener(this));
    }

    private void loadProfileImage() {
        // load the profile image view
        Log.v(TAG, "mImageUrl ==> " + profile.mImageUrl);
        profileImage.loadImage(profile.mImageUrl, 0x2);
    }


    private NagDialog getNagDialog() {
        // Built once with the user current at that moment.
        if (nagDialog == null) {
            nagDialog = new NagDialog(this, this.user);
        }
        return nagDialog;
    }

    public void handleMenu(View view){
        // The clicked view's id becomes the result code for the caller.
        setResult(view.getId());
        finish();
    }

    /**
     * Runs with profile already set. updatePhotoCounts swaps in the provider's copy, so the
     * completeness check below uses that copy, and the nag appears only for an incomplete profile.
     */
    final void refreshProfile() {
        handleLabel.setText(profile.mHandle);
        photoCount = profile.mPhotoCount;
        pendingPhotoCount = profile.mPendingPhotoCount;

        bindProfileDetails();
        updatePhotoCounts();
        loadProfileImage();
        dismissProgressDialog();

        if(profile != null) {
            if(!profile.isComplete()) {
               MatchLog.Info(TAG, "Calling showNag");
               getNagDialog().showNag();
            }
        }
    }

    private void signOut() {
        AnalyticsData analyticsData = new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.LOG_OFF]);
        AnalyticsService.sendAnalytics(getApplicationContext(), analyticsData);
        // Result 1 is the same code that onActivityResult passes up from children.
        setResult(1);
        finish();
    }

    /**
     * Built with this page when the object is created, so the same instance is registered in
     * onResume and unregistered in onPause.
     */
    public BroadcastReceiver profileGetReceiver = new ProfileGetReceiver(this);

    private IntentFilter profileGetFilter() {
        final String receivedAction = "com.zentafen.intent.action.GET";
        IntentFilter filter = new IntentFilter(receivedAction);
        filter.addCategory("com.zentafen.intent.category.PROFILE");
        return filter;
    }


    public BroadcastReceiver profileUpdateReceiver = new ProfileUpdateReceiver(this);

    private IntentFilter profileUpdateFilter() {
        final String receivedAction = "com.zentafen.intent.action.UPDATE";
        IntentFilter filter = new IntentFilter(receivedAction);
        filter.addCategory("com.zentafen.intent.category.PROFILE");
        return filter;
    }



    /**
     * Same GET action as profileGetFilter but a different category, so the two filters match
     * different broadcasts.
     */
    private static IntentFilter profileEditFilter() {
        final String receivedAction = "com.zentafen.intent.action.GET";
        IntentFilter filter = new IntentFilter(receivedAction);
        filter.addCategory("com.zentafen.intent.category.PROFILE_EDIT");
        return filter;
    }

    public BroadcastReceiver privateModeReceiver = new PrivateModeReceiver(this);

    /**
     * Stored state 2 saves the profile as off and 0 saves it as on, both through the completeness
     * rules. State 1, private mode, marks the profile on and saves it locally only, with no
     * completeness check and no server update. The toggle is then synced to the stored state.
     */
    private void onVisibilityRefresh(Context context){
        dismissProgressDialog();

        visibilityManager = new ProfileVisibilityManager(context);
        hasSubscription = visibilityManager.getSubscription();

        if(visibilityManager.getState()==2){
            saveProfileVisibility(false);
        }else if(visibilityManager.getState()==0){
            saveProfileVisibility(true);
        } else if (profile != null) {
            profile.mProfileOn = true;
            ProfileProvider.save(getApplicationContext(), profile);
        }

        if(hasSubscription == false) {
            visibilityToggle.setPrivatemode(false);
            privateModeText.setVisibility(View.VISIBLE);
        }else{
            privateModeText.setVisibility(View.GONE);
        }

        visibilityToggle.setValue(visibilityManager.getState());

    }

    /**
     * Tapping the picture shows the member's own photos, as the quick profile view does.
     */
    static class ProfileImageClickListener implements View.OnClickListener {
        private final MyProfilePage page;

        ProfileImageClickListener(MyProfilePage page) {
            this.page = page;
        }

        @Override
        public void onClick(View view) {
            page.onQuickProfileViewClick(view);
        }
    }

    /**
     * Marks this page's launcher item in the sliding drawer when the drawer opens.
     */
    static class DrawerOpenListener2 implements android.widget.SlidingDrawer.OnDrawerOpenListener {
        private final MyProfilePage page;

        DrawerOpenListener2(MyProfilePage page) {
            this.page = page;
        }

        @Override
        public void onDrawerOpened() {
            if (page.launcherButton != null) {
                page.launcherButton.setSelected(true);
            }
        }
    }

    /**
     * Opens the photo chooser (gallery or camera) over this page; the bundle tells it whether the
     * member already holds the most photos a profile may have.
     */
    static class AddPhotosClickListener implements View.OnClickListener {
        private final MyProfilePage page;
        private final Bundle bundle;

        AddPhotosClickListener(MyProfilePage page, Bundle bundle) {
            this.page = page;
            this.bundle = bundle;
        }

        @Override
        public void onClick(View view) {
            Profile profile = page.profile;
            bundle.putBoolean("full", profile != null
                    && (profile.mPendingPhotoCount + profile.mPhotoCount) > 25);
            com.zentafen.android.reachmobile.fragment.photo.UploadPhotoFragment photoFragment =
                    new com.zentafen.android.reachmobile.fragment.photo.UploadPhotoFragment();
            photoFragment.setArguments(new Bundle(bundle));
            page.getFragmentManager().beginTransaction().add(photoFragment, "UploadPhotoFragment").commit();
        }
    }

    /**
     * A row of the navigation drawer opens its page through MatchBaseActivity.navigateTo.
     */
    static class DrawerItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        private final MyProfilePage page;

        DrawerItemClickListener(MyProfilePage page) {
            this.page = page;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            page.navigateTo(position);
        }
    }

    /**
     * Drawer toggle of navigation type "A"; the options menu is rebuilt as the drawer opens or
     * closes.
     */
    static class DrawerToggle extends ActionBarDrawerToggle {
        private final MyProfilePage page;

        DrawerToggle(MyProfilePage page, android.app.Activity activity, DrawerLayout drawerLayout,
                     android.support.v7.widget.Toolbar toolbar, int openDescription, int closeDescription) {
            super(activity, drawerLayout, toolbar, openDescription, closeDescription);
            this.page = page;
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            page.supportInvalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            page.supportInvalidateOptionsMenu();
        }
    }

    /**
     * OK on the "waiting for approval" message closes it.
     */
    static class UnapprovedDialogListener implements android.content.DialogInterface.OnClickListener {
        UnapprovedDialogListener(MyProfilePage page) {
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Tapping the review status: rejected changes open the profile editor, pending ones explain
     * that the profile waits for approval.
     */
    static class ApprovedStatusClickListener implements View.OnClickListener {
        private final MyProfilePage page;

        ApprovedStatusClickListener(MyProfilePage page) {
            this.page = page;
        }

        @Override
        public void onClick(View view) {
            String status = page.profile == null ? null : page.profile.mStatus;
            if ("Rejected".equalsIgnoreCase(status)) {
                page.onEditMyProfileClick(view);
            } else if ("Pending".equalsIgnoreCase(status)) {
                page.showUnapprovedDialog();
            }
        }
    }

    /**
     * The answer to ProfileService.getProfileByUserId: the stored profile is shown again, or the
     * error is reported.
     */
    static class ProfileGetReceiver extends BroadcastReceiver {
        private final MyProfilePage page;

        ProfileGetReceiver(MyProfilePage page) {
            this.page = page;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            page.dismissProgressDialog();
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                ErrorHandler.handleError(page, error, null);
                return;
            }
            Profile profile = ProfileProvider.getCurrentUserProfile(page);
            if (profile != null) {
                page.profile = profile;
                page.refreshProfile();
            }
        }
    }

    /**
     * The answer to a private-mode change of ProfileVisibilityService: the toggle and the profile
     * follow the stored state.
     */
    static class PrivateModeReceiver extends BroadcastReceiver {
        private final MyProfilePage page;

        PrivateModeReceiver(MyProfilePage page) {
            this.page = page;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                page.dismissProgressDialog();
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                ErrorHandler.handleError(page, error, null);
            } else {
                page.onVisibilityRefresh(context);
            }
        }
    }
}
