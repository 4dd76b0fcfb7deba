/*
 * The members the member has made a favourite, read from FavoriteProvider (which has
 * FavoriteService load each page from the server) and shown like the other MatchList screens.
 * Deleting a row removes the favourite on the server.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.FavoriteProfile;
import com.zentafen.android.matchcore.dto.IdHandle;
import com.zentafen.android.matchcore.provider.FavoriteProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.FavoriteService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.RefreshTimer;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;

/**
 * FavoritesList shares all its list behaviour with MatchList and supplies only what makes this
 * list differ: the provider URI and projection, the broadcast filters, the analytics and session
 * page names and the drawer row. The delete path is the one added here.
 */
public class FavoritesList extends MatchList<FavoriteProfile> {
    private static final String TAG = FavoritesList.class.getSimpleName();

    /**
     * Each delete answer goes to MatchList.onError when it carries an error extra, and otherwise
     * to onDataChanged. The receiver is registered in onResume and unregistered in onPause, so
     * answers are heard only while the screen is in front.
     */
    public BroadcastReceiver deleteReceiver = new DeleteReceiver(this);

    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(activity, FavoritesList.class), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so whatever MatchList.onCreate does with the
        // views acts on this screen's layout.
        setContentView(R.layout.favorites_list);
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_my_favorites);
        drawerHandleId = R.id.launcher_favorited_me;
        AnalyticsService.sendAnalytics(this, new AnalyticsData(getAnalyticsPage() + "PV"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer row at the Favorites ordinal of Constants.NAVIGATION is checked again on each
        // resume.
        drawerList.setItemChecked(Constants.NAVIGATION.Favorites.ordinal(), true);
        // The refresh timer is keyed by TAG. onPause resets that key when the screen finishes.
        if (RefreshTimer.canRefresh(TAG)) {
            MatchLog.Info(TAG, "Refresh allowed.");
            refresh();
        }
        registerReceiver(deleteReceiver, getDeleteFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(deleteReceiver);
        if (!isFinishing()) {
            LoginActivity.setLaunchHomeAction("com.zentafen.intent.action.ACTION_LAUNCH_FAVORITES");
        } else {
            RefreshTimer.reset(TAG);
        }
    }

    private IntentFilter getDeleteFilter() {
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.DELETE");
        filter.addCategory("com.zentafen.intent.category.FAVORITE");
        return filter;
    }

    @Override
    public void onProfileDelete(View view) {
        // The row's tag must be the IdHandle that MatchCursorAdapter.bindView sets on each row. An
        // untagged row, or an id of 0 or below, does nothing.
        long id = 0;
        if (view.getTag() != null) {
            id = ((IdHandle) view.getTag()).mId;
        }
        if (id > 0) {
            AnalyticsService.sendAnalytics(this, new AnalyticsData("Delete" + getAnalyticsPage()));
            showLoadingIndicator();
            FavoriteService.deleteFavorite(this, id, 0);
        }
    }

    public void onNoDataButtonClick(View view) {
        openSearch();
    }

    /**
     * Flags 8 asks for a fresh copy from the server.
     */
    @Override
    protected void setLoading(boolean loading) {
        // The page number comes from pagesLoaded. For example, with 2 pages loaded and loading
        // true, the URI is CONTENT_URI?Page=2&Flags=8.
        contentUri = FavoriteProvider.CONTENT_URI.buildUpon()
                .appendQueryParameter("Page", pagesLoaded + "")
                .appendQueryParameter("Flags", loading ? "8" : "0")
                .build();
    }

    @Override
    protected String[] getProjection() {
        return FavoriteProvider.FAVORITE_CONTENT_PROJECTION;
    }

    @Override
    protected Class<FavoriteProfile> getProfileClass() {
        return FavoriteProfile.class;
    }

    @Override
    protected Uri getContentUri() {
        // Unlike the contentUri field built in setLoading, this returns the bare URI with no Page
        // or Flags parameters.
        return FavoriteProvider.CONTENT_URI;
    }

    @Override
    protected IntentFilter getReceiverFilter() {
        // Matches the GET broadcasts of the FAVORITE category, which are the answers to the page
        // loads.
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.FAVORITE");
        return filter;
    }

    @Override
    protected int getButtonResId() {
        return R.id.launcher_favorited_me;
    }

    @Override
    protected String getAnalyticsPage() {
        return "Favorites";
    }

    @Override
    protected String getSessionPageName() {
        return "Favorites";
    }
}
