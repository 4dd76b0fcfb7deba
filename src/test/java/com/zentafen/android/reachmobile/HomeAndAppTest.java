package com.zentafen.android.reachmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.AbTestProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.LoginService;
import com.zentafen.android.matchcore.sync.SessionLoggingService;
import com.zentafen.android.matchcore.sync.UserService;
import com.zentafen.android.matchcore.sync.WinkService;
import com.zentafen.android.reachmobile.activity.HelpView;
import com.zentafen.android.reachmobile.activity.message.EmailDash;
import com.zentafen.android.reachmobile.activity.message.FolderFragmentHolder;
import com.zentafen.android.reachmobile.activity.ProfileView;
import com.zentafen.android.reachmobile.activity.SubscriptionView;
import com.zentafen.android.reachmobile.activity.WinksList;
import com.zentafen.android.reachmobile.activity.home.HomeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Home and the app-wide jobs around it: the user refresh on resume, telemetry, A/B flags, the
 * install referrer, the home summary, help pages and the upgrade and locale resets.
 */
public class HomeAndAppTest extends ScreenTestBase {

    /** The summary panels show what the server holds for the member and open their lists. */
    @Test
    public void homeSummaryShowsTheMembersWinksAndViewsAndOpensTheirLists() throws Exception {
        long hanna = member("hanna", "2", "1", "60601", 31, true);
        member("bruno", "1", "2", "60601", 33, true);
        signIn("bruno");
        WinkService.sendWink(context, hanna, "hanna", 0);
        run();
        SessionLoggingService.sendWVM(context, "/profile", hanna);
        runServices();
        signedOut();

        HomeView home = signInToHome("hanna");

        assertTrue(shows(home, "Winks (1)"));
        assertTrue(shows(home, "Viewed me (1)"));
        header(home, R.id.winks).performClick();
        open(home, WinksList.class);
        header(home, R.id.emails).performClick();
        assertEquals(EmailDash.class.getName(), next(home));
        // Who viewed and who favorited me are paid lists: their headers open the subscription wall.
        header(home, R.id.whos_viewed_me).performClick();
        open(home, SubscriptionView.class);
        header(home, R.id.whos_favorited_me).performClick();
        assertEquals(SubscriptionView.class.getName(), next(home));
        click(home, home.getString(R.string.Rff_text));
        assertEquals(FolderFragmentHolder.class.getName(), next(home));
    }

