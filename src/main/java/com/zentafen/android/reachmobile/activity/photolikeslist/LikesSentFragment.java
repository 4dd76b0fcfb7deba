/*
 * Shows the list of photo likes the member has sent, read by a CursorLoader from LikesSentProvider
 * with a content URI that carries page and flag query parameters. The first load starts in
 * onViewCreated and goes through SentLikesLoadListener, which builds the adapter on its first
 * delivery and swaps cursors afterwards. Later reloads run refreshIfAllowed, then reloadList, then
 * restartListLoader, and their LikesLoadListener also ends the progress display. A broadcast
 * receiver, registered in onResume and unregistered in onPause, ends a refresh or shows an error.
 * The empty-list view switches between a search prompt and an incomplete-profile prompt, and its
 * single button acts on whichever one is shown.
 */
package com.zentafen.android.reachmobile.activity.photolikeslist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileStatus;
import com.zentafen.android.matchcore.dto.enums.LikesSentProfile;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.LikesSentProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.RefreshTimer;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchFragmentActivity;
import com.zentafen.android.reachmobile.activity.MatchListFragment;
import com.zentafen.android.reachmobile.activity.myprofile.MyProfileNavigator;
import com.zentafen.android.reachmobile.activity.MatchCursorAdapter;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;

public class LikesSentFragment extends MatchListFragment {

    /**
     * Besides logging, TAG is the key under which RefreshTimer tracks this list's refreshes.
     */
    protected static final String TAG = LikesSentFragment.class.getSimpleName();
    /**
     * Rebuilt by buildContentUri before each load, and both loaders query it.
     */
    protected Uri contentUri;
    protected int startPage = 0;
    protected int pageOffset;
    protected int selectedPosition = -1;
    /**
     * First visible row, kept current by ListScrollListener.
     */
    protected int listPosition;
    /**
     * Null until the first load delivers a cursor, which is how SentLikesLoadListener tells a
     * first delivery from a later one.
     */
    protected LikesSentCursorAdapter likesAdapter;
    /**
     * True only until onCreate has built the first URI.
     */
    protected boolean firstLoad = true;

    private boolean loadFailed = false;
    /**
     * True while the empty view prompts a search and false while it prompts finishing the profile,
     * which decides what the button opens.
     */
    private boolean showingSearchState = true;
    private TextView noDataTitleView;
    private TextView noDataTextView;
    private Button searchButton;
    private Profile currentProfile;
    /**
     * Set true in onViewCreated and onPause, and refreshIfAllowed does nothing while it is false.
     */
    private boolean needsRefresh;
	/**
	 * Copy of listPosition taken in onPause and restored after a permitted refresh.
	 */
	private int savedListPosition;

    /**
     * Registered only between onResume and onPause.
     */
    private BroadcastReceiver refreshReceiver;

