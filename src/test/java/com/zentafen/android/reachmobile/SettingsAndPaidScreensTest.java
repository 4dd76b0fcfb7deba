/*
 * Drives the settings, push, widget, purge and paid screens under Robolectric as a member reaches
 * them: sign in from the launcher, open each screen from the intent its parent started, and call
 * runServices after each step so started services run and their answers reach the screens. Other
 * members act through direct HTTP calls to `server` (get, seenBy), each first signing in by POST
 * to obtain its own token. Work the app does on its own threads is waited for with until, which
 * polls a condition while idling the main looper. The WidgetHost shadow records the views the app
 * posts to the widget so the widget test can read them.
 */
package com.zentafen.android.reachmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.urbanairship.UAirship;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.ProfileVisibilityManager;
import com.zentafen.android.matchcore.provider.MatchDatabaseHelper;
import com.zentafen.android.matchcore.provider.WinkProvider;
import com.zentafen.android.matchcore.sync.EmailService;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.sync.PurgeService;
import com.zentafen.android.matchcore.sync.UserService;
import com.zentafen.android.matchcore.sync.WinkService;
import com.zentafen.android.reachmobile.activity.RFFPurchase;
import com.zentafen.android.reachmobile.activity.SubscriptionView;
import com.zentafen.android.reachmobile.activity.TopSpotLive;
import com.zentafen.android.reachmobile.activity.TopSpotPostPurchase;
import com.zentafen.android.reachmobile.activity.TopSpotPurchaseView;
import com.zentafen.android.reachmobile.activity.WhoViewedMeList;
import com.zentafen.android.reachmobile.activity.home.HomeView;
import com.zentafen.android.reachmobile.activity.message.EmailDash;
import com.zentafen.android.reachmobile.activity.settings.NotificationSettings;
import com.zentafen.android.reachmobile.activity.settings.Settings;
import com.zentafen.android.reachmobile.activity.settings.SettingsTextAlerts;
import com.zentafen.android.reachmobile.notifications.WearNotificationIntentService;
import com.zentafen.android.reachmobile.widget.MatchWidgetProvider2;
import com.zentafen.android.reachmobile.widget.WidgetService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Settings, push messages, the widget, the purge and the paid screens (subscription, reply for
 * free, Top Spot) reached as a member reaches them from the launcher, against the server
 * replacement.
 */
@Config(shadows = DeviceShadows.CategoryMatching.class)
public class SettingsAndPaidScreensTest extends ScreenTestBase {

    // ---- shared steps ---------------------------------------------------------------------

    /** Opens the subscription wall from home's subscribe button and flips to its purchase page. */
    private SubscriptionView subscriptionPage(HomeView home) {
        // The click handler is called directly with no view; the wall is then found among the
        // intents home started.
        home.onSubscribeNowClick(null);
        SubscriptionView wall = open(home, SubscriptionView.class);
        // Lets the wall's start-up services finish before its subscribe button is pressed.
        runServices();
        wall.findViewById(R.id.buttonSubscribe).performClick();
        return wall;
    }

    /** Waits for the app's background threads and tasks, delivering their answers to the main thread. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; the condition is checked first, so an
        // already true condition costs no sleep.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling after each sleep runs whatever the app's threads posted to the main looper,
            // which would otherwise stay queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking once more after the loop turns a timeout into a failed test instead of a silent
        // return.
        assertTrue(done.getAsBoolean());
    }

    /** Another member's phone looks the member up by username, as a list on that phone shows her. */
    private static void seenBy(String viewer, String handle) throws Exception {
        get(viewer, "/g3/profile/handle=" + handle);
    }

    /**
     * Waits for both the username text and the visibility manager's value so later assertions
     * never read a half-loaded screen.
     */
    private Settings settings(HomeView home) throws InterruptedException {
        home.navigateTo(12);
        Settings settings = open(home, Settings.class);
        until(() -> ((TextView) settings.findViewById(R.id.username_text)).length() > 0
                && new ProfileVisibilityManager(context).IsValueAvailable());
        return settings;
    }

    // ---- subscribe --------------------------------------------------------------------------

    @Test
    public void subscribePageLeavesAnUnpaidMemberBehindThePaywall() throws Exception {
        member("sofia", "2", "1", "60601", 30, true);
        HomeView home = signInToHome("sofia");
        SubscriptionView wall = subscriptionPage(home);
        // The web view is a private field of the wall, read by reflection.
        WebView web = ReflectionHelpers.getField(wall, "webView");

        // Reports the purchase page as loaded without any purchase having been made.
        pageFinished(web, shadowOf(web).getLastLoadedUrl());
        back(wall);

        assertFalse(UserProvider.getUser(context).isMobileSubscriber());
        // Launched from home, who viewed me must send the still unpaid member back to the
        // subscription wall, which open asserts.
        WhoViewedMeList.launch(home);
        open(home, SubscriptionView.class);
    }