    /** Home refetches the user on resume; the flags change and the token stays good. */
    @Test
    public void homeResumeRefreshesTheUserAndKeepsTheToken() throws Exception {
        member("rita", "2", "1", "60601", 31, true);
        HomeView home = signInToHome("rita");
        assertFalse(UserProvider.getUser(context).mIsSubscribed);
        server.setPaid("rita", true);

        pauseAndResume(home);

        User user = UserProvider.getUser(context);
        assertTrue(user.mIsSubscribed);
        assertNotNull(user.mAuthToken);
        UserService.getProfileByUserId(context, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.USER_PROFILE")));
    }

    /** Every screen's resume logs its page session for the member on the server. */
    @Test
    public void pageSessionsReachTheServer() throws Exception {
        long paula = member("paula", "2", "1", "60601", 31, true);
        HomeView home = signInToHome("paula");
        click(home, "Stream");
        runServices();
        List<String> pages = new ArrayList<String>();
        for (Map<String, String> entry : logs()) {
            if ("session".equals(entry.get("type")) && String.valueOf(paula).equals(entry.get("member"))) {
                pages.add(entry.get("page"));
            }
        }
        assertTrue(pages.contains("/HomeSummary"));
        assertTrue(pages.contains("/discover/stream"));
    }

    /** The sign-in fetches the member's A/B groups, stored for the screens that read them. */
    @Test
    public void signInStoresTheAbTestGroups() throws Exception {
        member("abby", "2", "1", "60601", 31, true);
        signInToHome("abby");
        assertTrue(LoginActivity.isAbTestChanged);
        assertEquals("ABTest: result received", LoginActivity.abTestStatus);
        assertEquals("android.profilecapture", AbTestProvider.getAbTestProfileCapture(context).mTestName);
    }

    /** An install referrer while signed in sends the install event to the server at once. */
    @Test
    public void installReferrerWhileSignedInSendsTheInstallEvent() throws Exception {
        member("ivy1", "2", "1", "60601", 31, true);
        signInToHome("ivy1");
        referrer();
        assertEquals(REFERRER, Genetics.getInstance(context).getReferrer());
        assertFalse(Genetics.getInstance(context).isSendInstallEventQueued());
        assertEquals(1, installEvents());
    }

    /** An install referrer before sign-in is queued, and the sign-in sends it once. */
    @Test
    public void installReferrerBeforeSignInIsSentAtSignIn() throws Exception {
        member("ivy2", "2", "1", "60601", 31, true);
        int before = installEvents();
        referrer();
        assertTrue(Genetics.getInstance(context).isSendInstallEventQueued());
        assertEquals(before, installEvents());

        signInToHome("ivy2");

        assertFalse(Genetics.getInstance(context).isSendInstallEventQueued());
        assertEquals(before + 1, installEvents());
    }

    /** Home's help item opens the help page the server names for the member. */
    @Test
    public void helpMenuOpensTheMembersHelpPage() throws Exception {
        member("helga", "2", "1", "60601", 31, true);
        HomeView home = signInToHome("helga");
        shadowOf(home).clickMenuItem(R.id.help_menu_item);
        HelpView help = open(home, HelpView.class);
        WebView web = (WebView) help.findViewById(R.id.help_web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(UserProvider.getUser(context).mRightNowHelpLink, url);
        assertTrue(url.startsWith(server.baseUrl()));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(help.isFinishing());
        // Back leaves the page.
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(help.isFinishing());
    }

    /** An app upgrade resets the launch counter, the tips and the push registration. */
    @Test
    public void upgradeResetsLaunchStateAndPushRegistration() {
        Genetics genetics = Genetics.getInstance(context);
        Genetics.setAppInForeground(true, context);
        genetics.setGCMRegistrationId("reg-1");
        assertTrue(genetics.getAppLaunchCounter() > 0);

        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, genetics.getAppLaunchCounter());
        assertEquals("", genetics.getGCMRegistrationId());
    }

    /** A locale of another site signs the member out; one of the same site does not. */
    @Test
    public void localeOfAnotherSiteSignsOut() throws Exception {
        member("lotte", "2", "1", "60601", 31, true);
        LoginActivity login = signInThroughLauncher("lotte", PASSWORD);
        HomeView home = open(login, HomeView.class);
        changeLocale(Locale.UK);
        assertNotNull(UserProvider.getUser(context));

        // Left in the background: the next screen opened goes back to sign-in.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(home);
        instrumentation.callActivityOnStop(login);
        changeLocale(Locale.JAPAN);
        assertNull(UserProvider.getUser(context));
        assertNull(Genetics.sAuthToken);
        HomeView again = Robolectric.buildActivity(HomeView.class).create().get();
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- rules and branches the jobs rest on ---------------------------------------------------

    /** The upgrade prompt shows only when the server knows a newer version; yes opens its link. */
    @Test
    public void upgradePromptOnlyForANewerVersion() throws Exception {
        member("uma1", "2", "1", "60601", 31, true);
        HomeView home = signInToHome("uma1");
        String title = home.getString(R.string.NEW_VERSION_AVAILABLE);
        assertFalse(title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        home.finish();

        // The server last heard version 1.0 from this member; the installed app is older.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "0.9";
        home = Robolectric.buildActivity(HomeView.class, new Intent(context, HomeView.class)).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(UserProvider.getUser(context).mUpdateAppLink, view.getDataString());
    }

    /** Sign-out forgets the A/B groups, so the next member gets their own. */
    @Test
    public void nextMemberGetsOwnAbTestGroups() throws Exception {
        member("abel", "1", "2", "60601", 31, true);
        member("abra", "2", "1", "60601", 31, true);
        signInToHome("abel");
        boolean abel = AbTestProvider.getAbTestProfileCapture(context).mIsInTest;
        LoginService.doSignOut(context);

        signInToHome("abra");
        assertEquals(!abel, AbTestProvider.getAbTestProfileCapture(context).mIsInTest);
    }

    /** A subscriber's panels list the members, a row opens that profile; the news tab shows the feed. */
    @Test
    public void subscriberPanelsListMembersAndNewsTabShowsTheFeed() throws Exception {
        long sara = member("sara", "2", "1", "60601", 31, true);
        member("sven", "1", "2", "60601", 33, true);
        signIn("sven");
        SessionLoggingService.sendWVM(context, "/profile", sara);
        runServices();
        signedOut();
        server.setPaid("sara", true);

        HomeView home = signInToHome("sara");
        View panel = home.getSupportFragmentManager().findFragmentById(R.id.whos_viewed_me).getView();
        ArrayList<View> rows = new ArrayList<View>();
        panel.findViewsWithText(rows, "sven", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size());
        ((View) rows.get(0).getParent()).performClick();
        assertEquals(ProfileView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(home, "News");
        runServices();
        assertTrue(shows(home, "sven viewed your profile."));
    }

    /** A site with its own help page opens that page instead of the member's link. */
    @Test
    public void localizedSiteOpensItsOwnHelpPage() throws Exception {
        member("hilde", "2", "1", "60601", 31, true);
        HomeView home = signInToHome("hilde");
        Locale.setDefault(Locale.CANADA_FRENCH);
        try {
            shadowOf(home).clickMenuItem(R.id.help_menu_item);
            HelpView help = open(home, HelpView.class);
            WebView web = (WebView) help.findViewById(R.id.help_web_view);
            assertEquals("https://ca.dating.example/help/help.aspx?lid=4", shadowOf(web).getLastLoadedUrl());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    /** The app gets a new configuration with this locale, as Android hands it over. */
    private void changeLocale(Locale locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.onConfigurationChanged(config);
        runServices();
    }

    /** The store's install referrer broadcast, handled by the receivers the manifest declares. */
    private void referrer() {
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", REFERRER));
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
    }

    private static final String REFERRER = "utm_source=Match%20Direct%20Domain&utm_medium=1362605&utm_campaign=527312";

    /** The install events the server got from the app's advertiser tracking. */
    private int installEvents() {
        int n = 0;
        for (Map<String, String> entry : logs()) {
            if ("applicationeventtracking".equals(entry.get("type")) && entry.get("json").contains("\"install\"")) {
                n++;
            }
        }
        return n;
    }

    private static String next(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static View header(HomeView home, int panel) {
        return home.getSupportFragmentManager().findFragmentById(panel).getView().findViewById(R.id.home_header);
    }

    private List<Map<String, String>> logs() {
        Object store = ReflectionHelpers.getField(server, "store");
        synchronized (store) {
            return new ArrayList<Map<String, String>>(ReflectionHelpers.<List<Map<String, String>>>getField(store, "logs"));
        }
    }

    /** Leaves home and comes back, its background tasks run as they finish. */
    private void pauseAndResume(HomeView home) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
    }

    private static boolean shows(android.app.Activity screen, String text) {
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown()) {
                return true;
            }
        }
        return false;
    }
}
