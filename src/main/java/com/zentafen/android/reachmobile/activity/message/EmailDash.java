/*
 * Hosts the message folder list fragment and a navigation drawer, and mostly hands control back to
 * its caller by setting a result and finishing. onCreate finds the EmailDashList fragment and
 * sends a page-view event. It shows the subscription header banner only for subscribed users with
 * the RFF flag set on site code 1, and the inner receiver repeats that check whenever a matching
 * broadcast arrives. onPostCreate fills the drawer list, and onResume marks the email row, builds
 * the drawer toggle when the navigation type resource is "A", and registers the receiver, which
 * onPause unregisters. Search, sign-out and any child result other than OK or cancel all end the
 * activity with a result code.
 */
package com.zentafen.android.reachmobile.activity.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.ProfileVisibilityManager;
import com.zentafen.android.matchcore.sync.SubscriptionService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.SiteCode;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.DrawerItemClickListener;
import com.zentafen.android.reachmobile.activity.HelpView;
import com.zentafen.android.reachmobile.activity.LandingPageAdapter;
import com.zentafen.android.reachmobile.activity.MatchFragmentActivity;
import com.zentafen.android.reachmobile.activity.RFFPurchase;

public class EmailDash extends MatchFragmentActivity {
	private static final String TAG = EmailDash.class.getSimpleName();

