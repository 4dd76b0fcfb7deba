/*
 * Shows the reverse-match search results as a paged list with a horizontal bar of sort toggles, on
 * top of the generic MatchList base. The sort key and page number go into the provider query URI
 * built in setLoading. Two broadcast receivers, registered in onResume and unregistered in
 * onPause, carry the service replies. Batch results set the subscribed flag, which lets rows open
 * a profile. Delete replies update the list. The current user's profile status picks the
 * empty-list text and button, and an unsubmitted profile disables the cursor.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.IdHandle;
import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileStatus;
import com.zentafen.android.matchcore.dto.ReverseMatchProfile;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.MiniProfileProvider;
import com.zentafen.android.matchcore.provider.MutualNReverseMatchesProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.MutualNReverseMatchesService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.RefreshTimer;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.myprofile.MyProfileNavigator;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;
import com.zentafen.android.reachmobile.view.HorizontalScrollViewWithSideViews;

public class ReverseMatchesList extends MatchList<ReverseMatchProfile> implements HorizontalScrollViewWithSideViews.SideViewsListener {
	@SuppressWarnings("hiding")
    public static final String TAG = ReverseMatchesList.class.getSimpleName();

	/**
	 * Sort toggle strip; its SideViewsListener callbacks show or hide the two arrow views below.
	 */
	HorizontalScrollViewWithSideViews sortBar;
	View nextSortOptions;
	View prevSortOptions;

	private Button modifyFiltersButton;
	private TextView noDataText;
	private TextView noDataTitle;
	private BroadcastReceiver resultReceiver;
	/**
	 * Created at field initialisation, so it exists before onCreate; being a static nested class,
	 * it reaches the activity through the reference passed here.
	 */
	public BroadcastReceiver deleteReceiver = new ReverseMatchDeleteReceiver(this);

	/**
	 * Set through the RESULT_OK path of onActivityResult and consumed by the next onResume, which
	 * triggers one extra refresh.
	 */
	private boolean refreshPending = false;
	/**
	 * Sent as the SortOrder query parameter in setLoading; restoreSortSelection maps it back to a
	 * toggle.
	 */
	private String sortOrder = "ReverseMatchRank";
	/**
	 * Set when a row is opened before results have arrived, that is, while subscribed is false.
	 */
	boolean dialogPending = false;
	/**
	 * False from each refresh or next-page load until the result receiver reports a batch; while
	 * false, opening a row shows dialog 1 instead of the profile.
	 */
	boolean subscribed = false;

	/**
	 * Row last opened by a click or the context menu, read back through the package-private
	 * getters.
	 */
	private int selectedPosition = 0;
	private long selectedId = 0;
	/**
	 * True only when a profile exists but is not submitted; a null profile leaves it false. It is
	 * returned by isCursorDisabled.
	 */
	private boolean notSubmitted = false;
	int pendingResult;

	/**
	 * @param activity -- the parent activity to launch from
	 */
	public static void launch(Activity activity) {
		// Request code 0; results come back through onActivityResult of the launching activity.
		Intent launcher = new Intent(activity, ReverseMatchesList.class);
		activity.startActivityForResult(launcher, 0);
	}

	@Override
	public void onCreate(Bundle bundle) {
		// The layout is set before the base onCreate, so any view lookups the base does at that
		// point see this layout.
		setContentView(R.layout.reverse_match_search_list);
		super.onCreate(bundle);
		setTitle(R.string.title_reverse_match_search);

		Profile profile = ProfileProvider.getCurrentUserProfile(this);
		ProfileStatus profileStatus = ProfileStatus.getProfileStatus(profile);
		// Example: a null profile gives false; an existing, unsubmitted profile gives true and
		// blocks the initial refresh below.
		if (profile != null && (!profileStatus.isSubmitted)) { 
			notSubmitted = true;
		} else {
			notSubmitted = false;
		}

		resultReceiver = new SearchResultReceiver();
		drawerHandleId = R.id.launcher_search;
		registerForContextMenu(getListView());
		modifyFiltersButton = (Button) findViewById(R.id.modify_filters_button);
		noDataText = (TextView) findViewById(R.id.no_data_text);
		noDataTitle = (TextView) findViewById(R.id.no_data_title);

		nextSortOptions = findViewById(R.id.next_sort_options);
		prevSortOptions = findViewById(R.id.prev_sort_options);
		sortBar = (HorizontalScrollViewWithSideViews) findViewById(R.id.sortbar_scrollview);
		sortBar.setShowSideViewsListener(this);

		AnalyticsService.sendAnalytics(this, new AnalyticsData(getAnalyticsPage() + "PV"));

		// Loads on create only if the RefreshTimer allows it for this TAG and the profile is not
		// an unsubmitted one.
		if (RefreshTimer.canRefresh(TAG) && !isCursorDisabled()) {
			refresh();
		}

		sortOrder = "ReverseMatchRank";

		// Chooses the empty-list button and text in this order: approved or pending profile,
		// rejected and never approved, questions answered, and anything else, which is offered
		// profile creation.
		if(profile != null && (profileStatus.isApproved || profileStatus.isPending)) { // has profile
		    modifyFiltersButton.setText(getResources().getString(R.string.btn_modify_profile));
		    noDataText.setText(getResources().getString(R.string.txt_mutual_matches_search_no_data_submitted_profile));
		    noDataTitle.setText(getResources().getString(R.string.title_reverse_matches_search_no_data_submitted_profile));
		} else if (profileStatus.isRejectedAndNotApproved) {
            modifyFiltersButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_orange));
            modifyFiltersButton.setText(R.string.btn_edit_profile);
            noDataText.setText(R.string.txt_reverse_matches_search_no_data_rejected_profile);
        } else if(profile != null && profile.mHasProfileQuestionsAnswered){
			modifyFiltersButton.setText(R.string.btn_finish_profile);
			noDataText.setText(R.string.txt_search_incomplete_profile);
			modifyFiltersButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_orange));
		} else {
            modifyFiltersButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_green_no_white_border_normal));
            modifyFiltersButton.setText(R.string.btn_create_profile);
		    noDataTitle.setText(R.string.title_reverse_matches_search_no_data);
		    noDataText.setText(getResources().getString(R.string.txt_mutual_matches_search_no_data));
		}
	}

	@Override
	public void onResume() {
	    super.onResume();
		// Marks this screen's entry in the navigation drawer by its NAVIGATION ordinal.
		drawerList.setItemChecked(Constants.NAVIGATION.ReverseMatches.ordinal(), true);
		
		Profile profile = ProfileProvider.getCurrentUserProfile(this);
		ProfileStatus profileStatus = ProfileStatus.getProfileStatus(profile);
		if (profile != null && (!profileStatus.isSubmitted)) { 
			notSubmitted = true;
		} else {
			// Everything from here to the end of this else block runs only when notSubmitted is
			// false, including receiver registration and both refresh checks.
			notSubmitted = false;
			
		// Re-checks the toggle that matches the current sortOrder and sets the adapter's sort mode
		// to match.
		restoreSortSelection();

		// Both this block and the timer check below can fire in one resume, giving two refreshes.
		if (refreshPending) {
			setRefreshPending(false);
			MatchLog.Info(TAG, "Refresh allowed.");
			refresh();
		}

		if (RefreshTimer.canRefresh(TAG)) {
			MatchLog.Info(TAG, "Refresh allowed.");
			refresh();
		} else
			MatchLog.Info(TAG, "Don't Refresh.");
		// Paired with the unregister calls in onPause.
		registerReceiver(deleteReceiver, deleteSearchFilter());
		registerReceiver(resultReceiver, batchSearchFilter());

		// Posted so the scroll reset runs after the strip has been laid out.
		sortBar.post(new Runnable() {
	        public void run() {
	            sortBar.setScrollingEnabled(true);
	            sortBar.scrollTo(0, 0);
	        }
	    });
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Registration is skipped when onResume took the unsubmitted branch, so unregistering can
		// throw; the empty catch blocks absorb that.
		try {
			unregisterReceiver(deleteReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(resultReceiver);
		} catch (Exception e) {
		}

		// An activity that is only being paused records its launch action with LoginActivity; one
		// that is finishing resets its RefreshTimer entry.
		if (!isFinishing()) {
			LoginActivity.setLaunchHomeAction("com.zentafen.intent.action.ACTION_LAUNCH_REVERSE_MATCHES_SEARCH");
		} else {
			RefreshTimer.reset(TAG);
		}
	}

	private IntentFilter batchSearchFilter() {
		// Filter for the result receiver: GET action with the batch-search category.
		IntentFilter lFilter = new IntentFilter("com.zentafen.intent.action.GET");
		lFilter.addCategory("com.zentafen.intent.category.BATCH_SEARCH");
		return lFilter;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.new_menu_help, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnCode = true;
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			// Home performs a back press but returns false, so the item is reported as not
			// consumed.
			returnCode = false;
			break;
		default:
			returnCode = super.onOptionsItemSelected(item);
		}
		return returnCode;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			try {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// Each row view carries an IdHandle tag; its handle becomes the menu header. A
				// missing tag or handle leaves the menu without a title, and a cast failure is
				// logged.
				IdHandle tag = (IdHandle) info.targetView.getTag();
				if (tag != null) {
					String handle = tag.mHandle;
					if (handle != null) {
						menu.setHeaderTitle(handle);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				MatchLog.e(TAG, "MatchList: ex: " + ex.getMessage());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			// The search key re-runs the current sort, which reloads the list from the top.
			reapplySort();
			bHandled = true;
			break;
		default:
			bHandled = super.onKeyDown(keyCode, event);
		}
		return bHandled;
	}

	@Override
	protected boolean isHeaderEnabled() {
		return true;
	}

	@Override
	public void showPrevSortOptions() {
		prevSortOptions.setVisibility(View.VISIBLE);
	}

	@Override
	public void showNextSortOptions() {
		nextSortOptions.setVisibility(View.VISIBLE);
	}

	@Override
	public void hidePrevSortOptions() {
		prevSortOptions.setVisibility(View.GONE);
	}

	@Override
	public void hideNextSortOptions() {
		nextSortOptions.setVisibility(View.GONE);
	}

	public void onNoDataButtonClick(View v) {
		openProfileEditor();
	}

	@Override
    protected void setLoading(boolean isCacheFlush) {
		// The Flags parameter is 8 for a cache flush and 0 otherwise.
		int flags = (isCacheFlush) ? 8 : 0;

		contentUri = MutualNReverseMatchesProvider.REVERSE_MATCHES_CONTENT_URI;
		// Example: page 2 sorted by age with no flush gives
		// REVERSE_MATCHES_CONTENT_URI?Page=2&SortOrder=age&Flags=0.
		contentUri = contentUri
		.buildUpon()
		.appendQueryParameter("Page", "" + pagesLoaded)
		.appendQueryParameter("SortOrder", sortOrder)
		.appendQueryParameter("Flags", "" + flags).build();
	}

	@Override
	protected Class<ReverseMatchProfile> getProfileClass() {
		return ReverseMatchProfile.class;
	}
	
	@Override
	protected Uri getContentUri() {
		return MutualNReverseMatchesProvider.REVERSE_MATCHES_CONTENT_URI;
	}

	@Override
	protected IntentFilter getReceiverFilter() {
		// Filter handed to the base class, using the reverse-matches search category.
		IntentFilter lFilter = new IntentFilter("com.zentafen.intent.action.GET");
		lFilter.addCategory("com.zentafen.intent.category.CATEGORY_REVERSE_MATCHES_SEARCH");
		return lFilter;
	}

	@Override
	protected int getButtonResId() {
		return R.id.launcher_search;
	}
	
	/**
	 * Each sort handler checks its toggle, then stores the key and reloads through setSortOrder.
	 */
	public void onNewestSortClick(View v) {
		selectSortButton(R.id.newest_sort_button);
		setSortOrder("NewestFirst");
	}
	
	public void onDistanceSortClick(View v) {
		selectSortButton(R.id.distance_sort_button);
		setSortOrder("distance");
	}
	
	public void onAgeSortClick(View v) {
		selectSortButton(R.id.age_sort_button);
		setSortOrder("age");
	}
	
	public void onActivityDateSortClick(View v) {
		selectSortButton(R.id.activity_date_sort_button);
		setSortOrder("ActivityDate");
	}
	
	public void onPhotoCountsSortClick(View v) {
		selectSortButton(R.id.photo_counts_sort_button);
		setSortOrder("Photos");
	}
	
	public void onUsernameSortClick(View v) {
		selectSortButton(R.id.username_sort_button);
		setSortOrder("Username");
	}
	
	@Override
	public void onSearchButtonClick(View v) {

		// Hands the search launcher id back as the result code and closes this screen.
		setResult(R.id.launcher_search);
		finish();
	}

	public void onMutualMatchSortClick(View v) {
		selectSortButton(R.id.mutual_match_sort_button);
		setSortOrder("MutualMatchRank");
	}

	public void onReverseMatchSortClick(View v) {
		selectSortButton(R.id.reverse_match_sort_button);
		setSortOrder("ReverseMatchRank");
	}

	@Override
	public void onProfileDelete(View v) {
		long profileId = 0;
		// Subscribers delete directly, but only when the view's IdHandle tag gives an id above 0.
		// Others are sent to the subscription screen with message type 15 and the two analytics
		// names.
		if (isMobileSubscriber2(getApplicationContext())) {
			if (v.getTag() != null)
				profileId = ((IdHandle) v.getTag()).mId;

			if (profileId > 0)
				onItemOpened(profileId);

		} else {
			Intent removeSubwallMsgIntent = new Intent(getApplicationContext(), SubscriptionView.class).putExtra("com.zentafen.intent.extra.MESSAGE_TYPE", 15)
					.putExtra("com.zentafen.intent.extra.ANALYTICS_EVENT_NAME", "SubWall:RemoveFromSearchSubscribe")
					.putExtra("com.zentafen.intent.extra.ANALYTICS_PAGE_NAME", "SubWall:RemoveFromSearchPV").setAction(Intent.ACTION_VIEW);
			startActivityForResult(removeSubwallMsgIntent, 0);

		}
	}
	
	@Override
	protected void onItemOpened(long profileId) {
		// The event is sent first, then the service is asked to remove the profile, passing 0 as
		// the last argument.
		AnalyticsService.sendAnalytics(this, new AnalyticsData("Delete:ReverseMatch"));
		// The loading indicator is shown before the service call; the delete broadcast hides it.
		showLoadingIndicator();
		MutualNReverseMatchesService.deleteFromReverseMatchesSearch(this, profileId, 0);
	}

	@Override
	protected void onListUpdated() {
		AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("Search:ReverseMatchNoDataPV"));
	}

	@Override
	protected String getAnalyticsPage() {
		return "Search:ReverseMatch";
	}

	@Override
	protected String getSessionPageName() {
		return "ReverseMatches";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 1 and 4 are passed up to this activity's caller before finishing. RESULT_OK
		// only queues a reload.
		if (resultCode == 1 || resultCode == 4) {
			setResult(resultCode);
			finish();
		} else if (resultCode == Activity.RESULT_OK)
			setRefreshPending(true);
	}

	private void setRefreshPending(boolean refresh) {
		// The reload is posted whatever the argument; the flag only decides whether onResume
		// refreshes again.
		reloadAsync();
		this.refreshPending = refresh;
	}

	/**
	 * scrollToTopPending is set at once, but onRefreshStart runs later on the handler's looper.
	 */
	private void reloadAsync() {
		// The Handler binds to the calling thread's looper, so onRefreshStart runs on a later pass
		// of that loop.
		Handler handler = new Handler();
		scrollToTopPending = true;
		Runnable runnable = new Runnable() {
			public void run() {
					 // Calls the base refresh directly, so subscribed is not cleared on this path,
					 // unlike refresh() in this class.
					 onRefreshStart();
			}
		};
		handler.post(runnable);
	}

	private void selectSortButton(int id) {
		// The mutual-match toggle switches the adapter to mutual-match sort, and every other
		// toggle to standard sort; with no adapter yet, only the toggles change.
		if (id == R.id.mutual_match_sort_button) {
			if (listAdapter != null) {
				listAdapter.setMutualMatchSort(true);
				listAdapter.setStandardSort(false);
			}
		} else if (listAdapter != null) {
			listAdapter.setMutualMatchSort(false);
			listAdapter.setStandardSort(true);
		}
		// All eight toggles are unchecked before the chosen one is checked, so at most one stays
		// checked.
		clearSortButtons();
		checkToggle(id);
	}

	private void clearSortButtons() {
		ToggleButton b = (ToggleButton) findViewById(R.id.newest_sort_button);
		b.setChecked(false);
		b = (ToggleButton) findViewById(R.id.distance_sort_button);
		b.setChecked(false);
		b = (ToggleButton) findViewById(R.id.age_sort_button);
		b.setChecked(false);
		b = (ToggleButton) findViewById(R.id.activity_date_sort_button);
		b.setChecked(false);
		b = (ToggleButton) findViewById(R.id.photo_counts_sort_button);
		b.setChecked(false);
		b = (ToggleButton) findViewById(R.id.username_sort_button);
		b.setChecked(false);
		b = (ToggleButton) findViewById(R.id.mutual_match_sort_button);
		b.setChecked(false);
		b = (ToggleButton) findViewById(R.id.reverse_match_sort_button);
		b.setChecked(false);
	}

	private void checkToggle(int id) {
		final ToggleButton toggleButton = (ToggleButton) findViewById(id);
		// The scroll is posted so it runs after the check state below has been applied and laid
		// out.
		toggleButton.post(new Runnable() {
            public void run() {
            	sortBar.scrollToToggleButton(toggleButton);
            }
        });
		toggleButton.setChecked(true);
	}

	private void setSortOrder(String order) {
		// The field changes before both reloads, so each builds its URI with the new order; the
		// posted reload runs after the direct refresh.
		sortOrder = order;
		reloadAsync();
		AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("SortSearch:ReverseMatch"));
		refresh();
	}

	private String restoreSortSelection() {
		String order = sortOrder;
		// Keys match case-insensitively, and both NewestFirst and profilecreatedt map to the
		// newest toggle. An unknown non-empty key changes no toggle, and an empty or null key
		// selects the reverse-match toggle.
		if (!TextUtils.isEmpty(order) && !order.equalsIgnoreCase("")) {
			if (order.equalsIgnoreCase("NewestFirst"))
				selectSortButton(R.id.newest_sort_button);
			else if (order.equalsIgnoreCase("distance"))
				selectSortButton(R.id.distance_sort_button);
			else if (order.equalsIgnoreCase("age"))
				selectSortButton(R.id.age_sort_button);
			else if (order.equalsIgnoreCase("profilecreatedt"))
				selectSortButton(R.id.newest_sort_button);
			else if (order.equalsIgnoreCase("ActivityDate"))
				selectSortButton(R.id.activity_date_sort_button);
			else if (order.equalsIgnoreCase("Photos"))
				selectSortButton(R.id.photo_counts_sort_button);
			else if (order.equalsIgnoreCase("Username"))
				selectSortButton(R.id.username_sort_button);
			else if (order.equalsIgnoreCase("MutualMatchRank"))
				selectSortButton(R.id.mutual_match_sort_button);
			else if (order.equalsIgnoreCase("ReverseMatchRank"))
				selectSortButton(R.id.reverse_match_sort_button);
		} else
			selectSortButton(R.id.reverse_match_sort_button);
		// Returns the unchanged key, so reapplySort reloads with the same order.
		return order;
	}

	private void reapplySort() {
		setSortOrder(restoreSortSelection());
	}
	
	private IntentFilter deleteSearchFilter() {
		// Delete replies are matched on the DELETE action with the mutual-matches search category.
		IntentFilter lFilter = new IntentFilter("com.zentafen.intent.action.DELETE");
		lFilter.addCategory("com.zentafen.intent.category.CATEGORY_MUTUAL_MATCHES_SEARCH");
		return lFilter;
	}

	private static boolean isMobileSubscriber2(Context context) {
		// Reads the subscriber flag of the current user.
		return UserProvider.getUser(context).isMobileSubscriber();
	}
	
	protected void onRefreshStart() {
		super.refresh();
	}
	
	@Override
	protected void onError(MatchError error) {
		// Error number 9000 skips the base handling and only removes the loading footer and hides
		// the loading state.
		if (error.getNumber() != 9000)
			super.onError(error);
		else {
			getListView().removeFooterView(loadingFooter);
			hideLoadingState();
		}
	}
	
	private void openProfileEditor() {
		// Clears this screen's timer entry before opening the editor, so the refresh check on
		// return can allow a reload.
		RefreshTimer.removeTagFromMap(TAG);
		MyProfileNavigator.launch(this, 9);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		selectedPosition = position;
		selectedId = id;
		// With results received, the profile opens with request code 9998; otherwise the choice is
		// held in dialogPending and dialog 1 is shown.
		if (subscribed) {
			ProfileNavigator.launchProfile(this, id, 9998);
		} else {
			dialogPending = true;
			showDialog(1);
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The row's IdHandle tag supplies the id. Only item id 0 is acted on, opening the row like
		// a click, and every item still goes to the base handler.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		IdHandle tag = (IdHandle) info.targetView.getTag();
		long profileId = tag.mId;
		switch (item.getItemId()) {
		case 0:
			selectItem(info.position, profileId);
			break;
		}
		return super.onContextItemSelected(item);
	}

	final int getSelectedPosition() {
		return selectedPosition;
	}

	final long getSelectedId() {
		return selectedId;
	}
	
	/**
	 * Removes dialog 1 instead of only dismissing it, so the next showDialog builds it again.
	 */
	final void dismissDialog() {
        removeDialog(1);
	}

	private void selectItem(int position, long id) {
		selectedPosition = position;
		selectedId = id;
		if (subscribed) {
			ProfileNavigator.launchProfile(this, id, 9998);
		} else {
			dialogPending = true;
			showDialog(1);
		}
	}

	private void reloadOnUiThread() {
		// The result broadcast may arrive off the UI thread, so the flag and the list update are
		// run there.
		runOnUiThread(new Runnable() {
			public void run() {
				subscribed = true;
				onDataChanged();
			}
		});

	}

	@Override
	public void onLoadExtraResults() {
		// Runs only when no page load is in progress and the cursor is open. The total comes from
		// the first row's mini profile the first time, while totalResults is still -1.
		if (!loadingMore && cursor != null && !cursor.isClosed()) {
			loadedCount = cursor.getCount();
			if (totalResults == -1) {
				if (cursor.moveToFirst()) {
					try {
						MiniProfileBase profile = getProfileClass().newInstance();
						profile = MiniProfileProvider.getMiniProfileBase(cursor);
						totalResults = profile.mNumberOfResults;
					} catch (Exception ex) {
						MatchLog.Warn(TAG, "Could not determine list size", ex);
					}
				}
			}
			// check to see there are more items to load
			int morePages = (int) Math.floor(totalResults / 50);
			// Example: with 100 of 120 rows loaded and pagesLoaded already 2, nothing loads and a
			// message is logged. With pagesLoaded at 1, the footer is added and page 2 is
			// requested.
			if (loadedCount < totalResults && pagesLoaded >= morePages) {
				MatchLog.Verbose(TAG, "Replication caused this wierd state. Wait for the delete to replicate");
			} else if (totalResults - loadedCount > 0) {
				// Rows cannot open a profile until the new page's result broadcast arrives.
				subscribed = false;
                getListView().addFooterView(loadingFooter);

				pagesLoaded++;
				loadingMore = true;
				setLoading(false);
				reloadData();
			}
		}
	}

	@Override
	public boolean isCursorDisabled() {
		// Blocks the initial load in onCreate for an existing but unsubmitted profile.
		return notSubmitted;
	}
	
	@Override
	protected void refresh() {
		// Each full refresh makes rows show the dialog until the next batch result arrives.
		subscribed = false;
		super.refresh();
	}
	
	/**
	 * An error extra goes to onError; any other result (the profiles of the loaded page) lets rows
	 * open and updates the list on the UI thread, since the broadcast may not arrive there.
	 */
	private class SearchResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
				MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
				onError(error);
			} else {
				reloadOnUiThread();
			}
		}
	};

	/**
	 * Receives delete answers: an error goes to the error handling, otherwise the list is updated.
	 */
	static class ReverseMatchDeleteReceiver extends BroadcastReceiver {
		private final ReverseMatchesList activity;

		ReverseMatchDeleteReceiver(ReverseMatchesList activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Delete errors use the same onError path as search errors, so error 9000 also only
			// clears the loading state.
			if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
				MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
				activity.onError(error);
			} else {
				activity.onDataChanged();
			}
		}
	}
}
