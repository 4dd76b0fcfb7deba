/*
 * Provides a base for list screens that show mini profiles from a content provider, with
 * swipe-to-refresh, paging, a navigation drawer and a context menu. Unless isCursorDisabled
 * returns true, onCreate runs a managed query on contentUri and binds the cursor to a
 * MatchCursorAdapter. Broadcasts matching the subclass filter reach ErrorReceiver, which is
 * registered in onResume and unregistered in onPause, and are routed to onError or onDataChanged.
 * Paging is driven by the list view's load-more callback, which compares the cursor row count with
 * a total read from the first row and then re-queries. Leaving the screen usually means setting a
 * result code and finishing, so the calling activity decides what to open next.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.IdHandle;
import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.MiniProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;
import com.zentafen.android.reachmobile.view.AutoLoadingExtraResultsListView;
import com.zentafen.android.reachmobile.view.WrappingSlidingDrawer;

import java.util.ArrayList;

public abstract class MatchList<T extends MiniProfileBase> extends MatchListActivity implements SwipeRefreshLayout.OnRefreshListener, MatchCursorAdapter.AdapterListener, AutoLoadingExtraResultsListView.LoadMoreListener {

	private static final String LOG_TAG = MatchList.class.getSimpleName();

	/**
	 * -1 means the total has not yet been read from the cursor; refresh sets it back to -1 so the
	 * next load-more reads it again.
	 */
	protected int totalResults = -1;
	/**
	 * Cursor row count taken at the last load-more check and compared with totalResults.
	 */
	protected int loadedCount = 0;
	/**
	 * Cleared right after its first use in onCreate, so the setLoading call in onResume always
	 * passes false.
	 */
	protected boolean initialLoad = true;
	/**
	 * Keeps onLoadExtraResults from asking for another page while one is pending; onError clears
	 * it.
	 */
	protected boolean loadingMore = false;
	protected Cursor cursor;
	protected MatchCursorAdapter listAdapter;
	/**
	 * List view state from the saved bundle, applied once in onResume and then dropped.
	 */
	protected Parcelable listState = null;
	protected View loadingFooter;
	protected int scrollPosition;
	/**
	 * Copied from scrollPosition in onPause and read back in onResume.
	 */
	protected int savedScrollPosition;
	/**
	 * Extra pages requested since the last refresh, compared with totalResults / 50 to stop
	 * paging.
	 */
	protected int pagesLoaded;
	protected WrappingSlidingDrawer slidingDrawer;
	/**
	 * handleMenu closes the sliding drawer for a view with this id instead of finishing.
	 */
	protected int drawerHandleId;
	/**
	 * Read from the navigation_drawer_learned preference in onPostCreate; nothing in this class
	 * writes it.
	 */
	boolean drawerLearned;

	/** When set, the next {@link #hideLoadingState()} scrolls the list back to the top. */
	protected boolean scrollToTopPending = false;
	/**
	 * True when the activity is recreated from a bundle, which skips the first-run drawer step in
	 * onPostCreate.
	 */
	private boolean hasSavedState;


	private BroadcastReceiver errorReceiver;
	Button actionButton;	
	private SwipeRefreshLayout swipeRefresh;
	protected DrawerLayout drawerLayout; 
	protected ListView drawerList; 
	/**
	 * Queried by onCreate and reloadData but never assigned in this class, so it has to be set
	 * before onCreate reaches the query.
	 */
	protected Uri contentUri;
	private Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		loadAd();

		toolbar = (Toolbar) findViewById(R.id.match_toolbar);
		setSupportActionBar(toolbar);


		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorScheme(android.R.color.holo_blue_bright, 
				R.color.blue, 
				android.R.color.holo_blue_bright, 
				R.color.blue);
		// Only records whether a bundle was passed; the list state itself is restored in
		// onRestoreInstanceState.
		if (savedInstanceState != null) // Determine if state has been saved
			hasSavedState = true;  // Already saved state

		slidingDrawer = (WrappingSlidingDrawer) findViewById(R.id.drawer);
		actionButton = (Button) findViewById(getButtonResId());
		slidingDrawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
		errorReceiver = new ErrorReceiver();

		// Both footers are added before the adapter is set, so footers are already in place when
		// the adapter is attached.
		this.loadingFooter = this.getLayoutInflater().inflate(R.layout.autoload_more_results_footer, null);
		View footer = LayoutInflater.from(this).inflate(R.layout.footer, null);

		this.getListView().addFooterView(footer);
		this.getListView().addFooterView(loadingFooter);
		// initialLoad is still true here, so the first call always passes true.
		setLoading(initialLoad);
		initialLoad = false;

		// With the cursor disabled, listAdapter stays null and no load-more or scroll listener is
		// attached; onResume and onPause check for that.
		if (!this.isCursorDisabled()) {
			// Sorted oldest first by CreateTimestamp; reloadData repeats exactly this query.
			this.cursor = this.managedQuery(contentUri, getProjection(), null, null, "CreateTimestamp ASC");
			listAdapter = new MatchCursorAdapter(this, cursor);
			setListAdapter(listAdapter);

			((AutoLoadingExtraResultsListView)getListView()).setAutoLoadExtraResultsListener(this);
			listAdapter.setAdapterListener(this);

			this.getListView().setOnScrollListener(new ListScrollListener(this));
			this.getListView().setOnCreateContextMenuListener(this);

			drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout);
			if (drawerLayout != null)
				drawerLayout.setDrawerLockMode(0, Gravity.LEFT);
		}

	}



	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		drawerList = (ListView) findViewById(R.id.left_drawer);
		if (drawerList!=null){
			String[] mDrawerTitles = getResources().getStringArray(R.array.landing_pages);
			// The 13 icons pair by index with the landing_pages titles, and positions 0 to 12 are
			// the ones finishWithResult turns into result codes.
			Integer[] drawerIcons = {R.drawable.ic_discover,R.drawable.ic_matches,
					R.drawable.ic_search,R.drawable.ic_mutual_match,
					R.drawable.ic_reverse_match,R.drawable.ic_messages,
					R.drawable.ic_winks,R.drawable.ic_likes,
					R.drawable.ic_faves,R.drawable.ic_connections,
					R.drawable.ic_views,R.drawable.ic_myprofile,
					R.drawable.ic_settings};

			LandingPageAdapter adapter = new LandingPageAdapter(this,
					mDrawerTitles, drawerIcons);
			drawerList.setAdapter(adapter);

			drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout); 
			drawerList.setOnItemClickListener(new DrawerItemClickListener(this));        
			// Set up the drawer's list view with items and click listener

			if(this.getResources().getString(R.string.NAVIGATION_TYPE).equalsIgnoreCase("A") ){
				drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout); 
				android.support.v7.app.ActionBarDrawerToggle mDrawerToggle = new DrawerToggle(this, this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);


				// Set the drawer toggle as the DrawerListener
				drawerLayout.setDrawerListener(mDrawerToggle);

				mDrawerToggle.syncState();

			}else{
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
			if(this.getResources().getString(R.string.NAVIGATION_TYPE).equalsIgnoreCase("A") ){
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);

			}else{
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}

			// The first-run drawer step runs only when the preference is false and this is not a
			// recreation.
			final SharedPreferences prefs  = PreferenceManager.getDefaultSharedPreferences(this);
			drawerLearned = prefs.getBoolean("navigation_drawer_learned", false);
			if(!drawerLearned && !hasSavedState ){
				drawerLayout.openDrawer(Gravity.LEFT);
			}

		}
	}

	@Override
	public void onBackPressed() {
		// The drawer check runs only when a drawer layout was found; otherwise back goes straight
		// to the default handling.
		if ((drawerLayout != null) && drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	};
	/**
	 * @param position the selected landing page position
	 */
	protected void finishWithResult(int position){
		// Maps a drawer position to a result code and finishes. Positions outside 0 to 12 match no
		// case, so the activity stays open. For example, position 2 gives R.id.launcher_search,
		// the same code that openSearch uses.
		switch(position){
		case 0:
			this.setResult(4);
			this.finish();
			break;
		case 1:
			this.setResult(R.id.launcher_matches);
			this.finish();
			break;
		case 2:
			this.setResult(R.id.launcher_search);
			this.finish();
			break;
		case 3:
			this.setResult(R.id.launcher_mutual_matches);
			this.finish();
			break;
		case 4:
			this.setResult(R.id.launcher_reverse_matches);
			this.finish();
			break;
		case 5:
			this.setResult(R.id.launcher_emails);
			this.finish();
			break;
		case 6:
			this.setResult(R.id.launcher_winks);
			this.finish();
			break;
		case 7:
			this.setResult(R.id.launcher_likes);
			this.finish();
			break;
		case 8:
			this.setResult(R.id.launcher_favorited_me);
			this.finish();
			break;
		case 9:
			this.setResult(R.id.launcher_connections);
			this.finish();
			break;
		case 10:
			this.setResult(R.id.launcher_viewed_me);
			this.finish();
			break;
		case 11:
			this.setResult(R.id.launcher_profile);
			this.finish();
			break;
		case 12:
			this.setResult(10);
			this.finish();
			break;
		}


	}

	/**
	 * Subclasses return true to skip the cursor, the adapter, receiver registration and scroll
	 * restore.
	 */
	public boolean isCursorDisabled() {
		return false;
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 0 view, 2 delete and 1 no thanks also serve as the order, so No Thanks sits
		// between the other two even though it is added last.
		menu.add(Menu.NONE, 0, 0, getString(R.string.view_profile));
		menu.add(Menu.NONE, 2, 2, getString(R.string.delete_from_list));
		if (showNoThanksOption()) {
			menu.add(Menu.NONE, 1, 1, getString(R.string.menu_item_say_no_thanks));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item){
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Expects the row view's tag to be an IdHandle, whereas onProfileShow reads a Long tag
		// from the view it receives.
		IdHandle relatedIdHandle = (IdHandle) info.targetView.getTag();
		long relatedId = relatedIdHandle.mId;
		switch (item.getItemId()) {
		case 0:
			//View Profile
			openProfile(relatedId);
			break;
		case 1:
			//No Thanks
			onProfileNoThanks(info.targetView);
			break;
		case 2:
			//Delete
			onProfileDelete(info.targetView);
			break;
		}

		// Returns true for any item id, so every selection counts as consumed.
		return true;
	}	


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("liststate");
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
		// Takes the live list view state rather than whatever was restored earlier.
		this.listState = this.getListView().onSaveInstanceState();
		bundle.putParcelable("liststate", listState);
	}

	@Override
	public void onResume(){
		super.onResume();
		MatchLog.v(LOG_TAG, "openclose: Foreground from MatchList");
		Genetics.setAppInForeground(true, this.getApplicationContext());

		if (!this.isCursorDisabled()) {
			MatchLog.v(LOG_TAG, "cursor: mListAdapter: " + listAdapter + ", mListState: " + listState);

			// Registered on every resume and matched by the unregister in onPause.
			registerReceiver(errorReceiver, getReceiverFilter());

			setLoading(initialLoad);
			initialLoad = false;

			this.scrollPosition = savedScrollPosition;
			// A nonzero saved position is selected directly; zero scrolls the list to the top.
			if (scrollPosition != 0) {
				this.getListView().setSelection(scrollPosition);
			} else {
				this.getListView().scrollTo(0, 0);
			}

			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			// Applied after the scroll step, so state saved in the bundle overrides
			// savedScrollPosition.
			if (listState != null) {
				this.getListView().onRestoreInstanceState(listState);
			}
		}

		// Cleared even when the cursor is disabled, so later resumes rely only on
		// savedScrollPosition.
		listState = null;

	}

	@Override
	public void onPause(){
		super.onPause();

		MatchLog.v(LOG_TAG, "openclose: Background from MatchList");
		Genetics.setAppInForeground(false, this.getApplicationContext());

		this.savedScrollPosition = scrollPosition;

		// Cancels the adapter's loader only when one exists and reports that it is active.
		if (listAdapter != null && listAdapter.getLoader() != null && listAdapter.getLoader().isActive()) {
			listAdapter.getLoader().cancel();
		}

		// unregisterReceiver throws when the receiver is not registered, for example when the
		// cursor is disabled and onResume never registered it; that exception is swallowed here.
		try {
			unregisterReceiver(errorReceiver);
		} catch (Exception e) {}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.new_menu_help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item ) {		
		switch(item.getItemId()) {
		// Home goes to the no-argument onHeaderClick, which calls onBackPressed.
		case android.R.id.home:
			onHeaderClick();			
			break;
		case R.id.action_search:
			openSearch();
			break;
		case R.id.refresh_menu_item:
			this.refresh();
			break;
		case R.id.help_menu_item:
			//Launch the Help View
			HelpView.start(this);
			sendHelpAnalytics();
			break;
		case R.id.sign_out_menu_item:
			signOut();
			break;
		}
		// Returns true even for ids not handled above.
		return true;
	}

	private void signOut() {
		AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(Analytics.PAGE_REQUESTS[40]));

		// Result 1 is one of the two codes that onActivityResult forwards unchanged, so a stack of
		// these screens unwinds back to its caller.
		setResult(1);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		switch(keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			openSearch();
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	public void handleMenu(View v) {
		if (v.getId() == drawerHandleId) { // Handle the button click
			slidingDrawer.animateClose();
		} else {
			// Any other view's id becomes the result code the caller acts on.
			this.setResult(v.getId());
			this.finish();
		}
	}

	public void onProfileShow(View view) {
		long profileId = 0;
		// A missing tag leaves the id at 0, and ids of 0 or less do nothing.
		if (view.getTag() != null) {
			profileId = (Long)view.getTag();
		}

		if (profileId > 0) {
			// The adapter's loader is cancelled before the profile opens.
			listAdapter.getLoader().cancel();
			openProfile(profileId);
		}
	}


	public void onProfileDelete(View view) {
		// Override with implementation
	}

	public void onProfileNoThanks(View view) {
		// Override with implementation
	}

	@Override
	public void onAdapterChanged() {
		// Forwards adapter changes to the onListUpdated hook, which does nothing by default.
		onListUpdated();
		return;
	}

	private class ErrorReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast matching the filter but carrying no error extra counts as a data change.
			if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
				MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
				onError(error);
			} else {
				onDataChanged();
			}
		}
	};

	public void onSearchButtonClick(View v) {
		openSearch();
	}

	/**
	 * Open the MiniProfile of the selected profile
	 * @param id The id of the selected profile
	 */
	protected void onProfileSelected(long id){

		this.openProfile(id);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		User user = UserProvider.getUser(this);
		// The wall shows only for a known user who is not a mobile subscriber on a screen whose
		// getContentType is above 0. The default returns 0, so by default every tap opens the
		// profile.
		if (user != null && !user.isMobileSubscriber() && this.getContentType() > 0) {
			// The user has tapped on a subscriber wall element. Don't
			// allow this.
			this.showSubscriptionWall(id);
		} else {
			this.onProfileSelected(id);
		}
	}

	/**
	 * Called with true for a full reload and with false when only another page is being fetched.
	 */
	protected abstract void setLoading(boolean loading);

	protected abstract Class<T> getProfileClass();

	protected abstract Uri getContentUri();

	protected abstract IntentFilter getReceiverFilter();

	protected abstract int getButtonResId();

	protected abstract String getAnalyticsPage();

	protected void refresh() {
		MatchLog.Verbose(LOG_TAG, "REFRESH!");
		// Resetting the page count and total lets the next load-more read the total again from the
		// first row.
		pagesLoaded = 0;
		totalResults = -1;
		setLoading(true);
		// Clears error number 1000 from ErrorHandler's map before reloading.
		ErrorHandler.removeErrorNumberFromMap(1000);
		reloadData();
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Results 1 and 4 skip the request handling and are passed up by setting the same result
		// and finishing.
		if (resultCode != 1 && resultCode != 4) {
			if (resultCode == 4) {
				this.setResult(4);
				this.finish();
			}

			switch (reqCode) {
			case 120:
				// Reads the element id under the same key that showSubscriptionWall puts it; only a
				// completed subscription (result 120) carries it, and ids of 0 or less are ignored.
				long profileId = resultCode == 120 ? data.getLongExtra("com.zentafen.sub.wall.element.id", -1) : -1;
				if (profileId > 0) {
					openProfile(profileId);
				}
				break;
			// 9998 is the request code openProfile passes to ProfileNavigator.
			case 9998:
				switch (resultCode) {
				case 3:
					Toast.makeText(this, getString(R.string.USER_TURNED_PROFILE_OFF), Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(this, getString(R.string.YOUR_PROFILE_IS_HIDDEN), Toast.LENGTH_LONG).show();
					break;
				}
				break;
			case 9999:			
				// Request 9999 reloads the list only when the result is RESULT_OK.
				if (resultCode == Activity.RESULT_OK) {
					refresh();
				}						
				break;
			}
		} else {
			this.setResult(resultCode);
			this.finish();
		}

	}

	protected void reloadData() {
		// Shows the loading indicator before the query runs; the cursor the query returns is not
		// kept.
		this.showEmptyDialogIfNeeded();
		MatchLog.v(LOG_TAG, "params query()::requestURI=" + contentUri);
		managedQuery(contentUri, getProjection() , null, null, "CreateTimestamp ASC");
	}

	protected int getContentType() {
		return 0;
	}

	/**
	 * Show the loading indicator, and the dialog when the list is empty.
	 */
	protected void showEmptyDialogIfNeeded() {
		// Dialog 1 is the progress dialog that MatchListActivity.onCreateDialog builds, shown only
		// when the adapter's cursor exists and has no rows.
		showLoadingIndicator();
		if (this.listAdapter.getCursor() != null && this.listAdapter.getCursor().getCount() == 0) {
			showDialog(1);
		}
	}

	protected void hideLoadingState() {
		hideLoadingIndicator();
		// removeDialog discards the dialog, so the next showDialog(1) builds a new one.
		removeDialog(1);
		swipeRefresh.setRefreshing(false);

		if (this.scrollToTopPending) {
			this.scrollToTopPending = false;
			// Scrolls to the top only once per request, because the flag is cleared first.
			getListView().setSelectionFromTop(0, 0);
		}
	}

	protected void onError(MatchError error) {
		// Clearing the flag and removing the footer lets a later scroll start another page.
		this.loadingMore = false;
		this.getListView().removeFooterView(this.loadingFooter);
		hideLoadingState();
		ErrorHandler.handleError(this, error , null); 
	}

	protected void onDataChanged() {
		// Posts a UiUpdateRunnable that is given this activity.
		this.runOnUiThread(new UiUpdateRunnable(this));
	}

	protected boolean isHeaderEnabled() {
		return false;
	}

	protected boolean showNoThanksOption() {
		return false;
	}

	@Override
	public void onLoadExtraResults() {
		// Does nothing while a page is pending or when there is no open cursor.
		if (!loadingMore 
				&& this.cursor != null
				&& !this.cursor.isClosed()) {
			loadedCount = this.cursor.getCount();

			// The total is read once, from mNumberOfResults of the first row; if that fails it
			// stays -1.
			if (totalResults == -1 
					&& cursor.moveToFirst()) {
				// Get the total results being searched for by searching the first
				// result in the current cursor.
				try{
					T item = (T) getProfileClass().newInstance();
					totalResults = MiniProfileProvider.getMiniProfileBase(cursor).mNumberOfResults;
				}catch (Exception e) {
					MatchLog.Warn(LOG_TAG, "Could not determine list size", e);
				}
			}

			/* There can be cases where we are finished paginating through
			 * the list.  However, due to replication the totalResults value
			 * many not be accurate and believe there are more results to page
			 * through.  Here we ignore those cases.
			 */
			int totalPages=(int)Math.floor(totalResults/50);
			// totalResults / 50 is integer division. With 120 results, 100 rows loaded and 2 pages
			// loaded, totalPages is 2, so this branch only logs. With 1 page loaded, the else
			// branch adds the footer, counts page 2 and reloads. A total of -1 matches neither
			// branch.
			if(loadedCount<totalResults&&pagesLoaded>=totalPages){
				MatchLog.Verbose(LOG_TAG,"Replication caused this wierd state. Wait for the delete to replicate");
			}else if(totalResults - loadedCount > 0) {
				this.getListView().addFooterView(loadingFooter);
				pagesLoaded++;
				loadingMore = true;
				// Passes false so that paging does not show the full reload state.
				setLoading(false);
				reloadData();
			}
		}
	}

	protected String[] getProjection() {
		return MiniProfileProvider.CONTENT_PROJECTION;
	}

	/**
	 * Open the MiniProfile of the profile with the specified id
	 * @param profileId The id of the selected profile
	 */
	protected void openProfile(long profileId){

		ArrayList<Long> profileIds = new ArrayList<Long>();

		int count = 0;

		// Starts from the first row and reads it before checking isAfterLast, so the cursor needs
		// at least one row.
		this.cursor.moveToFirst();
		do {
			T currentProfile = (T) MiniProfileProvider.getMiniProfileBase(cursor);

			if (currentProfile.mUserId == profileId) {
				int position = count + 1;
			}

			profileIds.add(Long.valueOf(currentProfile.mUserId));
			cursor.moveToNext();

			count++;

		} while (!this.cursor.isAfterLast());

		MatchLog.v("NEW","uri - "+contentUri.toString());
		// The profile screen pages through the ids of this list.
		ProfileView.setBrowseList(profileIds);
		// Request 9998 sends the profile screen's result back to onActivityResult.
		ProfileNavigator.navigateToProfile(this, profileId, 9998);
	}

	/**
	 * Hook with an empty default.
	 */
	protected void onItemOpened(long itemId) {}


	/**
	 * Handle any actions after the adapter data has changed.  Default is to do nothing
	 */
	protected void onListUpdated() {}

	// Subscription wall methods.
	private void showSubscriptionWall(long profileId) {
		// Passes the content type and the tapped profile id to the subscription screen.
		Intent intent = new Intent(this, SubscriptionView.class);
		intent.putExtra("com.zentafen.content.type", getContentType());
		intent.putExtra("com.zentafen.sub.wall.element.id", profileId);
		this.startActivityForResult(intent, 120);
	}

	public void openSearch() {		
		// Same exit as the search key and the search button: the caller opens search.
		this.setResult(R.id.launcher_search);
		this.finish();
	}
	private void sendHelpAnalytics(){
		// The page name is the subclass analytics page with "Help" appended.
		AnalyticsService.sendAnalytics(this.getApplicationContext(), new AnalyticsData(this.getAnalyticsPage()+"Help"));
	}
	
	private void loadAd() {
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// Layouts without an ad view skip loading but still build the request.
		if(adView!=null){
			adView.loadAd(adRequest);
		}

	}

	@Override
	public void onRefresh() {
		// Swipe-to-refresh and the refresh menu item share the same reset-and-reload path.
		refresh();
	}

	/**
	 * Opening the sliding drawer marks this screen's own launcher button in it.
	 */
	static class DrawerOpenListener implements android.widget.SlidingDrawer.OnDrawerOpenListener {
		private final MatchList<?> list;

		DrawerOpenListener(MatchList<?> list) {
			this.list = list;
		}

		@Override
		public void onDrawerOpened() {
			if (list.actionButton != null) {
				list.actionButton.setSelected(true);
			}
		}
	}

	/**
	 * The navigation drawer's toggle; once the member has opened the drawer it no longer opens by
	 * itself on the next screens.
	 */
	static class DrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {
		private final MatchList<?> list;

		DrawerToggle(MatchList<?> list, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDescription, int closeDescription) {
			super(activity, drawerLayout, toolbar, openDescription, closeDescription);
			this.list = list;
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			list.drawerLearned = true;
			PreferenceManager.getDefaultSharedPreferences(list).edit().putBoolean("navigation_drawer_learned", true).apply();
		}
	}

	/**
	 * Keeps the first visible row for the scroll restore of onPause/onResume, and asks for the next
	 * page when the last row comes into view.
	 */
	static class ListScrollListener implements android.widget.AbsListView.OnScrollListener {
		private final MatchList<?> list;

		ListScrollListener(MatchList<?> list) {
			this.list = list;
		}

		@Override
		public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			list.scrollPosition = firstVisibleItem;
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
				list.onLoadExtraResults();
			}
		}
	}

	/**
	 * Runs on the UI thread after a page arrived: paging may go on, the loading footer and the
	 * loading state go away and the rows are redrawn.
	 */
	static class UiUpdateRunnable implements Runnable {
		private final MatchList<?> list;

		UiUpdateRunnable(MatchList<?> list) {
			this.list = list;
		}

		@Override
		public void run() {
			list.loadingMore = false;
			list.getListView().removeFooterView(list.loadingFooter);
			list.hideLoadingState();
			if (list.listAdapter != null) {
				list.listAdapter.notifyDataSetChanged();
			}
		}
	}

}
