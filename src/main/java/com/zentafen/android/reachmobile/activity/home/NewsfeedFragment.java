/*
 * Shows a paged list of news feed items read from a content provider and sends taps on items to
 * profile screens, the profile editor or a subscription screen, depending on the item type and
 * whether the user is a mobile subscriber. onStart runs restartLoad, which builds the page-0 URI
 * and attaches a new adapter. Later refreshes and the page loads started by onLoadExtraResults swap
 * the cursor into that same adapter. Each query runs on a one-shot CursorLoader whose listener
 * removes it after the first result. Broadcast receivers, registered in onResume and unregistered
 * in onPause, end a load or finish a profile fetch started from a photo-like tap. The page,
 * totalResults, loadedCount, loadingMore and needsRefresh fields are shared by these paths.
 */
package com.zentafen.android.reachmobile.activity.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.matchcore.dto.NewsFeed;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileStatus;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.NewsFeedProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.RefreshTimer;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchFragmentActivity;
import com.zentafen.android.reachmobile.activity.MatchListFragment;
import com.zentafen.android.reachmobile.activity.SubscriptionView;
import com.zentafen.android.reachmobile.activity.message.MessageActivityLauncher;
import com.zentafen.android.reachmobile.activity.myprofile.MyProfileNavigator;
import com.zentafen.android.reachmobile.activity.myprofile.MyProfilePage;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;
import com.zentafen.android.reachmobile.view.AutoLoadingExtraResultsListView;
import com.zentafen.android.reachmobile.view.BezelImageView2;

public class NewsfeedFragment extends MatchListFragment implements AutoLoadingExtraResultsListView.LoadMoreListener
{
    /**
     * Used as the log tag and also as the key given to RefreshTimer.canRefresh, so refresh
     * throttling is tracked under this name.
     */
    public static String TAG = NewsfeedFragment.class.getSimpleName();
    /**
     * Loading dialog for the profile fetch started by a photo-like tap. refreshReceiver or onPause
     * dismisses it, and cancelling it sets this field back to null.
     */
    Dialog dialog;

    protected NewsFeedAdapter adapter;
    /**
     * Zero-based page index written into the query URI. refresh and restartLoad reset it to 0, and
     * onLoadExtraResults raises it by one.
     */
    protected int page;
    /**
     * -1 means the total is not known yet. onLoadExtraResults fills it from the first row's
     * mNumberOfResults the first time it runs after a reset.
     */
    protected int totalResults = -1;
    /**
     * Row count of the adapter cursor when the bottom was last reached, compared against
     * totalResults.
     */
    protected int loadedCount = 0;
    /**
     * Only read in onCreate, so the first URI built carries the refresh flag.
     */
    protected boolean initialLoad = true;
    protected Uri newsfeedUri;
    protected View footerView;

    /**
     * Stops a second page load from starting while one is in flight. onLoadExtraResults sets it, and
     * onLoadComplete or onLoadError clears it.
     */
    private boolean loadingMore = false;
    private String emptyText = "";
    /**
     * Kept up to date by the scroll listener. onPause copies it into savedScrollPosition, and
     * refreshIfNeeded restores it.
     */
    protected int scrollPosition;
    private int savedScrollPosition;
    User user;
    NewsFeed newsFeed;
    private Profile profile;

