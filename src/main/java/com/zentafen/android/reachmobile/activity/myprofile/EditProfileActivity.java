/*
 * Shows the profile-edit survey as a stack of SurveyFragment pages in fragment_container, each
 * tagged "EDIT_FRAGMENT_<page>", and saveFragmentTag names the page on top. onCreate reads the
 * stored profile and user, restores the survey and gotoIntro from saved state or intent extras,
 * and loadSurvey then uses the survey it was handed, a cached one, or waits behind a progress
 * dialog for ProfileSurveyReceiver. Fragments call openPage to push deeper pages and
 * onPageFinished to pop back, merging answers into the page below. Finishing root page 2 writes
 * the survey into the profile, saves it and closes. Both receivers listen only between onResume
 * and onPause.
 */
package com.zentafen.android.reachmobile.activity.myprofile;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileSurvey;
import com.zentafen.android.matchcore.dto.ProfileSurveyObject;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.ProfileEditService;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchFragmentActivity;
import com.zentafen.android.reachmobile.fragment.survey.SurveyFragment;

import java.util.ArrayList;
import java.util.Locale;

public class EditProfileActivity extends MatchFragmentActivity implements
		SurveyFragment.SurveyFragmentListener {
	private final static String TAG = EditProfilePage.class.getSimpleName();
	private Profile profile;
	private User user;
	private ProfileSurvey profileSurvey;
	String saveFragmentTag;
	private boolean gotoIntro;
	private ProfileSurveyReceiver profileReceiver;
	private ProfileUpdateReceiver updateReceiver;
	private Dialog progressDialog;

	public static void startForResult(final Activity activity,
			final int requestCode, final ProfileSurvey profileSurvey) {
		Intent intent = new Intent(activity, EditProfileActivity.class);
		intent.putExtra("mProfileSurvey", profileSurvey);
		activity.startActivityForResult(intent, requestCode);
	}

	public static Intent createIntroIntent(final Activity activity) {
		Intent intent = new Intent(activity, EditProfileActivity.class);
		intent.putExtra("gotoIntro", true);
		return intent;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_profile);
		super.onCreate(savedInstanceState);

		if (getSupportActionBar() == null) {
			Toolbar toolbar = (Toolbar) findViewById(R.id.match_toolbar);
			setSupportActionBar(toolbar);
		}

        setTitle(R.string.title_my_profile);
		profileReceiver = new ProfileSurveyReceiver();
		updateReceiver = new ProfileUpdateReceiver();

		profile = ProfileProvider.getCurrentUserProfile(this);
		user = UserProvider.getUser(this);

		restoreState(savedInstanceState);

		loadSurvey();
	}

	@Override
	protected String getPageName() {
		return "EditProfile";
	}

	/**
	 * A saved bundle wins over the intent extras; both carry the same "mProfileSurvey" and
	 * "gotoIntro" keys because onSaveInstanceState writes them. Only a saved bundle restores
	 * saveFragmentTag.
	 */
	private void restoreState(final Bundle bundle) {
		Bundle extras;
		if (bundle != null) {
			saveFragmentTag = bundle.getString("save_fragment_tag");
			extras = bundle;
		} else {
			extras = getIntent().getExtras();
		}

	    if (extras != null) {
	    	profileSurvey = (ProfileSurvey) extras.getParcelable("mProfileSurvey");
			gotoIntro = extras.getBoolean("gotoIntro");
	    }
	}

	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putParcelable("mProfileSurvey", profileSurvey);
		bundle.putString("save_fragment_tag", saveFragmentTag);
		bundle.putBoolean("gotoIntro", gotoIntro);
	}

	@Override
	protected void onResume() {
		super.onResume();

		LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver,
				profileEditFilter());
		registerReceiver(updateReceiver, profileUpdateFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				profileReceiver);
		unregisterReceiver(updateReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsService.sendAnalytics(this, new AnalyticsData(Analytics.PAGE_REQUESTS[Analytics.MYPROFILE_SECTIONS_PAGE_VIEW]));
	}

	@Override
	public void onBackPressed() {
		// With no pushed pages left, Back leaves the activity. Otherwise the top page, found by
		// saveFragmentTag, decides how to go back and is given a BackStackPopper to run when it
		// does.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			super.onBackPressed();
		} else {
			final SurveyFragment fragment = (SurveyFragment) getFragmentManager()
					.findFragmentByTag(saveFragmentTag);
			int currentPage = fragment.getPageNumber();

			fragment.handleBack(new BackStackPopper(this, currentPage));
		}
	}

	@Override
	public void showProgressDialog() {
		// The dialog is created lazily and reused while it exists; hideProgressDialog drops it, so
		// the next show builds a fresh one.
		if (progressDialog == null) {
			progressDialog = getHelper().createProgressDialog();
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	public void hideProgressDialog() {
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	private void loadSurvey() {
		// Without a survey passed in, a fresh one is requested, and any cached copy is shown
		// meanwhile. With no cache the user waits behind the dialog until ProfileSurveyReceiver
		// delivers the survey.
		if (profileSurvey == null) {
			ProfileEditService.getProfileQAByUserId(getBaseContext(),
					user.mUserId, profile, true);
			ProfileSurvey cachedSurvey = ProfileEditService
					.getCachedSurvey(user.mUserId);
			if (cachedSurvey == null) {
				showProgressDialog();
			} else {
				profileSurvey = cachedSurvey;
			}
		}

		if (profileSurvey != null) {
			String fragmentTag = String.format(Locale.US, "EDIT_FRAGMENT_%d",
					2);
			// Page 2 is the root page; if a fragment with its tag already exists, for example
			// after a restore, it is not rebuilt.
			if (getFragmentManager().findFragmentByTag(fragmentTag) == null) {
				showSurveyPage();
			}
		}
	}

	private void showSurveyPage() {
		FragmentManager fm = getFragmentManager();
		int count = fm.getBackStackEntryCount();
		// Pops every pushed page so the root page becomes the only one shown.
		for (int i = 0; i < count; ++i) {
			fm.popBackStack();
		}

		Bundle bundle = new Bundle();
		if (gotoIntro) {
			// gotoIntro is forwarded once and then cleared, so later rebuilds of the root page do
			// not repeat it.
			gotoIntro = false;
			bundle.putBoolean("gotoIntro", true);
		}

		// Not added to the back stack, so with only the root page showing the back stack is empty
		// and Back exits.
		showFragment(0, 2,
				profileSurvey.getSubObjects(), bundle, false);
	}

	/**
	 * Survey results arrive through LocalBroadcastManager, while profile updates are received with
	 * a system-wide registerReceiver.
	 */
	private static IntentFilter profileEditFilter() {
		IntentFilter filter = new IntentFilter(
				"com.zentafen.intent.action.GET");
		filter.addCategory("com.zentafen.intent.category.PROFILE_EDIT");
		return filter;
	}

	private IntentFilter profileUpdateFilter() {
		IntentFilter filter = new IntentFilter(
				"com.zentafen.intent.action.UPDATE");
		filter.addCategory("com.zentafen.intent.category.PROFILE");
		return filter;
	}

	@Override
	public void openPage(final int type, final int currentPage,
			final ArrayList<? extends ProfileSurveyObject> list,
			final Bundle extras) {
		showFragment(type, currentPage, list, extras, true);
	}

	@Override
	public void onPageFinished(final int type, final int currentPage,
			final ArrayList<? extends ProfileSurveyObject> list) {
		// Finishing the root page stores its list in the survey, saves, and closes the activity.
		if (currentPage == 2) {
			profileSurvey.setSubObjects(list);

			saveProfile();

			hideProgressDialog();
			finish();
		} else {
			// Finishing page 4, say, looks up "EDIT_FRAGMENT_3", merges the answers into it and
			// pops back to it.
			int previousPage = currentPage - 1;
			saveFragmentTag = String.format(Locale.US, "EDIT_FRAGMENT_%d",
					previousPage);

			SurveyFragment fragment = (SurveyFragment) getFragmentManager()
					.findFragmentByTag(saveFragmentTag);
			fragment.updateAnswers(type, list);

			getFragmentManager().popBackStack();

			// When the page returned to is the root, the merged answers are saved at once rather
			// than waiting for the root page to finish.
			if (previousPage == 2) {
				profileSurvey.setSubObjects(fragment.getSubObjects());
				saveProfile();
			}
		}
	}

	private void saveProfile() {
		// The profile is always switched on when saved from here. The survey's answers are written
		// into it before it is stored locally and sent to the server, and the survey is then
		// cached for the next loadSurvey.
		profile.mProfileOn = true;

		profileSurvey.updateProfile(this, profile, false);

		// Stays up until a receiver calls hideProgressDialog, or until onPageFinished hides it
		// before finishing.
		showProgressDialog();

		ProfileProvider.save(this, profile);
		ProfileService.updateProfileByUserId(this, user.mUserId,
				0);
		ProfileEditService.setCachedSurvey(profileSurvey, user.mUserId);
	}

	private void showFragment(final int type, final int currentPage,
			final ArrayList<? extends ProfileSurveyObject> list,
			final Bundle extras, final boolean isBackable) {
		// The tag comes from the page number so that onBackPressed and onPageFinished can find
		// this page later with findFragmentByTag.
		saveFragmentTag = String
				.format(Locale.US, "EDIT_FRAGMENT_%d", currentPage);

		SurveyFragment fragment = SurveyFragment.newInstance(type, currentPage, list, extras == null ? new Bundle() : extras);

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		if (isBackable) {
			transaction.addToBackStack(null);
		}
		transaction.replace(R.id.fragment_container, fragment,
				saveFragmentTag);
		transaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean isHandled;
		switch(item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				// Home is routed to the same Back handling, and the method still returns false.
				isHandled = false;
				break;
			default:
				isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	private class ProfileSurveyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Any reply, error or not, ends the wait.
			hideProgressDialog();

			if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
				MatchError matchError = intent
						.getParcelableExtra("com.zentafen.intent.extra.ERROR");
				ErrorHandler.handleError(EditProfileActivity.this, matchError,
						null);
			} else if (intent
					.hasExtra("com.zentafen.intent.result.PROFILE_SURVEY")) {
				profileSurvey = intent
						.getParcelableExtra("com.zentafen.intent.result.PROFILE_SURVEY");

				// The root page is rebuilt only when no pages are pushed, so pages the user has
				// opened on top are not torn down by a late result.
				if (getFragmentManager().getBackStackEntryCount() < 1) {
					showSurveyPage();
				}
			}
		}
	}

	private class ProfileUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			hideProgressDialog();

			if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
				MatchError matchError = intent
						.getParcelableExtra("com.zentafen.intent.extra.ERROR");
				ErrorHandler.handleError(EditProfileActivity.this, matchError,
						null);
			} else {
				// A successful update rebuilds the survey from its root, which pops every open
				// page.
				showSurveyPage();
			}
		}
	}

	/**
	 * Leaves the open survey page for the one below it, whose tag then names the page shown.
	 */
	static class BackStackPopper implements Runnable {
		private final EditProfileActivity activity;
		private final int currentPage;

		BackStackPopper(EditProfileActivity activity, int currentPage) {
			this.activity = activity;
			this.currentPage = currentPage;
		}

		@Override
		public void run() {
			// Popping from page 3 makes "EDIT_FRAGMENT_2" the tag that onBackPressed will look up
			// next.
			activity.saveFragmentTag = String.format(Locale.US, "EDIT_FRAGMENT_%d", currentPage - 1);
			activity.getFragmentManager().popBackStack();
		}
	}
}
