/*
 * Stand-in for the New Relic Android agent, which can't be had: only the members the app uses.
 * Keeps the count of started activities that the agent watches.
 */
package com.newrelic.agent.android.background;

public class ApplicationStateMonitor {

    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

    private int mStartedActivities;

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void activityStarted() {
        mStartedActivities++;
    }

    public synchronized void activityStopped() {
        if (mStartedActivities > 0) {
            mStartedActivities--;
        }
    }
}