	/**
	 * Stays null if the fragment found by id is not an EmailDashList; the refresh menu item checks
	 * for that.
	 */
	EmailDashList listFragment;
	private BroadcastReceiver refreshReceiver;
	private RelativeLayout headerBanner;
	private int selectedMenuId;
	/**
	 * Non-null only after onResume has run with navigation type "A"; onOptionsItemSelected relies
	 * on the null check.
	 */
	private ActionBarDrawerToggle drawerToggle;

	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.email_dash);
		if (getSupportActionBar() == null) {
			Toolbar aToolbar = (Toolbar) findViewById(R.id.match_toolbar);
			setSupportActionBar(aToolbar);
		}
		selectedMenuId = R.id.launcher_emails;
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.email_dash_list_fragment);
		MatchLog.v(TAG, "got a fragment: " + fragment);
		if (fragment instanceof EmailDashList) {
			listFragment = (EmailDashList) fragment;
		}

		// Created once here but registered only between onResume and onPause.
		refreshReceiver = new DashRefreshReceiver();
                AnalyticsService.sendAnalytics(getApplicationContext(),
				new AnalyticsData("EmailFoldersPV"));
		
		 
		 User mUser = UserProvider.getUser(this);
        headerBanner = (RelativeLayout) findViewById(R.id.header_banner);
        // Hidden first and shown only when all three conditions hold, so a subscribed user whose
        // RFF flag is false never sees it.
        headerBanner.setVisibility(View.GONE);
        ProfileVisibilityManager profileVisibilityManager = new ProfileVisibilityManager(this);
        boolean mRffSub = profileVisibilityManager.getRffSub();
        MatchLog.v(TAG, "RFF eligibility:  "+ profileVisibilityManager.getRffSub() + " Site Code " +SiteCode.getSiteCode());

        if(mUser.mIsSubscribed && mRffSub && (SiteCode.getSiteCode() == 1)){
            headerBanner.setVisibility(View.VISIBLE);
            ImageView mImageViewRff = (ImageView) findViewById(R.id.icon_rff);
            if(SiteCode.getSiteCode() != 1){
            	mImageViewRff.setVisibility(View.GONE);
            }
        }
		
	}
    
    public void onRffSubClick(View v) {
    	// The outcome comes back through onActivityResult below, which forwards any result other
    	// than OK or cancel.
    	RFFPurchase.start(this,150);
    }
    
    

	@Override
	protected void onResume() {
		super.onResume();
		// drawerList is assigned in onPostCreate, which the framework calls before onResume, so it
		// is set by this point.
		drawerList.setItemChecked(Constants.NAVIGATION.Email.ordinal(), true);
		// The toggle is built and attached to the drawer only for navigation type "A"; other types
		// leave drawerToggle null.
		if(getResources().getString(R.string.NAVIGATION_TYPE).equalsIgnoreCase("A"))
		{
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout);
		drawerToggle = new DrawerToggleListener(this, this, drawerLayout,
				toolbar2, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		// Brings the toggle indicator in line with the drawer's current open or closed state.
		drawerToggle.syncState();
		}else{
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.GET");
		intentFilter.addCategory("com.zentafen.intent.category.SUBSCRIPTION_RFF");
		// Paired with unregisterReceiver in onPause. Unregistering a receiver that was never
		// registered throws IllegalArgumentException, so both calls must stay in these matching
		// callbacks.
		registerReceiver(refreshReceiver, intentFilter);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The email launch action is recorded only when the screen is left without finishing, such
		// as when another activity covers it.
		if (!isFinishing()) {
			LoginActivity.setLaunchHomeAction("com.zentafen.intent.action.ACTION_LAUNCH_EMAIL");
		}
		unregisterReceiver(refreshReceiver);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		String[] mDrawer_text = getResources().getStringArray(R.array.landing_pages);
		Integer[] mDrawer_icons  = { R.drawable.ic_discover,R.drawable.ic_matches,
				R.drawable.ic_search,R.drawable.ic_mutual_match,R.drawable.ic_reverse_match,
				R.drawable.ic_messages,R.drawable.ic_winks,
				R.drawable.ic_likes,R.drawable.ic_faves,R.drawable.ic_connections,
				R.drawable.ic_views,R.drawable.ic_myprofile,R.drawable.ic_settings
				};
				
		LandingPageAdapter adapter = new LandingPageAdapter(this, mDrawer_text, mDrawer_icons);
		drawerList.setAdapter(adapter);

		drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout);
		 drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.new_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each case breaks instead of returning, so every item still goes on to the drawer toggle
		// and then to super.
		switch (item.getItemId()) {
		case R.id.action_search:
			// No toast is shown: the search menu item, the search key and the search button all
			// set a result and finish this screen.
			finishWithSearch();
			break;
		case R.id.refresh_menu_item:
			if (listFragment != null)
				listFragment.reload();
			break;
		case R.id.help_menu_item:
			HelpView.start(this);
			AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(
					"EmailFoldersHelp"));
			break;
		case R.id.sign_out_menu_item:
			signOut();
			break;

		}
		
		// the toggle only exists for navigation type "A"
		if(drawerToggle != null && drawerToggle.onOptionsItemSelected(item)){
			return true;
		}
	    return super.onOptionsItemSelected(item);
	}

	public void onMenuButtonClick(View v) {
		openOptionsMenu();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			finishWithSearch();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Results other than OK or cancel are passed up unchanged and this screen finishes, so
		// RESULT_FIRST_USER from a child reaches the caller as is.
		if(resultCode != Activity.RESULT_CANCELED && resultCode != Activity.RESULT_OK){
			setResult(resultCode);
            finish();
		} else if (resultCode == 4) {
			setResult(4);
			finish();
		}
		
		
	}
	public void onSearchButtonClick(View v) {
		finishWithSearch();
	}

	private void finishWithSearch() {
		// The search launcher's menu id itself is used as the result code handed to the caller.
		setResult(R.id.launcher_search);
		finish();
	}


	@Override
	protected String getPageName() {
		return "EmailDash";
	}


	
	/**
	 * refreshes the RFF banner when the RFF subscription broadcast arrives
	 */
	class DashRefreshReceiver extends BroadcastReceiver {
		private DashRefreshReceiver() {}

		@Override
		public void onReceive(Context context, Intent intent) {
			hideLoading();
			// An error extra goes to ErrorHandler with a retry listener; otherwise the banner
			// check below runs on fresh user and RFF data.
			if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
				MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
				ErrorHandler.handleError(EmailDash.this, error, new ErrorRetryListener(this));
			}  else {
				User user = UserProvider.getUser(EmailDash.this);
            	ProfileVisibilityManager profileVisibilityManager = new ProfileVisibilityManager(EmailDash.this);
				boolean mRffSub = profileVisibilityManager.getRffSub();
				 MatchLog.v(TAG, "RFF eligibility:  "+ profileVisibilityManager.getRffSub() + "Site Code  :" +SiteCode.getSiteCode());
				 RelativeLayout headerBanner = (RelativeLayout) findViewById(R.id.header_banner);
				// Hiding first means a lapsed subscription or a cleared flag removes a banner that
				// was shown earlier.
				headerBanner.setVisibility(View.GONE);
		        if(user.mIsSubscribed && mRffSub && (SiteCode.getSiteCode() == 1)){
		        	headerBanner.setVisibility(View.VISIBLE);
		            ImageView mImageViewRff = (ImageView) findViewById(R.id.icon_rff);
		            if(SiteCode.getSiteCode() != 1){
		            	mImageViewRff.setVisibility(View.GONE);
		            }
		        }
			}
			
		}
	}
	

	
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
	}
	/**
	 * Called by EmailDashList while its folder list loads.
	 */
	void showLoading() {
		showProgress();
	}

	void hideLoading() {
		hideProgress();
	}

	/**
	 * After an error dialog is dismissed, asks again for the Reply for Free status that
	 * DashRefreshReceiver waits for.
	 */
	class ErrorRetryListener implements DialogInterface.OnDismissListener {
		ErrorRetryListener(DashRefreshReceiver receiver) {
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			showLoading();
			SubscriptionService.getRffSubscription(EmailDash.this, 9);
		}
	}

	/**
	 * Drawer toggle of navigation type "A"; the menu is rebuilt whenever the drawer opens or
	 * closes.
	 */
	static class DrawerToggleListener extends ActionBarDrawerToggle {
		private final EmailDash dash;

		DrawerToggleListener(EmailDash dash, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
				int openDrawerContentDescRes, int closeDrawerContentDescRes) {
			super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
			this.dash = dash;
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			dash.invalidateOptionsMenu();
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			super.onDrawerClosed(drawerView);
			dash.invalidateOptionsMenu();
		}
	}

	private void signOut(){
		// No dialog is shown: sign-out reports one analytics event, returns RESULT_FIRST_USER and
		// finishes, leaving the rest to the caller.
		AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(Analytics.PAGE_REQUESTS[40]));
		setResult(Activity.RESULT_FIRST_USER);
		finish();
		
	}
}