    @Test
    public void theConfirmationPageOfAPaidMemberShowsTheOrderAndCompletes() throws Exception {
        long id = member("marta", "2", "1", "60601", 30, true);
        server.setPaid("marta", true);
        HomeView home = signInToHome("marta");
        SubscriptionView wall = subscriptionPage(home);
        WebView web = ReflectionHelpers.getField(wall, "webView");
        User user = UserProvider.getUser(context);

        // Handing the client the confirmation page with the member's token is what the web view
        // would report after a completed payment.
        pageFinished(web, user.mSubscriptionConfirmationPage + "?MobileToken=" + user.mAuthToken);

        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The dialog must contain id * 10 + 7, so for member id 4 it must contain "47".
        assertTrue(shown, shown.contains(String.valueOf(id * 10 + 7)));
        // back returns true only when the screen consumed the key.
        assertTrue(back(wall));
        assertEquals(120, shadowOf(wall).getResultCode());
        assertTrue(wall.isFinishing());
    }

    // ---- reply for free ---------------------------------------------------------------------

    @Test
    public void replyForFreeIsOfferedToASubscriberAndLeavesWithoutAPurchase() throws Exception {
        member("nora", "2", "1", "60601", 30, true);
        server.setPaid("nora", true);
        HomeView home = signInToHome("nora");
        // Signing in as a paid member must already have set the reply-for-free subscription flag.
        assertTrue(new ProfileVisibilityManager(context).getRffSub());
        home.navigateTo(5);
        EmailDash dash = open(home, EmailDash.class);
        runServices();
        assertEquals(View.VISIBLE, dash.findViewById(R.id.header_banner).getVisibility());

        dash.onRffSubClick(null);
        RFFPurchase purchase = open(dash, RFFPurchase.class);
        WebView web = (WebView) purchase.findViewById(R.id.match_web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        // The purchase page loads the reply-for-free rate card.
        assertTrue(page, page.contains("/subscribe/offers/replyforfreeratecardmobile/"));
        pageFinished(web, page);
        // Leaving with back must close the page with a cancelled result, as no purchase happened.
        purchase.onBackPressed();

        assertTrue(purchase.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
    }

    // ---- Top Spot ---------------------------------------------------------------------------

    /** A paid member opens who viewed me and starts her free Top Spot from its header button. */
    private TopSpotLive startTopSpot(String handle) throws Exception {
        // The member is marked paid before signing in, so the user the app stores at sign-in is
        // already paid.
        server.setPaid(handle, true);
        HomeView home = signInToHome(handle);
        WhoViewedMeList.launch(home);
        WhoViewedMeList views = open(home, WhoViewedMeList.class);
        runServices();
        views.onTopSpotButtonClick(null);
        TopSpotLive live = open(views, TopSpotLive.class);
        // Runs the services the live screen starts so the Top Spot is under way before any tick.
        runServices();
        return live;
    }

    /**
     * Calls the screen's private tick by reflection, running services after each call so any poll
     * a tick starts finishes before the next tick.
     */
    private void ticks(TopSpotLive live, int n) {
        for (int i = 0; i < n; i++) {
            ReflectionHelpers.callInstanceMethod(live, "tick");
            runServices();
        }
    }

    @Test
    public void topSpotCountsEachViewerOnceAcrossPolls() throws Exception {
        member("anais", "2", "1", "60601", 30, true);
        member("benno", "1", "2", "60601", 32, true);
        TopSpotLive live = startTopSpot("anais");
        Thread.sleep(1100); // the poll's since-date is read to the second

        // The same viewer looks the member up twice, between the two waits on the poll's
        // since-date.
        seenBy("benno", "anais");
        seenBy("benno", "anais");
        Thread.sleep(1100);
        ticks(live, 40); // four polls, and time to show what they brought

        TextView count = (TextView) live.findViewById(R.id.how_many_views);
        // The expected text comes from the plural resource for the quantity 2, so the test follows
        // the locale's wording.
        assertEquals(live.getResources().getQuantityString(R.plurals.numberOfPeople_v2, 2, 2), count.getText().toString());
    }

    @Test
    public void topSpotResultsShowAViewerWithoutPhotosAndOfferTheNextOne() throws Exception {
        member("cleo", "2", "1", "60601", 30, true);
        member("dante", "1", "2", "60601", 32, true);
        TopSpotLive live = startTopSpot("cleo");
        seenBy("dante", "cleo");
        // With the Top Spot ended on the server, the header button opens the results screen
        // instead of the live one.
        server.endTopSpots();
        live.finish();

        HomeView home = signInToHome("cleo");
        WhoViewedMeList.launch(home);
        WhoViewedMeList views = open(home, WhoViewedMeList.class);
        runServices();
        views.onTopSpotButtonClick(null);
        TopSpotPostPurchase results = open(views, TopSpotPostPurchase.class);
        runServices();
        GridView grid = (GridView) results.findViewById(R.id.gridview);
        // A GridView makes its child views only on layout, so it is measured and laid out at a
        // phone-sized 1080 by 1920 before counting.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // The single viewer, dante, fills exactly one cell.
        assertEquals(1, grid.getChildCount());

        results.findViewById(R.id.buy_more_btn).performClick();
        TopSpotPurchaseView purchase = open(results, TopSpotPurchaseView.class);
        WebView web = (WebView) purchase.findViewById(R.id.match_web_view);
        // Buying more loads the Top Spot rate card.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/subscribe/offers/topspotratecardmobile/"));
    }

    // ---- settings hub -----------------------------------------------------------------------

    @Test
    public void settingsHidesTheProfileKeepsPrivateModeForSubscribersAndSignsOut() throws Exception {
        member("iris", "2", "1", "60601", 30, true);
        HomeView home = signInToHome("iris");
        Settings settings = settings(home);
        assertEquals("iris", ((TextView) settings.findViewById(R.id.username_text)).getText().toString());
        ViewGroup toggle = (ViewGroup) settings.findViewById(R.id.visibility_toggle);
        assertFalse(toggle.getChildAt(1).isEnabled()); // private mode is for subscribers

        toggle.getChildAt(2).performClick(); // hidden
        // A second pass runs any service started during the first pass's final idle, which comes
        // after its loop has ended.
        runServices();
        runServices();
        assertFalse(ProfileProvider.getCurrentUserProfile(context).mProfileOn);

        settings.findViewById(R.id.buttonSignOut).performClick();
        // Sign out finishes settings with result code 1, which home receives below.
        assertEquals(1, shadowOf(settings).getResultCode());
        // Delivers that result to home with the intent home started for result, as the system
        // would.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 1, null);
        runServices();
        assertNull(UserProvider.getUser(context));
    }

    // ---- push preferences -------------------------------------------------------------------

    private NotificationSettings notificationSettings(Settings settings) {
        settings.findViewById(R.id.button_notifications).performClick();
        NotificationSettings screen = open(settings, NotificationSettings.class);
        runServices();
        return screen;
    }

    @Test
    public void pushPreferencesShowTheServerMaskAndSaveAChange() throws Exception {
        member("joyce", "2", "1", "60601", 30, true);
        Settings settings = settings(signInToHome("joyce"));
        NotificationSettings screen = notificationSettings(settings);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The list shows six preference rows.
        assertEquals(6, list.getCount());
        assertTrue(list.isItemChecked(1)); // winks, on for a new member

        list.performItemClick(null, 1, 1); // the list's own tap handling toggles the box
        // The first menu item saves the changed preferences.
        shadowOf(screen).clickMenuItem(0);
        runServices();

        // Reopening the screen from the same settings shows the mask read back after the save.
        ListView again = (ListView) notificationSettings(settings).findViewById(android.R.id.list);
        assertFalse(again.isItemChecked(1));
        // Row 0 keeps its state, so only the tapped row changed.
        assertTrue(again.isItemChecked(0));
    }

    // ---- text alerts ------------------------------------------------------------------------

    private SettingsTextAlerts textAlerts(Settings settings) throws InterruptedException {
        settings.findViewById(R.id.button_text_alerts).performClick();
        SettingsTextAlerts alerts = open(settings, SettingsTextAlerts.class);
        // Either a filled number or a loaded user means the screen is ready; a new member may have
        // no number stored.
        until(() -> ((EditText) alerts.findViewById(R.id.editMobileNumber)).length() > 0 || ReflectionHelpers.getField(alerts, "user") != null);
        return alerts;
    }

    @Test
    public void textAlertsSaveTheNumberAndAnInvalidOneIsToldOnce() throws Exception {
        member("kimi", "2", "1", "60601", 30, true);
        Settings settings = settings(signInToHome("kimi"));
        SettingsTextAlerts alerts = textAlerts(settings);
        // Tapping the email row toggles its box; the state read next is what the save must keep.
        alerts.findViewById(R.id.email).performClick();
        boolean emailAlerts = ((CheckBox) alerts.findViewById(R.id.email_checkbox)).isChecked();
        ((EditText) alerts.findViewById(R.id.editMobileNumber)).setText("12");
        // A two-digit number is rejected and must be told with a toast.
        alerts.findViewById(R.id.buttonSave).performClick();
        until(() -> ShadowToast.shownToastCount() > 0);
        // Idling a minute lets any delayed or repeated toast show, so a count of one proves it was
        // told once.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(alerts.getString(R.string.unable_to_save_settings), ShadowToast.getTextOfLatestToast());
        assertFalse(alerts.isFinishing());

        ((EditText) alerts.findViewById(R.id.editMobileNumber)).setText("(312) 555-0100");
        alerts.findViewById(R.id.buttonSave).performClick();
        until(alerts::isFinishing);
        // A valid number finishes the screen with result code 115.
        assertEquals(115, shadowOf(alerts).getResultCode());
        UserService.getProfileByUserId(context, 0); // the app's refresh of the stored user
        runServices();
        User user = UserProvider.getUser(context);
        // The number is stored as digits only: "(312) 555-0100" becomes "3125550100".
        assertEquals("3125550100", user.mMobile);
        assertEquals(emailAlerts, user.mEmailAlerts);
    }

    // ---- push messages ----------------------------------------------------------------------

    /** A GET as another member's phone sends it, signed in with that member's own token. */
    private static String get(String handle, String path) throws Exception {
        // Signs the member in with the shared PASSWORD and pulls AuthToken out of the JSON reply.
        Matcher token = Pattern.compile("\"AuthToken\":\"([^\"]+)\"")
                .matcher(http("POST", "/g3/login", null, "handle=" + handle + "&password=" + PASSWORD));
        // No token in the reply fails the test here, before any GET is made.
        assertTrue(token.find());
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // The token goes first in the Authorization header, followed by the same fixed fields on
        // every call.
        c.setRequestProperty("Authorization", token.group(1) + ",YOUR_APP_KEY, 6, 6");
        // The stream is closed on return and the whole body is decoded as UTF-8.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Hands a push to the app as the push service does, and lets the app's work on it finish. */
    private void push(String... extras) {
        Bundle push = new Bundle();
        // Extras come in key and value pairs: push("a", "b", "c", "d") puts a as b and c as d.
        for (int i = 0; i < extras.length; i += 2) {
            push.putString(extras[i], extras[i + 1]);
        }
        UAirship.shared().m().deliver(push);
        // Runs the app's main-thread handling of the push so the services it starts are queued.
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the intent queued, so runServices below still runs the widget service.
        Intent first = shadowOf(context).peekNextStartedService(); // the widget is refreshed first
        assertEquals(WidgetService.class.getName(), first.getComponent().getClassName());
        runServices();
    }

    @Test
    public void emailAndWinkPushesPostTheAppsNotificationsThatReplyAndWinkBack() throws Exception {
        long omar = member("omar", "1", "2", "60601", 33, true);
        long lara = member("lara", "2", "1", "60601", 29, true);
        signInWithProfile("omar");
        // Omar sends lara a wink and a message through the app's own services; runServices below
        // sends them to the server.
        WinkService.sendWink(context, lara, "lara", 0);
        EmailService.sendMessage1(context, lara, "Hello", "Coffee on Sunday?", false, 0);
        runServices();
        signedOut();
        signInToHome("lara");
        ReflectionHelpers.setStaticField(WearNotificationIntentService.class, "emailCount", 0); // a new process
        // Lara's inbox is read through the server to find the header id that the email push
        // carries as its correlation id.
        Matcher header = Pattern.compile("\"EmailHeaderId\":(\\d+)").matcher(get("lara", "/g3/email/folderid=1"));
        assertTrue(header.find());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        push("notification_type", "email", "correlation_id", header.group(1));
        // The email notification is tagged "zero" and keyed by the sender's id, which fits an int
        // here.
        until(() -> shadowOf(manager).getNotification("zero", (int) omar) != null);
        Notification email = shadowOf(manager).getNotification("zero", (int) omar);
        assertEquals("Coffee on Sunday?", email.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(context.getString(R.string.notifications_email_1), shadowOf(manager)
                .getNotification("emailsummary", 0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Simulates a reply typed on a watch: the typed text is put under the key "REPLY_TEXT" as
        // remote-input results and the reply action's PendingIntent is fired with that intent.
        NotificationCompat.Action reply = new NotificationCompat.WearableExtender(email).getActions().get(0);
        Bundle typed = new Bundle();
        typed.putCharSequence("REPLY_TEXT", "Sunday works");
        Intent answer = new Intent();
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        reply.actionIntent.send(context, 0, answer);
        runServices();

        push("notification_type", "wink", "sender_user_id", String.valueOf(omar));
        until(() -> shadowOf(manager).getNotification("winkNotification", (int) omar) != null);
        Notification wink = shadowOf(manager).getNotification("winkNotification", (int) omar);
        assertEquals("omar winked at you!", wink.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the wink notification's first action winks back at omar.
        new NotificationCompat.WearableExtender(wink).getActions().get(0).actionIntent.send();
        runServices();

        // Omar's inbox on the server must now hold the reply typed on the notification.
        assertTrue(get("omar", "/g3/email/folderid=1").contains("Sunday works"));
        signedOut();
        signIn("omar");
        WinkService.getReceivedWinks(context, 0, 20, 0);
        runServices();
        // Signed in as omar, the received winks fetched from the server must include lara's wink
        // back.
        assertTrue(column(WinkProvider.CONTENT_URI, "Handle").contains("lara"));
    }

    // ---- widget -----------------------------------------------------------------------------

    /** Robolectric's AppWidgetManager lacks the update by provider; a phone's keeps the views. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        /**
         * The map is static and outlives a test, so the widget test clears it before use.
         */
        static final Map<ComponentName, RemoteViews> SHOWN = new HashMap<ComponentName, RemoteViews>();

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Keeps only the latest views for each provider, replacing earlier ones, as a phone's
            // widget host does.
            SHOWN.put(provider, views);
        }
    }

    /**
     * Inflates the last views the app posted into a throwaway layout and returns null when that
     * layout has no view with the id, as the signed-out layout shows; at least one update must
     * have been recorded.
     */
    private String widgetText(int id) {
        RemoteViews views = WidgetHost.SHOWN.get(new ComponentName(context, MatchWidgetProvider2.class));
        View shown = views.apply(context, new FrameLayout(context));
        TextView text = (TextView) shown.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void theWidgetShowsTheMemberRightAfterSignInAndClearsAtSignOut() throws Exception {
        member("umaya", "2", "1", "60601", 30, true);
        // Clears views left by other tests in the static map.
        WidgetHost.SHOWN.clear();
        // the widget is on the home screen before the member signs in
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(MatchWidgetProvider2.class, R.layout.widget_login);
        // Before sign-in the widget's views carry no member line.
        assertNull(widgetText(R.id.textNews1));

        HomeView home = signInToHome("umaya");
        assertEquals(context.getString(R.string.widget_member, "umaya"), widgetText(R.id.textNews1));
        // A new member's inbox count is shown as 0.
        assertEquals(context.getString(R.string.widget_inbox, 0), widgetText(R.id.textInboxWidget));

        home.navigateTo(12);
        Settings settings = open(home, Settings.class);
        settings.findViewById(R.id.buttonSignOut).performClick();
        // Delivers sign out's result to home as the system would, which completes the sign out.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 1, null);
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
        // At sign out the app still posts views to the widget, but without the member line.
        assertNotNull(WidgetHost.SHOWN.get(new ComponentName(context, MatchWidgetProvider2.class)));
        assertNull(widgetText(R.id.textNews1));
    }

    // ---- periodic purge ---------------------------------------------------------------------

    @Test
    public void signInSchedulesTheHourlyPurgeOfProfilesOlderThanADay() throws Exception {
        long wesley = member("wesley", "1", "2", "60601", 31, true);
        long xander = member("xander", "1", "2", "60601", 33, true);
        member("vera", "2", "1", "60601", 30, true);
        signInToHome("vera");
        // Fetching both profiles stores them locally, each stamped when stored.
        ProfileService.getProfileByUserId(context, wesley, 0);
        ProfileService.getProfileByUserId(context, xander, 0);
        runServices();
        // wesley was looked at two days ago
        SQLiteOpenHelper db = ReflectionHelpers.getStaticField(MatchDatabaseHelper.class, "mHelper");
        // Backdating by two days puts wesley past the one-day limit while xander stays inside it.
        db.getWritableDatabase().execSQL("UPDATE Profile SET CreateTimestamp = ? WHERE _id = ?",
                new Object[] {System.currentTimeMillis() - 2 * AlarmManager.INTERVAL_DAY, wesley});

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm that sign-in scheduled for the purge, read without being removed.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        // Runs the purge with the intent the alarm would send when it fires.
        handle(PurgeService.class, shadowOf(alarm.operation).getSavedIntent());

        // Only xander's profile is left after the purge.
        assertEquals(Arrays.asList(String.valueOf(xander)), column(ProfileProvider.PROFILE_CONTENT_URI, "_id"));
    }
}
