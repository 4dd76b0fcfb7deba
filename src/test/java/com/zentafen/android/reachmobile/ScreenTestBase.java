package com.zentafen.android.reachmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.zentafen.android.matchcore.sync.SyncTestBase;
import com.zentafen.android.reachmobile.activity.home.HomeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Shared steps of the screen tests: the member signs in through the launcher's own fields, each
 * screen is opened with the intent the screen before it started, and the services the app starts
 * run as Android runs them (on their worker thread, their answers delivered to the screens).
 */
public abstract class ScreenTestBase extends SyncTestBase {

    @Before
    public void bindRealServices() {
        // Binding to the app's own services reaches them, as on a phone (Robolectric's default answers null).
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void unbindRealServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Starts the launcher screen, signs the member in through its fields and returns the screen. */
    protected LoginActivity signInThroughLauncher(String handle, String password) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        // With no member stored the launcher opens the spotlight landing over the form (AccountScreensTest's
        // landing tests go through it); here the member uses the form.
        shadowOf(login).clearNextStartedActivities();
        ((EditText) login.findViewById(R.id.editUsername)).setText(handle);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        click(login, login.getString(R.string.login_sign_in));
        runServices();
        return login;
    }

    /** Signs the member in from the launcher and opens home as the sign-in screen starts it. */
    protected HomeView signInToHome(String handle) {
        LoginActivity login = signInThroughLauncher(handle, PASSWORD);
        HomeView home = open(login, HomeView.class);
        runServices();
        return home;
    }

    /** Opens the screen that an activity started last, with its intent, and resumes it. */
    protected <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next).setup().get();
        assertFalse(screen.isFinishing());
        return screen;
    }

    /** Clicks the first view of the screen that shows this text. */
    protected static void click(Activity screen, CharSequence text) {
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a page address to the screen's web view client, as a phone's WebView does once loaded. */
    protected void pageFinished(WebView web, String url) {
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        runServices();
    }

    protected static boolean back(Activity screen) {
        return screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The app's long-running services (not IntentServices) started so far, one instance each, as on a phone. */
    private final Map<Class<?>, Service> running = new HashMap<Class<?>, Service>();

    /**
     * Runs every service the app has started, in order, until none is left (as Android would),
     * delivering their broadcasts to the screens. Returns the intents of the services run.
     */
    protected List<Intent> runServices() {
        List<Intent> ran = new ArrayList<Intent>();
        for (int round = 0; round < 100; round++) {
            Intent intent = shadowOf(context).getNextStartedService();
            if (intent == null) {
                break;
            }
            Class<?> type = serviceType(intent);
            if (type != null && Service.class.isAssignableFrom(type)) {
                ran.add(intent);
                if (IntentService.class.isAssignableFrom(type)) {
                    handle(type.asSubclass(IntentService.class), intent);
                } else {
                    if (!running.containsKey(type)) {
                        running.put(type, Robolectric.buildService(type.asSubclass(Service.class), intent).create().get());
                    }
                    running.get(type).onStartCommand(intent, 0, round);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ran;
    }

    /** The instance of a long-running service that runServices started. */
    protected <T extends Service> T running(Class<T> type) {
        return type.cast(running.get(type));
    }

    private static Class<?> serviceType(Intent intent) {
        try {
            return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
