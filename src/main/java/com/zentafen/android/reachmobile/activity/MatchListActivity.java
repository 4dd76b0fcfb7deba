/*
 * Serves as a base list activity that hands titles, content view setup and progress display to an
 * ActivityHelper, which is created lazily on first use. Each resume logs the page from
 * getSessionPageName to the session service and to Facebook app events, and marks the app as in
 * the foreground; each pause undoes that and hides any progress shown. Dialog id 1 is the progress
 * dialog that subclasses show while loading.
 */
package com.zentafen.android.reachmobile.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.facebook.appevents.AppEventsLogger;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.sync.SessionLoggingService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.utility.ActivityHelper;

public abstract class MatchListActivity extends ActionBarListActivity{

    /**
     * Read on every resume for session logging and the Facebook event.
     */
    protected abstract String getSessionPageName();


    private ActivityHelper activityHelper;

	private static final String LOG_TAG = MatchListActivity.class.getSimpleName();

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}




	@Override
	public void setTitle(int titleId) {
		this.getHelper().setTitle(titleId);
		// Sets the title on the helper and on the support action bar.
		this.getSupportActionBar().setTitle(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		this.getHelper().setTitle(title);
		this.getSupportActionBar().setTitle(title);
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		// The helper is applied after super, once the layout is in place.
		this.getHelper().applyContentView();
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Only id 1 builds a dialog; other ids return null.
		case 1:

			dialog = this.getHelper().createProgressDialog();
			break;
		}

		return dialog;
	}

	public void onHeaderClick(View v) {
		// Result 4 is one that MatchList.onActivityResult forwards unchanged.
		this.setResult(4);
		this.finish();
	}

	public void onHeaderClick(){
		this.onBackPressed();
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// To be overridden;

	}

	/**
	 * Adds the loading indicator
	 */
	public void showLoadingIndicator() {
		this.getHelper().showProgress();
	}

	/**
	 * Hide the loading indicator
	 */
	public void hideLoadingIndicator() {
		this.getHelper().hideProgress();
	}

	private ActivityHelper getHelper() {
		if (this.activityHelper == null) {
			// Created lazily, so any helper call works whether or not onCreate has set anything
			// up.
			this.activityHelper = new ActivityHelper(this);
		}
		return this.activityHelper;
	}

	@Override
	protected void onPause() {
		MatchLog.v(LOG_TAG, "openclose: Background from MatchListActivity");
		AppEventsLogger.deactivateApp(this);
		Genetics.setAppInForeground(false, this);
		// Runs before super.onPause, so progress is hidden while the activity is still active.
		this.releaseHelper();
		super.onPause();
	}




	@Override
	protected void onResume() {
		MatchLog.v(LOG_TAG, "openclose: Foreground from MatchListActivity");
		AppEventsLogger.activateApp(this);
		this.logSessionPage();
		Genetics.setAppInForeground(true, this);
		super.onResume();
	}

	public void releaseHelper() {
		if(activityHelper != null) {
			// Only hides progress; the helper instance is kept and reused.
			activityHelper.hideProgress();
		}
		return;
	}

	public void onMenuButtonClick(View v) {
		openOptionsMenu();
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}




	private void logSessionPage() {
		// Both loggers get the same page name.
		SessionLoggingService.sendPageSession(this, getSessionPageName());
		MatchApplication matchApplication = (MatchApplication) this.getApplication();
		matchApplication.logFacebookEvent(getSessionPageName());
	}

}
