/*
 * Lists the conversation users of one mail folder, with subclasses supplying the folder id, the
 * RFF flag and each row's view. onCreate creates a ConversationUserAdapter and loader 43 over the
 * conversation users URI; refreshUsers asks ConversationUsersService to fetch the users for the
 * folder, then restarts the loader, and deliverUsers rebuilds the adapter's rows, toggles the sort
 * bar and restores the scroll position. Tapping a row stores selectedUser and requests that user's
 * thread from EmailThreadService. The ThreadReceiver registered between onResume and onPause gets
 * the reply and either reports the error or opens the messages for selectedUser. The sort buttons
 * change sortOrder and recreate loader 43 so the new order reaches onCreateLoader.
 */
package com.zentafen.android.reachmobile.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.ConversationUser;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.ConversationUsersProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.ConversationUsersService;
import com.zentafen.android.matchcore.sync.EmailThreadService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.ObjectCursor;
import com.zentafen.android.matchcore.utility.ObjectCursorLoader;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.HelpView;
import com.zentafen.android.reachmobile.activity.MatchFragmentActivity;
import com.zentafen.android.reachmobile.activity.MatchListFragment;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;

import java.util.ArrayList;

/**
 * EmailFolderListFragment - Displays conversation users and their latest messages.
 */
public abstract class EmailFolderListFragment extends MatchListFragment{
    /**
     * Given to the adapter in onCreate; the adapter keeps this same list, which deliverUsers
     * clears and refills through the adapter.
     */
    ArrayList<ConversationUser> conversationUsers = new ArrayList<ConversationUser>();
    Uri conversationUsersUri;
    ConversationUserAdapter adapter;
    protected static final String logTag = EmailFolderListFragment.class.getSimpleName();
    private Loader loader;
    private ConversationUserLoaderCallbacks loaderCallbacks;
    private String folderId;
    ConversationUser selectedUser;
    RelativeLayout sortBar;
    /**
     * Updated only when the scroll state changes, saved in onPause and restored in onResume before
     * the next delivery applies it.
     */
    int scrollPosition;
    private ThreadReceiver receiver;
    private int savedScrollPosition;
    /**
     * Matches the default sort button; onStart checks the username button only when this text
     * contains "Handle".
     */
    private String sortOrder = "LastMessageReceived DESC";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filtered_mail_list_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiver = new ThreadReceiver();

        // Comes from the subclass and is later passed through Integer.parseInt, so it must be a
        // whole-number string.
        folderId = getFolderId();

        conversationUsersUri = ConversationUsersProvider.CONVERSATION_USERS_CONTENT_URI.buildUpon().build();

        adapter = new ConversationUserAdapter(this.getActivity(), R.id.folderName, conversationUsers);

        checkFragmentActivity();
        // The callbacks get the same list and adapter, so deliveries fill the rows the ListView
        // shows.
        loaderCallbacks = new EmailFolderListFragment.ConversationUserLoaderCallbacks(getActivity(), conversationUsers, adapter);

        // Creates loader 43 and sets loader, which refreshUsers needs before it calls
        // startLoading.
        initLoader(loaderCallbacks);

        setListAdapter(adapter);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up in the activity rather than this fragment's view, so it is null when the
        // activity has no sort bar; every use checks for that.
        sortBar = (RelativeLayout) getActivity().findViewById(R.id.sort_bar);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrollPosition = view.getFirstVisiblePosition();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        getListView().setOnCreateContextMenuListener(this);

