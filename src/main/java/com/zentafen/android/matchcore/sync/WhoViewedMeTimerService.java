/*
 * Delays and debounces who-viewed-me calls, so that only the most recent profile view in a
 * one-second quiet period is sent through SessionLoggingService.sendWVM. timedWVM adds a WVMBean
 * to the singleton's queue and interrupts its BackgroundTimerTask thread. The thread drains the
 * queue keeping only the last bean, waits WHO_VIEWED_ME_DELAY, and sends it unless a newer enqueue
 * cut the wait short. With an empty queue it sleeps in ten-minute spans and stops itself once more
 * than DEEP_SLEEP_MAX of them pass in a row. The enqueue and the idle shutdown check both lock the
 * class, so a bean cannot be added between the empty check and the shutdown.
 */
package com.zentafen.android.matchcore.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WhoViewedMeTimerService extends Service {
    public static final long WHO_VIEWED_ME_DELAY = 1000L;
    /**
     * 600000 ms; idle sleep length, ended early by an interrupt from timedWVM.
     */
    public static final long WHO_VIEWED_ME_DEEP_SLEEP_DELAY = 10 * 60 * 1000L;
    /**
     * The thread stops once the counter exceeds this value, that is after two uninterrupted deep
     * sleeps in a row, about twenty minutes idle.
     */
    private static final int DEEP_SLEEP_MAX = 1;
    private static final String TAG = "WhoViewedMeTimerService";
    /**
     * Current instance, set by the constructor and cleared by onDestroy; getInstance recreates it
     * on demand.
     */
    private static WhoViewedMeTimerService sInstance;
    private static boolean isFirstCall = true;
    private Queue<WVMBean> mQueue;
    private BackgroundTimerTask mTimer;

    /**
     * Class-synchronized like getInstance; the interrupt wakes the timer thread from either a deep
     * sleep or a running countdown so it picks up the new bean.
     */
    public static synchronized void timedWVM(Context context, String path, long viewedId) {
        MatchLog.v(TAG, "WVM - timedWhoViewedMe: " + viewedId);

        WVMBean wvmb = new WVMBean(context, path, viewedId);

        Queue<WVMBean> q = getInstance().getQueue();
        q.add(wvmb);
        getInstance().mTimer.interrupt();
    }

    private synchronized Queue<WVMBean> getQueue() {
        return mQueue;
    }

    public WhoViewedMeTimerService() {
        this(null);
    }

    /**
     * Creates a new queue, seeded with wvmb if given, starts the timer thread and records this
     * object as sInstance, then pauses the calling thread for 200 ms.
     */
    public WhoViewedMeTimerService(WVMBean wvmb) {
        MatchLog.v(TAG, " ------ WVM WhoViewedMeService() ------");

        if (sInstance == null || mTimer == null || !mTimer.isAlive()) {
            mQueue = new ConcurrentLinkedQueue<WVMBean>();

            if (wvmb != null) {
                mQueue.add(wvmb);
            }
            mTimer = new BackgroundTimerTask();
            mTimer.start();
            isFirstCall = true;
            sInstance = this; // keep a copy of the current instance
            try {
                Thread.sleep(200l);
            } catch (Exception e) {
                // don't care
            }
        }
    }

    /**
     * The instance is built directly with the constructor rather than started by the system, so
     * the system service lifecycle plays no part in creating it.
     */
    private static synchronized WhoViewedMeTimerService getInstance() {
        if (sInstance == null) {
            sInstance = new WhoViewedMeTimerService();
        }
        return sInstance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stops the timer thread, drops the queue and clears sInstance, so the next timedWVM builds a
     * fresh instance and thread.
     */
    @Override
    public void onDestroy() {
        MatchLog.v(TAG, " ---------- WVMService Stopped ----------- ");
        if (mTimer != null) {
            if (mTimer.isAlive()) {
                mTimer.stopTimer();
            }
            mTimer = null;
        }
        mQueue = null;
        sInstance = null;
        super.onDestroy();
    }

    /**
     * Calls onDestroy directly; the timer thread uses this to shut down when idle.
     */
    public static void stopService() {
        if (sInstance != null) {
            sInstance.onDestroy();
        }
    }

    /**
     * Carries what sendWVM needs for one view: the context, the path and the viewed id.
     */
    public static class WVMBean {
        Context context;
        String path;
        long viewedId;

        public WVMBean(Context aContext, String aPath, long aViewedId) {
            context = aContext;
            path = aPath;
            viewedId = aViewedId;
        }
    }

    /**
     * Inner class so it reads the outer service's queue; each service instance starts its own
     * thread.
     */
    public class BackgroundTimerTask extends Thread {
        private static final String TAG = "BackgroundTimerTask";
        long mSleepDurationInMillis = WHO_VIEWED_ME_DELAY;
        boolean mIsRunning = false;

        public BackgroundTimerTask() {
            super();
        }

        public BackgroundTimerTask(long timerDurationInMillis) {
            super();
            this.mSleepDurationInMillis = timerDurationInMillis;
        }

        @Override
        public void run() {
            mIsRunning = true;
            WVMBean wvmb = null;
            int deepSleepCounter = 0;

            MatchLog.v(TAG, "WVM //Main background loop.. keep running until we are stopped");
            while (mIsRunning) {
                if (getQueue().isEmpty()) {
                    try {
                        MatchLog.v(TAG, "WVM entering deep sleep (" + deepSleepCounter + "/" + DEEP_SLEEP_MAX + ")");
                        Thread.sleep(WHO_VIEWED_ME_DEEP_SLEEP_DELAY);
                        deepSleepCounter++;
                    }
                    catch (InterruptedException e) {
                        MatchLog.v(TAG, "WVM main loop interrupted from deep sleep...");
                    }
                }
                else {
                    // Draining under the queue lock keeps only the newest bean; e.g. with ids 5,
                    // 7, 9 queued, 5 and 7 are logged as dropped and 9 is timed.
                    synchronized (mQueue){
                        do {
                            if (wvmb != null) {
                                MatchLog.i(TAG, "WVM new id added before timer expired. Dropping " + wvmb.viewedId);
                            }
                            wvmb = getQueue().remove();
                        } while (!mQueue.isEmpty());
                    }
                    // Handling a bean resets the idle counter.
                    deepSleepCounter = 0;
                    // The start time lets both the normal and the interrupted path check whether
                    // the full delay passed.
                    long startTime = new Date().getTime();
                    try {
                        MatchLog.i(TAG, "WVM *** Starting timer for: " + wvmb.viewedId + " for " + mSleepDurationInMillis / 1000 + "s");
                        Thread.sleep(mSleepDurationInMillis);
                        if (timerElapsed(startTime, new Date().getTime())) {
                            wvm(wvmb);
                        }
                        else {
                            MatchLog.i(TAG, "WVM Dropping ViewedId: " + wvmb.viewedId + " from main timer loop. WHY?!");
                        }
                    }
                    catch (InterruptedException e) {
                        // An interrupt at or after the full delay still sends this bean; an
                        // earlier one abandons it, and the next pass takes the newer bean from the
                        // queue.
                        if (timerElapsed(startTime, new Date().getTime())) {
                            wvm(wvmb);
                        }
                        else {
                            MatchLog.i(TAG, "WVM xxx Aborting countdown for " + wvmb.viewedId);
                        }
                    }
                }
                // Cleared so the next drain does not log this already handled bean as dropped.
                wvmb = null;
                if (deepSleepCounter > DEEP_SLEEP_MAX) {
                    // Taking the class lock, which timedWVM also holds while enqueuing, keeps a
                    // new bean from arriving between the empty check and the shutdown.
                    synchronized (WhoViewedMeTimerService.class) {
                        if (mQueue.isEmpty()) {
                            mIsRunning = false;
                            stopService();
                        }
                    }
                }
            }

        }

        /**
         * Example: started at 1000 and checked at 1999 gives 999 < 1000, so the timer has not
         * elapsed.
         */
        private boolean timerElapsed(long startTime, long endTime) {
            return (endTime - startTime) >= mSleepDurationInMillis;
        }

        private void wvm(WVMBean wvm) {
            if (wvm != null) {
                MatchLog.i(TAG, "WVM ### Invoking a WVM call for " + wvm.viewedId);
                SessionLoggingService.sendWVM(wvm.context, wvm.path, wvm.viewedId);
            }
        }

        /**
         * Clearing the flag ends the loop, and the interrupt cuts short any current sleep.
         */
        public void stopTimer() {
            mIsRunning = false;
            interrupt();
        }
    }
}
