/*
 * Application singleton that sets up push messaging, crash reporting, the tracking SDKs and a
 * background database copy at startup, then serves a lazily built Volley request queue and image
 * loader to the rest of the app. Facebook, Liftoff and MobileAppTracker calls each check their
 * field for null, so an SDK whose setup failed is skipped later. The locale is checked at startup
 * and on every configuration change, and a change of site signs the user out. An activity counter
 * then decides whether the next activity created is redirected to LoginActivity.
 */
package com.zentafen.android.reachmobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zentafen.android.matchcore.Database;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.SiteTrackingDetail;
import com.zentafen.android.matchcore.sync.LoginService;
import com.zentafen.android.matchcore.utility.LruBitmapCache;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.utility.MobileAppTrackerCallback;
import com.mobileapptracker.MobileAppTracker;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import java.util.Locale;

public class MatchApplication
        extends Application
{
    public static final String TAG = MatchApplication.class.getSimpleName();
    /**
     * Assigned in onCreate, so getInstance returns null until the framework has created the
     * application.
     */
    private static MatchApplication instance;
    MobileAppTracker mobileAppTracker;
    private final String mobileAppTrackerKey = "YOUR_MAT_CONVERSION_KEY";
    private final String mobileAppTrackerId = "YOUR_MAT_ADVERTISER_ID";
    /**
     * Filled from the secure settings ANDROID_ID in onCreate and only logged here.
     */
    private String androidId = "";
    /**
     * This field and imageLoader are built on first request by their getters and kept for the life
     * of the process.
     */
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private AppEventsLogger facebookLogger;
    private io.liftoff.sdk.Liftoff liftoffSdk;

    /**
     * Counts started activities and carries the redirect flag that updateLocale sets.
     */
    private ActivityLifecycleTracker lifecycleTracker;

    public static synchronized MatchApplication getInstance()
    {
        return instance;
    }

    public void onCreate()
    {
        super.onCreate();
        // Assigned first, so code reached from the rest of onCreate can already use getInstance.
        instance = this;

        MatchLog.v(TAG, "Application created");

        AirshipConfigOptions options = new AirshipConfigOptions();
        options.l_2 = true;
        options.c = "YOUR_AIRSHIP_APP_KEY";
        options.d = "YOUR_AIRSHIP_APP_SECRET";
        options.a = "YOUR_AIRSHIP_APP_KEY";
        options.b = "YOUR_AIRSHIP_APP_SECRET";
        options.h = "YOUR_GCM_SENDER_ID";
        // takeOff must run before shared() on the next line.
        UAirship.takeOff(this, options);
        UAirship.shared().m().a(false);

        // parseBoolean accepts only "true", in any case, so any other resource value leaves crash
        // reporting off.
        if (Boolean.parseBoolean(getResources().getString(R.string.CRASHLYTICS))) {
            com.crashlytics.android.Crashlytics.start(this);
        }

        // The database copy runs on its own thread and is not awaited, so onCreate continues at
        // once.
        startBackgroundThread();
        this.androidId = Settings.Secure.getString(getContentResolver(), "android_id");
        MatchLog.v("AndroidId", "Android id -> " + this.androidId);

        // An exception from init or from the calls after it is swallowed. That leaves the field
        // either null or set, and later tracking calls check it for null.
        if (this.mobileAppTracker == null)
        {
            try
            {
                MobileAppTracker.init(getApplicationContext(), this.mobileAppTrackerId, this.mobileAppTrackerKey);
                this.mobileAppTracker = MobileAppTracker.getInstance();
                MobileAppTrackerCallback callback = new MobileAppTrackerCallback();
                this.mobileAppTracker.a(callback);

            }
            catch (Exception localException) {}
        }

        initLiftoffSdk();
        initFacebook();

        // Must be created before updateLocale below, which writes its fields. Registering it here
        // means every activity created from now on is counted.
        lifecycleTracker = new ActivityLifecycleTracker();
        registerActivityLifecycleCallbacks(lifecycleTracker);

        // Checks the locale at startup too, not only in onConfigurationChanged.
        updateLocale(getResources().getConfiguration().locale);
    }

    public void onLowMemory()
    {
        System.gc();
        System.gc();
        System.gc();
        super.onLowMemory();
    }

    private void startBackgroundThread()
    {
        Thread localThread = new Thread(new BackgroundInitTask(this));
        localThread.start();
    }

    private void initLiftoffSdk()
    {
        try
        {
            // 0 is ConnectionResult.SUCCESS. Without Play services liftoffSdk stays null and
            // logLiftoffEvent does nothing, and the null check keeps a second call from starting
            // another session.
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if ((this.liftoffSdk == null) && (result == 0))
            {
                this.liftoffSdk = io.liftoff.sdk.Liftoff.getInstance(this, "YOUR_LIFTOFF_API_KEY");
                this.liftoffSdk.startSession();
            }
        }
        catch (Exception localException)
        {
        }
    }

    private void initFacebook()
    {
        try
        {
            // sdkInitialize has to come before activateApp and newLogger. If any step throws,
            // facebookLogger can stay null and logFacebookEvent does nothing.
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
            if (this.facebookLogger == null) {
                this.facebookLogger = AppEventsLogger.newLogger(this, "YOUR_FACEBOOK_APP_ID");
            }
        }
        catch (Exception localException)
        {
            MatchLog.e(TAG, "FacebookSDK Exception: " + localException.getMessage());
            localException.printStackTrace();
        }
    }

    public RequestQueue getRequestQueue()
    {
        if (this.requestQueue == null) {
            // Built with the application context, so the queue holds no Activity.
            this.requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return this.requestQueue;
    }

    public ImageLoader getImageLoader()
    {
        // Called for its side effect: the ImageLoader constructor below reads the field directly,
        // which would still be null on a first call without this.
        getRequestQueue();
        if (this.imageLoader == null) {
            // LruBitmapCache is the in-memory bitmap cache that the loader checks before it makes
            // a network request.
            this.imageLoader = new ImageLoader(this.requestQueue, new LruBitmapCache());
        }
        return this.imageLoader;
    }

    public void onConfigurationChanged(Configuration paramConfiguration)
    {
        super.onConfigurationChanged(paramConfiguration);

        MatchLog.d(TAG, "onConfigurationChanged");
        updateLocale(paramConfiguration.locale);
    }

    /**
     * Maps both the new locale and the stored last locale to sites and stores the new one before
     * acting. A repeated call with the same locale therefore finds equal sites and does not sign
     * out again. Two locales that map to equal SiteTrackingDetail values leave the user signed in.
     * Locales that map to different sites sign out and arm the redirect.
     */
    private void updateLocale(Locale locale)
    {
        MatchLog.d(TAG, "updateLocale: %s", locale);

        Genetics genetics = Genetics.getInstance(this);
        SiteTrackingDetail newSite = SiteTrackingDetail.get(locale);
        SiteTrackingDetail lastSite = SiteTrackingDetail.get(genetics.getLastLocale());

        genetics.setLastLocale(locale);
        if (!newSite.equals(lastSite))
        {
            MatchLog.d(TAG, "site changed from %s to %s. signing out", lastSite, newSite);

            // Local Genetics state is signed out directly, then LoginService is started with the
            // SIGN_OUT action for its own handling.
            Genetics.getInstance(this).signOut();

            Intent intent = new Intent(this, LoginService.class);
            intent.setAction("com.zentafen.intent.action.SIGN_OUT");
            startService(intent);

            // Only while no activity runs: the next one created is sent back to LoginActivity
            lifecycleTracker.localeChanged = lifecycleTracker.activityCount == 0;
        }
    }

    public MobileAppTracker getMobileAppTracker()
    {
        return this.mobileAppTracker;
    }

    /**
     * Each call returns a new wrapper that reads the outer mobileAppTracker only when used.
     */
    public LaunchTracker getLaunchTracker()
    {
        return new LaunchTracker();
    }

    public AdexAnalyticModule getAdexAnalyticModule()
    {
        return new AdexAnalyticModule();
    }

    /**
     * Reports an app event to the Facebook and Liftoff SDKs.
     */
    public void trackEvent(String event)
    {
        // Each SDK call is null-checked and guarded separately, so a failure in Facebook logging
        // does not stop the Liftoff call.
        logFacebookEvent(event);
        logLiftoffEvent(event);
    }

    /**
     * Reports a conversion (a purchase) to MobileAppTracker; nothing when its setup failed.
     */
    public void trackConversion(String event)
    {
        if (this.mobileAppTracker != null) {
            this.mobileAppTracker.measureAction(event);
        }
    }

    private AppEventsLogger getFacebookLogger()
    {
        return this.facebookLogger;
    }

    private io.liftoff.sdk.Liftoff getLiftoffSdk()
    {
        return this.liftoffSdk;
    }

    public void logFacebookEvent(String event)
    {
        AppEventsLogger logger = getFacebookLogger();
        if (logger != null) {
            try
            {
                // SDK exceptions are logged rather than rethrown, so tracking does not interrupt
                // the caller.
                logger.logEvent(event);
            }
            catch (Exception localException)
            {
                MatchLog.e(TAG, "Error logging Facebook event: " + localException.getMessage());
                localException.printStackTrace();
            }
        }
    }

    public void logLiftoffEvent(String event)
    {
        io.liftoff.sdk.Liftoff liftoffSdk = getLiftoffSdk();
        if (liftoffSdk != null) {
            try
            {
                liftoffSdk.recordEvent(event);
            }
            catch (Exception localException)
            {
                MatchLog.e(TAG, "Error logging Liftoff event: " + localException.getMessage());
                localException.printStackTrace();
            }
        }
    }

    /**
     * Copies the profile question database out of the assets off the main thread, so the first
     * screen that reads it does not wait for the copy.
     */
    private static class BackgroundInitTask
            implements Runnable
    {
        private final MatchApplication application;

        BackgroundInitTask(MatchApplication application)
        {
            this.application = application;
        }

        public void run()
        {
            try
            {
                // The returned database is discarded, and a failure is only logged.
                Database.getDatabase(this.application, Database.PROFILE_DB);
            }
            catch (Exception localException)
            {
                MatchLog.e(TAG, "Profile database copy failed: " + localException.getMessage());
            }
        }
    }

    /**
     * Reports an app launch to MobileAppTracker as a session.
     */
    public class LaunchTracker
    {
        public void onLaunch()
        {
            if (MatchApplication.this.mobileAppTracker != null) {
                MatchApplication.this.mobileAppTracker.c();
            }
        }
    }

    /**
     * Reports analytics events to AdX.
     */
    public class AdexAnalyticModule
    {
        public void trackAnalytic(String event)
        {
            com.AdX.tag.AdXConnect.getAdXConnectEventInstance(MatchApplication.this, event, "", "");
        }
    }

    /**
     * activityCount rises in onActivityStarted and falls in onActivityStopped, so it counts
     * activities started but not yet stopped. For example, launching A takes it from 0 to 1, A
     * starting B takes it to 2, and A stopping brings it back to 1. Pressing home then stops B and
     * brings it to 0.
     */
    private class ActivityLifecycleTracker
            implements Application.ActivityLifecycleCallbacks
    {
        private int activityCount;
        private boolean localeChanged;

        private ActivityLifecycleTracker() {}

        public void onActivityCreated(Activity activity, Bundle bundle)
        {
            // onActivityCreated fires before onActivityStarted, so the first activity of a launch
            // from the background is seen here with a count of 0.
            if (this.activityCount == 0)
            {
                MatchLog.d(MatchApplication.TAG, "no activities running. creating %s", activity.getClass().getSimpleName());
                if (this.localeChanged)
                {
                    // The flag is cleared before the type check, so it redirects at most once, and
                    // a LoginActivity created first simply uses it up.
                    this.localeChanged = false;
                    if (!(activity instanceof LoginActivity))
                    {
                        MatchLog.d(MatchApplication.TAG, "resetting to LoginActivity due to locale change");
                        Intent intent = new Intent(MatchApplication.this.getApplicationContext(), LoginActivity.class);
                        // CLEAR_TOP removes activities above an existing LoginActivity in its
                        // task. NEW_TASK is needed because startActivity runs on the application
                        // context, not on an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Finishing the activity being created keeps it from sitting behind
                        // LoginActivity.
                        activity.finish();
                    }
                }
            }
        }

        public void onActivityStarted(Activity activity)
        {
            // The post-increment compares the old value, so this logs when the first activity
            // starts.
            if (this.activityCount++ == 0) {
                MatchLog.d(MatchApplication.TAG, "no activities running. starting %s", activity.getClass().getSimpleName());
            }
        }

        public void onActivityResumed(Activity activity) {}

        public void onActivityPaused(Activity activity) {}

        public void onActivityStopped(Activity activity)
        {
            // The pre-decrement logs when the last started activity stops and the count reaches 0.
            if (--this.activityCount == 0) {
                MatchLog.d(MatchApplication.TAG, "No more activities running. stopping %s", activity.getClass().getSimpleName());
            }
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

        public void onActivityDestroyed(Activity activity) {}
    }
}
