/*
 * Three members are made once for the class, and each test signs in as one of them to drive
 * screens, services, the watch message handler or the image provider, then checks the started
 * intents and the provider rows. The search test follows one path end to end: the profiles sent to
 * the watch, the watch's answers, and those answers read back as another member. The helpers at
 * the end build watch messages, pick the last intent started for a service class, and list the
 * handles a watch intent carries.
 */
package com.zentafen.android.reachmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.gms.wearable.MessageEvent;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.provider.DailyFiveProvider;
import com.zentafen.android.matchcore.provider.EmailProvider;
import com.zentafen.android.matchcore.provider.ImageProvider;
import com.zentafen.android.matchcore.provider.WinkProvider;
import com.zentafen.android.matchcore.sync.DailyFiveService;
import com.zentafen.android.matchcore.sync.EmailService;
import com.zentafen.android.matchcore.sync.WinkService;
import com.zentafen.android.reachmobile.activity.SearchList;
import com.zentafen.android.reachmobile.activity.home.HomeView;
import com.zentafen.android.reachmobile.notifications.WearSearchIntentService;
import com.zentafen.android.reachmobile.wear.WearAlarmBroadcastReceiver;
import com.zentafen.android.reachmobile.wear.WearService;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The phone side of the watch (profiles handed to the data layer, the watch's answers sent as the
 * phone's screens send them) and the image helper. No Play services here, as on a phone without.
 */
public class WearAndImageTest extends ScreenTestBase {

    /**
     * Kept from member() so that watch paths and the photo query can name these two members by id.
     */
    private static long onaId;
    private static long piaId;

    /**
     * Runs once before all tests, so every test sees the same three members; JUnit needs the
     * method to be static.
     */
    @BeforeClass
    public static void members() throws Exception {
        member("wes_watch", "1", "2", "10001", 30, true);
        onaId = member("ona_wrist", "2", "1", "10001", 29, true);
        piaId = member("pia_band", "2", "1", "10001", 28, true);
    }

    @Test
    public void searchProfilesGoToTheWatchAndItsAnswersReachTheServer() throws Exception {
        HomeView home = signInToHome("wes_watch");
        home.navigateTo(2);
        open(home, SearchList.class);
        // The list of started intents is searched below for the last one sent to each watch
        // service.
        List<Intent> started = runServices();

        Intent toWatch = last(started, WearSearchIntentService.class);
        assertEquals("search", toWatch.getStringExtra("type"));
        assertTrue(handles(toWatch).contains("ona_wrist"));
        // Handing profiles to the watch posts no notification on the phone.
        assertTrue(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());

        Intent listen = last(started, WearService.class);
        assertEquals("WearService", listen.getAction());
        WearService wear = running(WearService.class);
        // The last path segment is the member id; the email path carries its text after the id.
        wear.onMessageReceived(watch("/dmyes/" + onaId));
        wear.onMessageReceived(watch("/dmno/" + piaId));
        wear.onMessageReceived(watch("/email/" + onaId + "/Hello from my wrist"));
        wear.onMessageReceived(watch("/wink/" + onaId));
        runServices();

        // Loading the daily matches afterwards shows whether the yes and no answers reached the
        // server: ona is Yes and pia is No, in that order.
        DailyFiveService.loadDailyFiveMatches(context, "D", 0, 0);
        runServices();
        assertEquals(Arrays.asList("ona_wrist", "pia_band"), column(DailyFiveProvider.TODAYS_MATCHES_URI, "Handle"));
        assertEquals(Arrays.asList("Yes", "No"),
                column(DailyFiveProvider.TODAYS_MATCHES_URI, DailyFiveProvider.PROFILE_DAILY_FIVE_STATUS));

        // Signed in as ona, the wink and the email sent from wes's watch should both be waiting.
        signIn("ona_wrist");
        WinkService.getReceivedWinks(context, 0, 20, 0);
        run("com.zentafen.intent.category.WINK");
        assertEquals(Arrays.asList("wes_watch"), column(WinkProvider.CONTENT_URI, "Handle"));
        EmailService.getMessages1(context, onaId, 1, 0, 20, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.EMAIL")));
        assertEquals(Arrays.asList("Hello from my wrist"), column(EmailProvider.MESSAGE_CONTENT_URI, EmailProvider.MESSAGE_BODY));
    }

    @Test
    public void dailyMatchesForTheWatchGoToItAsDm() throws Exception {
        signInWithProfile("wes_watch");
        // The receiver is called directly with type "dm", which the watch intent should keep.
        new WearAlarmBroadcastReceiver().onReceive(context, new Intent().putExtra("type", "dm"));
        Intent toWatch = last(runServices(), WearSearchIntentService.class);
        assertEquals("dm", toWatch.getStringExtra("type"));
        assertEquals(Arrays.asList("ona_wrist", "pia_band"), handles(toWatch));
    }

    @Test
    public void watchMessagesWithoutAnIdTextOrKnownActionSendNothing() {
        WearService wear = Robolectric.buildService(WearService.class).create().get();
        // Each path misses something: no id, an id that is not a number, an email with no text, or
        // an action no handler knows.
        for (String path : new String[] {"/wink", "/wink/ona", "/email/" + onaId, "/hello/" + onaId}) {
            wear.onMessageReceived(watch(path));
        }
        // Not a single service may start for any of these messages.
        assertTrue(shadowOf(context).getAllStartedServices().isEmpty());
    }

    @Test
    public void anImageQueryFetchesAndStoresTheImage() throws Exception {
        signIn("pia_band");
        uploadPhoto(piaId, null);
        server.approvePendingPhotos();
        String url = photos(piaId).get(0).mPhotoUrl;

        Uri image = ImageProvider.CONTENT_URI.buildUpon().appendQueryParameter("Url", url)
                .appendQueryParameter("Type", "3").build();
        // The cursor from this first query is closed unused, and the row is checked only after
        // run(), once the image has been fetched.
        context.getContentResolver().query(image, null, null, null, null).close();
        run();
        try (Cursor c = context.getContentResolver().query(image, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(url, ImageProvider.getImage(c).mUrl);
            assertArrayEquals(Files.readAllBytes(pictureFile().toPath()), ImageProvider.getImage(c).mImageBytes);
        }
        // fetched again, the same address keeps one row
        run();
        // After a second run, the same address still has one row.
        assertEquals(Arrays.asList(url), column(image, ImageProvider.URL));
    }

    /** A message from the watch, as the data layer hands it to the phone. */
    private static MessageEvent watch(final String path) {
        // Only the path changes from message to message; the request id, the empty data and the
        // source node are fixed.
        return new MessageEvent() {
            @Override public int getRequestId() { return 1; }
            @Override public String getPath() { return path; }
            @Override public byte[] getData() { return new byte[0]; }
            @Override public String getSourceNodeId() { return "watch"; }
        };
    }

    private static Intent last(List<Intent> started, Class<?> type) {
        Intent found = null;
        for (Intent i : started) {
            // The loop overwrites on each match, so the last match wins, and null comes back if
            // nothing matches. For WearService, WearSearchIntentService, WearSearchIntentService,
            // the third is returned.
            found = type.getName().equals(i.getComponent().getClassName()) ? i : found;
        }
        return found;
    }

    private static List<String> handles(Intent toWatch) {
        List<String> handles = new ArrayList<String>();
        // Handles keep the order of the "array" extra, so the tests can compare whole lists.
        for (Profile p : toWatch.<Profile>getParcelableArrayListExtra("array")) {
            handles.add(p.mHandle);
        }
        return handles;
    }
}