    private BroadcastReceiver loadReceiver;
    /**
     * Set in onStart and onPause, and cleared only by clearRefreshFlag. It gates refreshIfNeeded
     * and the navigation done in refreshReceiver.
     */
    private boolean needsRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        loadReceiver = new NewsfeedReceiver();
        // initialLoad is still true here, so the URI carries refresh flag 8. onStart rebuilds the
        // URI anyway through restartLoad.
        updateContentUri(initialLoad);
        initialLoad = false;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with no parent, so the layout's root parameters are not checked against the
        // container.
        return inflater.inflate(R.layout.newsfeed_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A new loading footer is inflated on every start. removeFooter takes it off the list
        // after each load ends.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.autoload_more_results_footer, null);
        ListView listView = getListView();
        // Passing the list view makes the load finish through attachAdapter, which creates a new
        // adapter, instead of bindAdapter.
        if (listView.getRootView() != null)
        {
            restartLoad(listView);
        }
        // bindView reads this cached user for the subscriber check, and onNewsItemClick reads it
        // for routing.
        user = UserProvider.getUser(getActivity());

        if (getListView().getFooterViewsCount() == 0)
        {
            getListView().addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.footer, null));
        }
        ((AutoLoadingExtraResultsListView)getListView()).setAutoLoadExtraResultsListener(this);
        getListView().addFooterView(footerView);
        getListView().setOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Only the first visible position is kept. It is restored later with setSelection.
                scrollPosition = view.getFirstVisiblePosition();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
        });
        //Always refresh on Start
        needsRefresh = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Receives the reply to ProfileService.getProfileByUserIdNewsFeed, which the photo-like
        // branch of onNewsItemClick calls.
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.PROFILE_NEWSFEED");
        getActivity().registerReceiver(refreshReceiver, filter);
        // Receives the end-of-load broadcasts handled by NewsfeedReceiver.
        getActivity().registerReceiver(loadReceiver, createLoadFilter());
        // Runs after both receivers are registered, so broadcasts from the load it starts can be
        // received.
        refreshIfNeeded();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Makes the next onResume refresh the feed again, subject to RefreshTimer.
        needsRefresh = true;
        savedScrollPosition = scrollPosition;
        // These calls must stay paired with the registrations in onResume, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(loadReceiver);
        getActivity().unregisterReceiver(refreshReceiver);
        // Dismisses the profile-fetch dialog so it does not outlive the paused screen.
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh menu item calls refresh directly, skipping both needsRefresh and
        // RefreshTimer. Returning true marks every item as handled.
        switch(item.getItemId()) {
            case R.id.refresh_menu_item:
                refresh();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // The user is read again on each click, so routing uses the current subscription state.
        user = UserProvider.getUser(getActivity());
        // onNewsItemClick does not use id. It reads the row where the adapter cursor is
        // positioned: the list's tap asked CursorAdapter.getItemId for this id, which moved the
        // cursor to the tapped row.
        onNewsItemClick(id);
    }

    @Override
    public void onLoadExtraResults()
    {
        MatchLog.Verbose(TAG, "onBottomReached");
        // Ignored while a page load is running, so several bottom-reached calls can start only one
        // query.
        if(!loadingMore)
        {
            if(adapter.getCursor() != null && !adapter.getCursor().isClosed())
            {
                // Example: totalResults 45 and loadedCount 20 leave 25 rows, so page goes from 0
                // to 1 and a query starts. Once the cursor holds 45 rows the difference is 0 and
                // nothing loads.
                loadedCount = adapter.getCursor().getCount();
                if(totalResults == -1)
                {
                    // The total is stored on every row. It is read from the first row only while
                    // still unknown.
                    if(adapter.getCursor().moveToFirst())
                    {
                        totalResults = NewsFeedProvider.getNewsFeed(adapter.getCursor()).mNumberOfResults;
                    }
                }
                if((totalResults - loadedCount) > 0)
                {
                    getListView().addFooterView(footerView);
                    page++;
                    loadingMore = true;
                    // Page loads pass false, so Flags=0 is sent. Only full reloads send Flags=8.
                    updateContentUri(false);
                    MatchLog.Verbose(TAG, "onBottomReached: Querying now!");
                    // This goes through loadNewsFeed, so the result replaces the adapter's cursor
                    // through bindAdapter.
                    loadNewsFeed();
                }
            }
        }
    }

    /**
     * Delegates to showProfile, which opens the profile at this position with request code 9998.
     */
    public void onProfileShow(long position)
    {
        showProfile(position);
    }

    public void onProfileDelete(long position)
    {
        removeProfile(position);
    }

    /**
     * Stops the next refreshIfNeeded and stops refreshReceiver from navigating, until onStart or
     * onPause sets the flag again.
     */
    public void clearRefreshFlag() {
        needsRefresh = false;
    }

    public void onNoDataButtonClick(View view)
    {
        // Closes the host activity with the search launcher id as its result.
        closeWithSearch();
    }

    /**
     * Handles broadcasts matching createLoadFilter. If an error extra is present the load fails
     * through onLoadError. Otherwise it finishes through onLoadComplete.
     */
    private class NewsfeedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.hasExtra("com.zentafen.intent.extra.ERROR"))
            {
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                onLoadError(error);
            }
            else
            {
                onLoadComplete();
            }
        }
    }

    /**
     * Handles the reply to a profile fetch. When the fragment is visible and needsRefresh is set,
     * it shows the error or opens the profile of the last tapped item. Otherwise it only closes
     * the dialog.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Refresh only if it is needed
            if (isVisible() && needsRefresh) {
                // Dismiss LoadingDialog
                if(dialog!=null){
                    dialog.dismiss();
                }

                if(intent != null) {
                    MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                    if(error!=null){
                        ErrorHandler.handleError(getActivity(),error,null);
                    }else if(newsFeed != null){
                        // newsFeed holds the item last tapped in onNewsItemClick, whose user's
                        // profile was just fetched.
                        ProfileNavigator.showProfile(getActivity(), newsFeed.mTheirUserId, 9998, 13);
                    }
                }
            }else{
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        }

    };

    /**
     * Builds a cancelable fullscreen dialog. Cancelling it sets the dialog field to null, so later
     * dismiss calls skip it.
     */
    public Dialog createLoadingDialog(){
        Dialog progressBarDialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
        progressBarDialog.setCancelable(true);
        progressBarDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface canceledDialog) {
                NewsfeedFragment.this.dialog = null;
            }
        });
        return progressBarDialog;
    }

    /**
     * Branches are checked in order. An unsubscribed favorite item goes to a subscription screen
     * first, then routing follows mNewsType. Email, viewed and unsubscribed photo-like items open
     * subscription screens. Profile-status items open the editor or the user's own profile.
     * Everything else opens a profile.
     */
    protected void onNewsItemClick(long id)
    {
        newsFeed = NewsFeedProvider.getNewsFeed(adapter.getCursor());
        // For a non-subscriber, a favorite item opens the subscription screen with request code
        // 110 and leaves before the type dispatch below.
        if ("WhosFavoritedYouNews".equals(newsFeed.mNewsType) && !user.isMobileSubscriber())
        {
            Intent intent = new Intent(getActivity(), MessageActivityLauncher.getActivityClass(getActivity()));
            intent.putExtra("com.zentafen.intent.category.PROFILE",
                    "com.zentafen.intent.category.PROFILE");
            SubscriptionView.launchForResult(getActivity(), intent, 110,
                    "NewsFeedWFMSubwallPV", "NewsFeedWFMSubwallPV", 14);
            return;
        }
        String status = newsFeed.mNewsType;
        if(status.equals("EmailNews"))
        {
            // A local user, read fresh, shadows the field for this branch.
            User user = UserProvider.getUser(getActivity());
            int inboxCount = user != null ? user.mInboxCount : 0;

            // The folder extra is sent as the string "1".
            Intent intent = new MatchIntent(getActivity(), MessageActivityLauncher.getActivityClass(getActivity()))
                    .setAction(Intent.ACTION_VIEW)
                    .putExtra(
                            "com.zentafen.intent.extra.FOLDER",
                            Long.toString(1L));

            SubscriptionView.launchForResult(getActivity(), intent, 100,
                    "SubWall:EmailsPV",
                    "SubWall:EmailsSubscribe", 4);
            return;
        }
        // Welcome items have no action when tapped.
        if (status.equals("Welcome"))
        {
            return;
        }
        else if(status.equals("WhosViewedYouNews"))
        {
            if (user.isMobileSubscriber())
            {
                int theirUserId = newsFeed.mTheirUserId;
                // A user id of 0 means the item names no other user, so the current user's own
                // profile opens with 17 instead of 13.
                if(theirUserId == 0)
                {
                    ProfileNavigator.showProfile(getActivity(), user.mUserId, 9998, 17);
                }
                else
                {
                    ProfileNavigator.showProfile(getActivity(), theirUserId, 9998, 13);
                }
            }
            else
            {
                Intent matchIntent = new Intent(getActivity(), MessageActivityLauncher.getActivityClass( getActivity() ) );
                matchIntent.putExtra( "com.zentafen.intent.category.PROFILE",
                        "com.zentafen.intent.category.PROFILE");
                SubscriptionView.launchForResult( getActivity(), matchIntent, 108, "NewsFeedWVMSubwallPV", "NewsFeedWVMSubwallPV", 14 );
            }
            return;
        }
        else if(status.equals("AddPrimPhoto"))
        {
            // profile is the current user's profile that refreshIfNeeded loaded. An unapproved,
            // rejected profile opens MyProfilePage for a result. Otherwise the editor opens.
            if(!profile.mApproved && profile.isRejected())
            {
                Intent intent = new Intent(getActivity(), MyProfilePage.class);
                this.startActivityForResult(intent,0);
            }
            else
            {
                MyProfileNavigator.openProfileEditor(getActivity(), 0);
            }
            return;
        }
        else if(status.equals("PhotoApprovedNews") || status.equals("ProfileApprovedNews"))
        {
            MyProfileNavigator.openMyProfile(getActivity(), 0);
        }
        else if(status.equals("CompleteProfileNews"))
        {
            if(!profile.mApproved && profile.isRejected())
            {
                Intent intent = new Intent(getActivity(), MyProfilePage.class);
                this.startActivityForResult(intent,0);
            }
            else
            {
                MyProfileNavigator.openProfileEditor(getActivity(), 0);
            }
            return;
        }
        else if("PhotoLikedNews".equals(newsFeed.mNewsType) && !user.isMobileSubscriber()){
            Intent intent = new Intent(getActivity(), MessageActivityLauncher.getActivityClass(getActivity()));
            intent.putExtra("com.zentafen.intent.category.PROFILE",
                    "com.zentafen.intent.category.PROFILE");
            intent.putExtra("LoadLikesReceivedList",true);
            intent.putExtra("TIC",2);
            SubscriptionView.launchForResult(getActivity(), intent, 121,
                    "NewsFeedPhotoLikeSubWallPV",
                    "NewsFeedPhotoLikeSubWallPV", 25);
            return;
        }
        else if("PhotoLikedNews".equals(newsFeed.mNewsType)){
            // A local profile shadows the field. It is the cached profile of the user who liked
            // the photo, or null if not cached.
            Profile profile = ProfileProvider.getProfileById(getActivity(),newsFeed.mTheirUserId);
            // The dialog is created on every path here but shown only when the profile must be
            // fetched.
            dialog = createLoadingDialog();
            if(profile == null){
                dialog.show();
                // The fetch reports back through refreshReceiver, which closes this dialog and
                // opens the profile.
                ProfileService.getProfileByUserIdNewsFeed(getActivity(), newsFeed.mTheirUserId, 0, true);
            }else{
                // A profile first submitted and then rejected or still pending only shows a toast
                // and is not opened.
                if(ProfileStatus.getProfileStatus(profile).isFirstTimeSubmittedAndRejected || ProfileStatus.getProfileStatus(profile).isFirstTimeSubmittedAndPending){
                    Toast.makeText(getActivity(), getString(R.string.profile_is_not_available), Toast.LENGTH_LONG).show();
                }else{
                    int theirUserId = newsFeed != null ? newsFeed.mTheirUserId : 0;
                    if(theirUserId == 0)
                    {
                        if(user != null) {
                            ProfileNavigator.showProfile(getActivity(), user.mUserId, 9998, 17);
                        }
                    }
                    else
                    {
                        ProfileNavigator.showProfile(getActivity(), theirUserId, 9998, 13);
                    }
                }
            }
        }
        else
        {
            // Any other type opens the other user's profile, or the current user's own profile
            // when the item has no user id.
            int theirUserId = newsFeed.mTheirUserId;
            if(theirUserId == 0)
            {
                ProfileNavigator.showProfile(getActivity(), user.mUserId, 9998, 17);
            }
            else
            {
                ProfileNavigator.showProfile(getActivity(), theirUserId, 9998, 13);
            }
            return;
        }
    }

    /**
     * Full reload from page 0 with the refresh flag set. The result goes through bindAdapter, so
     * the existing adapter and its scroll state are kept.
     */
    protected void refresh()
    {
        page = 0;
        totalResults = -1;
        updateContentUri(true);
        loadNewsFeed();
    }

    /**
     * Same reset as refresh, but sorted by SortDate descending. It ends in attachAdapter and does
     * not call showLoading.
     */
    protected void restartLoad(ListView listView)
    {
        page = 0;
        totalResults = -1;
        updateContentUri(true);
        loadNewsFeedSortedByDate(listView);
    }

    protected void loadNewsFeed()
    {
        showLoading();
        // The loader is not managed by LoaderManager. AsyncQueryListener stops and unregisters it
        // after the first result, so each call runs a single query.
        CursorLoader loader = new CursorLoader(getActivity(), newsfeedUri, getProjection(), null, null, null);
        loader.registerListener(0, new AsyncQueryListener(loader));
        loader.startLoading();
    }

    protected void loadNewsFeedSortedByDate(ListView listView)
    {
        // Passing the list view makes the listener attach a new adapter instead of swapping
        // cursors.
        CursorLoader loader = new CursorLoader(getActivity(), newsfeedUri, getProjection(), null, null, "SortDate DESC");
        loader.registerListener(0, new AsyncQueryListener(loader, listView));
        loader.startLoading();
    }

    protected void showLoading()
    {
        // Shows progress through the host activity hook only, when the host is a
        // MatchFragmentActivity.
        showActivityProgress();
    }

    protected void hideLoading()
    {
        hideActivityProgress();
        // Also stops the pull-to-refresh spinner when the layout has one.
        if(swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Takes one loader result. It either attaches a new adapter, when built with a list view, or
     * swaps the cursor, then ends the load and removes the loader.
     */
    class AsyncQueryListener implements Loader.OnLoadCompleteListener<Cursor>
    {
        private CursorLoader loader;
        ListView mListView;

        public AsyncQueryListener(CursorLoader loader)
        {
            this.loader = loader;
        }

        public AsyncQueryListener(CursorLoader loader, ListView listView){
            this.loader=loader;
            mListView = listView;
        }

        @Override
        public void onLoadComplete(Loader<Cursor> completedLoader, Cursor cursor)
        {
            if(cursor == null)
            {
                MatchLog.Verbose(TAG, "Query.onQueryComplete: Cursor was null!");
            }
            else
            {
                // A detached fragment closes the cursor and skips binding, then the loader cleanup
                // below still runs.
                if(!isAdded())
                {
                    cursor.close();
                }
                else
                {
                    if (mListView != null)
                        attachAdapter(mListView,cursor);
                    else
                        bindAdapter(cursor);
                    // Runs the same ending as a success broadcast: clears loadingMore, hides progress
                    // and removes the footer.
                    NewsfeedFragment.this.onLoadComplete();
                }
            }
            if(loader != null)
            {
                // Stops, unregisters and cancels the loader, so it will not deliver again to this
                // listener.
                if(loader.isStarted())
                {
                    loader.stopLoading();
                }

                loader.unregisterListener(this);
                loader.cancelLoad();
                loader = null;
            }
        }
    }

    protected void onLoadError(MatchError error)
    {
        // Clearing the flag first lets the next bottom reach try again after a failed page.
        loadingMore = false;
        removeFooter();
        hideLoading();
        ErrorHandler.handleError(getActivity(), error, null);
    }

    protected void onLoadComplete()
    {
        loadingMore = false;
        hideLoading();
        removeFooter();
    }

    /**
     * The URI is rebuilt from the base URI each time, so parameters never pile up. Example: page 2
     * with refreshFlag false gives Page=2, logpagecode=false and Flags=0.
     */
    protected void updateContentUri(boolean refreshFlag)
    {
        newsfeedUri = NewsFeedProvider.NEWSFEED_CONTENT_URI;
        newsfeedUri = newsfeedUri.buildUpon()
                .appendQueryParameter("Page", ""+page)
                .appendQueryParameter("logpagecode", "false")
                .appendQueryParameter("Flags", "" + (refreshFlag ? 8 : 0))
                .build();
    }

    protected IntentFilter createLoadFilter()
    {
        // Matches the action and category that NewsfeedReceiver expects for load results.
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.LOAD");
        filter.addCategory("com.zentafen.intent.category.NEWSFEED");
        return filter;
    }

    protected String[] getProjection()
    {
        return NewsFeedProvider.NEWSFEED_CONTENT_PROJECTION;
    }

    @Override
    public void onRefresh()
    {
        refreshIfNeeded();
    }

    /**
     * Does nothing unless needsRefresh is set. The current user's profile is reloaded even when
     * RefreshTimer blocks the feed refresh.
     */
    private void refreshIfNeeded() {
        if (needsRefresh) {
            profile = ProfileProvider.getCurrentUserProfileRefreshedWithin5Min(getActivity());
            if (RefreshTimer.canRefresh(TAG)) {
                MatchLog.Info(TAG, "Refresh allowed.");
                refresh();
                // Restores the position saved at onPause. It is applied right away, while the new
                // query is still running.
                scrollPosition = savedScrollPosition;
                if(scrollPosition != 0)
                    getListView().setSelection(scrollPosition);
                else
                    getListView().scrollTo(0,0);
            } else{
                // When throttled, the swipe spinner is stopped here, because no load will stop it.
                if(swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                MatchLog.Info(TAG, "Don't Refresh.");
            }
        }
    }

    protected void showProfile(long position)
    {
        ProfileNavigator.openProfile(getActivity(), position, 9998);
    }

    protected void removeProfile(long position)
    {

    }

    protected void showActivityProgress()
    {
        // Only a MatchFragmentActivity host gets showProgress. Other hosts show no progress.
        if(getActivity() instanceof MatchFragmentActivity)
        {
            final MatchFragmentActivity activity = (MatchFragmentActivity)getActivity();
            activity.showProgress();
        }
    }

    protected void hideActivityProgress()
    {
        if(getActivity() instanceof MatchFragmentActivity)
        {
            // Pairs with showActivityProgress by calling hideProgress on the same kind of
            // host.
            final MatchFragmentActivity activity = (MatchFragmentActivity)getActivity();
            activity.hideProgress();
        }
    }

    private void closeWithSearch()
    {
        getActivity().setResult(R.id.launcher_search);
        getActivity().finish();
    }

    /**
     * A cursor adapter with auto-requery enabled. Rows use single, top, middle or bottom cell
     * layouts depending on their position.
     */
    private class NewsFeedAdapter extends CursorAdapter
    {
        private LayoutInflater inflater;

        public NewsFeedAdapter(FragmentActivity context, Cursor c)
        {
            super(context, c, true);

            // If no context was passed, it falls back to the fragment's activity. The inflater can
            // still be null here, and newView handles that case.
            if(context != null)
            {
                inflater = LayoutInflater.from(context);
            }
            else
            {
                FragmentActivity activity = getActivity();
                if(activity != null)
                {
                    inflater = LayoutInflater.from(activity);
                }
            }
        }

        @Override
        public int getViewTypeCount()
        {
            // Four types, 0 to 3, match the single, top, middle and bottom layouts that newView
            // inflates.
            return 4;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Example with 5 rows: position 0 gives 1, position 4 gives 3, and 1 to 3 give 2. With
            // exactly 1 row, position 0 gives 0.
            int type = 1;
            if(position == 0 && getCursor().getCount() == 1)
            {
                type = 0;
            }
            else if(position == 0)
            {
                type = 1;
            }
            else if(position == getCursor().getCount() - 1)
            {
                type = 3;
            }
            else
            {
                type = 2;
            }

            return type;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            NewsFeed newsFeed = NewsFeedProvider.getNewsFeed(cursor);
            BezelImageView2 imageView = (BezelImageView2)view.findViewById(R.id.imageIcon);
            ImageView checkMark = (ImageView)view.findViewById(R.id.newsfeed_check_mark_icon);
            // System item types show the check mark instead of a user photo.
            if("Welcome".equals(newsFeed.mNewsType) || "CompleteProfileNews".equals(newsFeed.mNewsType)
                    || "AddPrimPhoto".equals(newsFeed.mNewsType) || "ProfileApprovedNews".equals(newsFeed.mNewsType)
                    || "PhotoApprovedNews".equals(newsFeed.mNewsType))
            {
                imageView.setVisibility(View.GONE);
                checkMark.setVisibility(View.VISIBLE);
            }
            else
            {
                imageView.setVisibility(View.VISIBLE);
                checkMark.setVisibility(View.GONE);

                String iconUrl = newsFeed.mTheirPhotoUrl;

                if (iconUrl != null)
                {
                    // The photo URL is only converted when present. A null URL is passed straight
                    // to setImageUrl.
                    iconUrl = ServerData.getImageUrlWithType(iconUrl, 2);
                }

                imageView.setImageUrl(iconUrl,MatchApplication.getInstance().getImageLoader());
                imageView.setErrorImageResId(R.drawable.no_img);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
                TextView name = (TextView)view.findViewById(R.id.textHandleNews);
                // Subscribers see the name and the raw text. Non-subscribers have the name hidden
                // for the four gated types and the name masked in the text.
                if( user!=null && user.isMobileSubscriber()) {
                    if( newsFeed.mTheirUserName==null || newsFeed.mTheirUserName.equals("")) {
                        name.setVisibility(View.GONE);
                    } else {
                        name.setVisibility(View.VISIBLE);
                        name.setText(newsFeed.mTheirUserName);
                    }

                    TextView activity = (TextView)view.findViewById(R.id.textActivityNews);
                    activity.setText(newsFeed.mNewsText);
                } else {
                    if( (newsFeed.mTheirUserName==null || newsFeed.mTheirUserName.equals(""))
                            || "WhosViewedYouNews".equals(newsFeed.mNewsType)
                            || "WhosFavoritedYouNews".equals(newsFeed.mNewsType)
                            || "EmailNews".equals(newsFeed.mNewsType)
                            || "PhotoLikedNews".equals(newsFeed.mNewsType)) {
                        name.setVisibility(View.GONE);
                    } else {
                        name.setVisibility(View.VISIBLE);
                        name.setText(newsFeed.mTheirUserName);
                    }

                    TextView activity = (TextView)view.findViewById(R.id.textActivityNews);
                    if("WhosViewedYouNews".equals(newsFeed.mNewsType)
                            || "WhosFavoritedYouNews".equals(newsFeed.mNewsType)
                            || "EmailNews".equals(newsFeed.mNewsType)
                            || "PhotoLikedNews".equals(newsFeed.mNewsType)) {
                        activity.setText(replaceUserName(context, newsFeed.mNewsText, newsFeed.mTheirUserName));
                    } else {
                        activity.setText(newsFeed.mNewsText);
                    }
                }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            // When no inflater is available, it falls back to a TextView showing the invalid_state
            // text. Without a context it returns the parent view itself.
            if(inflater == null)
            {
                if(context != null)
                {
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                if(inflater == null)
                {
                    View fallback = parent;
                    if(context != null)
                    {
                        TextView tv = new TextView(context);
                        tv.setText(getString(R.string.invalid_state));
                        fallback = tv;
                    }
                    return fallback;
                }
            }
            // The middle cell is the default. It is replaced by single, top or bottom using the
            // same position rules as getItemViewType.
            View view = inflater.inflate(R.layout.cell_middle_newsfeed, null);
            if(cursor.getCount() == 1)
            {
                view = inflater.inflate(R.layout.cell_single_newsfeed, null);
            }
            else if(cursor.getPosition() == 0)
            {
                view = inflater.inflate(R.layout.cell_top_newsfeed, null);
            }
            else if(cursor.getPosition() == cursor.getCount() - 1)
            {
                view = inflater.inflate(R.layout.cell_bottom_newsfeed, null);
            }
            return view;
        }
        @Override
        protected void onContentChanged()
        {
            super.onContentChanged();
            Cursor cursor = getCursor();
            if(cursor != null && cursor.getCount() == 0)
            {
            }
        }
        // Replaces every occurrence of the user name in the text with a neutral placeholder
        private String replaceUserName(Context context, String newsFeedText, String userName) {
            // With no user name, the text is returned unchanged. Example: "user42 liked user42's
            // photo" has both matches replaced by the Someone string. Each search starts past the
            // last match, so the replacement text is never searched again.
            if (TextUtils.isEmpty(userName)) {
                return newsFeedText;
            }
            StringBuffer newText = new StringBuffer();
            int position = 0;
            while (true) {
                int idx = newsFeedText.indexOf(userName, position);
                if (idx < 0) {
                    break;
                }
                newText.append(newsFeedText.substring(position, idx));
                newText.append(context.getString(R.string.Someone));
                position = idx + userName.length();
            }
            // Adds the text after the last match, or all of the text when there was no match.
            newText.append(newsFeedText.substring(position));
            return newText.toString();
        }
    }

    private void bindAdapter(Cursor cursor)
    {
        // Closes the cursor until attachAdapter has created the adapter.
        if(adapter != null)
        {
            adapter.changeCursor(cursor);
        }
        else
        {
            cursor.close();
        }
    }

    final void attachAdapter(ListView listView, Cursor cursor)
    {
        // A new adapter is made on every restartLoad, and the loading footer is added before
        // setListAdapter.
        if(adapter != null)
        {
            adapter.changeCursor(null);
        }
        adapter = new NewsFeedAdapter(getActivity(), cursor);
        if(footerView != null)
        {
            listView.removeFooterView(footerView);
            listView.addFooterView(footerView);
        }
        setListAdapter(adapter);
    }


    private void removeFooter()
    {
        // The footer is removed only while the fragment is added and visible, an adapter exists
        // and the list has at least one footer.
        if(isAdded() && isVisible() && adapter != null && getListView() != null && getListView().getFooterViewsCount() > 0)
        {
            if(footerView != null)
            {
                getListView().removeFooterView(footerView);
            }
        }
    }
}
