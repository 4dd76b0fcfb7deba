package com.zentafen.android.reachmobile.activity;

import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * Lifecycle hooks report fragment start and stop to the New Relic state monitor as activity start
 * and stop, so this fragment counts toward foreground state.
 */
@Instrumented
public abstract class MatchListFragment extends ListFragment implements TraceFieldInterface {
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Empty click hooks that subclasses override only when their rows or headers are clickable.
     */
    public void onProfileActionViewClick(View view) {}
    public void onHeaderClick(View view) {}
    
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
