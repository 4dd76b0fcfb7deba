/*
 * The member's connections, the members they have been in touch with, read from
 * ConnectionProvider (which has ConnectionService load each page from the server) and shown like
 * the other MatchList screens. A row opens OurHistory with that connection (behind the subscription
 * wall); deleting a row removes the connection on the server.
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
import com.zentafen.android.matchcore.dto.ConnectionProfile;
import com.zentafen.android.matchcore.dto.IdHandle;
import com.zentafen.android.matchcore.provider.ConnectionProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.ConnectionService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.RefreshTimer;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;

public class ConnectionsList extends MatchList<ConnectionProfile> {
    private static final String TAG = ConnectionsList.class.getSimpleName();

    /**
     * Handles connection delete broadcasts, and is registered only between onResume and onPause.
     */
    public BroadcastReceiver deleteReceiver = new DeleteReceiver(this);

    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ConnectionsList.class), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so whatever the superclass does there
        // already sees this layout.
        setContentView(R.layout.connections_list);
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_connections);
        drawerHandleId = R.id.launcher_connections;
        // The page-view event name is the analytics page plus PV, here "ConnectionsPV".
        AnalyticsService.sendAnalytics(this, new AnalyticsData(getAnalyticsPage() + "PV"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the Connections entry of the drawer, found by its NAVIGATION ordinal, as the
        // current screen.
        drawerList.setItemChecked(Constants.NAVIGATION.Connections.ordinal(), true);
        // The refresh timer is keyed by this class's tag and is reset in onPause when the screen
        // finishes.
        if (RefreshTimer.canRefresh(TAG)) {
            MatchLog.Info(TAG, "Refresh allowed.");
            refresh();
        }
        // Registered here and unregistered in onPause, so each resume is matched by exactly one
        // unregister.
        registerReceiver(deleteReceiver, getDeleteFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(deleteReceiver);
        // Pausing without finishing, as when another screen comes on top or the app goes to the
        // background, records Connections as the screen LoginActivity reopens; finishing resets
        // the refresh timer instead.
        if (!isFinishing()) {
            LoginActivity.setLaunchHomeAction("com.zentafen.intent.action.ACTION_LAUNCH_CONNECTIONS");
        } else {
            RefreshTimer.reset(TAG);
        }
    }

    private IntentFilter getDeleteFilter() {
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.DELETE");
        filter.addCategory("com.zentafen.intent.category.CONNECTION");
        return filter;
    }

    /**
     * A row opens the history with this connection, from which the profile can be opened.
     */
    @Override
    protected void onProfileSelected(long id) {
        // The row id is looked up in ConnectionProvider, and an id with no stored connection does
        // nothing.
        ConnectionProfile connection = ConnectionProvider.getProfileById(this, id);
        if (connection != null) {
            Intent intent = new Intent(this, OurHistory.class);
            intent.putExtra("ConnectionProfile", connection);
            // The whole ConnectionProfile goes to OurHistory under the extra "ConnectionProfile",
            // started with request code 9998.
            startActivityForResult(intent, 9998);
        }
    }

    /**
     * Opening a connection is for subscribers; others get the subscription wall with the
     * connections text.
     */
    @Override
    protected int getContentType() {
        return com.zentafen.android.matchcore.Database.CONNECTIONS_LANDING_COPY;
    }

    @Override
    public void onProfileDelete(View view) {
        // A view without an IdHandle tag leaves id at 0. Only a positive id sends the analytics
        // event and the delete, so untagged rows are ignored.
        long id = 0;
        if (view.getTag() != null) {
            id = ((IdHandle) view.getTag()).mId;
        }
        if (id > 0) {
            AnalyticsService.sendAnalytics(this, new AnalyticsData("Delete" + getAnalyticsPage()));
            showLoadingIndicator();
            // deleteReceiver listens for the DELETE action in the CONNECTION category while the
            // screen is resumed.
            ConnectionService.deleteConnection(this, id, 0);
        }
    }

    public void onNoDataButtonClick(View view) {
        openSearch();
    }

    /**
     * Newest activity first; Flags 8 asks for a fresh copy from the server.
     */
    @Override
    protected void setLoading(boolean loading) {
        // The query URI carries the pages loaded so far, the Flags value and the last-event
        // ordering. For example, pagesLoaded 2 with loading true gives Page=2 and Flags=8, and
        // with loading false gives Flags=0.
        contentUri = ConnectionProvider.CONNECTION_CONTENT_URI.buildUpon()
                .appendQueryParameter("Page", pagesLoaded + "")
                .appendQueryParameter("Flags", loading ? "8" : "0")
                .appendQueryParameter(ConnectionProvider.ORDER_BY, ConnectionProvider.ORDER_BY_LASTEVENT)
                .build();
    }

    @Override
    protected String[] getProjection() {
        return ConnectionProvider.CONNECTION_CONTENT_PROJECTION;
    }

    @Override
    protected Class<ConnectionProfile> getProfileClass() {
        return ConnectionProfile.class;
    }

    @Override
    protected Uri getContentUri() {
        // Unlike contentUri built in setLoading, this is the bare connection URI, with no page,
        // flag or order parameters.
        return ConnectionProvider.CONNECTION_CONTENT_URI;
    }

    @Override
    protected IntentFilter getReceiverFilter() {
        // Page loads are announced as the LOAD action in the CONNECTION category, the same
        // category as deletes but a different action.
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.LOAD");
        filter.addCategory("com.zentafen.intent.category.CONNECTION");
        return filter;
    }

    @Override
    protected int getButtonResId() {
        // The same drawer id that onCreate sets as drawerHandleId.
        return R.id.launcher_connections;
    }

    @Override
    protected String getAnalyticsPage() {
        // The analytics and session page names are both "Connections", which is also the base of
        // the event names ConnectionsPV and DeleteConnections.
        return "Connections";
    }

    @Override
    protected String getSessionPageName() {
        return "Connections";
    }
}