    // ///////////////////////////////////////////////////////////////////////
    // LIFE CYCLE
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is created once here so the same instance can be registered in onResume and
        // unregistered in onPause.
        refreshReceiver = new LikesSentReceiver();
        // Build the content URI
        buildContentUri(firstLoad);
        firstLoad = false;
    }

    /**
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MatchLog.v(TAG, "View Created");
        return inflater.inflate(R.layout.photo_likes_sent_layout, container, false);
    }


    /**
     * (non-Javadoc)
     *
     * @see Fragment#onViewCreated(View, Bundle)
     */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the first load right away with Flags=8, and rows arrive later through
        // SentLikesLoadListener.
        loadInitialData();

        // showIncompleteProfileState reads this profile, and onResume replaces it with the one
        // from getCurrentUserProfileRefreshedWithin5Min.
        currentProfile = ProfileProvider.getCurrentUserProfile(getActivity());

        noDataTitleView =  (TextView)view.findViewById(R.id.no_data_title);
        noDataTextView = (TextView) view.findViewById(R.id.no_data_text);
        searchButton = (Button) view.findViewById(R.id.search_button);

        // onResume replaces this listener with NoDataButtonListener, so once the fragment has
        // resumed the button follows onNoDataButtonClick.
        searchButton.setOnClickListener(new SearchButtonListener(this));

        getListView().setOnScrollListener(new ListScrollListener(this));

        // Lets the first onResume pass the needsRefresh check in refreshIfAllowed.
        needsRefresh = true;
    }

    /**
     * Called through NoDataButtonListener, and the choice follows showingSearchState, which is set
     * by whichever empty state was shown last.
     */
    public void onNoDataButtonClick() {
        MatchLog.v(TAG, "LikesReceivedFragment::onNoDataButtonClick");
        if(showingSearchState) {
            // Open search form
            openSearch();
        } else {
            // Open profile
            openProfileEditor();
        }
    }

    /**
     * Clears showingSearchState so the button leads to the profile editor. Answered profile
     * questions give the orange finish-profile button, and unanswered ones the green
     * create-profile button. Needs a non-null currentProfile, which onResume checks before
     * calling.
     */
    public void showIncompleteProfileState() {
        showingSearchState = false;

        noDataTextView.setText(R.string.txt_sent_no_data_incomplete_profile);
        noDataTitleView.setText(R.string.title_sent_no_data_incomplete_profile);

        if(currentProfile.mHasProfileQuestionsAnswered) {
            searchButton.setText(R.string.btn_finish_profile);
            searchButton.setBackgroundResource(R.drawable.button_orange);
        } else {
            searchButton.setBackgroundResource(R.drawable.button_green_no_white_border);
            searchButton.setText(R.string.btn_create_profile);
        }
    }

    /**
     * Acts only when hosted by PhotoLikesList, which finishes with the search launcher as its
     * result. In any other activity nothing happens.
     */
    public void openSearch() {
        FragmentActivity activity = getActivity();
        if(activity instanceof PhotoLikesList) {
            ((PhotoLikesList)activity).openSearch(getView());
        }
    }

    private void openProfileEditor() {
        // Drops this fragment's RefreshTimer entry before the profile editor opens.
        RefreshTimer.removeTagFromMap(TAG);
        MyProfileNavigator.open(getActivity(), 9);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        ProfileStatus profileStatus = ProfileStatus.getProfileStatus(getActivity());

        MatchLog.i(TAG, "VALUE: ProfileStatus.isSubmitted = " + String.valueOf(profileStatus.isSubmitted));

        currentProfile = ProfileProvider.getCurrentUserProfileRefreshedWithin5Min(getActivity());

        // Registered here and unregistered in onPause, so broadcasts in the sent-likes category
        // reach the receiver only while the fragment is resumed.
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES_SENT");
        getActivity().registerReceiver(refreshReceiver, filter);

        // Runs before the empty state is chosen, and any reload it starts finishes asynchronously
        // through LikesLoadListener.
        refreshIfAllowed();

        searchButton.setOnClickListener(new NoDataButtonListener(this));

        // With no current profile, the empty view keeps whatever text it already had.
        if(currentProfile != null) {
            // An unsubmitted profile gets the incomplete-profile prompt, and a submitted one gets
            // the search prompt.
            if(!profileStatus.isSubmitted) {
                showIncompleteProfileState();
            } else {
                showLikesEmptyState();
            }
        }
    }

    private void showLikesEmptyState() {
        showingSearchState = true;
        noDataTitleView.setText(R.string.title_likes_no_data_v3);
        noDataTextView.setText(R.string.txt_likes_sent_no_data);
        searchButton.setBackgroundResource(R.drawable.button_blue);
        searchButton.setText(R.string.btn_search);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the list for refresh on the next resume and saves the scroll row that
        // refreshIfAllowed restores.
        needsRefresh = true;
        this.savedListPosition = this.listPosition;
        // Balances the registration in onResume.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Each row view's tag holds its profile id as a Long. The handle from LikesSentProvider,
        // when present, becomes the menu title.
        Long profileId = (Long)((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag();
        MiniProfileBase p = LikesSentProvider.getProfileById(getActivity(), profileId);
        if (p != null && p.mHandle != null) {
            menu.setHeaderTitle("" + p.mHandle);
        }
        // The view-profile item carries the profile id, narrowed to int, as its item id, so
        // onContextItemSelected can open the profile without looking the row up again.
        menu.add(0, (int) profileId.longValue(), 0 , getString(R.string.view_profile));
        menu.add(0, 2 , 2 , getString(R.string.delete_from_list));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are told apart by title rather than id, because the view-profile id is a profile
        // id and could equal the delete item's id of 2.
        if (item.getTitle().equals(getString(R.string.view_profile))) {
            openProfile(item.getItemId());
        } else if (item.getTitle().equals(getString(R.string.delete_from_list))) {
            Toast.makeText(getActivity(), "Delete function not complete", Toast.LENGTH_SHORT).show();
        }

        // Reports the item as handled even when neither title matches.
        return true;
    }

    @Override
    protected void onRefreshRequested() {
        // A swipe refresh goes through the same needsRefresh and RefreshTimer checks as onResume.
        refreshIfAllowed();
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        MatchLog.i(TAG, "Item clicked at position " + position);
        // The adapter's row id serves as the profile id.
        openProfile(id);
    }

    protected void openProfile(long profileId) {
        ProfileNavigator.showProfile(getActivity(), profileId, 9998);
    }

    // ///////////////////////////////////////////////////////////////////////
    // DATA LOADING
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Load some initial data into the list.
     */
    protected void loadInitialData() {
        // Uses Flags=8 and starts a loader whose listener builds the adapter on its first
        // delivery.
        buildContentUri(true);
        startListLoader();
    }


    protected void startListLoader() {

        CursorLoader loader;
        // No selection is applied, and rows come oldest first by CreateTimestamp.
        loader = new CursorLoader(getActivity(),
                contentUri, getProjection(),
                null, // where clause
                null, // parms for where clause
                "CreateTimestamp" + " ASC");

        // SentLikesLoadListener counts deliveries and stops this loader after the second one.
        loader.registerListener(0, new SentLikesLoadListener(this, loader));
        loader.startLoading();
    }

    /**
     * Builds a fresh adapter from the first cursor, then attaches the long-press listener that
     * registers the list for the context menu.
     */
    private void setCursorAdapter(Cursor cursor) {
        likesAdapter = new LikesSentCursorAdapter(getActivity(), cursor);
        likesAdapter.notifyDataSetChanged();
        setListAdapter(likesAdapter);

        ListView lv = getListView();
        setItemLongClickListener(lv);
    }

    private void setItemLongClickListener(ListView lv) {
        lv.setOnItemLongClickListener(new ItemLongClickListener(this));
    }

    /**
     * Later deliveries only swap the adapter's cursor. Before the adapter exists, the call does
     * nothing.
     */
    final void onCursorChanged(Cursor cursor) {

        if (likesAdapter != null) {
            likesAdapter.changeCursor(cursor);
            likesAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Always asks for page 0 with logpagecode=false. Flags is 8 when configRecords is true and 0
     * otherwise, so true gives the query Page=0&logpagecode=false&Flags=8.
     */
    protected void buildContentUri(boolean configRecords) {
        contentUri = null;
        contentUri = LikesSentProvider.CONTENT_URI;

        contentUri = contentUri
                .buildUpon()
                .appendQueryParameter("Page", "0")
                .appendQueryParameter("logpagecode", "" + "false")
                .appendQueryParameter("Flags", "" + (configRecords ? 8 : 0))
                .build();
    }

    /**
     * Resets paging and selection, then reloads with Flags=8 under a progress display.
     */
    protected void reloadList() {
        pageOffset = 0;
        selectedPosition = -1;
        buildContentUri(true);
        restartListLoader();
    }

    /**
     * Nothing happens unless needsRefresh is set. RefreshTimer.canRefresh(TAG) then decides
     * between reloading and just stopping the swipe spinner.
     */
    private void refreshIfAllowed() {
        if (needsRefresh) {
            currentProfile = ProfileProvider.getCurrentUserProfileRefreshedWithin5Min(getActivity());
            if(RefreshTimer.canRefresh(TAG)) {
                MatchLog.Info(TAG, "Refresh allowed.");
                reloadList();
                // The saved row is applied right after the reload starts. Row 0 scrolls to the top
                // instead of selecting.
                listPosition = savedListPosition;
                if (listPosition != 0) {
                    getListView().setSelection(listPosition);
                } else {
					getListView().scrollTo(0, 0);
				}
            } else {
                // The swipe gesture has already shown the spinner, so it is cleared even though no
                // reload runs.
                swipeRefreshLayout.setRefreshing(false);
                MatchLog.Info(TAG, "Don't Refresh.");
            }
        }
    }

    /**
     * Shows progress first, and LikesLoadListener hides it through finishRefresh when rows arrive.
     */
    protected void restartListLoader() {
        showProgress();

        CursorLoader loader;
        loader = new CursorLoader(getActivity(),
                contentUri, getProjection(),
                null, // where clause
                null, // parms for where clause
                "CreateTimestamp" + " ASC");

        // Unlike the first load, this listener also ends the refresh after each delivery.
        loader.registerListener(0, new LikesLoadListener(this, loader));
        loader.startLoading();
    }

    protected String[] getProjection() {
        return LikesSentProvider.LIKES_CONTENT_PROJECTION;
    }

    // ///////////////////////////////////////////////////////////////////////
    // UTILITIES
    // ///////////////////////////////////////////////////////////////////////

    protected void showError(MatchError e) {
        // Ends the host's progress and the swipe spinner, then passes the error to ErrorHandler
        // with null as its third argument.
        loadFailed = false;
        finishRefresh();
        ErrorHandler.handleError(getActivity(), e, null);
    }

    /**
     * A broadcast without an error only ends the progress display, while rows reach the list
     * through the loader listeners.
     */
    private void onRefreshReceived() {
        loadFailed = false;
        finishRefresh();
    }

    /**
     * Hides the host's progress, and stops the swipe spinner only when that layout exists.
     */
    private void finishRefresh() {
        hideParentProgress();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Does nothing unless the host activity is a MatchFragmentActivity.
     */
    public void hideParentProgress() {
        if (getActivity() instanceof MatchFragmentActivity) {
            MatchFragmentActivity ma = (MatchFragmentActivity) getActivity();
            ma.hideProgress();
        }
    }
    
    protected void showParentProgress() {
        if (getActivity() instanceof MatchFragmentActivity) {
            MatchFragmentActivity ma = (MatchFragmentActivity) getActivity();
            ma.showProgress();
        }
    }
    
    /**
     * Progress is shown on the host activity rather than inside this fragment.
     */
    protected void showProgress() {
        showParentProgress();
    }


    // ///////////////////////////////////////////////////////////////////////
    // INNER CLASSES
    // ///////////////////////////////////////////////////////////////////////

    private class LikesSentCursorAdapter extends MatchCursorAdapter {
		public LikesSentCursorAdapter(FragmentActivity context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);

			// Rows whose layout lacks textNumLikes skip the count line.
			TextView numLikesView = (TextView) view.findViewById(R.id.textNumLikes);
			if (numLikesView != null) {
				numLikesView.setVisibility(View.VISIBLE);

				LikesSentProfile profileVO = LikesSentProvider.getProfile(cursor);
				// Only "male", in any case, picks the his pronoun, and every other value picks
				// her.
				String gender = (profileVO.mGender.toLowerCase().equalsIgnoreCase("male")) ? LikesSentFragment.this.getString(R.string.txt_his).toLowerCase() : LikesSentFragment.this.getString(R.string.txt_her).toLowerCase();

				// For example, numLikes 3 with gender "Male" formats txt_num_likes_list_item with
				// 3 and "his".
				numLikesView.setText(LikesSentFragment.this.getActivity().getString(R.string.txt_num_likes_list_item, profileVO.numLikes, gender));
			}
		}
	}

    private class LikesSentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MatchLog.v(TAG, TAG + "::onReceive()");

            // An intent carrying the error extra shows that error, and any other intent ends the
            // refresh.
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError e = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                showError(e);
            }
            else {
                onRefreshReceived();
            }
        }
    }


    /**
     * Set in onViewCreated, and goes straight to openSearch whatever the empty state is.
     */
    static class SearchButtonListener implements View.OnClickListener {
        private final LikesSentFragment fragment;

        SearchButtonListener(LikesSentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.openSearch();
        }
    }

    /**
     * Installed in onResume, and defers to onNoDataButtonClick so the current empty state decides.
     */
    static class NoDataButtonListener implements View.OnClickListener {
        private final LikesSentFragment fragment;

        NoDataButtonListener(LikesSentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.onNoDataButtonClick();
        }
    }

    /**
     * Keeps the first visible row, which onPause saves for the next refresh.
     */
    static class ListScrollListener implements AbsListView.OnScrollListener {
        private final LikesSentFragment fragment;

        ListScrollListener(LikesSentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // firstVisibleItem is the index of the top row shown, for example 12 after scrolling
            // past twelve rows.
            fragment.listPosition = firstVisibleItem;
        }
    }

    /**
     * A long press opens the row's context menu (view profile, delete from list).
     */
    static class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private final LikesSentFragment fragment;

        ItemLongClickListener(LikesSentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            fragment.registerForContextMenu(parent);
            // Not consumed, so the list goes on to show the context menu for the row.
            return false;
        }
    }

    /**
     * First load: the stored likes become the list, then the server's answer replaces them, after
     * which the loader stops.
     */
    static class SentLikesLoadListener implements Loader.OnLoadCompleteListener<Cursor> {
        final LikesSentFragment fragment;
        private final CursorLoader loader;
        /**
         * Counts the cursors received, and the second one stops the loader.
         */
        private int deliveries;

        SentLikesLoadListener(LikesSentFragment fragment, CursorLoader loader) {
            this.fragment = fragment;
            this.loader = loader;
        }

        @Override
        public void onLoadComplete(Loader<Cursor> l, Cursor data) {
            // For example, the first delivery leaves the loader running, and the second, counted
            // as 2, stops it.
            if (++deliveries >= 2) {
                loader.stopLoading();
            }
            // If the fragment is detached, the loader is reset and the unused cursor closed, so
            // nothing is bound to a view that is gone.
            if (!fragment.isAdded()) {
                loader.reset();
                if (data != null && !data.isClosed()) {
                    data.close();
                }
                return;
            }
            if (fragment.likesAdapter == null) {
                fragment.setCursorAdapter(data);
            } else {
                fragment.onCursorChanged(data);
            }
        }
    }

    /**
     * Reloads: the new rows replace the list's, the refresh ends, and the loader stops after the
     * server's answer.
     */
    static class LikesLoadListener extends SentLikesLoadListener {
        LikesLoadListener(LikesSentFragment fragment, CursorLoader loader) {
            super(fragment, loader);
        }

        @Override
        public void onLoadComplete(Loader<Cursor> l, Cursor data) {
            super.onLoadComplete(l, data);
            // finishRefresh reaches the host activity, so it runs only while the fragment is
            // added.
            if (fragment.isAdded()) {
                fragment.finishRefresh();
            }
        }
    }
}