        if (sortBar != null) {
            if (getSortOrder().contains("Handle")) {
                selectSortButton(R.id.username_sort_button);
            } else {
                selectSortButton(R.id.default_sort_button);
            }
        }
        // Every subclass shows the filtered-mail string when the list is empty.
        setEmptyText(getString(R.string.filtered));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so thread replies are handled only while
        // the fragment is resumed; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(receiver, createIntentFilter());
        // Restored before refreshUsers so the next deliverUsers scrolls back to where the user
        // left.
        scrollPosition = savedScrollPosition;
        refreshUsers();
        if (sortBar != null) {
            // The adapter may still hold rows from an earlier delivery here; deliverUsers sets the
            // visibility again once new rows arrive.
            if (getListView().getAdapter() == null || getListView().getAdapter().getCount() == 0) {
                sortBar.setVisibility(View.GONE);
            } else {
                sortBar.setVisibility(View.VISIBLE);
            }
        }
    }

    protected IntentFilter createIntentFilter() {
        // Broadcasts must carry both this action and this category to reach ThreadReceiver.
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.CATEGORY_EMAIL_THREAD");
        return filter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh and help items pass the superclass result through; home, sign out and
        // any other item return false.
        boolean superResponse = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                getActivity().onBackPressed();
                break;

            case R.id.refresh_menu_item:
                refreshUsers();
                superResponse = super.onOptionsItemSelected(item);
                break;

            case R.id.help_menu_item:
                HelpView.start(getActivity());

                AnalyticsService.sendAnalytics(getActivity().getApplicationContext(), new AnalyticsData("EmailFoldersHelp"));

                superResponse = super.onOptionsItemSelected(item);
                break;

            case R.id.sign_out_menu_item:
                signOut();
        }

        return superResponse;
    }

    private void signOut() {
        //report analytics to the server
        AnalyticsService.sendAnalytics(getActivity(), new AnalyticsData(Analytics.PAGE_REQUESTS[40]));

        // Result code 1 tells the calling activity that the user signed out before this one
        // finishes.
        getActivity().setResult(1);
        getActivity().finish();
    }

    protected void refreshUsers() {
        checkFragmentActivity();
        // Always asks for username order from the service, whatever sortOrder holds; the loader's
        // own sort order still decides how rows appear.
        ConversationUsersService.getConversationUsers(getActivity(), false, "username", Integer.parseInt(getFolderId()));
        loader.startLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(getResources().getString(R.string.messages));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Kept separately because scrollPosition keeps changing until the view goes away.
        savedScrollPosition = scrollPosition;
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
        checkFragmentActivity();
        // The item is taken from the ListView's adapter by position; the thread request's result
        // arrives through ThreadReceiver, which opens messages for this user.
        selectedUser = (ConversationUser) l.getAdapter().getItem(position);
        //get messages for the selected user
        EmailThreadService.getEmailThread(getActivity(), selectedUser.getUserId(), 0, Integer.parseInt(folderId));
    }

    void checkFragmentActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MatchFragmentActivity) {
        }
    }

    void hideProgress() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MatchFragmentActivity) {
        }
    }

    private void openMessages(ConversationUser cu) {
        MatchLog.v(logTag, "Checking RFF folder ? :" + isRffFolder());
        if (isRffFolder()) {
            // RFF folders pass the RFF flag along with the user and folder ids; other folders open
            // with the ids only.
            MessagesHolderList.launchWithRff(getActivity(), cu.getUserId(), Integer.parseInt(folderId), isRffFolder());
        } else {
            MessagesHolderList.launch(getActivity(), cu.getUserId(), Integer.parseInt(folderId));
        }
    }

    /**
     * Called by the adapter for every row with the adapter's own list and context.
     */
    protected abstract View getItemView(int position, View convertView, ViewGroup viewGroup, ArrayList<ConversationUser> conversationUsers, Context context);

    protected abstract String getFolderId();

    /**
     * Decides in openMessages whether messages open with the RFF flag.
     */
    abstract boolean isRffFolder();

    public void initLoader(ConversationUserLoaderCallbacks loaderCallback) {
        checkFragmentActivity();
        startLoader(conversationUsersUri, loaderCallback);
    }

    private void startLoader(Uri uri, ConversationUserLoaderCallbacks loaderCallback) {
        checkFragmentActivity();
        LoaderManager lm = getLoaderManager();

        Bundle bundle = new Bundle();
        bundle.putString("conversation-user-uri", uri.toString());
        // Id 43 and the "conversation-user-uri" key must match onCreateLoader; an existing loader
        // 43 is reused and this bundle ignored, which is why the sort handlers destroy it first.
        loader = lm.initLoader(43, bundle, loaderCallback);
    }

    final class ConversationUserLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        boolean refreshPending = false;
        private ArrayList<ConversationUser> conversationUsers;

        private final Context context;
        private ConversationUserAdapter adapter;

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The cast is unchecked; this loader yields an ObjectCursor of ConversationUser rows.
            deliverUsers(loader, (ObjectCursor) data);
        }

        private ConversationUserLoaderCallbacks(Context context, ArrayList<ConversationUser> conversationUsers, ConversationUserAdapter adapter) {
            this.context = context;
            this.conversationUsers = conversationUsers;
            this.adapter = adapter;

        }

        @Override
        public Loader<ObjectCursor<ConversationUser>> onCreateLoader(int id, Bundle args) {
            // Only id 43 gets a loader; any other id is logged and null is returned.
            ObjectCursorLoader l = null;
            checkFragmentActivity();
            switch (id) {
                case 43:
                    String[] projection;
                    Uri uri;
                    projection = ConversationUsersProvider.CONVERSATION_USERS_CONTENT_PROJECTION;
                    uri = Uri.parse(args.getString("conversation-user-uri"));
                    l = new ObjectCursorLoader<ConversationUser>(context,
                            uri, projection, ConversationUser.FACTORY, getSortOrder());
                    break;
                default:
                    MatchLog.e("ObjectCursorDemo", "Creating a ConversationUser loader with an invalid ID");
            }

            return l;
        }

        public void deliverUsers(Loader<ObjectCursor<ConversationUser>> loader, ObjectCursor<ConversationUser> data) {
            hideProgress();

            ArrayList<ConversationUser> conversationUsers = new ArrayList<ConversationUser>();
            ((FolderFragmentHolder) getActivity()).dismissLoading();

            // Clears the shared list at once, so for an empty or null cursor the list stays empty.
            adapter.clear();

            if (refreshPending) {
                refreshPending = false;
            } else {
                refreshPending = true;
            }

            // Runs after the clear, so when the ListView shows this adapter the bar is hidden
            // until rows are added below.
            if (sortBar != null) {
                if (getListView().getAdapter() == null || getListView().getAdapter().getCount() == 0) {
                    sortBar.setVisibility(View.GONE);
                } else {
                    sortBar.setVisibility(View.VISIBLE);
                }
            }

            if (data != null && data.moveToFirst()) {
                int i = 0;
                do {
                    ConversationUser conversationUser = data.getModel();
                    conversationUsers.add(conversationUser);
                    String handle = conversationUser.getHandle();
                    MatchLog.i(logTag, i + ": " + handle);
                    i++;

                } while (data.moveToNext());

                MatchLog.v(logTag, " Value received from LOADER " + conversationUsers.size() + " CURSOR " + data);

                // Replaces only this callback's field; adapter.addAll fills the list the adapter
                // was built with.
                this.conversationUsers = conversationUsers;
                adapter.addAll(this.conversationUsers);
                //check sortbar visibility
                if (sortBar != null) {
                    if (getListView().getAdapter() == null || getListView().getAdapter().getCount() == 0) {
                        sortBar.setVisibility(View.GONE);
                    } else {
                        sortBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The position saved in onPause is put back in onResume, so returning to the screen keeps
            // the list where it was.
            if (scrollPosition != 0) {
                // setSelection jumps to a saved row; with 0 saved the list is scrolled back to the
                // top instead.
                getListView().setSelection(scrollPosition);
            } else {
                getListView().scrollTo(0, 0);
            }

            // Ends the pull-to-refresh spinner on every delivery, empty or not.
            if (EmailFolderListFragment.this.swipeRefreshLayout != null) {
                EmailFolderListFragment.this.swipeRefreshLayout.setRefreshing(false);
            }

        }

        @Override
        public void onLoaderReset(Loader loader) {
            hideProgress();
            MatchLog.v(logTag, "public void onLoaderReset(Loader loader) conversationuser");
        }
    }

    public class ConversationUserAdapter extends ArrayAdapter<ConversationUser> {
        ArrayList<ConversationUser> conversationUsers = null;
        int layoutResource;
        Context context;

        public ConversationUserAdapter(Context ctx, int layoutResource, ArrayList<ConversationUser> data) {

            super(ctx, layoutResource, data);

            this.layoutResource = layoutResource;
            this.context = ctx;
            this.conversationUsers = data;
            MatchLog.v(logTag, "ConversationUserAdapter const: data: " + data.size());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row building belongs to the subclass, which gets this adapter's list and context.
            return getItemView(position, convertView, parent, this.conversationUsers, this.context);
        }

        @Override
        public int getCount() {
            return conversationUsers.size();
        }
    }

    /**
     * The order is set before loader 43 is destroyed and recreated, so onCreateLoader builds the
     * new loader with newest-first ordering.
     */
    public void onDefaultSortClicked(View v) {
        checkFragmentActivity();
        selectSortButton(R.id.default_sort_button);
        setSortOrder("LastMessageReceived DESC");
        ConversationUsersService.getConversationUsers(getActivity(), false, "date", Integer.parseInt(folderId));
        getLoaderManager().destroyLoader(43);
        Bundle bundle = new Bundle();
        bundle.putString("conversation-user-uri", conversationUsersUri.toString());
        loader = getLoaderManager().initLoader(43, bundle, loaderCallbacks);
    }

    public void onUsernameSortClicked(View v) {
        checkFragmentActivity();
        selectSortButton(R.id.username_sort_button);
        // COLLATE NOCASE makes SQLite ignore letter case, e.g. "bob" sorts before "Carl".
        setSortOrder("Handle COLLATE NOCASE");
        ConversationUsersService.getConversationUsers(getActivity(), false, "username", Integer.parseInt(folderId));
        // Destroying first is needed because initLoader would otherwise hand back the old loader
        // with the old order.
        getLoaderManager().destroyLoader(43);
        Bundle bundle = new Bundle();
        bundle.putString("conversation-user-uri", conversationUsersUri.toString());
        loader = getLoaderManager().initLoader(43, bundle, loaderCallbacks);
    }

    private void setSortOrder(String order) {
        this.sortOrder = order;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    /**
     * Both buttons are cleared first, so exactly one is left checked.
     */
    private void selectSortButton(int buttonId) {
        resetSortButtons();
        checkSortButton(buttonId);
    }

    private void resetSortButtons() {
        ((ToggleButton) getActivity().findViewById(R.id.default_sort_button)).setChecked(false);
        ((ToggleButton) getActivity().findViewById(R.id.username_sort_button)).setChecked(false);
        ((ToggleButton) getActivity().findViewById(R.id.default_sort_button)).getBackground().clearColorFilter();
        ((ToggleButton) getActivity().findViewById(R.id.username_sort_button)).getBackground().clearColorFilter();
    }

    private void checkSortButton(int buttonId) {
        final ToggleButton button = ((ToggleButton) getActivity().findViewById(buttonId));
        // Posting defers reading the color until the button's queued UI work has run; a color of 0
        // leaves the background unfiltered.
        button.post(new Runnable() {
            public void run() {
                int color = button.getDrawingCacheBackgroundColor();
                if (color != 0) {
                    button.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                }
            }
        });
        button.setChecked(true);
    }

    void openUserProfile(long userId) {
        // Opens the profile with request code 751.
        ProfileNavigator.openProfile(getActivity(), userId, 751);
    }

    protected void handleError(MatchError error) {
        resetLoading();
        ErrorHandler.handleError(getActivity(), error, null);
    }

    /**
     * Moves to the UI thread before opening messages, and uses selectedUser as it is when the
     * runnable runs.
     */
    protected void notifyThreadLoaded() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                hideProgress();
                openMessages(selectedUser);
            }
        });
    }

    protected void resetLoading() {
        hideProgress();
    }

    private class ThreadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An error extra takes precedence; the thread is then not opened.
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError error = (MatchError) intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                handleError(error);
            } else {
                hideProgress();

                if (intent != null && intent.hasExtra("targetUserId")) {
                    long targetUserId = intent.getLongExtra("targetUserId", -1);
                    // A missing id reads as -1 and skips the check; a mismatch is only logged, and
                    // messages still open for selectedUser.
                    if (targetUserId != -1 && selectedUser != null && selectedUser.getUserId() != targetUserId) {
                        MatchLog.e(logTag, "EmailThreadService returned data for a different userId than the last one they clicked");
                    }
                } else {
                    MatchLog.e(logTag, "ERROR: targetUserId is NOT contained in returned EmailThreadService");
                }
                notifyThreadLoaded();
            }
        }
    }
}
