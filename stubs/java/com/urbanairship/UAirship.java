/*
 * Stand-in for the Urban Airship push SDK, which can't be had: only the members the app uses.
 * takeOff sets up the push manager, which gives the app its channel id and
 * hands pushes on to the app's own push receivers.
 */
package com.urbanairship;

import android.app.Application;
import android.util.Log;

import com.urbanairship.push.PushManager;

public class UAirship {

    private static final String TAG = "UAirship";

    private static UAirship sShared;

    private final PushManager mPushManager;

    private UAirship(Application application) {
        mPushManager = new PushManager(application);
    }

    /**
     * Sets the SDK up for the application; called once, from Application.onCreate.
     */
    public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
        sShared = new UAirship(application);
        Log.i(TAG, "takeOff with app key " + options.getAppKey() + ", channel " + sShared.mPushManager.t());
    }

    /**
     * @return the instance set up by takeOff
     * @throws IllegalStateException when takeOff has not run
     */
    public static synchronized UAirship shared() {
        if (sShared == null) {
            throw new IllegalStateException("UAirship.takeOff has not been called");
        }
        return sShared;
    }

    /**
     * @return the push manager
     */
    public PushManager m() {
        return mPushManager;
    }
}
