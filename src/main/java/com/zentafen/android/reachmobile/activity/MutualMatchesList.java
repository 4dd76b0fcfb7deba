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
import com.zentafen.android.matchcore.dto.MutualMatchProfile;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileStatus;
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

/**
 * Displays a paged list of mutual matches along with a few sort options that
 * affect the display. When returning to this activity the data is reloaded if
 * the refresh timer allows it. Reaching the end of the list loads the next page.
 */
public class MutualMatchesList extends MatchList<MutualMatchProfile> implements HorizontalScrollViewWithSideViews.SideViewsListener {
    public static final String TAG = MutualMatchesList.class.getSimpleName();
    /**
     * The on create options menu
     *
     * @param menu The options menu in which you place your items.
     * @return You must return true for the menu to be displayed;
     * if you return false it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_menu_help, menu);
        return true;
    }
    
    private Button modifyFiltersButton;
    private TextView noDataText, noDataTitle;
    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MutualMatchesList.class), 0);
    }

    HorizontalScrollViewWithSideViews sortBar;
    View nextSortOptions, prevSortOptions;
    private boolean refreshPending = false;
    private String sortOrder = "MutualMatchRank";
    int sortPosition;
    boolean sortSelected = false;
    boolean reachedEnd = false;
    private int scrollOffset = 0;
    private long lastItemId = 0;

    @Override
    protected void refresh() {
        reachedEnd = false;
        super.refresh();
    }

    private boolean profileNotSubmitted = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the base class's onCreate already runs with
        // this content view in place.
        setContentView(R.layout.mutual_match_search_list);
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_mutual_match_search);
        Profile currentUserProfile = ProfileProvider.getCurrentUserProfile(this);

        ProfileStatus profileStatus = ProfileStatus.getProfileStatus(currentUserProfile);
        // A null profile counts as submitted here, so onResume still registers receivers and may
        // refresh.
        if (currentUserProfile != null && !profileStatus.isSubmitted) {
            profileNotSubmitted = true;
        } else {
            profileNotSubmitted = false;
        }
        batchSearchReceiver = new SearchResultReceiver();
        drawerHandleId = R.id.launcher_search;

        modifyFiltersButton = (Button) findViewById(R.id.modify_filters_button);
        noDataText = (TextView) findViewById(R.id.no_data_text);
        noDataTitle = (TextView) findViewById(R.id.no_data_title);
        registerForContextMenu(getListView());

        nextSortOptions = findViewById(R.id.next_sort_options);
        prevSortOptions = findViewById(R.id.prev_sort_options);
        sortBar = (HorizontalScrollViewWithSideViews) findViewById(R.id.sortbar_scrollview);
        sortBar.setShowSideViewsListener(this);

        AnalyticsService.sendAnalytics(this, new AnalyticsData(getAnalyticsPage() + "PV"));
        sortOrder = "MutualMatchRank";
        // Approved or pending profiles get the modify text. Rejected ones get edit, profiles with
        // answered questions get finish, and everyone else gets create.
        if ((currentUserProfile != null) && (profileStatus.isApproved || profileStatus.isPending)) {
            modifyFiltersButton.setText(getResources().getString(R.string.btn_modify_profile));
            noDataText.setText(getResources().getString(R.string.txt_mutual_matches_search_no_data_submitted_profile));
            noDataTitle.setText(getResources().getString(R.string.title_mutual_matches_search_no_data_submitted_profile));
        } else if (profileStatus.isRejectedAndNotApproved) {
            modifyFiltersButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_orange));
            modifyFiltersButton.setText(R.string.btn_edit_profile);
            noDataText.setText(R.string.txt_mutual_matches_search_no_data_rejected_profile);
        } else if (currentUserProfile != null && currentUserProfile.mHasProfileQuestionsAnswered) {
            modifyFiltersButton.setText(R.string.btn_finish_profile);
            noDataText.setText(R.string.txt_search_incomplete_profile);
            modifyFiltersButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_orange));
        } else {
            modifyFiltersButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_green_no_white_border));
            modifyFiltersButton.setText(R.string.btn_create_profile);
            noDataTitle.setText(R.string.title_mutual_matches_search_no_data);
            noDataText.setText(getResources().getString(R.string.txt_mutual_matches_search_no_data));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        drawerList.setItemChecked(Constants.NAVIGATION.MutualMatches.ordinal(), true);
        Profile currentUserProfile = ProfileProvider.getCurrentUserProfile(this);
        ProfileStatus profileStatus = ProfileStatus.getProfileStatus(currentUserProfile);
        if (currentUserProfile != null && !profileStatus.isSubmitted) {
            profileNotSubmitted = true;
        } else {
            profileNotSubmitted = false;

            // This re-checks the toggle that matches the current sortOrder, since the toggles are
            // not restored on their own when the screen comes back.
            syncSortSelection();

            // refreshPending is set by an OK result from a child screen. requestRefresh(false)
            // both clears it and starts a load, and refresh() follows. The timer check below can
            // add another reload in the same resume.
            if (refreshPending) {
                requestRefresh(false);
                MatchLog.Info(TAG, "Refresh allowed.");
                refresh();
            }
            // Without the pending flag, data is only reloaded when the refresh timer for this TAG
            // allows it.
            if (RefreshTimer.canRefresh(TAG)) {
                MatchLog.Info(TAG, "Refresh allowed.");
                refresh();
            } else {
                MatchLog.Info(TAG, "Don't Refresh.");
            }

            // The receivers are registered only when the profile is submitted, so onPause may find
            // them unregistered.
            registerReceiver(deleteReceiver, getDeleteFilter());
            registerReceiver(batchSearchReceiver, getBatchFilter());

            // The scroll is posted so it runs after the sort bar has been laid out; before layout
            // it would have no effect.
            sortBar.post(new Runnable() {
                @Override
                public void run() {
                    sortBar.scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that was never registered throws IllegalArgumentException. This
        // happens when onResume skipped registration, so the error is swallowed.
        try {
            unregisterReceiver(deleteReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(batchSearchReceiver);
        } catch (Exception e) {
        }
        // When pausing without finishing, this screen is stored as the home action. When
        // finishing, the refresh timer for this TAG is reset.
        if (!isFinishing()) { // Don't reset on orientation change
            LoginActivity.setLaunchHomeAction("com.zentafen.intent.action.ACTION_LAUNCH_MUTUAL_MATCHES_SEARCH");
        } else { // Restore time stamps
            RefreshTimer.reset(TAG);
        }
    }

    /**
     * @return the filter for batch search results
     */
    private IntentFilter getBatchFilter() {
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.BATCH_SEARCH");
        return filter;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            try {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // A row without an IdHandle tag, or without a handle, just gets no header title.
                IdHandle idHandle = (IdHandle) info.targetView.getTag();
                if (idHandle != null) {
                    String username = idHandle.mHandle;
                    if (username != null) {
                        menu.setHeaderTitle(username);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                MatchLog.e(TAG, "MatchList: ex: " + ex.getMessage());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                reapplySort();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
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
        openProfileEdit();
    }

    @Override
    /** Override to set query link params to the correct model */
    protected void setLoading(boolean showEndReach) {
        // The Flags parameter carries the numeric value of View.GONE when the end should be shown,
        // and View.VISIBLE otherwise.
        int endOfList = (showEndReach) ? View.GONE : View.VISIBLE;
        // The URI is rebuilt from the base each time, so Page and SortOrder are never appended
        // twice.
        contentUri = MutualNReverseMatchesProvider.MUTUAL_MATCHES_CONTENT_URI;
        contentUri = contentUri.buildUpon().appendQueryParameter("Page", "" + pagesLoaded).appendQueryParameter(
                "SortOrder", sortOrder).appendQueryParameter("Flags", "" + endOfList).build();
    }

    @Override
    protected Class<MutualMatchProfile> getProfileClass() {
        return MutualMatchProfile.class;
    }

    @Override
    protected Uri getContentUri() {
        return MutualNReverseMatchesProvider.MUTUAL_MATCHES_CONTENT_URI;
    }

    @Override
    protected IntentFilter getReceiverFilter() {
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.CATEGORY_MUTUAL_MATCHES_SEARCH");
        return filter;
    }

    @Override
    protected int getButtonResId() {
        return R.id.launcher_search;
    }

    public void onNewestSortClick(View v) {
        selectSortButton(R.id.newest_sort_button);
        sortBy("NewestFirst");
    }

    public void onDistanceSortClick(View v) {
        selectSortButton(R.id.distance_sort_button);
        sortBy("distance");
    }

    public void onAgeSortClick(View v) {
        selectSortButton(R.id.age_sort_button);
        sortBy("age");
    }

    public void onActivityDateSortClick(View v) {
        selectSortButton(R.id.activity_date_sort_button);
        sortBy("ActivityDate");
    }

    public void onPhotoCountsSortClick(View v) {
        selectSortButton(R.id.photo_counts_sort_button);
        sortBy("Photos");
    }

    public void onUsernameSortClick(View v) {
        selectSortButton(R.id.username_sort_button);
        sortBy("Username");
    }

    @Override
    public void onSearchButtonClick(View view) {
        // The launcher id is returned as the result so the caller can switch to search.
        setResult(R.id.launcher_search);
        finish();
    }

    public void onMutualMatchSortClick(View view) {
        selectSortButton(R.id.mutual_match_sort_button);
        sortBy("MutualMatchRank");
    }

    public void onReverseMatchSortClick(View view) {
        selectSortButton(R.id.reverse_match_sort_button);
        sortBy("ReverseMatchRank");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProfileDelete(View view) {
        // Only mobile subscribers can remove a profile; others are sent to the subscription
        // screen. A missing tag or an id of 0 removes nothing.
        if (isSubscriber(getApplicationContext())) {
            long profileId = 0;
            if (view.getTag() != null) {
                profileId = ((IdHandle) view.getTag()).mId;
            }
            if (profileId > 0) {
                onItemOpened(profileId);
            }
        } else {
            startActivityForResult(new Intent(getApplicationContext(), SubscriptionView.class)
                    .putExtra("com.zentafen.intent.extra.MESSAGE_TYPE", 15)
                    .putExtra("com.zentafen.intent.extra.ANALYTICS_EVENT_NAME", "SubWall:RemoveFromSearchSubscribe")
                    .putExtra("com.zentafen.intent.extra.ANALYTICS_PAGE_NAME", "SubWall:RemoveFromSearchPV")
                    .setAction("android.intent.action.VIEW"), 0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onItemOpened(long profileId) {
        AnalyticsService.sendAnalytics(this, new AnalyticsData("Delete:MutualMatch"));
        showLoadingIndicator();
        // The loading indicator shown here is hidden once the delete result is broadcast.
        MutualNReverseMatchesService.deleteFromMutualMatchesSearch(this, profileId, 0);
    }

    @Override
    protected void onListUpdated() {
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("Search:MutualMatchNoDataPV"));
    }

    @Override
    protected String getAnalyticsPage() {
        return "Search:MutualMatch";
    }

    @Override
    protected String getSessionPageName() {
        return "MutualMatches";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 1 and 4 are passed to the caller and this screen closes, so the whole chain
        // of screens unwinds.
        if (resultCode == 1 || resultCode == 4) {
            setResult(resultCode);
            finish();
        } else if (resultCode == Activity.RESULT_OK) {
            requestRefresh(true);
        }
    }

    /**
     * Request refresh of data from server
     *
     * @param inWhile whether to reload again on the next resume
     */
    private void requestRefresh(boolean inWhile) {
        // inWhile only decides whether a reload happens again on the next resume. Loading starts
        // now either way.
        startLoading();
        refreshPending = inWhile;
    }

    /**
     * Mark the list as refreshing and post the loading work
     */
    private void startLoading() {
        // The Handler is bound to the calling thread's looper, so super.refresh runs later on that
        // thread. It calls MatchList's refresh directly, so reachedEnd is not reset here.
        Handler handler = new Handler();
        scrollToTopPending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                MutualMatchesList.super.refresh();
            }
        });
    }

    private void selectSortButton(int buttonId) {
        // The adapter may not exist yet when this runs from onResume. Only the toggles are updated
        // in that case.
        if (listAdapter != null) {
            listAdapter.setSortChanged(true);
        }
        // Clearing every toggle first keeps at most one sort button checked.
        clearSortSelection();
        checkSortButton(buttonId);
    }

    private void clearSortSelection() {
        ((ToggleButton) findViewById(R.id.newest_sort_button)).setChecked(false);
        ((ToggleButton) findViewById(R.id.distance_sort_button)).setChecked(false);
        ((ToggleButton) findViewById(R.id.age_sort_button)).setChecked(false);
        ((ToggleButton) findViewById(R.id.activity_date_sort_button)).setChecked(false);
        ((ToggleButton) findViewById(R.id.photo_counts_sort_button)).setChecked(false);
        ((ToggleButton) findViewById(R.id.username_sort_button)).setChecked(false);
        ((ToggleButton) findViewById(R.id.mutual_match_sort_button)).setChecked(false);
        ((ToggleButton) findViewById(R.id.reverse_match_sort_button)).setChecked(false);
    }

    private void checkSortButton(int buttonId) {
        final ToggleButton sortButton = (ToggleButton) findViewById(buttonId);
        // getLeft() is only valid after layout, so the scroll to the selected button is posted
        // rather than done at once.
        sortButton.post(new Runnable() {
            @Override
            public void run() {
                sortBar.scrollTo(sortButton.getLeft(), 0);
            }
        });
        sortButton.setChecked(true);
    }

    private void sortBy(String sortCriterion) {
        // sortOrder must be set before loading starts, because updateQuery reads it to build the
        // query URI.
        sortOrder = sortCriterion;
        startLoading();
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("SortSearch:MutualMatch"));
        refresh();
    }
    
    private String syncSortSelection() {
        String sort = sortOrder;
        // isEmpty already covers both null and "". Either one falls back to the mutual match
        // toggle.
        if (TextUtils.isEmpty(sort) || sort.equalsIgnoreCase("")) {
            selectSortButton(R.id.mutual_match_sort_button);
        } else {
            if (sort.equalsIgnoreCase("NewestFirst")) {
                selectSortButton(R.id.newest_sort_button);
            } else if (sort.equalsIgnoreCase("distance")) {
                selectSortButton(R.id.distance_sort_button);
            } else if (sort.equalsIgnoreCase("age")) {
                selectSortButton(R.id.age_sort_button);
            } else if (sort.equalsIgnoreCase("profilecreatedt")) {
                selectSortButton(R.id.newest_sort_button);
            } else if (sort.equalsIgnoreCase("ActivityDate")) {
                selectSortButton(R.id.activity_date_sort_button);
            } else if (sort.equalsIgnoreCase("Photos")) {
                selectSortButton(R.id.photo_counts_sort_button);
            } else if (sort.equalsIgnoreCase("Username")) {
                selectSortButton(R.id.username_sort_button);
            } else if (sort.equalsIgnoreCase("MutualMatchRank")) {
                selectSortButton(R.id.mutual_match_sort_button);
            } else if (sort.equalsIgnoreCase("ReverseMatchRank")) {
                selectSortButton(R.id.reverse_match_sort_button);
            }
        }
        return sort;
    }
    
    /**
     * The search key re-selects the toggle for the current sortOrder and then reloads with that
     * same order.
     */
    private void reapplySort() {
        String sort = syncSortSelection();
        sortBy(sort);
    }
    
    private class SearchResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with an error extra goes to onError; any other broadcast counts as
            // success.
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                onError(error);
            } else {
                onDataUpdated();
            }
        }
    }

    /**
     * The receiver for delete results
     */
    public BroadcastReceiver deleteReceiver = new DeleteReceiver(this);
    private BroadcastReceiver batchSearchReceiver;

    /**
     * @return the filter for deletions
     */
    private IntentFilter getDeleteFilter() {
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.DELETE");
        filter.addCategory("com.zentafen.intent.category.CATEGORY_MUTUAL_MATCHES_SEARCH");
        return filter;
    }

    /**
     * See if the user is a mobile subscriber
     */
    private static boolean isSubscriber(Context applicationContext) {
        return UserProvider.getUser(applicationContext).isMobileSubscriber();
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
    }

    /**
     * Error 9000 removes the loading footer instead of going through the
     * default error handling
     */
    @Override
    protected void onError(MatchError error) {
        // Error 9000 ends paging: the footer is removed and the end of the list is shown, with no
        // general error handling.
        if (error.getNumber() != 9000) {
            super.onError(error);
        } else {
            getListView().removeFooterView(loadingFooter);
            hideLoadingState();
        }
    }

    /**
     * Open the profile edit screen
     */
    private void openProfileEdit() {
        // The timer entry for this TAG is removed before the profile editor opens.
        RefreshTimer.removeTagFromMap(TAG);
        MyProfileNavigator.open(this, 9);
    }

    /**
     * Update the list on the UI thread after the batch search finished
     */
    private void onDataUpdated() {
        // Broadcasts may arrive off the UI thread, so the dialog is removed through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeLoadingDialog();
            }
        });
    }

    /**
     * The offset of the current
     *
     * @return the offset to put you back in place
     */
    final int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * The id of the last visible item
     *
     * @return the item to put you back in place
     */
    final long getLastItemId() {
        return lastItemId;
    }

    /**
     * Remove activites progress dialog from display
     */
    final void removeLoadingDialog() {
        // Id 1 is assumed to be the dialog opened by showLoadingDialog.
        removeDialog(1);
    }

    /**
     * Launch the profile view and wait for results on it
     *
     * @param listView the list that got the click
     * @param view the view that was clicked
     * @param position the position in the list
     * @param id the item that was clicked on
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        ProfileNavigator.viewProfile(this, id, 9998);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // This assumes every row view carries an IdHandle tag; a missing tag throws here.
        long profileId = ((IdHandle) menuInfo.targetView.getTag()).mId;
        switch (item.getItemId()) {
            // Item 0 opens the profile; every item also goes to the base class.
            case 0: {
                ProfileNavigator.viewProfile(this, profileId, 9998);
                break;
            }
            default: {
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onLoadExtraResults() {
        // If we are refreshing/loading currently, or the cursor isn't loaded
        // yet, just return
        if (!loadingMore && cursor != null && !cursor.isClosed()) {
            // the cursor is ready, so we can find our current position.

            loadedCount = cursor.getCount();

            // A totalResults of -1 means the size is not known yet. It is read once from the first
            // cursor row's mNumberOfResults, and a failure leaves it at -1.
            if (totalResults == -1) {
                if (cursor.moveToFirst()) {
                    try {
                        MiniProfileBase item = (MiniProfileBase) getProfileClass().newInstance();
                        totalResults = MiniProfileProvider.getMiniProfileBase(cursor).mNumberOfResults;
                    } catch (Exception e) {
                        MatchLog.Warn(TAG, "Could not determine list size", e);
                    }
                }
            }
            // Integer division happens before Math.floor, so the floor does nothing: 120 results
            // give 120 / 50 = 2 pages, and an unknown count of -1 gives 0.
            int totalPages = (int) Math.floor(totalResults / 50);

            // If the total count of items is greater than the current
            // displaying items, we need to load more items
            if (loadedCount < totalResults && pagesLoaded >= totalPages) {
                MatchLog.Verbose(TAG, "Replication caused this wierd state. Wait for the delete to replicate");
            } else if ((totalResults - loadedCount) > 0) {
                reachedEnd = false;
                // The footer is added and loadingMore is set before the page load starts, so a
                // second scroll event cannot request the same page again.
                getListView().addFooterView(loadingFooter);
                pagesLoaded += 1;
                loadingMore = true;
                setLoading(false);
                reloadData();
            }
        }
    }

    /**
     * @return true if the user profile is not submitted
     */
    @Override
    public boolean isCursorDisabled() {
        return profileNotSubmitted;
    }
}
