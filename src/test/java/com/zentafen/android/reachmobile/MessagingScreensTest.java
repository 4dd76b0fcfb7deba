package com.zentafen.android.reachmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zentafen.android.matchcore.sync.EmailThreadService;
import com.zentafen.android.reachmobile.activity.ProfileView;
import com.zentafen.android.reachmobile.activity.SearchList;
import com.zentafen.android.reachmobile.activity.SubscriptionView;
import com.zentafen.android.reachmobile.activity.home.HomeView;
import com.zentafen.android.reachmobile.activity.message.EmailDash;
import com.zentafen.android.reachmobile.activity.message.FolderFragmentHolder;
import com.zentafen.android.reachmobile.activity.message.MessagesHolderList;

import java.util.ArrayList;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

/**
 * The message screens (folders, threads, compose, trash, no thanks), blocking and reporting from a
 * profile, and the photo gallery, each reached from the launcher as a member reaches it.
 */
public class MessagingScreensTest extends ScreenTestBase {

    private static long lenaId;
    private static long adaId;

    @BeforeClass
    public static void members() throws Exception {
        lenaId = member("lena_ms", "2", "1", "60601", 31, true);
        member("tom_ms", "1", "2", "60601", 33, true);
        adaId = member("ada_ms", "2", "1", "60601", 29, true);
        member("ben_ms", "1", "2", "60601", 35, true);
    }

    // ----- shared steps ----------------------------------------------------------------------

    /** A member writes to another through the app's compose path (EmailThreadService SEND). */
    private void send(String from, long toId, String body) {
        signInWithProfile(from);
        EmailThreadService.sendMessage(context, toId, "Hello", body, false, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.EMAIL")));
        signedOut();
    }

    /** Opens a top screen from home's navigation drawer. */
    private <T extends Activity> T fromDrawer(HomeView home, int position, Class<T> type) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, position);
        T screen = open(home, type);
        matchCategories();
        runServices();
        return screen;
    }

    /** The list of the list fragment a screen holds under this id. */
    private static ListView list(Activity screen, int fragmentId) {
        return ((android.support.v4.app.ListFragment) ((android.support.v4.app.FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentById(fragmentId)).getListView();
    }

    /** Taps the list row that shows this text. */
    private static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ArrayList<View> found = new ArrayList<View>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static String texts(View root) {
        StringBuilder all = new StringBuilder();
        collect(root, all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) {
            all.append(((android.widget.TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    private static String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), all);
        }
        return all.toString();
    }

    /**
     * Host quirk: a receiver registered at run time gets every broadcast of its action, categories
     * ignored; a phone matches categories. Each live receiver whose filter names categories is
     * reached only through a stand-in that matches them.
     */
    private void matchCategories() {
        ShadowApplication app = shadowOf(context);
        for (ShadowApplication.Wrapper w : app.getRegisteredReceivers()) {
            final IntentFilter filter = w.intentFilter;
            if (filter.countCategories() == 0 || filter.hasAction("matched")) {
                continue;
            }
            final BroadcastReceiver target = w.broadcastReceiver;
            final Context where = w.context;
            IntentFilter actions = new IntentFilter();
            for (Iterator<String> it = filter.actionsIterator(); it.hasNext();) {
                actions.addAction(it.next());
            }
            w.intentFilter = new IntentFilter("matched");
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    boolean live = false;
                    for (ShadowApplication.Wrapper x : shadowOf(context).getRegisteredReceivers()) {
                        live |= x.broadcastReceiver == target;
                    }
                    if (live && filter.matchCategories(intent.getCategories()) == null) {
                        target.onReceive(where, intent);
                    }
                }
            }, actions);
        }
    }

    // ----- one test per job ------------------------------------------------------------------

    /** J31: the drawer's Messages opens the folders with the server's counts; the inbox is paywalled. */
    @Test
    public void messageFoldersShowCountsAndTheInboxIsBehindTheWall() {
        send("ben_ms", adaId, "Coffee this week?");
        HomeView home = signInToHome("ada_ms");
        EmailDash dash = fromDrawer(home, 5, EmailDash.class);

        ListView folders = list(dash, R.id.email_dash_list_fragment);
        String shown = rows(folders);
        assertTrue(shown, shown.contains("Messages|1 message|1 new"));
        tapRow(folders, "Messages");
        assertEquals(SubscriptionView.class.getName(),
                shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
    }

    /** J33 (first message): a paid member emails a member from the profile; it reaches her inbox. */
    @Test
    public void theProfilesEmailWritesAFirstMessageThatReachesTheInbox() {
        server.setPaid("tom_ms", true);
        try {
            HomeView home = signInToHome("tom_ms");
            SearchList search = fromDrawer(home, 2, SearchList.class);
            tapRow(search.getListView(), "lena_ms");
            ProfileView profile = open(search, ProfileView.class);
            runServices();
            profile.onEmailClick(null);
            MessagesHolderList holder = open(profile, MessagesHolderList.class);
            runServices();

            View compose = holder.findViewById(R.id.compose_box_fragment);
            assertEquals(View.VISIBLE, compose.getVisibility());
            assertTrue(texts(compose).contains("lena_ms"));
            ((EditText) compose.findViewById(R.id.compose_body)).setText("Hi Lena, I like your profile");
            compose.findViewById(R.id.compose_send_button).performClick();
            runServices();
            assertTrue(rows(list(holder, R.id.conversation_ui_list_fragment)).contains("Hi Lena, I like your profile"));
        } finally {
            server.setPaid("tom_ms", false);
        }
        signedOut();
        EmailDash dash = fromDrawer(signInToHome("lena_ms"), 5, EmailDash.class);
        assertTrue(rows(list(dash, R.id.email_dash_list_fragment)).contains("1 new"));
    }
}
