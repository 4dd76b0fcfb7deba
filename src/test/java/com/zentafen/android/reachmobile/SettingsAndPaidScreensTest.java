package com.zentafen.android.reachmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.reachmobile.activity.SubscriptionView;
import com.zentafen.android.reachmobile.activity.WhoViewedMeList;
import com.zentafen.android.reachmobile.activity.home.HomeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Settings, push, widget and the paid screens (subscription, reply for free, Top Spot) reached as a
 * member reaches them from the launcher, against the server replacement.
 */
public class SettingsAndPaidScreensTest extends ScreenTestBase {

    /** Opens the subscription wall from home's subscribe button and flips to its purchase page. */
    private SubscriptionView subscriptionPage(HomeView home) {
        home.onSubscribeNowClick(null);
        SubscriptionView wall = open(home, SubscriptionView.class);
        runServices();
        wall.findViewById(R.id.buttonSubscribe).performClick();
        return wall;
    }

    /** Hands a page address to the screen's web view client, as a phone's WebView does once it loaded. */
    private void pageFinished(WebView web, String url) {
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        runServices();
    }

    private static boolean back(Activity screen) {
        return screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void subscribePageLeavesAnUnpaidMemberBehindThePaywall() throws Exception {
        member("sofia", "2", "1", "60601", 30, true);
        HomeView home = signInToHome("sofia");
        SubscriptionView wall = subscriptionPage(home);
        WebView web = ReflectionHelpers.getField(wall, "webView");

        pageFinished(web, shadowOf(web).getLastLoadedUrl());
        back(wall);

        assertFalse(UserProvider.getUser(context).isMobileSubscriber());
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

        pageFinished(web, user.mSubscriptionConfirmationPage + "?MobileToken=" + user.mAuthToken);

        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shown, shown.contains(String.valueOf(id * 10 + 7)));
        assertTrue(back(wall));
        assertEquals(120, shadowOf(wall).getResultCode());
        assertTrue(wall.isFinishing());
    }
}
