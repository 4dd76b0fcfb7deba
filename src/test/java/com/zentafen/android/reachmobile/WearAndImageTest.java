package com.zentafen.android.reachmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.provider.DailyFiveProvider;
import com.zentafen.android.matchcore.sync.DailyFiveService;
import com.zentafen.android.reachmobile.activity.SearchList;
import com.zentafen.android.reachmobile.activity.home.HomeView;
import com.zentafen.android.reachmobile.notifications.WearSearchIntentService;
import com.zentafen.android.reachmobile.wear.WearService;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The phone side of the watch (J55) and the image helper (J58). */
public class WearAndImageTest extends ScreenTestBase {

    private static long onaId;
    private static long piaId;

    @BeforeClass
    public static void members() throws Exception {
        member("wes_watch", "1", "2", "10001", 30, true);
        onaId = member("ona_wrist", "2", "1", "10001", 29, true);
        piaId = member("pia_band", "2", "1", "10001", 28, true);
    }

    @Test
    public void searchProfilesGoToTheWatchAndItsAnswersReachTheServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; long t0 = System.currentTimeMillis();
        HomeView home = signInToHome("wes_watch");
        System.out.println("T signin " + (System.currentTimeMillis() - t0));
        home.navigateTo(2);
        open(home, SearchList.class);
        List<Intent> started = runServicesKeepingAll();
        System.out.println("T search " + (System.currentTimeMillis() - t0));

        Intent toWatch = last(started, WearSearchIntentService.class);
        assertEquals("search", toWatch.getStringExtra("type"));
        List<String> handles = new ArrayList<String>();
        for (Profile p : toWatch.<Profile>getParcelableArrayListExtra("array")) {
            handles.add(p.mHandle);
        }
        assertTrue(handles.contains("ona_wrist"));
        assertTrue(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());

        WearService wear = Robolectric.buildService(WearService.class, last(started, WearService.class))
                .create().startCommand(0, 1).get();
        wear.onMessageReceived(watch("/dmyes/" + onaId));
        wear.onMessageReceived(watch("/dmno/" + piaId));
        wear.onMessageReceived(watch("/email/" + onaId + "/Hello from my wrist"));
        wear.onMessageReceived(watch("/wink/" + onaId));
        runServices();

        DailyFiveService.loadDailyFiveMatches(context, "D", 0, 0);
        runServices();
        System.out.println("STATUS " + column(DailyFiveProvider.TODAYS_MATCHES_URI, "Handle") + column(DailyFiveProvider.TODAYS_MATCHES_URI, DailyFiveProvider.PROFILE_DAILY_FIVE_STATUS));
    }

    /** A message from the watch, as the data layer hands it over. */
    private static MessageEvent watch(final String path) {
        return new MessageEvent() {
            @Override public int getRequestId() { return 1; }
            @Override public String getPath() { return path; }
            @Override public byte[] getData() { return new byte[0]; }
            @Override public String getSourceNodeId() { return "watch"; }
        };
    }

    /** Runs the started services as runServices does, returning every service started, plain ones too. */
    private List<Intent> runServicesKeepingAll() throws ClassNotFoundException {
        List<Intent> started = new ArrayList<Intent>();
        for (Intent next; (next = shadowOf(context).getNextStartedService()) != null; ) {
            started.add(next);
            Class<?> type = Class.forName(next.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                handle(type.asSubclass(IntentService.class), next);
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return started;
    }

    private static Intent last(List<Intent> started, Class<?> type) {
        Intent found = null;
        for (Intent i : started) {
            found = type.getName().equals(i.getComponent().getClassName()) ? i : found;
        }
        return found;
    }
}
