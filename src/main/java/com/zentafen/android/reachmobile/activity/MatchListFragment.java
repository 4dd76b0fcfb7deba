package com.zentafen.android.reachmobile.activity;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zentafen.android.reachmobile.R;

/**
 * Lifecycle hooks report fragment start and stop to the New Relic state monitor as activity start
 * and stop, so this fragment counts toward foreground state.
 */
@Instrumented
public abstract class MatchListFragment extends ListFragment implements TraceFieldInterface,
        SwipeRefreshLayout.OnRefreshListener {
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Empty click hooks that subclasses override only when their rows or headers are clickable.
     */
    public void onProfileActionViewClick(View view) {}
    public void onHeaderClick(View view) {}

    /**
     * A layout holding swipe_container refreshes by pulling the list; a subclass that sets up its
     * own refresh layout keeps it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View container = view.findViewById(R.id.swipe_container);
        if (swipeRefreshLayout == null && container instanceof SwipeRefreshLayout) {
            swipeRefreshLayout = (SwipeRefreshLayout) container;
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * The list layouts bring their own empty view (android:id/empty), where ListFragment's own
     * setEmptyText refuses to work: the text goes to that view when it is a text view.
     */
    @Override
    public void setEmptyText(CharSequence text) {
        View empty = getListView().getEmptyView();
        if (empty instanceof TextView) {
            ((TextView) empty).setText(text);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        onItemClick(l, v, position, id);
    }

    /**
     * Row tap hook of the list screens.
     */
    public void onItemClick(ListView l, View v, int position, long id) {}

    /**
     * Pull to refresh. Each hook hands on to the next, so a subclass overrides the one it names;
     * the last ends the refresh animation.
     */
    @Override
    public void onRefresh() {
        startRefresh();
    }

    protected void startRefresh() {
        onRefreshRequested();
    }

    protected void onRefreshRequested() {
        refreshList();
    }

    protected void refreshList() {
        reloadStream();
    }

    protected void reloadStream() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

}
