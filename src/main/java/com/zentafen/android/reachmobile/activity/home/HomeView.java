/*
 * Hosts the signed-in home screen: a summary scroll view, a newsfeed container and a stream
 * container switched by three toggle buttons, plus a navigation drawer and a sliding drawer of
 * launcher items. Launch actions, child activity result codes and drawer clicks all lead into a
 * small set of open helpers that start other activities, and routingInProgress marks each such
 * hand-off so onResume skips page-session logging for it. onCreate binds the login service, reads
 * the cached user, checks for an app upgrade and then routes the launch action. onResume logs the
 * visible tab, refetches the user after a pause and may send an unsubmitted profile to the profile
 * flow once. Sign-out runs as a background task behind a non-cancelable progress dialog.
 */
package com.zentafen.android.reachmobile.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.matchcore.dto.AbTest;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileStatus;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.AbTestProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.UserRequest;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.LoginService;
import com.zentafen.android.matchcore.sync.NotificationService;
import com.zentafen.android.matchcore.sync.ProfileEditService;
import com.zentafen.android.matchcore.sync.SessionLoggingService;
import com.zentafen.android.matchcore.sync.SubscriptionService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.SiteCode;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.ConnectionsList;
import com.zentafen.android.reachmobile.activity.FavoritesList;
import com.zentafen.android.reachmobile.activity.HelpView;
import com.zentafen.android.reachmobile.activity.MatchFragmentActivity;
import com.zentafen.android.reachmobile.activity.MutualMatchesList;
import com.zentafen.android.reachmobile.activity.ReverseMatchesList;
import com.zentafen.android.reachmobile.activity.SearchList;
import com.zentafen.android.reachmobile.activity.SubscriptionView;
import com.zentafen.android.reachmobile.activity.TopSpotLive;
import com.zentafen.android.reachmobile.activity.TopSpotPostPurchase;
import com.zentafen.android.reachmobile.activity.WhoFavoritedMeList;
import com.zentafen.android.reachmobile.activity.WhoViewedMeList;
import com.zentafen.android.reachmobile.activity.WinksList;
import com.zentafen.android.reachmobile.activity.matches.DailyMatchesFragment;
import com.zentafen.android.reachmobile.activity.matches.DailyMatchesInterestList;
import com.zentafen.android.reachmobile.activity.matches.DailyMatchesPage;
import com.zentafen.android.reachmobile.activity.message.FolderFragmentHolder;
import com.zentafen.android.reachmobile.activity.message.MessageActivityLauncher;
import com.zentafen.android.reachmobile.activity.myprofile.MyProfileNavigator;
import com.zentafen.android.reachmobile.activity.myprofile.PhotoPreviewUploadPage;
import com.zentafen.android.reachmobile.activity.photolikeslist.PhotoLikesList;
import com.zentafen.android.reachmobile.activity.settings.Settings;
import com.zentafen.android.reachmobile.activity.settings.NotificationSettings;
import com.zentafen.android.reachmobile.fragment.profilewizard.ProfileWizard;
import com.zentafen.android.reachmobile.fragment.profilewizard.ProfileWizardLocalized;
import com.zentafen.android.reachmobile.notifications.WearNotificationIntentService;
import com.zentafen.android.reachmobile.utility.AppVersionHelper;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;
import com.zentafen.android.reachmobile.utility.ReviewPrompter;
import com.zentafen.android.reachmobile.view.WrappingSlidingDrawer;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

