/*
 * Activity that shows a paged list of search results read from SearchProvider's content URI, with
 * a horizontal bar of sort toggle buttons above it. Tapping a sort toggle checks only that toggle,
 * writes its sort key into the saved filter profile's mSeekOrderBy and refreshes. onResume reads
 * the filter profile back and rechecks the matching toggle, so the stored key and the checked
 * button stay in step. Paging runs through onLoadExtraResults: it bumps pagesLoaded and lets
 * setLoading rebuild the query URI before reloadData. Results from child screens either finish
 * this activity with the same code or change scroll and reload state.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.IdHandle;
import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.SearchProfile;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.MiniProfileProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.SearchProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.SearchService;
import com.zentafen.android.matchcore.sync.SessionLoggingService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.RefreshTimer;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;
import com.zentafen.android.reachmobile.view.HorizontalScrollViewWithSideViews;

public class SearchList extends MatchList<SearchProfile> implements HorizontalScrollViewWithSideViews.SideViewsListener {

    /**
     * Set only through reloadList. When true, onResume calls reloadList(false) and refresh, so a
     * pending reload happens once on the next resume and the flag then clears.
     */
    private boolean needsRefresh = false;
    boolean refreshing = false;

    boolean footerAdded = false;

    private static final String logTag = SearchList.class.getSimpleName();
    private int checkedPosition = 0;
    private long lastSelectedId = 0;
    private Profile filterProfile;

    HorizontalScrollViewWithSideViews sortBar;
    View nextSortOptions;
    View prevSortOptions;
    /**
     * Row index restored by deleteReceiver after a delete. It only applies when it is above 0 and
     * below the adapter count, so the default 0 restores nothing.
     */
    int pendingPosition;
    private BroadcastReceiver searchResultReceiver;

    /**
     * Opens the list without the overlay note, using request code 0. The extra must always be
     * present, because onCreate reads it from getExtras() without a null check.
     */
    public static void startSearch(final Activity activity) {
        Intent intent = new Intent(activity, SearchList.class);
        intent.putExtra("showOverlayNote", false);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Same as startSearch, but the caller chooses whether onCreate shows the full-screen note and
     * marks the drawer as learned.
     */
    public static void startSearchWithNote(final Activity activity, final boolean showNote) {
        Intent intent = new Intent(activity, SearchList.class);
        intent.putExtra("showOverlayNote", showNote);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void refresh() {
        // Cleared before the base refresh so paging starts again without a footer marked as added.
        footerAdded = false;
        super.refresh();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The layout is set before the superclass onCreate runs, so views it looks up from this
        // layout already exist.
        setContentView(R.layout.search_list);
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_search);
        drawerHandleId = R.id.launcher_search;

        searchResultReceiver = new SearchResultReceiver();
        registerForContextMenu(getListView());

        // getExtras() is only non-null when the activity was started through startSearch or
        // startSearchWithNote, which always put this extra.
        if (getIntent().getExtras().getBoolean("showOverlayNote")) {
            showOverlayNote();
            // Showing the note also stores true under "navigation_drawer_learned" in the default
            // shared preferences.
            markNavigationDrawerLearned();
        }

        nextSortOptions = findViewById(R.id.next_sort_options);
        prevSortOptions = findViewById(R.id.prev_sort_options);
        sortBar = (HorizontalScrollViewWithSideViews) findViewById(R.id.sortbar_scrollview);
        sortBar.setShowSideViewsListener(this);

        // getAnalyticsPage returns "Search", so the event sent is "SearchPV".
        AnalyticsService.sendAnalytics(this, new AnalyticsData(getAnalyticsPage() + "PV"));

        // The list loads on create only when RefreshTimer allows it for this tag. onPause resets
        // the timer when the activity finishes, so a fresh open refreshes at once.
        if (RefreshTimer.canRefresh(logTag)) {
            refresh();
        }
    }

    private void markNavigationDrawerLearned() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("navigation_drawer_learned", true).apply();
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only adapter menus carry a target view whose tag is an IdHandle. Any failure in the
        // lookup is logged and the menu simply has no header title.
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            try {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

                MiniProfileBase row = SearchProvider.getSearchProfileById(this,
                        ((IdHandle) info.targetView.getTag()).mId);

                if (row != null) {
                    if (row.mHandle != null) {
                        menu.setHeaderTitle(row.mHandle + "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MatchLog.e(logTag, "MatchList: ex: " + e.getMessage());
            }
        }
    }

    /**
     * Full-screen dialog holding one image. Tapping the image dismisses the dialog and cancelling
     * it with back does not, but both open RefineSearchView with request code 9999, so every way
     * out leads to the refine screen.
     */
    private void showOverlayNote() {
        final Dialog dialog = new Dialog(SearchList.this, R.style.Dialog_Fullscreen);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.show_me_singles_note);
        imageView.setLayoutParams(linearLayoutParams);

        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                RefineSearchView.launch(SearchList.this, 9999);
            }
        });
        dialog.setContentView(imageView);
        dialog.setCancelable(true);

        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(final DialogInterface dialog) {
                RefineSearchView.launch(SearchList.this, 9999);
            }
        });

        SessionLoggingService.sendPageSession(getApplicationContext(), "/profile/capture/searchInterstitialBoth");
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer row position is the ordinal of the Search entry in Constants.NAVIGATION.
        drawerList.setItemChecked(Constants.NAVIGATION.Search.ordinal(), true);
        // Reloaded on every resume so the sort toggles reflect any change saved on
        // RefineSearchView.
        filterProfile = ProfileProvider.getFilterProfile(getApplicationContext());

        // Rechecks the toggle for the stored key; the returned key is not needed here.
        restoreSortSelection();

        if (this.needsRefresh) {
            reloadList(false);
            MatchLog.Info(logTag, "Refresh allowed.");

            refresh();
        }

        // Registered here and unregistered in onPause, so deletes are handled only while the list
        // is in the foreground. The two calls must stay paired, or unregisterReceiver throws
        // IllegalArgumentException.
        registerReceiver(deleteReceiver, createDeleteFilter());

        // Posted so onOrientationChange runs after the sort bar has been laid out.
        sortBar.post(new Runnable() {
            public void run() {
                sortBar.onOrientationChange();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(deleteReceiver);

        // When the user leaves without finishing, the search launch action is stored with
        // LoginActivity. When the activity is finishing, the refresh timer is cleared instead.
        if (!isFinishing()) {
            LoginActivity.setLaunchHomeAction("com.zentafen.intent.action.ACTION_LAUNCH_SEARCH");
        } else {
            RefreshTimer.reset(logTag);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.new_menu_help, menu);
        // Added item uses id 0 and order 1, and onOptionsItemSelected maps id 0 to the refine
        // screen.
        menu.add(0,
                0,
                1,
                getResources().getString(R.string.title_filter_search)).setIcon(
                R.drawable.ic_filter).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                RefineSearchView.launch(this, 9999);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The hardware search key reapplies the stored sort and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            searchWithCurrentSort();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    /**
     * These four overrides only switch the side arrow views: the show methods make
     * prevSortOptions and nextSortOptions visible, while the hide methods set them to
     * GONE, so they take no space.
     */
    @Override
    public void showPrevSortOptions() {
        prevSortOptions.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNextSortOptions() {
        nextSortOptions.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePrevSortOptions() {//called when the side views are hidden...i think
        prevSortOptions.setVisibility(View.GONE);
    }

    @Override
    public void hideNextSortOptions() {
        nextSortOptions.setVisibility(View.GONE);
    }

    public void onNoDataButtonClick(final View v) {
        RefineSearchView.launch(this, 9999);
    }

    /**
     * Flags becomes 8 for an async load and 0 otherwise. For example, pagesLoaded 2 with asyncLoad
     * false gives the base search URI plus Page=2 and Flags=0.
     */
    @Override
    protected void setLoading(final boolean asyncLoad) {
        int flags = 0;
        if (asyncLoad) {
            flags += 8;
        }
        // The URI is rebuilt from the base each time, so Page and Flags parameters from earlier
        // pages never pile up.
        contentUri = SearchProvider.SEARCH_CONTENT_URI;
        contentUri = contentUri.buildUpon()
                .appendQueryParameter("Page", pagesLoaded + "")
                .appendQueryParameter("Flags", flags + "")
                .build();
    }

    @Override
    protected Class<SearchProfile> getProfileClass() {
        return SearchProfile.class;
    }

    @Override
    protected Uri getContentUri() {
        return SearchProvider.SEARCH_CONTENT_URI;
    }

    @Override
    protected IntentFilter getReceiverFilter() {
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.MY_MATCHES");
        return filter;
    }

    @Override
    protected int getButtonResId() {
        return R.id.launcher_search;
    }

    /**
     * Each sort handler follows the same steps: check its own toggle, send one analytics event,
     * then save and apply its key. The default sort uses the empty string. restoreSortSelection
     * maps keys back to buttons, so a new sort needs a handler, a branch there and an entry in
     * clearSortToggles.
     */
    public void onDefaultSortClick(final View v) {
        selectSortButton(R.id.default_sort_button);
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/Search:SortOurPicks"));
        applySortOrder("");
    }

    public void onNewestSortClick(final View v) {
        selectSortButton(R.id.newest_sort_button);
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/Search:SortNewest"));
        applySortOrder("profilecreatedt");
    }

    public void onDistanceSortClick(final View v) {
        selectSortButton(R.id.distance_sort_button);
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/Search:SortDistance"));
        applySortOrder("distance");
    }

    public void onAgeSortClick(final View v) {
        selectSortButton(R.id.age_sort_button);
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/Search:SortAge"));
        applySortOrder("age");
    }

    public void onActivityDateSortClick(final View v) {
        selectSortButton(R.id.activity_date_sort_button);
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/Search:SortActivityDate"));
        applySortOrder("logindt");
    }

    public void onPhotoCountsSortClick(final View v) {
        selectSortButton(R.id.photo_counts_sort_button);
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/Search:SortPhotoCounts"));
        applySortOrder("photocount");
    }

    public void onUsernameSortClick(final View v) {
        selectSortButton(R.id.username_sort_button);
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/Search:SortUsername"));
        applySortOrder("handle");
    }

    @Override
    public void onSearchButtonClick(final View v) {
        searchWithCurrentSort();
    }

    public void onFilterButtonClick(final View v) {
        RefineSearchView.launch(this, 9999);
    }

    public void onMutualMatchSortClick(final View v) {
        selectSortButton(R.id.mutual_match_sort_button);
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/Search:SortMutualMatch"));
        applySortOrder("MutualMatch");
    }

    public void onReverseMatchSortClick(final View v) {
        selectSortButton(R.id.reverse_match_sort_button);
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/Search:SortReverseMatch"));
        applySortOrder("ReverseMatch");
    }

    /**
     * Only mobile subscribers may remove a result. A view without a tag leaves id at 0, so nothing
     * happens. Non-subscribers are sent to SubscriptionView with message type 15 instead.
     */
    @Override
    public void onProfileDelete(final View view) {
        if (isMobileSubscriber3(getApplicationContext())) {
            long id = 0;
            if(view.getTag() != null) {
                id = ((IdHandle) view.getTag()).mId;
            }
            if (id > 0) {
                onItemOpened(id);
            }
        } else {
            startActivityForResult(new Intent(getApplicationContext(), SubscriptionView.class)
                    .putExtra("com.zentafen.intent.extra.MESSAGE_TYPE", 15)
                    .putExtra("com.zentafen.intent.extra.ANALYTICS_EVENT_NAME", "SubWall:RemoveFromSearchSubscribe")
                    .putExtra("com.zentafen.intent.extra.ANALYTICS_PAGE_NAME", "SubWall:RemoveFromSearchPV")
                    .setAction(Intent.ACTION_VIEW), 0);
        }
    }

    /**
     * Sends the delete analytics event, shows progress and asks SearchService to remove the
     * profile id from search. The list is updated later, when deleteReceiver gets a broadcast
     * matching createDeleteFilter.
     */
    @Override
    protected void onItemOpened(final long id) {
        AnalyticsService.sendAnalytics(this, new AnalyticsData("DeleteSearchResult"));
        showLoadingIndicator();
        SearchService.deleteFromSearch(this, id, 0);
    }

    @Override
    protected void onListUpdated() {
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("SearchNoDataPV"));
    }

    @Override
    protected String getAnalyticsPage() {
        return "Search";
    }

    @Override
    protected String getSessionPageName() {
        return "Search";
    }

    /**
     * Codes 1 and 4 and the launcher ids are handed to this activity's caller, and the activity
     * finishes, so the chosen destination unwinds the stack. Code 7 restores scroll, and -1
     * (RESULT_OK) schedules a reload. Example: the refine screen returns -1, reloadList(true) sets
     * needsRefresh, then onResume (called after this) reloads and refreshes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1 ||
                resultCode == 4
                ) {
            setResult(resultCode);
            finish();
        } else if (resultCode == 7) {
            if (data != null) {
                // A value of -1 means the extra is absent, and scroll state is left unchanged.
                int cursorPosition = data.getIntExtra("cursor_position", -1);
                if (cursorPosition != -1) {
                    savedScrollPosition = cursorPosition;
                    // listState is cleared so the returned cursor position, not the saved list
                    // state, decides where the list scrolls.
                    listState = null;
                    MatchLog.v(logTag, "onAcRe(): cursor_position: " + cursorPosition + ", returnCode=" + resultCode);
                }
            }
        } else if (resultCode == -1) {
            reloadList(true);
        }
        else if (resultCode == R.id.launcher_profile) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_search) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_matches) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_connections) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_emails) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_winks) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_likes) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_viewed_me) {
            setResult(resultCode);
            finish();
        } else if (resultCode == R.id.launcher_favorited_me) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * onResume calls this with false, which clears the pending reload after using it.
     */
    private void reloadList(final boolean refresh) {
        beginLoading();
        this.needsRefresh = refresh;
    }

    private void beginLoading() {
        Handler uiThread = new Handler();
        // Sets the base class's scroll-to-top flag for the next load.
        scrollToTopPending = true;
        uiThread.post(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * The mutual-match flag is set on the adapter only when the adapter exists. Before data loads
     * it is null and the flag is skipped. All toggles are then cleared and one is checked, so
     * exactly one stays checked.
     */
    private void selectSortButton(final int id) {
        if (id == R.id.mutual_match_sort_button) {
            if (listAdapter != null) {
                listAdapter.setMutualMatchSort(true);
            }
        } else {
            if (listAdapter != null) {
                listAdapter.setMutualMatchSort(false);
            }
        }
        clearSortToggles();
        checkButton(id);
    }

    /**
     * Every sort toggle must be listed here, or a stale checked state survives a new selection.
     */
    private void clearSortToggles() {
        ToggleButton defaultButton = (ToggleButton) findViewById(R.id.default_sort_button);
        defaultButton.setChecked(false);

        ToggleButton newestButton = (ToggleButton) findViewById(R.id.newest_sort_button);
        newestButton.setChecked(false);

        ToggleButton distanceButton = (ToggleButton) findViewById(R.id.distance_sort_button);
        distanceButton.setChecked(false);

        ToggleButton ageButton = (ToggleButton) findViewById(R.id.age_sort_button);
        ageButton.setChecked(false);

        ToggleButton activityDateButton = (ToggleButton) findViewById(R.id.activity_date_sort_button);
        activityDateButton.setChecked(false);

        ToggleButton photoCountsButton = (ToggleButton) findViewById(R.id.photo_counts_sort_button);
        photoCountsButton.setChecked(false);

        ToggleButton usernameButton = (ToggleButton) findViewById(R.id.username_sort_button);
        usernameButton.setChecked(false);

        ToggleButton mutualMatchButton = (ToggleButton) findViewById(R.id.mutual_match_sort_button);
        mutualMatchButton.setChecked(false);

        ToggleButton reverseMatchButton = (ToggleButton) findViewById(R.id.reverse_match_sort_button);
        reverseMatchButton.setChecked(false);
    }

    /**
     * Scrolling is posted so getLeft is read after layout.
     */
    private void checkButton(final int idRes) {
        final ToggleButton mTB = (ToggleButton) findViewById(idRes);
        mTB.post(new Runnable() {

            @Override
            public void run() {

                // Scrolls to the button's left edge minus two side margins. For example, left 300
                // and margin 10 scroll to x = 280.
                sortBar.smoothScrollTo(mTB.getLeft() - (getResources().getDimensionPixelSize(R.dimen.sort_button_margin_left_right) + getResources().getDimensionPixelSize(R.dimen.sort_button_margin_left_right)), 0);
            }
        });

        mTB.setChecked(true);
    }

    /**
     * If no filter profile exists, one is created and read back. If it is still null, the sort is
     * not saved but the list refreshes anyway.
     */
    private void applySortOrder(final String sort) {
        beginLoading();

        if (filterProfile == null) {
            ProfileProvider.initFilterProfile(getApplicationContext());
            filterProfile = ProfileProvider.getFilterProfile(getApplicationContext());
        }

        if (filterProfile != null) {
            filterProfile.mSeekOrderBy = sort;

            // Saved before refresh, so the stored profile already holds the new key when the
            // reload starts.
            ProfileProvider.saveFilterProfile(getApplicationContext(), filterProfile);
        }
        refresh();
    }

    /**
     * @return the sort method that is selected
     */
    private String restoreSortSelection() {
        // A null mSeekOrderBy makes TextUtils.isEmpty true, which checks the default toggle, yet
        // null is still returned. An unknown key changes no toggle and is returned as is.
        String currentlySelectedSort = "";

        if (filterProfile != null) {
            currentlySelectedSort = filterProfile.mSeekOrderBy;
        }

        if (TextUtils.isEmpty(currentlySelectedSort) || currentlySelectedSort.equalsIgnoreCase("")) {
            selectSortButton(R.id.default_sort_button);
        } else if (currentlySelectedSort.equalsIgnoreCase("profilecreatedt")) {
            selectSortButton(R.id.newest_sort_button);
        } else if (currentlySelectedSort.equalsIgnoreCase("distance")) {
            selectSortButton(R.id.distance_sort_button);
        } else if (currentlySelectedSort.equalsIgnoreCase("age")) {
            selectSortButton(R.id.age_sort_button);
        } else if (currentlySelectedSort.equalsIgnoreCase("profilecreatedt")) {
            selectSortButton(R.id.newest_sort_button);
        } else if (currentlySelectedSort.equalsIgnoreCase("logindt")) {
            selectSortButton(R.id.activity_date_sort_button);
        } else if (currentlySelectedSort.equalsIgnoreCase("photocount")) {
            selectSortButton(R.id.photo_counts_sort_button);
        } else if (currentlySelectedSort.equalsIgnoreCase("handle")) {
            selectSortButton(R.id.username_sort_button);
        } else if (currentlySelectedSort.equalsIgnoreCase("MutualMatch")) {
            selectSortButton(R.id.mutual_match_sort_button);
        } else if (currentlySelectedSort.equalsIgnoreCase("ReverseMatch")) {
            selectSortButton(R.id.reverse_match_sort_button);
        }

        return currentlySelectedSort;
    }

    /**
     * Re-saves the key already stored and refreshes. The search key and the search button both use
     * this.
     */
    private void searchWithCurrentSort() {
        applySortOrder(restoreSortSelection());
    }

    private IntentFilter createDeleteFilter() {
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.DELETE");
        filter.addCategory("com.zentafen.intent.category.SEARCH");
        return filter;
    }

    private static boolean isMobileSubscriber3(final Context context) {
        // Subscriber status is read from the user stored by UserProvider.
        return UserProvider.getUser(context).isMobileSubscriber();
    }

    /**
     * beginLoading creates a Handler, which needs a Looper on the calling thread, so the work is
     * moved onto the UI thread first.
     */
    private void updateListOnUi() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                beginLoading();
            }
        });
    }

    final int getCheckedPosition() {
        return this.checkedPosition;
    }

    final long getLastSelectedId() {
        return this.lastSelectedId;
    }

    final void dismissDialog() {
        // Removes the managed dialog with id 1.
        removeDialog(1);
    }

    /**
     * With an adapter, the list restores the pending row when it is in range, then redraws from
     * the adapter. Without one, it only begins loading again.
     */
    public BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (listAdapter != null) {
                if (pendingPosition > 0 && pendingPosition < listAdapter.getCount()) {
                    // reset list selection
                    getListView().setSelectionFromTop(pendingPosition, 0);
                }
                listAdapter.notifyDataSetChanged();
            } else {
                beginLoading();
            }
        }


    };

    /**
     * A broadcast carrying an error extra is passed to onError; any other broadcast updates the
     * list on the UI thread.
     */
    private class SearchResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context,
                              final Intent intent) {
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError error = intent
                        .getParcelableExtra("com.zentafen.intent.extra.ERROR");
                SearchList.this.onError(error);
            } else {
                updateListOnUi();
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Request code 9998 brings the profile screen's result back to onActivityResult, where
        // code 7 restores the scroll position.
        ProfileNavigator.openProfile(this, id, 9998);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Assumes the menu came from the list, with an IdHandle tag on the row. Only item id 0
        // opens the profile.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        long profileId = ((IdHandle) info.targetView.getTag()).mId;
        switch (item.getItemId()) {
            case 0:
                ProfileNavigator.openProfile(this, profileId, 9998);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onLoadExtraResults() {
        // Nothing happens while a page is already loading, or when there is no open cursor.
        if (loadingMore || cursor == null || cursor.isClosed()) {
            //do nothing!!
        } else {
            loadedCount = cursor.getCount();
            // A totalResults of -1 means the size is unknown. It is read once from the first row's
            // mNumberOfResults. If that fails, it stays -1, pages becomes 0, and neither branch
            // below runs.
            if (totalResults == -1 && cursor.moveToFirst()) {
                try {
                    MiniProfileBase base = getProfileClass().newInstance();
                    base = MiniProfileProvider.getMiniProfileBase(cursor);
                    totalResults = base.mNumberOfResults;
                } catch (Exception e) {
                    MatchLog.Warn(logTag, "Could not determine list size", e);
                }
            }

            // Integer division happens before floor. For example, 120 results give pages = 2.
            int pages = (int) Math.floor(totalResults/50);
            // With 120 results, 100 loaded and pagesLoaded 2, loading pauses here until the delete
            // replicates. With pagesLoaded 1, it falls through and loads the next page.
            if ((loadedCount < totalResults) && pagesLoaded >= pages) {
                // wait for the delete to replicate
                MatchLog.Verbose(logTag, "Replication caused this wierd state. Wait for the delete to replicate");
            } else if (totalResults - loadedCount > 0) {
                footerAdded = false;
                getListView().addFooterView(loadingFooter);
                pagesLoaded++;
                loadingMore = true;
                // pagesLoaded was bumped first, so the rebuilt URI asks for the next page with
                // Flags=0.
                setLoading(false);
                reloadData();
            }
        }
    }
}
