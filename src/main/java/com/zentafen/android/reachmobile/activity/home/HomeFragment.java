package com.zentafen.android.reachmobile.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;
import com.zentafen.android.reachmobile.view.home.HomeRegLayout;
import com.zentafen.android.reachmobile.view.home.HomeSubLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One panel of the home summary (messages, winks, who viewed me, who favorited me). The panel
 * queries getContentUri through a loader; the provider starts the sync service and the second
 * delivery brings the server's answer, after which the loader is stopped until the next reload.
 * The panel then shows a header with the title and count, up to MAX_ROWS rows from the adapter for
 * subscribers, a subscribe card for other members, or the no-data card when there is nothing to
 * show. Subclasses supply the URI, projection, sort order, adapter and texts; several hooks come
 * under two names, the first delegating to the second.
 */
public abstract class HomeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = HomeFragment.class.getSimpleName();
    private static final int LOADER_ID = 0;
    /**
     * The summary shows only the newest few rows; the header opens the full list.
     */
    static final int MAX_ROWS = 3;
    /**
     * Request code of a profile opened from a row, the one HomeView uses for profiles.
     */
    private static final int REQUEST_PROFILE = 9998;

    /**
     * Holds the cursor the panel currently shows, or null before the first delivery.
     */
    static class CursorHolder {
        private Cursor currentCursor;

        Cursor getCurrentCursor() {
            return currentCursor;
        }
    }

    protected CursorHolder cursorHolder = new CursorHolder();

    private CursorAdapterBase adapter;
    private BroadcastReceiver receiver;
    private View headerView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView countView;
    private Button newItemsButton;
    private TextView loadingView;
    private ViewGroup contentLayout;
    private HomeSubLayout noDataLayout;
    private HomeRegLayout regLayout;
    private boolean dataLoaded;
    private int resultCount;
    private int deliveries;
    private final List<View> rowViews = new ArrayList<View>();

    protected abstract Uri getContentUri();

    protected abstract String[] getProjection();

    protected abstract String getSortOrder();

    protected abstract CursorAdapterBase createAdapter();

    protected abstract void onHeaderClick(View view);

    protected abstract String getLoadingText();

    protected String getTitleOverride() {
        return null;
    }

    protected String getTitle() {
        return getCountTitle();
    }

    protected String getSubtitle() {
        return null;
    }

    protected String getCountTitle() {
        return getCountText();
    }

    protected String getCountText() {
        return String.valueOf(getResultCount());
    }

    protected boolean showCountHeader() {
        return shouldShowHeader();
    }

    protected boolean shouldShowHeader() {
        return true;
    }

    /**
     * A panel with its own header view adds it in onCursorChanged and onCursorReset; the standard
     * header is then hidden.
     */
    protected boolean hasCustomHeader() {
        return false;
    }

    protected String getNewItemsLabel() {
        return "";
    }

    protected boolean isEmptyStateEnabled() {
        return true;
    }

    protected String getEmptyTitle() {
        return getNoDataTitle();
    }

    protected String getNoDataTitle() {
        return getTitle();
    }

    protected String getEmptyMessage() {
        return getNoDataMessage();
    }

    protected String getNoDataMessage() {
        return null;
    }

    protected String getRegistrationSubTitle() {
        return getRegSubTitle();
    }

    protected String getRegSubTitle() {
        return getSubtitle();
    }

    protected String getRegistrationMessage() {
        return getRegMessage();
    }

    protected String getRegMessage() {
        return null;
    }

    /**
     * Text of the subscribe button, or null for the layout's own text.
     */
    protected String getSubscribeButtonText() {
        return null;
    }

    protected IntentFilter getBroadcastFilter() {
        return createFilter();
    }

    protected IntentFilter createFilter() {
        return createIntentFilter();
    }

    /**
     * The broadcast the sync service sends when the panel's data is in; null listens for none.
     */
    protected IntentFilter createIntentFilter() {
        return null;
    }

    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    protected int getCount(Cursor cursor) {
        return getTotalCount(cursor);
    }

    /**
     * Total results of the panel, read with the cursor on its first row.
     */
    protected int getTotalCount(Cursor cursor) {
        return cursor.getCount();
    }

    protected int getViewTypeCount(Cursor cursor) {
        return adapter.getViewTypeCount();
    }

    /**
     * Listener for row taps; null lets the panel open the tapped member's profile.
     */
    protected AdapterView.OnItemClickListener createItemClickListener() {
        return null;
    }

    protected void onItemClick(long id) {
        onProfileClick(id);
    }

    /**
     * Told about a tapped row before it is opened, for the panel's analytics.
     */
    protected void onProfileClick(long targetMemberId) {
    }

    /**
     * Called with the content layout emptied, before the rows of a new cursor are added.
     */
    protected void onCursorChanged() {
    }

    /**
     * Called with the content layout emptied when the panel's cursor goes away.
     */
    protected void onCursorReset() {
    }

    protected int getResultCount() {
        return resultCount;
    }

    protected boolean isDataLoaded() {
        return dataLoaded;
    }

    protected ViewGroup getContentLayout() {
        return contentLayout;
    }

    protected HomeSubLayout getNoDataLayout() {
        return noDataLayout;
    }

    /**
     * The signed-in member, whose counts (new winks and the like) come with the user data.
     */
    protected User getNewItemCounts() {
        return UserProvider.getUser(getActivity());
    }

    protected String getUserHandle() {
        User user = UserProvider.getUser(getActivity());
        return user != null ? user.mHandle : "";
    }

    protected String getNoDataTitleArg() {
        return getNoDataTitleArgument();
    }

    protected String getNoDataTitleArgument() {
        return getUserHandle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        headerView = view.findViewById(R.id.home_header);
        titleView = (TextView) view.findViewById(R.id.home_title);
        subtitleView = (TextView) view.findViewById(R.id.home_subtitle);
        countView = (TextView) view.findViewById(R.id.home_count);
        newItemsButton = (Button) view.findViewById(R.id.home_new_items_button);
        loadingView = (TextView) view.findViewById(R.id.home_loading);
        contentLayout = (ViewGroup) view.findViewById(R.id.home_content);
        noDataLayout = (HomeSubLayout) view.findViewById(R.id.home_no_data);
        regLayout = (HomeRegLayout) view.findViewById(R.id.home_reg);

        View.OnClickListener headerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeaderClick(v);
            }
        };
        headerView.setOnClickListener(headerClick);
        newItemsButton.setOnClickListener(headerClick);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = createAdapter();
        receiver = new LoadReceiver();
        refreshViews();
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = getBroadcastFilter();
        if (filter != null) {
            getActivity().registerReceiver(receiver, filter);
        }
        refreshViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getBroadcastFilter() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh_menu_item) {
            reload();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries the panel's URI again, which also asks the server for fresh data.
     */
    public void reload() {
        deliveries = 0;
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    /**
     * Reloads the panel; with clearCache the rows shown so far are dropped first, so the panel
     * shows its loading state until the new data arrives.
     */
    public void updateContentUri(boolean clearCache) {
        if (clearCache && adapter != null) {
            dataLoaded = false;
            showCursor(null);
        }
        reload();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), getContentUri(), getProjection(), null, null, getSortOrder());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The first delivery holds the cached rows, the second the server's; further provider
        // changes would only query the server again.
        if (++deliveries >= 2) {
            dataLoaded = true;
            loader.stopLoading();
        }
        showCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader closes its cursor, so the adapter lets go of it.
        cursorHolder.currentCursor = null;
        adapter.swapCursor(null);
    }

    private void showCursor(Cursor cursor) {
        cursorHolder.currentCursor = cursor;
        adapter.swapCursor(cursor);
        resultCount = (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) ? getCount(cursor) : 0;
        if (cursor != null && resultCount > 0) {
            // Rows already in the cache count as loaded.
            dataLoaded = true;
        }
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            rowViews.clear();
            if (cursor == null) {
                onCursorReset();
            } else {
                onCursorChanged();
            }
        }
        refreshViews();
    }

    private void refreshViews() {
        if (contentLayout == null || adapter == null || !isAdded()) {
            return;
        }
        String title = getTitleOverride();
        if (title == null) {
            title = getTitle();
        }
        headerView.setVisibility(hasCustomHeader() ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        setTextOrHide(subtitleView, getSubtitle());
        setTextOrHide(countView, showCountHeader() ? String.valueOf(resultCount) : null);
        setTextOrHide(newItemsButton, getNewItemsLabel());
        loadingView.setText(getLoadingText());
        loadingView.setVisibility(dataLoaded ? View.GONE : View.VISIBLE);

        User user = UserProvider.getUser(getActivity());
        boolean subscriber = user != null && user.isMobileSubscriber();
        boolean empty = resultCount == 0 || adapter.getCount() == 0;

        boolean showNoData = dataLoaded && empty && isEmptyStateEnabled();
        noDataLayout.setVisibility(showNoData ? View.VISIBLE : View.GONE);
        if (showNoData) {
            setTextOrHide(noDataLayout.getNoDataTitle(), getEmptyTitle());
            setTextOrHide(noDataLayout.getNoDataMessage(), getEmptyMessage());
        }

        boolean showReg = !empty && !subscriber;
        regLayout.setVisibility(showReg ? View.VISIBLE : View.GONE);
        if (showReg) {
            regLayout.getTitle().setText(title);
            setTextOrHide(regLayout.getSubTitle(), getRegistrationSubTitle());
            setTextOrHide(regLayout.getMessage(), getRegistrationMessage());
            String buttonText = getSubscribeButtonText();
            if (buttonText != null) {
                regLayout.getActionButton().setText(buttonText);
            }
        }

        // Rows of the previous pass are replaced; a custom header the panel added stays.
        for (View row : rowViews) {
            contentLayout.removeView(row);
        }
        rowViews.clear();
        if (!empty && subscriber) {
            AdapterView.OnItemClickListener itemClickListener = createItemClickListener();
            for (int position = 0; position < Math.min(adapter.getCount(), MAX_ROWS); position++) {
                View row = adapter.getView(position, null, contentLayout);
                row.setOnClickListener(new RowClickListener(position, itemClickListener));
                contentLayout.addView(row);
                rowViews.add(row);
            }
        }
    }

    private static void setTextOrHide(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens what a row stands for: the panel's own listener when it has one, otherwise the
     * member's profile.
     */
    private class RowClickListener implements View.OnClickListener {
        private final int position;
        private final AdapterView.OnItemClickListener itemClickListener;

        RowClickListener(int position, AdapterView.OnItemClickListener itemClickListener) {
            this.position = position;
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            long id = adapter.getItemId(position);
            onItemClick(id);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(null, v, position, id);
            } else {
                ProfileNavigator.openProfile(getActivity(), id, REQUEST_PROFILE);
            }
        }
    }

    /**
     * Ends the loading state when the sync service reports back; an error leaves the panel empty.
     */
    private class LoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchLog.e(TAG, "Home panel load failed: " + HomeFragment.this.getClass().getSimpleName());
            }
            dataLoaded = true;
            refreshViews();
        }
    }
}
