/*
 * Shared base for single-screen activities. It keeps one lazily created ActivityHelper that
 * handles titles, the progress dialog and content-view setup. It loads an ad and installs the
 * toolbar when the layout has them, and reports foreground and background changes to Genetics and
 * to the Facebook app events logger. Subclasses supply getPageName, which MatchBaseActivity uses
 * for session logging. Progress shown through showProgress is hidden again in onPause by
 * releaseHelper.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.ActivityHelper;

public abstract class MatchActivity extends MatchBaseActivity {

	private static final String simpleName = MatchActivity.class
			.getSimpleName();
	private ActivityHelper actionBarHelper;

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
		// This runs after super.setContentView, so the new layout already exists when the helper
		// is told about it.
		getHelper().onContentViewSet();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1 builds a dialog, and that dialog is the helper's progress dialog; any other id
		// returns null.
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = getHelper().createProgressDialog();
			break;
		}
		return dialog;
	}

    public void onHeaderClick(View view) {
        setResult(4);
        finish();
    }

    public void onHeaderClick() {
        setResult(4);
        finish();
    }

	public void onProfileActionViewClick(View view) {
	}

	public void showProgress() {
		getHelper().showProgress();
	}

	public void hideProgress() {
		getHelper().hideProgress();
	}

	/**
	 * The helper is created on first use and then reused, so every call in this class works on the
	 * same helper.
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

        // The ad view and toolbar lookups only succeed when the subclass set its layout before
        // calling super.onCreate; otherwise both return null and these steps are skipped.
        loadAds();

        Toolbar toolbar = (Toolbar) findViewById(R.id.match_toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setIcon(getResources().getDrawable(android.R.color.transparent));
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        MatchLog.v(simpleName, "openclose: Background from MatchActivity");
        Genetics.setAppInForeground(false, getApplicationContext());
        AppEventsLogger.deactivateApp(this);
        // Hides any progress dialog while pausing, so progress started in this activity does not
        // carry past the pause.
        releaseHelper();
        super.onPause();
    }

    @Override
	protected void onResume() {
        MatchLog.v(simpleName, "openclose: Background from MatchActivity");
        AppEventsLogger.activateApp(this);
        Genetics.setAppInForeground(true,
                getApplicationContext());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Home goes through onBackPressed, so an open drawer is dealt with first, as
                // MatchBaseActivity.onBackPressed shows.
                onBackPressed();
                break;
		case R.id.action_search:
			openSearch();
			break;

		}

		// super is called for every item, including the two handled above.
		return super.onOptionsItemSelected(item);
	}

	public void releaseHelper() {
		if (actionBarHelper != null) {
			actionBarHelper.hideProgress();
		}
	}

    private void openSearch() {
        // Finishes with R.id.launcher_search as the result code, so the starting activity receives
        // the search request in its result.
        setResult(R.id.launcher_search);
        finish();
    }

    private void loadAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (mAdView != null) {
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    protected abstract String getPageName();

}
