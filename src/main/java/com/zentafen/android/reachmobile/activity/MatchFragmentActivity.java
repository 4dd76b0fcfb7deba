/*
 * Base for screens that show a left navigation drawer. It mirrors MatchActivity's helper, titles,
 * progress, ad, toolbar and foreground reporting. After creation, onPostCreate fills the drawer
 * list from the landing_pages strings and a matching icon array, stores the drawer layout in
 * MatchBaseActivity's drawerLayout field and attaches a DrawerItemClickListener. The header and
 * home button finish with result code 4 and search finishes with the search launcher id, so the
 * starting activity decides what opens next.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.ActivityHelper;

public abstract class MatchFragmentActivity extends MatchBaseActivity {
	private static final String simpleName = MatchFragmentActivity.class
			.getSimpleName();
	private ActivityHelper actionBarHelper;
	protected ListView drawerList;

	@Override
	public void setTitle(int titleId) {
		getHelper().setTitle(titleId);
        getSupportActionBar().setTitle(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		getHelper().setTitle(title);
        getSupportActionBar().setTitle(title);
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		getHelper().onContentViewSet();
	}

	public void showProgress() {
		getHelper().showProgress();
	}

	public void hideProgress() {
		getHelper().hideProgress();
	}

    public void onHeaderClick(View view) {
        setResult(4);
        finish();
    }

    public void onHeaderClick() {
        setResult(4);
        finish();
    }

	/**
	 * The helper is created on first use and shared by the title, progress and dialog calls in
	 * this class.
	 */
	protected ActivityHelper getHelper() {
		if (actionBarHelper == null) {
			actionBarHelper = new ActivityHelper(this);
		}
		return actionBarHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // As in MatchActivity, the ad view and toolbar lookups succeed only if the layout was set
        // before super.onCreate.
        loadAds();

        Toolbar toolbar = (Toolbar) findViewById(R.id.match_toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
	}


    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	protected void onPause() {
		MatchLog.v(simpleName, "openclose: Background from MatchActivity");
		AppEventsLogger.deactivateApp(this);
		Genetics.setAppInForeground(false,
				getApplicationContext());
		super.onPause();
	}

    @Override
	protected void onResume() {
        MatchLog.v(simpleName, "openclose: Foreground from MatchActivity");
		Genetics.setAppInForeground(true,
				getApplicationContext());
        AppEventsLogger.activateApp(this);
        super.onResume();

    }

    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = getHelper().createProgressDialog();
			break;
		}
		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
            case android.R.id.home:
                // Home finishes with result 4 through onHeaderClick rather than through
                // onBackPressed, so an open drawer does not stop the activity from finishing.
                onHeaderClick();
                break;
            case R.id.action_search:
                openSearch();
                break;
		}

		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate, when the layout is complete; a screen without left_drawer gets no
        // adapter, and drawerLayout keeps whatever value it already had.
        drawerList = (ListView) findViewById(R.id.left_drawer);

        String[] values = getResources().getStringArray(R.array.landing_pages);
        // Each icon is paired by index with an entry of landing_pages, and the order follows the
        // position cases of navigateTo, from discover at 0 to settings at 12.
        Integer[] imageId = {
                R.drawable.ic_discover,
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
                R.drawable.ic_settings
        };

        LandingPageAdapter listViewAdapter = new LandingPageAdapter(
                this, values, imageId);

        if (drawerList != null) {
            drawerList.setAdapter(listViewAdapter);
            // Stored in the inherited field so that MatchBaseActivity.onBackPressed can check
            // whether the drawer is open.
            drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout);

            // assign item click listener
            drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
        }
    }

	private void openSearch() {
        // Finishes with R.id.launcher_search as the result code, the same code navigateTo returns
        // for position 2.
        setResult(R.id.launcher_search);
		finish();
	}

	protected void loadAds() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// Layouts without adView simply skip loading the ad.
		if (mAdView != null){
            mAdView.loadAd(adRequest);
        }
    }
}