public class HomeView extends MatchFragmentActivity
		implements MixerFragment.MixerListener {
	static final String TAG = HomeView.class.getSimpleName();
	/**
	 * Dialog id passed to showDialog in signOut and matched in onCreateDialog; any other id yields
	 * no dialog.
	 */
	private final static int SIGN_OUT_DIALOG = 1;
	private WrappingSlidingDrawer drawer;

	private RelativeLayout topLevelLayout;

	/**
	 * Set once the user has been sent toward the profile flow, either by onResume's redirect or by
	 * openMyProfile; while true, onResume no longer checks the profile.
	 */
	boolean hasDirectedToWiz = false;

	/**
	 * Set when the launch action is the external photo-preview upload, so onResume does not also
	 * redirect to the profile flow over that screen.
	 */
	boolean redirectToWiz = false;

	LoginService loginService = null;
	Genetics genetics = null;
	private ScrollView homeScrollView;

	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection serviceConnection = new LoginServiceConnection(this);
	/**
	 * Exactly one of these three toggles is checked at a time; selectTab keeps them in step with
	 * the visible container.
	 */
	private ToggleButton summaryButton;
	private ToggleButton newsfeedButton;
	private ToggleButton streamButton;
	/**
	 * True while a result or launcher item is handing off to another screen; onResume reads it
	 * through isRoutingInProgress to skip page-session logging, then clears it at the end.
	 */
	private boolean routingInProgress = false;
	/**
	 * Set in every onPause so the next onResume refetches the user; result paths that refresh
	 * fragments themselves clear it first to avoid a second fetch.
	 */
	private boolean refreshOnResume;
	/**
	 * Records that onCreate received a saved state, which keeps the first-run drawer from opening
	 * again after a recreation.
	 */
	private boolean savedStateRestored;

	/**
	 * Mirrors the navigation_drawer_learned preference read in onCreate; false lets the drawer
	 * open by itself once the profile is complete.
	 */
	boolean drawerLearned;

	/**
	 * Starts home for a result; the profile id is added only when non-zero, so onCreate's hasExtra
	 * check opens that profile. The caller receives 110 when home is left by the back key or by
	 * result code 6.
	 */
	public static void startHome (Activity activity, int request, long profileId, String action) {
		Intent intent = new Intent(activity, HomeView.class);
		if (!TextUtils.isEmpty(action)) {
			// coming from ContentProvider
			MatchLog.Debug(TAG, "displayHome action: " + action);
			intent.setAction(action);
		}

		if (profileId != 0) {
			intent.putExtra("com.zentafen.intent.extra.user.PROFILE", profileId);
		}

		intent.setAction(LoginActivity.getLaunchHomeAction());
		activity.startActivityForResult(intent, request);
	}

	/**
	 * Starts HomeView and copies the given extras onto the intent.
	 */
	public static void startHomeWithExtras (Activity activity, int request, long profileId, String action, Bundle extras) {
		Intent intent = new Intent(activity, HomeView.class);
		if (!TextUtils.isEmpty(action)) {
			// coming from ContentProvider
			MatchLog.Debug(TAG, "displayHome action: " + action);
			intent.setAction(action);
		}

		if (extras!= null) {
			intent.putExtras(extras);
		}

		// Extras are copied before the profile id is added, so a non-zero profileId replaces any
		// PROFILE value in the bundle, while a zero id leaves the bundle's value in place.
		if (profileId != 0) {
			intent.putExtra("com.zentafen.intent.extra.user.PROFILE", profileId);
		}

		activity.startActivityForResult(intent, request);
	}

	/**
	 * Menu inflated by onCreateOptionsMenu; selectTab swaps it to new_menu for the summary tab and
	 * new_menu_help for the newsfeed and stream tabs.
	 */
	private int menuResId = R.menu.new_menu;
	
	/** Called when the activity is first created. */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, including the toolbar lookup.
		setContentView(R.layout.home_view);

		// getSupportActionBar() is dereferenced without a check further down, so when no action
		// bar exists the layout's toolbar is installed here.
		if (getSupportActionBar() == null) {
    		toolbar = (Toolbar) findViewById(R.id.match_toolbar);
    		setSupportActionBar(toolbar);
    	}
    	
		// A non-null bundle means the activity is being recreated; the flag later stops the drawer
		// from auto-opening.
		if(savedInstanceState != null) {
			savedStateRestored = true;
		}

		MatchLog.Debug(TAG, "onCreate");

		// below is urban airship channel id
		String regId = com.urbanairship.UAirship.shared().m().t();
		MatchLog.i(TAG, "My Application Channel ID: " + regId);

		// The task is started through AsyncTaskInstrumentation when it is an AsyncTask and
		// executed directly otherwise; SignOutTask and FetchUserTask are started the same way.
		ChannelIdTask channelIdTask = new ChannelIdTask(this);
		if (!(channelIdTask instanceof AsyncTask)) {
			channelIdTask.execute(new Void[] {});
		} else {
			AsyncTaskInstrumentation.execute(channelIdTask, new Void[] {});
		}

		// Bind to LoginService
		Intent intent = new Intent(this, LoginService.class);
		// Bound for the activity's lifetime and released in onDestroy; BIND_AUTO_CREATE creates
		// the service if it is not running.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		genetics = new Genetics(getApplicationContext());
		drawer = (WrappingSlidingDrawer) findViewById(R.id.drawer);
		topLevelLayout = (RelativeLayout) findViewById(R.id.topLevel);
		summaryButton = (ToggleButton) findViewById(R.id.summary_button);
		newsfeedButton = (ToggleButton) findViewById(R.id.newsfeed_button);
		streamButton = (ToggleButton) findViewById(R.id.stream_button);
		// The summary tab is the default: its toggle starts checked, summaryShown starts true and
		// menuResId starts as new_menu.
		summaryButton.setChecked(true);

		homeScrollView = (ScrollView) findViewById(R.id.home_scroll_view);
		// A profile id passed by startHome or startHomeWithExtras opens that profile on top of
		// home with request code 9998.
		if (getIntent().hasExtra("com.zentafen.intent.extra.user.PROFILE")) {
			ProfileNavigator.openProfile(this, getIntent().getLongExtra("com.zentafen.intent.extra.user.PROFILE", 0), 9998);
		}
		
		MixerFragment mixer = (MixerFragment) getSupportFragmentManager().findFragmentById(R.id.mixer);
		// The cached user is loaded before checkAppUpgrade and handleLaunchAction, both of which
		// read the user field.
		user = UserProvider.getUser(getApplicationContext());
		if(user != null) {
			if(mixer != null) {
				mixer.setUser(user);
			}

		}

		// When a newer server version shows the upgrade dialog, the launch action is not routed,
		// so no other screen covers the dialog.
		boolean upgradeStarted = checkAppUpgrade();

		if (getIntent() != null && !upgradeStarted) {
			handleLaunchAction(getIntent().getAction(), getIntent().getExtras());
		}

		//Show the Match Logo in the Action bar
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.match_heart_header));

		// Now Setup the Drawer Navigation
		drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout);
		DrawerToggle drawerToggle = new DrawerToggle(this, this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();

		ImageView homeLogo = (ImageView)findViewById(android.R.id.home);
		// The home logo is sized in density-independent units: at a density of 2.0 the 160 by 50
		// box becomes 320 by 100 pixels.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		FrameLayout.LayoutParams params =
				new FrameLayout.LayoutParams(
						(int)(160 * metrics.density),
						(int)(50 * metrics.density));
		if(homeLogo != null){
			homeLogo.setLayoutParams(params);
		}

		// The profile QA fetch runs only when both a cached user and a cached profile exist.
		Profile profile = ProfileProvider.getCurrentUserProfile(this);
		if(user!=null && profile!= null){
			ProfileEditService.getProfileQAByUserId(this, user.mUserId, profile, false);
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to false, so a fresh install opens the drawer on the first launch with a
		// complete profile.
		drawerLearned = preferences.getBoolean("navigation_drawer_learned", false);

		// The user hasn't seen the drawer ever and the profile is loaded
		if (!drawerLearned && profile!= null && !savedStateRestored && profile.isComplete()) {
			// Open Navigation Drawer for first time.
			drawerLayout.openDrawer(Gravity.LEFT);
		}

		// The RFF eligibility check runs only for subscribed users with site code 1; result code
		// 150 repeats the same call.
		if(user != null && user.mIsSubscribed && user.mSiteCode == 1) {
			SubscriptionService.getRffSubscription(this, 9);
			MatchLog.v(TAG, "Running RFF eligibility check for domestic users only..., User Sub status " + user.mIsSubscribed + ", User's sitecode : " + user.mSiteCode);
		}
	}

	@Override
	protected String getPageName() {
		return null;
	}
	
	@Override
	protected void onNewIntent(final Intent intent) {
		MatchLog.Debug(TAG, "onNewIntent");
		// An already-running home receives new launch actions here and routes them as onCreate
		// does, but without the upgrade check.
		handleLaunchAction(intent.getAction(), intent.getExtras());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks Home as the current drawer entry using the enum ordinal as list position, so the
		// NAVIGATION order has to match the drawer list order.
		drawerList.setItemChecked(Constants.NAVIGATION.Home.ordinal(), true);
		drawerList.smoothScrollToPosition(Constants.NAVIGATION.Home.ordinal());
		final View newsfeedTab = findViewById(R.id.newsfeed_containter);
		final View streamTab = findViewById(R.id.stream_container);

		// Page sessions are logged only when no hand-off is in progress; the first visible
		// container among newsfeed, stream and summary decides the page name.
		if (!isRoutingInProgress()) {
			if (newsfeedTab != null && newsfeedTab.getVisibility() == View.VISIBLE) {
				SessionLoggingService.sendPageSession(this, "/NewsfeedTab");
			} else if (streamTab != null && streamTab.getVisibility() == View.VISIBLE) {
				SessionLoggingService.sendPageSession(getApplicationContext(), "/discover/stream");
			} else if (summaryShown) {
				SessionLoggingService.sendPageSession(this, "/HomeSummary");
				// Any exception from the mixer lookup is swallowed so page logging never breaks
				// onResume.
				try {
					MixerFragment mixer = (MixerFragment) getSupportFragmentManager().findFragmentById(R.id.mixer);
					if(mixer != null && mixer.isVisible() && mixer.hasContent()) {
						SessionLoggingService.sendPageSession(this, "/discover/mixer");
					}
				}
				catch(Exception e) {
					//empty
				}
			} else {
				// summaryShown is false right after showSummaryTab has logged /HomeSummary itself,
				// so this branch only rearms the flag. Example: result code 4 calls selectTab for
				// the summary, which logs and sets false; this resume then sets it back to true
				// without a second log.
				summaryShown = true;
			}
		}

		// Skipped on the first resume after onCreate, because refreshOnResume is only set in
		// onPause.
		if (refreshOnResume) {
			fetchUser();
		}

		// For an unsubmitted profile the provider is asked for the profile-capture test and any
		// returned test marks the A/B state as changed; a submitted profile marks it changed
		// directly.
		ProfileStatus ps = ProfileStatus.getProfileStatus(getApplicationContext());
		AbTest abTest;
		if (!ps.isSubmitted) {
			abTest = AbTestProvider.getAbTestProfileCapture(this);
			if (abTest != null) {
				LoginActivity.isAbTestChanged = true;
				MatchLog.v(TAG, "abtest: launchProfileWizard, abTest.mIsInTest= " + abTest.mIsInTest);
			} else
				MatchLog.v(TAG, "abtest: launchProfileWizard, abTest obj is null");
		} else {
			LoginActivity.isAbTestChanged = true;
		}

		MatchLog.v(TAG, "abtest: launchProfileWizard() - " + true);
		// Checks once for the A/B test result and records a timeout status when it is missing
		int i = 12;
		while (!LoginActivity.isAbTestChanged) {
			try {
				MatchLog.v(TAG, "abtest: waited " + i + " cycles...");
				// i starts at 12, so the first increment yields 13, which fails the <= 12 test;
				// the timeout status is stored only when the state was not marked changed, and the
				// loop exits on its first pass.
				if (++i <= 12) {
					continue;
				}
				LoginActivity.abTestStatus = "ABTest: Timeout Error: No result received in 4s : ";
			} catch (Exception e) {
				continue;
			}
			break;
		}

		MatchLog.v(TAG, "abtest: " + LoginActivity.abTestStatus);

		// Either flag skips the profile check entirely.
		if(hasDirectedToWiz || redirectToWiz) {
			MatchLog.v(TAG, "abtest: skipped routing to dispatcher... redirectToWiz=true, hasDirectedToWiz=" + hasDirectedToWiz);

		}
		else {
			// Only a profile refreshed within the last five minutes is considered; a null result
			// skips the redirect without setting hasDirectedToWiz, so a later resume tries again.
			Profile profile = ProfileProvider.getCurrentUserProfileRefreshedWithin5Min(this.getApplicationContext());
			if (profile != null) {
				// Both branches set hasDirectedToWiz, so a loaded profile is checked at most once
				// per activity instance; an unsubmitted one is sent to the profile flow with
				// request code 555.
				if (ProfileStatus.getProfileStatus(profile).isSubmitted) {
					MatchLog.v(TAG, "abtest: did not redirect to dispatcher because profile already submitted.");
					hasDirectedToWiz = true;
				}
				else {
					MatchLog.v(TAG, "abtest: isSubmitted=" + ProfileStatus.getProfileStatus(profile).isSubmitted);
					hasDirectedToWiz = true;
					if (SiteCode.getSiteCode() != 1) {
					}
					MyProfileNavigator.launch(this, 555);
				}
			} else {
				MatchLog.v(TAG, "abtest: did not redirect to dispatcher because profile is null.");
			}
			redirectToWiz = false;
		}
		// Cleared last so the next resume logs its page unless a new hand-off sets the flag again.
		routingInProgress = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The first-login flag kept by Genetics is cleared on the first pause after sign-in.
		if(genetics.getFirstLogIn()){
			genetics.setFirstLogIn(false);
		}
		refreshOnResume = true;

		// When only leaving temporarily, the stored launch action is reset to ACTION_LAUNCH_HOME
		// and the wizard launch position to 5.
		if (!isFinishing()) {
			LoginActivity.setLaunchHomeAction("com.zentafen.intent.action.ACTION_LAUNCH_HOME");
			ProfileWizard.launchPosition = 5;
		}
	}

	@Override
	public void onDestroy() {
		MatchLog.Debug(TAG, "onDestroy()");
		super.onDestroy();
		// Pairs with bindService in onCreate, using the same connection instance.
		unbindService(serviceConnection);
	}

	/**
	 * Starts true; showSummaryTab sets it false after logging so onResume does not log
	 * /HomeSummary a second time.
	 */
	private boolean summaryShown = true;
	User user;
	private Toolbar toolbar;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// The dispatch below switches on resultCode, not requestCode: child screens return either
		// a command code or a launcher view id. The sliding drawer is closed and routingInProgress
		// set first; only code 4 and the default branch clear it, so onResume skips its
		// page-session log after any other hand-off.
		drawer.close();
		routingInProgress = true;
		switch (resultCode) {
		case 1:{
			// Result 1 signs the user out through reset.
			reset();
			break;
		}

		case 8:{
			// The fragments are refreshed right here, so the refetch on resume is suppressed;
			// daily matches also get refresh() before search opens through startSearchWithNote.
			refreshOnResume = false;
			refreshFragments(false);
			final DailyMatchesFragment dailyMatches = (DailyMatchesFragment)getSupportFragmentManager().findFragmentById(R.id.daily_matches);
			if(dailyMatches != null){
				dailyMatches.refresh();
			}
			SearchList.startSearchWithNote(this, true);
			break;
		}

		case 9:
		{
			// Result 9 restarts the profile wizard at position 19, using the localized wizard when
			// the site code is not 1, and reuses the incoming request code.
			Genetics.setProfileWizardPosition(getApplicationContext(), 19);
			Class activityToLaunch = ProfileWizard.class;
			int siteCode = SiteCode.getSiteCode();
			if (siteCode != 1) {
				activityToLaunch = ProfileWizardLocalized.class;
			}
			Intent intent = new Intent(getApplicationContext(), activityToLaunch);
			startActivityForResult(intent, requestCode);
			break;
		}

		case 10:{
			openSettings();
			break;
		}

		case 12: {
			// Result 12 returns to the summary tab but leaves routingInProgress set, so the resume
			// skips its logs; result 4 does the same and clears the flag so the resume logs
			// normally.
			selectTab(R.id.summary_button);
			break;
		}
		
		case 4:{
			selectTab(R.id.summary_button);
			routingInProgress = false;
			break;
		}

		case 6:{
			// Result 6 leaves home with result 110, the same as the back key.
			setResult(110);
			finish();	
			break;
		}

		case 26:{
			TopSpotPostPurchase.launch(this);
			break;
		}
		case 27:
			TopSpotLive.launch(this);
			break;

		case 120:
			// Result 120 starts the stream only when it answers request 122; otherwise it does
			// nothing but still leaves routingInProgress set.
			if(requestCode == 122) {
				new StreamFragment();
				StreamFragment.startStream(getApplicationContext(), true);
			}
			break;
		
		case 150:{
			SubscriptionService.getRffSubscription(this, 9);
			break;
		}

		case R.id.whos_favorited_me:
		case R.id.launcher_search:
		case R.id.launcher_mutual_matches:
		case R.id.launcher_reverse_matches:
		case R.id.launcher_matches:
		case R.id.launcher_connections:
		case R.id.launcher_emails:
		case R.id.launcher_winks:
		case R.id.launcher_viewed_me:
		case R.id.launcher_favorited_me:{
			// A fromMyFavorites extra in the returned data reroutes any of these ids to the
			// who-favorited-me list; missing data counts as false.
			boolean isFromFavorited = (data != null) ? data.getBooleanExtra("fromMyFavorites", false) : false;
			if (isFromFavorited) {
				WhoFavoritedMeList.startWithFromWfm(this, true);
			} else {
				openLauncherItem(resultCode);
			}
			break;
		}
		case R.id.launcher_likes:{
			// As with result 8, fragments are refreshed here and the resume refetch is suppressed
			// before the launcher item opens.
			refreshOnResume = false;
			refreshFragments(false);
			openLauncherItem(resultCode);
			MatchLog.v(TAG, "LIKES IS HIT, RESULT IS " + resultCode);
			break;
		}
		case R.id.launcher_profile:{
			refreshOnResume = false;
			refreshFragments(false);
			openLauncherItem(resultCode);
			break;
		}
		default:
			// Codes not listed, including a plain cancel (0), change nothing and let the resume
			// log its page.
			routingInProgress = false;
			break;
		}
	}

	/**
	 * Serves both result code 1 and the sign-out menu item: cached list data is cleared through
	 * refreshFragments(true), the summary and newsfeed are hidden with GONE, then the sign-out
	 * task starts.
	 */
	private void reset() {
		refreshOnResume = false;
		refreshFragments(true);
		findViewById(R.id.home_scroll_view).setVisibility(View.GONE);
		findViewById(R.id.newsfeed_containter).setVisibility(View.GONE);
		signOut();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with result 110 instead of the default behavior and search opens the
		// search list; both report the key as handled, while other keys go to the superclass.
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(110);
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			openSearch();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflates whichever menu selectTab last chose.
		getMenuInflater().inflate(menuResId, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.sign_out_menu_item:
			reset();
			break;
		case R.id.help_menu_item:
			HelpView.start(this);
			sendHelpAnalytics();
			break;
		case R.id.action_search:
			openSearch();
			break;
		case R.id.refresh_menu_item:
			fetchUser();
			break;
		default:
			//nothing to do here
			break;
		}
		// Returns false even for items handled above.
		return false;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		switch (id) {
		// Non-cancelable so the user cannot dismiss it while SignOutTask runs; unknown ids return
		// null.
		case SIGN_OUT_DIALOG:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setCancelable(false);
			((ProgressDialog) dialog).setMessage(getResources().getString(R.string.dlg_signing_out));

			break;
		default:
			break;
		}
		return dialog;
	}

	public void onSearchClick(final View view) {
		SearchList.startSearch(this);
	}

	public void onSearchButtonClick(View view) {
		SearchList.startSearch(this);
	}

	public void onMenuButtonClick(View view) {
		openOptionsMenu();
	}

	public void onSubscribeNowClick(View view) {
		((MatchApplication) getApplicationContext()).logFacebookEvent("SubscribeClicked");
		AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("Home:SelectSubscribe"));
		SubscriptionView.startWithMessageType(this, 105);
	}

	public void onRffButtonClick(View view) {
		FolderFragmentHolder.start(this, "100", true);
	}

	public void onNoDataButtonClick(final View view) {
		openSearch();
	}

	/**
	 * Shared click handler for the three toggles; the clicked view's id picks the tab, and any
	 * other id does nothing.
	 */
	public void onToggleSummaryNewsfeed(View view) {
		final int id = view.getId();
		selectTab(id);
	}

	private void selectTab(final int id) {
		// Each branch keeps exactly one toggle checked and one container visible; hidden
		// containers use INVISIBLE, and onResume relies on the VISIBLE test to find the shown tab.
		switch (id) {
		case R.id.summary_button:
			invalidateOptionsMenu();
			summaryButton.setChecked(true);
			newsfeedButton.setChecked(false);
			streamButton.setChecked(false);
			showSummaryTab();
			hideNewsfeedTab();
			hideStreamTab();
			menuResId = R.menu.new_menu;
			break;
		case R.id.newsfeed_button:
			invalidateOptionsMenu();
			summaryButton.setChecked(false);
			newsfeedButton.setChecked(true);
			streamButton.setChecked(false);
			showNewsfeedTab();
			hideStreamTab();
			hideSummaryTab();
			menuResId = R.menu.new_menu_help;
			break;
		case R.id.stream_button:
			invalidateOptionsMenu();
			summaryButton.setChecked(false);
			newsfeedButton.setChecked(false);
			streamButton.setChecked(true);
			showStreamTab();
			hideNewsfeedTab();
			hideSummaryTab();
			menuResId = R.menu.new_menu_help;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Launches the appropriate activity based on the user's selection.
	 * 
	 * @param view
	 *            The view which was clicked
	 */
	public void handleMenu(final View view) {
		// The sliding drawer starts closing before the target screen opens; a view id that
		// openLauncherItem does not know opens nothing.
		drawer.animateClose();
		openLauncherItem(view.getId());
	}

	@Override
	public void onHeaderClick(View view) {
		// Only switches when the summary is hidden, so repeated header taps on the summary do not
		// resend its analytics.
		if(homeScrollView.getVisibility() != View.VISIBLE){
			selectTab(R.id.summary_button);
		}
	}

	/**
	 * Sets routingInProgress for every known id and clears it for unknown ones, the same rule
	 * onActivityResult applies to result codes.
	 */
	private void openLauncherItem(int id) {
		routingInProgress = true;
		switch (id) {
		case R.id.whos_favorited_me:
			openWhoFavoritedMe();
			break;
		case R.id.launcher_search:
			openSearch();
			break;
		case R.id.launcher_mutual_matches:
			openMutualMatches();
			break;
		case R.id.launcher_reverse_matches:
			openReverseMatches();
			break;
		case R.id.launcher_matches:
			openDailyMatches();
			break;
		case R.id.launcher_connections:
			openConnections();
			break;
		case R.id.launcher_emails:
			openEmails();
			break;
		case R.id.launcher_winks:
			openWinks();
			break;
		case R.id.launcher_viewed_me:
			openWhoViewedMe();
			break;
		case R.id.launcher_favorited_me:
			openFavorites();
			break;
		case R.id.launcher_likes:
			openLikes();
			break;
		case R.id.launcher_profile:
			openMyProfile();
			break;
		default:
			routingInProgress = false;
			break;
		}
	}

	private void openSearch() {
		SearchList.startSearch(this);
	}

	private void openMutualMatches() {
		MutualMatchesList.launch(this);
	}

	private void openReverseMatches() {
		ReverseMatchesList.launch(this);
	}

	private void openDailyMatches() {
		DailyMatchesPage.startDailyMatches(this);
	}

	private void openTheyreInterested() {
		// A rateYesCount above 1 opens the interest list with that count; 0 or 1 opens the plain
		// list.
		if(WearNotificationIntentService.rateYesCount > 1){
			DailyMatchesInterestList.startTheyreInterestedForTic(this, WearNotificationIntentService.rateYesCount);
		}else{
			DailyMatchesInterestList.startTheyreInterested(this);
		}
	}

	private void openWhoViewedMe() {
		WhoViewedMeList.launch(this);
	}

	private void openWhoFavoritedMe() {
		WhoFavoritedMeList.start(this);
	}

	private void openConnections() {
		ConnectionsList.launch(this);
	}

	private void openFavorites() {
		FavoritesList.launch(this);
	}

	private void openLikes() {
		PhotoLikesList.launch(this);
	}

	private void openPhotoLikesSubscription() {
		// The likes-list intent, asking for the received list with TIC 2, is handed to the
		// subscription screen launched with request code 121 and type 25.
		Intent intent = new Intent(this, PhotoLikesList.class);
		intent.putExtra("LoadLikesReceivedList", true);
		intent.putExtra("TIC", 2);
		SubscriptionView.launchForResult(this, intent, 121, "NewsFeedPhotoLikeSubWallPV",
				"NewsFeedPhotoLikeSubWallPV", 25);
	}

	private void openEmails() {
		MessageActivityLauncher.launch(this);
	}

	private void openInboxWithSubscription() {
		// Targets message folder "1" with ACTION_VIEW, handed to the subscription screen with
		// request code 100 and type 4.
		Intent intent = new MatchIntent(this, MessageActivityLauncher.getLaunchIntent(
				getApplicationContext())).setAction(Intent.ACTION_VIEW).putExtra("com.zentafen.intent.extra.FOLDER",
						Long.toString(1));
		SubscriptionView.launchForResult(this, intent, 100, "SubWall:InboxPV",
				"SubWall:InboxSubscribe", 4);
	}

	private void openWinks() {
		WinksList.launch(this);
	}

	private void openMyProfile() {
		// Counts as the profile redirect, so onResume will not also route to the profile flow; the
		// profile screen answers with request code 9.
		hasDirectedToWiz = true;
		MyProfileNavigator.launch(this, 9);
	}

	private void openSettings() {
		Settings.start(this);
	}

	private void openPhotoPreviewUpload(Bundle bundle, String action,boolean isRedirect) {
		// The request code tells which path opened the page: 9091 for the external-upload
		// redirect, 9090 otherwise.
		if (isRedirect) {
			PhotoPreviewUploadPage.launch(this, bundle, 9091, action);
		} else {
			PhotoPreviewUploadPage.launch(this, bundle, 9090, action);
		}
	}

	private void signOut() {
		// The launch action is reset before the task starts, and the progress dialog is shown
		// first so it covers the whole background sign-out; an exception while starting the task
		// is only logged.
		LoginActivity.setLaunchHomeAction("com.zentafen.intent.action.ACTION_LAUNCH_HOME");
		try {
			MatchLog.Debug(TAG, "userLogOut-> check if LoginActivity got Constants.USER_SIGN_OUT result log");
			showDialog(SIGN_OUT_DIALOG);
			SignOutTask signOutTask = new SignOutTask(this);
			if (!(signOutTask instanceof AsyncTask)) {
				signOutTask.execute(new Void[] {});
			} else {
				AsyncTaskInstrumentation.execute(
						signOutTask, new Void[] {});
			}
		} catch (Exception e) {
			MatchLog.Error(TAG, "Log out task exception caught", e);
		}
	}

	private void showSummaryTab() {
		AnalyticsService.sendAnalytics(getApplicationContext(),
				new AnalyticsData("Home:SummaryPV"));
		// Logged here, so the flag tells the next onResume to skip its own /HomeSummary log.
		summaryShown = false;
		SessionLoggingService.sendPageSession(this, "/HomeSummary");
		// The mixer page is logged only when its fragment is present, visible and has content;
		// lookup errors are ignored.
		try {
			MixerFragment mixer = (MixerFragment) getSupportFragmentManager().findFragmentById(R.id.mixer);
			if(mixer != null && mixer.isVisible() && mixer.hasContent()) {
				SessionLoggingService.sendPageSession(this, "/discover/mixer");
			}
		}
		catch(Exception e) {
			//empty
		}

		homeScrollView.setVisibility(View.VISIBLE);
	}

	private void hideSummaryTab() {
		// INVISIBLE keeps the view's layout space; sendHelpAnalytics and onHeaderClick test this
		// visibility.
		homeScrollView.setVisibility(View.INVISIBLE);
	}

	private void showNewsfeedTab() {
		AnalyticsService.sendAnalytics(getApplicationContext(),
				new AnalyticsData("Home:NewsfeedPV"));
		SessionLoggingService.sendPageSession(this, "/NewsfeedTab");
		findViewById(R.id.newsfeed_containter).setVisibility(View.VISIBLE);
	}

	private void hideNewsfeedTab() {
		findViewById(R.id.newsfeed_containter).setVisibility(View.INVISIBLE);
	}

	private void showStreamTab() {
		AnalyticsService.sendAnalytics(getApplicationContext(),
				new AnalyticsData(Analytics.PAGE_REQUESTS[77]));
		SessionLoggingService.sendPageSession(getApplicationContext(), "/discover/stream");
		findViewById(R.id.stream_container).setVisibility(View.VISIBLE);
	}

	private void hideStreamTab() {
		findViewById(R.id.stream_container).setVisibility(View.INVISIBLE);
	}

	private void showUpgradeDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.NEW_VERSION_AVAILABLE));
		alert.setMessage(getString(R.string.UPGRADE_TO_THE_LATEST_VERSION));
		// Both buttons share upgradeListener, which receives the chosen button.
		alert.setPositiveButton(getResources().getString(R.string.update_app_yes), upgradeListener);
		alert.setNegativeButton(getResources().getString(R.string.update_app_no), upgradeListener);
		alert.show();
	}

	private DialogInterface.OnClickListener upgradeListener = new UpgradeDialogListener(this);

	/**
	 * Opens the cached user's update link with ACTION_VIEW; with no cached user nothing happens,
	 * and parse or launch failures are logged along with the url.
	 */
	final void openUpgradeLink()
	{
		String url = "";
		try
		{
			if (user != null)
			{
				url = user.mUpdateAppLink;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}
		catch (Exception e)
		{
			MatchLog.Error(TAG, "Launch Upgrade failed url: " + url, e);
		}
	}

	private boolean checkAppUpgrade() {
		boolean bUpgradeStarted = false;
		try
		{
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// Versions are compared as integers with the dots removed: a server version 4.3.0
			// becomes 430 and beats a client 4.2.1, which becomes 421, so the dialog shows.
			// Missing or non-numeric versions throw, are logged and count as no upgrade.
			int clientVersion = Integer.parseInt(packageInfo.versionName.replace(".", ""));
			if(user != null)
			{
				String version = user.mAppVersion;
				int appVersion = Integer.parseInt(version.replace(".", ""));

				MatchLog.Debug(TAG, "clientVersion: " + clientVersion + " appVersion: " + appVersion);
				if(appVersion > clientVersion) {
					showUpgradeDialog();
					bUpgradeStarted = true;
				}
			}
			else{
				MatchLog.Error(TAG, "doUpgrade failed, User object is null.");
			}
		} catch (Exception e) {
			MatchLog.Error(TAG, "doUpgrade exception: " + e);
		}
		return bUpgradeStarted;
	}

	/**
	 * Shows the one-time notifications dialog when due, then either the ratings prompt or the
	 * screen named by the action, never both.
	 */
	private void handleLaunchAction(String action, final Bundle bundle) {
		//Show the Notifications Dialog
		if(shouldShowNotificationsDialog() && Genetics.deviceSupportsNotifications()) {
			genetics.setNotificationsDialogShown(true);
			showNotificationsOptInDialog();
		}

		// The ratings prompt takes precedence over routing when it is due and the action is set
		// and is not the external photo upload; isRatingsPromptDue guarantees user is non-null for
		// mHandle.
		if (shouldShowRatingsPrompt() && (action != null && !action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD_EXTERNAL"))) {
			final Bundle nlseTrackBundle = new Bundle();
			nlseTrackBundle.putString("com.zentafen.username", user.mHandle);
			nlseTrackBundle.putString("com.zentafen.device.os", genetics.getAndroidOSVersion());
			nlseTrackBundle.putInt("com.zentafen.platform.id",
					6);
			nlseTrackBundle
			.putString("com.zentafen.platform.model",Build.MODEL);
			nlseTrackBundle.putString("com.zentafen.platform.product",
					Build.PRODUCT);
			nlseTrackBundle.putString("com.zentafen.platform.manufacturer",
					Build.MANUFACTURER);
			nlseTrackBundle.putString("com.zentafen.platform.device",
					Build.DEVICE);
			nlseTrackBundle.putString("com.zentafen.platform.brand",
					Build.BRAND);
			nlseTrackBundle.putString("com.zentafen.app.version",
					AppVersionHelper.getAppVersion(this));
			ReviewPrompter.show(this, this, nlseTrackBundle);
		} else {
			// Reaching here with the prompt due means a null action or the photo upload held it
			// back, so the launch counter is reset instead.
			if (shouldShowRatingsPrompt()) {
				genetics.resetAppLaunchCounter();
			}

			// Actions compare case-insensitively; an empty or null action or ACTION_LAUNCH_HOME
			// stays on home, and an unknown action also does nothing.
			if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_WINKS")) {
				openWinks();
			} else if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_EMAIL")) {
				openEmails();
			} else if (!TextUtils.isEmpty(action)
					&& action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_EMAIL_INBOX")) {
				openInboxWithSubscription();
			} else if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_SEARCH")) {
				openSearch();
			} else if (!TextUtils.isEmpty(action)
					&& action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_MUTUAL_MATCHES_SEARCH")) {
				openMutualMatches();
			} else if (!TextUtils.isEmpty(action)
					&& action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_REVERSE_MATCHES_SEARCH")) {
				openReverseMatches();
			} else if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_SETTINGS")) {
				openSettings();
			} else if (!TextUtils.isEmpty(action)
					&& action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_DAILY_MATCHES")) {
				openDailyMatches();
			} else if (!TextUtils.isEmpty(action)
					&& action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_DAILY_MATCHES_THEYRE_INTERESTED")) {
				openTheyreInterested();
			}  else if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_MY_PROFILE")) {
				openMyProfile();
			} else if (TextUtils.isEmpty(action) || action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_HOME")) {
				// stay on home
			} else if (!TextUtils.isEmpty(action)
					&& action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_CONNECTIONS")) {
				openConnections();
			} else if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_WVM")) {
				openWhoViewedMe();
			} else if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_WFM")) {
				openWhoFavoritedMe();
			} else if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_FAVORITES")) {
				openFavorites();
			} else if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_LIKES_LIST")) {
				openLikes();
			} else if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_PHOTO_LIKES")){
				openPhotoLikesSubscription();
			} else if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_STREAM")) {
				// The stream action switches tabs in place instead of starting another screen.
				selectTab(R.id.stream_button);
			} else if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_RATE_CARD")) {
				SubscriptionView.startWithPromo(this, Genetics.getInstance(this).getPromoId(), 0);
			} else if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.zentafen.intent.action.ACTION_LAUNCH_PREVIEW_PHOTO_UPLOAD_EXTERNAL")) {
				// Marks the redirect so onResume does not also send the user to the profile flow.
				redirectToWiz = true;
				openPhotoPreviewUpload(bundle, action, redirectToWiz);
			}
		}
	}

	private void showNotificationsOptInDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.notifications_opt_in_info_modal_popup_title));
		alert.setMessage(getString(R.string.notifications_opt_in_info_modal_popup_text));
		alert.setPositiveButton(getString(R.string.SETTINGS), new NotificationSettingsListener(this));
		alert.setNegativeButton(getString(R.string.dismiss), new NotificationDismissListener(this));
		alert.show();
	}

	private boolean shouldShowNotificationsDialog() {
		boolean showDialog = false;

		// True only on launch count 1 and only until handleLaunchAction records the dialog as
		// shown, so it appears at most once.
		if(genetics != null && genetics.getAppLaunchCounter() == 1 && !genetics.isNotificationsDialogShown()) {
			showDialog = true;
		}

		return showDialog;
	}

	/**
	 * A generic way to determine whether or not we should
	 * initiate the app rating dialog. Mainly a convenience
	 * method as isRatingsPromptDue() could be used in place of this.
	 */
	private boolean shouldShowRatingsPrompt() {
		boolean showPrompt = false;

		if (isRatingsPromptDue()) {
			MatchLog.Verbose(TAG, "showRatingsPrompt TRUE");
			showPrompt = true;
		}

		return showPrompt;
	}

	/**
	 * Utility method to determine if the app launch counter
	 * is greater than 0
	 * and it is equal to the number we have in our user
	 * object for the prompt review interval. This determines
	 * how frequently a user sees the prompt, rather than just hardcoding
	 * it.
	 */
	private boolean isRatingsPromptDue() {
		// A fresh Genetics instance is read here rather than the field. Example: with
		// mPromptReviewNagInterval 5, a subscribed user is prompted only on launch count 5; a
		// count of 0 never matches.
		final Genetics genetics = new Genetics(this);
		return user != null && genetics.getAppLaunchCounter() > 0 && genetics.getAppLaunchCounter()
				== user.mPromptReviewNagInterval
				&& user.mIsSubscribed;
	}

	/**
	 * Used after returning from screens that changed data: the newsfeed refresh flag is cleared,
	 * daily matches reloaded and the four list fragments given updated content, with
	 * isClearNewsCache true only from reset. Each fragment that is not present is skipped.
	 */
	private void refreshFragments(boolean isClearNewsCache){
		NewsfeedFragment newsfeed = (NewsfeedFragment)getSupportFragmentManager().findFragmentById(R.id.newsfeed);
		if(newsfeed != null){
			newsfeed.clearRefreshFlag();
		}

		final DailyMatchesFragment dailyMatches = (DailyMatchesFragment)getSupportFragmentManager().findFragmentById(R.id.daily_matches);
		if(dailyMatches != null){
			dailyMatches.reload();
		}

		EmailFragment emails = (EmailFragment)getSupportFragmentManager().findFragmentById(R.id.emails);
		if(emails != null){
			emails.updateContentUri(isClearNewsCache);
		}

		WinkFragment winks = (WinkFragment)getSupportFragmentManager().findFragmentById(R.id.winks);
		if(winks != null){
			winks.updateContentUri(isClearNewsCache);
		}

		WVMFragment whosViewedMe = (WVMFragment)getSupportFragmentManager().findFragmentById(R.id.whos_viewed_me);
		if(whosViewedMe != null){
			whosViewedMe.updateContentUri(isClearNewsCache);
		}

		WFMFragment whosFavoritedMe = (WFMFragment)getSupportFragmentManager().findFragmentById(R.id.whos_favorited_me);
		if(whosFavoritedMe != null){
			whosFavoritedMe.updateContentUri(isClearNewsCache);
		}
	}

	/**
	 * Unlike refreshFragments, reloads only the four list fragments and leaves newsfeed and daily
	 * matches alone.
	 */
	final void resetFragments(){
		EmailFragment emails = (EmailFragment)getSupportFragmentManager().findFragmentById(R.id.emails);
		if(emails != null){
			emails.reload();
		}

		WinkFragment winks = (WinkFragment)getSupportFragmentManager().findFragmentById(R.id.winks);
		if(winks != null){
			winks.reload();
		}

		WVMFragment whosViewedMe = (WVMFragment)getSupportFragmentManager().findFragmentById(R.id.whos_viewed_me);
		if(whosViewedMe != null){
			whosViewedMe.reload();
		}

		WFMFragment whosFavoritedMe = (WFMFragment)getSupportFragmentManager().findFragmentById(R.id.whos_favorited_me);
		if(whosFavoritedMe != null){
			whosFavoritedMe.reload();
		}
	}

	private void sendHelpAnalytics(){
		// Any state other than a visible summary, including the stream tab, is reported as
		// newsfeed help.
		if(homeScrollView.getVisibility() == View.VISIBLE){
			AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("Home:SummaryHelp"));

		}else{
			AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("Home:NewsfeedHelp"));

		}
	}
	
	private void fetchUser() {
		MatchLog.Info(TAG, "Fetch user from G3.");

		try {
			// Runs the fetch in the background; a failure to start it is logged and the screen
			// keeps its current data.
			FetchUserTask userTask = new FetchUserTask(HomeView.this);
			if (!(userTask instanceof AsyncTask)) {
				userTask.execute(new Void[] {});
			} else {
				AsyncTaskInstrumentation.execute(
						userTask, new Void[] {});
			}
		} catch (Exception e) {
			MatchLog.Error(TAG, "User Task exception caught");
			e.printStackTrace();
		}
	}

	@Override
	public void onMixerImagesBegin() {
		MatchLog.d(TAG, "onMixerImagesBegin");
	}

	@Override
	public void onMixerImagesCompleted(boolean hasContent) {
		MatchLog.d(TAG, "onMixerImagesCompleted");
		// Once mixer images finish, the menu and layout are redrawn and home is scrolled back to
		// the top.
		invalidateOptionsMenu();
		topLevelLayout.invalidate();

		homeScrollView.scrollTo(0, 0);

		// With content, the mixer view is hidden and removed from the scroll view; this fragment
		// work is skipped while the activity is finishing.
		if(hasContent) {
			if (isFinishing()) {
				MatchLog.e(TAG, "Oops - we can't do fragment stuff when the activity is dead!");
			} else {
				MixerFragment mixer = (MixerFragment) getSupportFragmentManager().findFragmentById(R.id.mixer);
				View mixerView = findViewById(R.id.mixer);

				getSupportFragmentManager().beginTransaction().remove(mixer).commitAllowingStateLoss();
				mixerView.setVisibility(View.GONE);
				homeScrollView.removeView(mixerView);
			}
		}
	}


	/**
	 * Reports routingInProgress; onResume uses it to suppress page-session
	 * logging.
	 */
	public boolean isRoutingInProgress(){
		return routingInProgress;
	}

	@Override
	protected void openHome() {
		// Home is already showing, so the inherited home action only switches to the summary tab.
		selectTab(R.id.summary_button);
	}


	/**
	 * Keeps the bound LoginService in the loginService field while the connection lasts.
	 */
	static class LoginServiceConnection implements ServiceConnection {
		private final HomeView home;

		LoginServiceConnection(HomeView home) {
			this.home = home;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			home.loginService = ((LoginService.LoginBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			home.loginService = null;
		}
	}

	/**
	 * Registers this installation's push channel with the server for the signed-in member.
	 */
	static class ChannelIdTask extends AsyncTask<Void, Void, String> {
		private final Context context;

		ChannelIdTask(HomeView home) {
			this.context = home.getApplicationContext();
		}

		@Override
		protected String doInBackground(Void... params) {
			String channelId = com.urbanairship.UAirship.shared().m().t();
			if (channelId != null && UserProvider.getUser(context) != null) {
				NotificationService.getNotificationMask(context, AppVersionHelper.getAppVersion(context),
						channelId, channelId);
			}
			return channelId;
		}

		@Override
		protected void onPostExecute(String channelId) {
			MatchLog.i(TAG, "Push channel registered: " + channelId);
		}
	}

	/**
	 * Drawer toggle of the home screen; the first time the drawer is opened it is recorded as
	 * learned, so it no longer opens by itself.
	 */
	static class DrawerToggle extends ActionBarDrawerToggle {
		private final HomeView home;

		DrawerToggle(HomeView home, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
				int openDrawerContentDescRes, int closeDrawerContentDescRes) {
			super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
			this.home = home;
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			if (!home.drawerLearned) {
				home.drawerLearned = true;
				PreferenceManager.getDefaultSharedPreferences(home).edit()
						.putBoolean("navigation_drawer_learned", true).apply();
			}
			home.invalidateOptionsMenu();
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			super.onDrawerClosed(drawerView);
			home.invalidateOptionsMenu();
		}
	}

	/**
	 * Fetches the signed-in member again from the server; the fresh user is kept and the home
	 * panels reload with it.
	 */
	static class FetchUserTask extends AsyncTask<Void, Void, User> {
		private final HomeView home;

		FetchUserTask(HomeView home) {
			this.home = home;
		}

		@Override
		protected User doInBackground(Void... params) {
			Context context = home.getApplicationContext();
			if (UserProvider.getUser(context) == null) {
				return null;
			}
			try {
				User user = new UserRequest(context, RequestBase.Method.GET, "/user").call();
				UserProvider.save(context, user);
				return user;
			} catch (MatchException e) {
				MatchLog.Error(TAG, "Fetching the user failed", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(User user) {
			if (user == null || home.isFinishing()) {
				return;
			}
			home.user = user;
			MixerFragment mixer = (MixerFragment) home.getSupportFragmentManager().findFragmentById(R.id.mixer);
			if (mixer != null) {
				mixer.setUser(user);
			}
			home.resetFragments();
		}
	}

	/**
	 * Signs out in the background (cached data, credentials, widget), then closes home with
	 * Constants.USER_SIGN_OUT so the sign-in screen takes over.
	 */
	static class SignOutTask extends AsyncTask<Void, Void, Void> {
		private final HomeView home;

		SignOutTask(HomeView home) {
			this.home = home;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (home.loginService != null) {
				home.loginService.signOut();
			} else {
				LoginService.doSignOut(home.getApplicationContext());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			home.removeDialog(SIGN_OUT_DIALOG);
			home.setResult(Constants.USER_SIGN_OUT);
			home.finish();
		}
	}

	/**
	 * Buttons of the upgrade dialog: yes opens the update link, no only closes the dialog.
	 */
	static class UpgradeDialogListener implements DialogInterface.OnClickListener {
		private final HomeView home;

		UpgradeDialogListener(HomeView home) {
			this.home = home;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				home.openUpgradeLink();
			}
			dialog.dismiss();
		}
	}

	/**
	 * Positive button of the notifications opt-in dialog: opens the notification settings.
	 */
	static class NotificationSettingsListener implements DialogInterface.OnClickListener {
		private final HomeView home;

		NotificationSettingsListener(HomeView home) {
			this.home = home;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			home.startActivity(new Intent(home, NotificationSettings.class));
		}
	}

	/**
	 * Negative button of the notifications opt-in dialog.
	 */
	static class NotificationDismissListener implements DialogInterface.OnClickListener {
		NotificationDismissListener(HomeView home) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			MatchLog.v(TAG, "Notifications opt-in dismissed");
			dialog.dismiss();
		}
	}
}
