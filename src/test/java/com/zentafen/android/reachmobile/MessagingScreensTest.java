/*
 * Runs the messaging, blocking, reporting and photo gallery screens under Robolectric with the
 * CategoryMatching shadow, against one set of members created once for the class. Tests share
 * these members, so each test uses its own pair of handles and thereby its own conversations;
 * where a test marks a member paid it sets the flag back before finishing. Messages are seeded
 * with send(), which signs the sender in and runs the email category, and screens are then reached
 * through home's drawer, folders and rows. Because list loaders reload in the background,
 * rowsShowing polls the rows with short sleeps until the expected text appears, and rows are
 * compared as the visible TextView texts joined with '|'.
 */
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
import com.zentafen.android.reachmobile.activity.ReportConcern;
import com.zentafen.android.reachmobile.activity.SearchList;
import com.zentafen.android.reachmobile.activity.SubscriptionView;
import com.zentafen.android.reachmobile.activity.home.HomeView;
import com.zentafen.android.reachmobile.activity.message.EmailDash;
import com.zentafen.android.reachmobile.activity.message.FolderFragmentHolder;
import com.zentafen.android.reachmobile.activity.message.MessagesHolderList;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The message screens (folders, threads, compose, trash, no thanks), blocking and reporting from a
 * profile, and the photo gallery, each reached from the launcher as a member reaches it.
 */
@Config(shadows = DeviceShadows.CategoryMatching.class)
public class MessagingScreensTest extends ScreenTestBase {

    /**
     * Ids of the members used by id directly rather than through the ids map.
     */
    private static long lenaId;
    private static long adaId;

    @BeforeClass
    public static void members() throws Exception {
        // lena_ms and tom_ms serve the profile email test; ada_ms and ben_ms serve the folder
        // counts test.
        lenaId = member("lena_ms", "2", "1", "60601", 31, true);
        member("tom_ms", "1", "2", "60601", 33, true);
        adaId = member("ada_ms", "2", "1", "60601", 29, true);
        member("ben_ms", "1", "2", "60601", 35, true);
        // Each pair gives one woman and one man; the ids map is keyed by the short name while the
        // server knows the suffixed handle, so tests pass ids.get("cara") as an id and "cara_ms"
        // to sign in.
        for (String[] pair : new String[][] {{"cara", "dan"}, {"emma", "finn"}, {"gina", "hank"}, {"kim", "leo"},
                {"mia", "ned"}, {"olga", "piet"}, {"rita", "sam"}, {"uma", "vic"}, {"wes", "xena"},
                {"yara", "zack"}}) {
            ids.put(pair[0], member(pair[0] + "_ms", "2", "1", "60601", 30, true));
            ids.put(pair[1], member(pair[1] + "_ms", "1", "2", "60601", 34, true));
        }
    }

    /**
     * Initialised when the class loads, before members() fills it, and static so the ids survive
     * across the test instances.
     */
    private static final java.util.Map<String, Long> ids = new java.util.HashMap<String, Long>();

    // ----- shared steps ----------------------------------------------------------------------

    /** A member writes to another through the app's compose path (EmailThreadService SEND). */
    private void send(String from, long toId, String body) {
        signInWithProfile(from);
        // The message is queued while the sender is signed in with a profile, before anyone else
        // signs in.
        EmailThreadService.sendMessage(context, toId, "Hello", body, false, 0);
        // Running the email category and asserting an error of 0 makes a rejected send fail the
        // seeding step instead of a later assertion.
        assertEquals(0, error(run("com.zentafen.intent.category.EMAIL")));
        signedOut();
    }

    /** Opens a top screen from home's navigation drawer. */
    private <T extends Activity> T fromDrawer(HomeView home, int position, Class<T> type) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // With no row view the position doubles as the id; the class passed in names the screen
        // this row is expected to start.
        drawer.performItemClick(null, position, position);
        T screen = open(home, type);
        runServices();
        return screen;
    }

    /** The list of the list fragment a screen holds under this id. */
    private static ListView list(Activity screen, int fragmentId) {
        // Casts assume the screen is a support FragmentActivity and the fragment under this id is
        // a support ListFragment.
        return ((android.support.v4.app.ListFragment) ((android.support.v4.app.FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentById(fragmentId)).getListView();
    }

    /** A paid member opens a folder from the message folders; it lists the conversations. */
    private FolderFragmentHolder openFolder(EmailDash dash, String folder) {
        // For an unpaid member the same tap starts the subscription wall instead, so open() here
        // expects a paid member.
        tapRow(list(dash, R.id.email_dash_list_fragment), folder);
        FolderFragmentHolder holder = open(dash, FolderFragmentHolder.class);
        runServices();
        return holder;
    }

    /** Taps a conversation: the thread is fetched, then the conversation screen opens. */
    private MessagesHolderList openThread(FolderFragmentHolder folder, String handle) throws InterruptedException {
        // Waits for the folder's loader to list the handle first; tapRow alone throws when the
        // rows have not loaded yet.
        rowsShowing(list(folder, R.id.fragment_container), handle);
        tapRow(list(folder, R.id.fragment_container), handle);
        // The first runServices fetches the thread the tap requested before the conversation
        // screen is opened; the second lets that screen load its messages.
        runServices();
        MessagesHolderList thread = open(folder, MessagesHolderList.class);
        runServices();
        return thread;
    }

    /** A member's profile, reached through search from home. */
    private ProfileView profileFromSearch(String me, String handle) {
        // The drawer row at position 2 is expected to start SearchList, and the handle's row there
        // leads to that member's profile.
        SearchList search = fromDrawer(signInToHome(me), 2, SearchList.class);
        tapRow(search.getListView(), handle);
        ProfileView profile = open(search, ProfileView.class);
        runServices();
        return profile;
    }

    /** Chooses an item of a row's context menu. */
    private static void contextItem(android.support.v4.app.Fragment fragment, ListView list, String text, int itemId)
            throws InterruptedException {
        // The context menu itself is never shown: the fragment's handler is called directly with
        // the chosen item id.
        rowsShowing(list, text);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row matches when its visible texts, joined with '|', contain the text, so the
            // first such row is used.
            if (texts(row).contains(text)) {
                // The row's index is used as both position and id in the menu info the handler
                // reads.
                final android.widget.AdapterView.AdapterContextMenuInfo info =
                        new android.widget.AdapterView.AdapterContextMenuInfo(row, i, i);
                // RoboMenuItem carries no menu info, so an anonymous subclass returns the info
                // built for the matching row.
                fragment.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(itemId) {
                    @Override
                    public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                        return info;
                    }
                });
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row showed the text, even after rowsShowing waited for it.
        throw new AssertionError("no row shows " + text);
    }

    private static android.support.v4.app.Fragment conversation(MessagesHolderList thread) {
        // The conversation list fragment, whose onContextItemSelected handles message actions.
        return thread.getSupportFragmentManager().findFragmentById(R.id.conversation_ui_list_fragment);
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void returnResult(Activity from, Activity child) {
        // The child's result code and intent are delivered to the starting screen by hand, then
        // the looper is idled so it can react.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialogButton(int which) {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(which)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row that shows this text. */
    private static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ArrayList<View> found = new ArrayList<View>();
            // FIND_VIEWS_WITH_TEXT matches views whose text contains this text, compared
            // case-insensitively, so the first row with any such view is tapped.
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
        // Only visible TextViews count, so hidden labels never reach the joined text; each text is
        // followed by '|', which is why assertions look for strings such as "Messages|1 message|1
        // new".
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) {
            all.append(((android.widget.TextView) view).getText()).append('|');
        }
        // Descends into every child, so nested layouts are read in child order.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /** The rows of a list once a loader, reloading in the background, shows this text (or after 5 s). */
    private static String rowsShowing(ListView list, String text) throws InterruptedException {
        String shown = rows(list);
        // Up to 100 rounds of 50 ms, about 5 s; the text is not asserted here, so callers assert
        // on the returned rows themselves.
        for (int i = 0; i < 100 && !shown.contains(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = rows(list);
        }
        return shown;
    }

    private static String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), all);
        }
        return all.toString();
    }

    // ----- one test per job ------------------------------------------------------------------

    /** The drawer's Messages opens the folders with the server's counts; the inbox is paywalled. */
    @Test
    public void messageFoldersShowCountsAndTheInboxIsBehindTheWall() throws Exception {
        // ada_ms stays unpaid here, so tapping the Messages folder starts SubscriptionView rather
        // than the folder.
        send("ben_ms", adaId, "Coffee this week?");
        HomeView home = signInToHome("ada_ms");
        EmailDash dash = fromDrawer(home, 5, EmailDash.class);

        ListView folders = list(dash, R.id.email_dash_list_fragment);
        // The folder row is expected to show its name, the message count and the unread count,
        // joined as rows() joins them.
        String shown = rowsShowing(folders, "Messages|1 message|1 new");
        assertTrue(shown, shown.contains("Messages|1 message|1 new"));
        tapRow(folders, "Messages");
        assertEquals(SubscriptionView.class.getName(),
                shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
    }

    /** A paid member emails a member from the profile; it reaches her inbox. */
    @Test
    public void theProfilesEmailWritesAFirstMessageThatReachesTheInbox() throws Exception {
        server.setPaid("tom_ms", true);
        // The paid flag is reset in finally so a failure here does not leave tom_ms paid for other
        // tests sharing the class's members.
        try {
            HomeView home = signInToHome("tom_ms");
            SearchList search = fromDrawer(home, 2, SearchList.class);
            tapRow(search.getListView(), "lena_ms");
            ProfileView profile = open(search, ProfileView.class);
            runServices();
            // The email handler is called without a view, and the compose screen it starts is
            // taken with open().
            profile.onEmailClick(null);
            MessagesHolderList holder = open(profile, MessagesHolderList.class);
            runServices();

            View compose = holder.findViewById(R.id.compose_box_fragment);
            assertEquals(View.VISIBLE, compose.getVisibility());
            // The compose box shows the recipient's handle before anything is typed.
            assertTrue(texts(compose).contains("lena_ms"));
            ((EditText) compose.findViewById(R.id.compose_body)).setText("Hi Lena, I like your profile");
            compose.findViewById(R.id.compose_send_button).performClick();
            runServices();
            assertTrue(rows(list(holder, R.id.conversation_ui_list_fragment)).contains("Hi Lena, I like your profile"));
        } finally {
            server.setPaid("tom_ms", false);
        }
        signedOut();
        // lena_ms signs in afresh, and her folders must count the new message as unread.
        EmailDash dash = fromDrawer(signInToHome("lena_ms"), 5, EmailDash.class);
        assertTrue(rowsShowing(list(dash, R.id.email_dash_list_fragment), "1 new").contains("1 new"));
    }

    /** A paid member opens the inbox and a conversation: the thread shows the message. */
    @Test
    public void aConversationOpensFromTheInboxAndShowsTheThread() throws Exception {
        send("dan_ms", ids.get("cara"), "See you at noon");
        server.setPaid("cara_ms", true);
        EmailDash dash = fromDrawer(signInToHome("cara_ms"), 5, EmailDash.class);
        FolderFragmentHolder inbox = openFolder(dash, "Messages");
        // The inbox is expected to list the sender's handle once its loader has run.
        assertTrue(rowsShowing(list(inbox, R.id.fragment_container), "dan_ms").contains("dan_ms"));

        MessagesHolderList thread = openThread(inbox, "dan_ms");
        String shown = rowsShowing(list(thread, R.id.conversation_ui_list_fragment), "See you at noon");
        assertTrue(shown, shown.contains("See you at noon"));
        server.setPaid("cara_ms", false);
    }

    /** A message deleted from a conversation goes to the trash and is restored from there. */
    @Test
    public void aDeletedMessageGoesToTheTrashAndIsRestored() throws Exception {
        send("finn_ms", ids.get("emma"), "Trash or treasure");
        server.setPaid("emma_ms", true);
        EmailDash dash = fromDrawer(signInToHome("emma_ms"), 5, EmailDash.class);
        MessagesHolderList thread = openThread(openFolder(dash, "Messages"), "finn_ms");
        // Item 2 of the message's context menu is chosen and confirmed with the dialog's positive
        // button; the message is then expected in the trash.
        contextItem(conversation(thread), list(thread, R.id.conversation_ui_list_fragment), "Trash or treasure", 2);
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        runServices();

        FolderFragmentHolder trash = openFolder(dash, "Trash");
        MessagesHolderList trashed = openThread(trash, "finn_ms");
        assertTrue(rowsShowing(list(trashed, R.id.conversation_ui_list_fragment), "Trash or treasure").contains("Trash or treasure"));
        // In the trash a different context item, 30, is applied to the same message, after which
        // the trashed conversation screen finishes.
        contextItem(conversation(trashed), list(trashed, R.id.conversation_ui_list_fragment), "Trash or treasure", 30);
        runServices();
        assertTrue(trashed.isFinishing());

        // Reopening the inbox conversation shows the message back in place.
        MessagesHolderList back = openThread(openFolder(dash, "Messages"), "finn_ms");
        assertTrue(rowsShowing(list(back, R.id.conversation_ui_list_fragment), "Trash or treasure").contains("Trash or treasure"));
        server.setPaid("emma_ms", false);
    }

    /** No thanks with a canned reason answers the sender, and the thread shows the answer. */
    @Test
    public void noThanksWithACannedReasonAnswersTheSender() throws Exception {
        send("hank_ms", ids.get("gina"), "Dinner tonight?");
        server.setPaid("gina_ms", true);
        EmailDash dash = fromDrawer(signInToHome("gina_ms"), 5, EmailDash.class);
        MessagesHolderList thread = openThread(openFolder(dash, "Messages"), "hank_ms");
        // Item 1 of the message's context menu is expected to start EmailNoThanks for it.
        contextItem(conversation(thread), list(thread, R.id.conversation_ui_list_fragment), "Dinner tonight?", 1);
        com.zentafen.android.reachmobile.activity.message.EmailNoThanks noThanks =
                open(thread, com.zentafen.android.reachmobile.activity.message.EmailNoThanks.class);
        ListView reasons = (ListView) noThanks.findViewById(R.id.no_thanks_reasons);
        // The reason at position 1 is picked; the text asserted below is the one expected to
        // appear in the thread.
        reasons.performItemClick(null, 1, 1);
        runServices();
        // EmailNoThanks' result is handed back to the thread before the services run again and the
        // thread is reread.
        returnResult(thread, noThanks);
        runServices();
        String reason = "Thanks, but I'm not looking right now.";
        String shown = rowsShowing(list(thread, R.id.conversation_ui_list_fragment), reason);
        assertTrue(shown, shown.contains(reason));
        server.setPaid("gina_ms", false);
    }

    /** Blocking a member from the profile keeps his messages out until he is unblocked. */
    @Test
    public void aBlockedMemberCannotWriteUntilUnblocked() {
        ProfileView profile = profileFromSearch("kim_ms", "leo_ms");
        android.widget.Button block = (android.widget.Button) profile.findViewById(R.id.profile_block_button);
        // The block button's label flips to the unblock text once the request has run.
        block.performClick();
        runServices();
        assertEquals(profile.getString(R.string.profile_unblock), block.getText().toString());
        signedOut();
        // leo_ms writes while blocked; send still asserts that the email run itself reports no
        // error.
        send("leo_ms", ids.get("kim"), "Are you there?");

        signInWithProfile("kim_ms"); // back to the profile screen, still open
        // Pressing the same button again unblocks, and its label returns to the block text.
        block.performClick();
        runServices();
        assertEquals(profile.getString(R.string.profile_block), block.getText().toString());
        // kim_ms's conversation users are reloaded from the server; an empty list shows the
        // message sent while leo was blocked never reached her, even after unblocking.
        com.zentafen.android.matchcore.sync.ConversationUsersService.getConversationUsers(context, false, "date", 1);
        runServices();
        assertTrue(column(com.zentafen.android.matchcore.provider.ConversationUsersProvider.CONVERSATION_USERS_CONTENT_URI,
                "Handle").isEmpty());
    }

    /** A concern reported from the profile is taken by the server, then explained. */
    @Test
    public void aConcernReportedFromTheProfileIsTaken() {
        ProfileView profile = profileFromSearch("mia_ms", "ned_ms");
        profile.findViewById(R.id.profile_report_button).performClick();
        ReportConcern report = open(profile, ReportConcern.class);
        // Choosing the other concern type makes the details field the one the report sends.
        report.findViewById(R.id.rac_other_button).performClick();
        ((EditText) report.findViewById(R.id.rac_add_details_other)).setText("Copied photos");
        report.findViewById(R.id.submit_concern).performClick();
        runServices();
        // Confirming the dialog shown after submission finishes the report with RESULT_OK.
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(report.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
    }

    /** A push for a new message fetches it into a notification whose reply reaches the sender. */
    @Test
    public void aPushedMessageIsNotifiedAndAnsweredFromTheNotification() throws Exception {
        send("piet_ms", ids.get("olga"), "Free on Thursday?");
        signInToHome("olga_ms");
        // Fetching the thread as olga first stores the message, whose email header id then serves
        // as the push's correlation id.
        EmailThreadService.getEmailThread(context, ids.get("piet"), 0, 1);
        runServices();
        String guid = column(com.zentafen.android.matchcore.provider.EmailThreadProvider.MESSAGE_CONTENT_URI,
                com.zentafen.android.matchcore.provider.EmailThreadProvider.MESSAGE_EMAIL_HEADER_ID).get(0);

        // The broadcast carries the push action with email as the notification type and the
        // message's header id.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("notification_type", "email").putExtra("correlation_id", guid));
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        android.app.NotificationManager manager =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 100 times at 50 ms, about 5 s, because the notification is built in the
        // background.
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The notification is looked up by the tag "zero" and the sender's id cast to int.
        android.app.Notification shown = shadowOf(manager).getNotification("zero", (int) ids.get("piet").longValue());
        assertEquals("Free on Thursday?", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

        // The reply action is taken from the notification's wearable actions.
        android.support.v4.app.NotificationCompat.Action reply =
                new android.support.v4.app.NotificationCompat.WearableExtender(shown).getActions().get(0);
        Intent typed = new Intent();
        android.os.Bundle text = new android.os.Bundle();
        text.putCharSequence("REPLY_TEXT", "Yes, Thursday works");
        // The typed text is added as remote input results keyed REPLY_TEXT, and the action's
        // PendingIntent is sent with that intent as a user would send it.
        android.support.v4.app.RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
        reply.actionIntent.send(context, 0, typed);
        runServices();

        // piet_ms reloads his thread with olga, which must now hold the reply.
        signedOut();
        signInWithProfile("piet_ms");
        EmailThreadService.getEmailThread(context, ids.get("olga"), 0, 1);
        runServices();
        assertTrue(column(com.zentafen.android.matchcore.provider.EmailThreadProvider.MESSAGE_CONTENT_URI,
                com.zentafen.android.matchcore.provider.EmailThreadProvider.MESSAGE_BODY).contains("Yes, Thursday works"));
    }

    /** A member's photos open from the profile: swipe, grid, a like that counts; comments are paywalled. */
    @Test
    public void theGalleryShowsAMembersPhotosTakesALikeAndWallsComments() throws Exception {
        signIn("rita_ms");
        uploadPhoto(ids.get("rita"), "At the lake");
        uploadPhoto(ids.get("rita"), "Hiking");
        // Approval comes after both uploads, so both photos appear in the gallery.
        server.approvePendingPhotos();
        signedOut();
        ProfileView profile = profileFromSearch("sam_ms", "rita_ms");
        profile.findViewById(R.id.profile_photo).performClick();
        com.zentafen.android.reachmobile.activity.photogallery.PhotoGallery gallery =
                open(profile, com.zentafen.android.reachmobile.activity.photogallery.PhotoGallery.class);
        runServices();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) gallery.findViewById(R.id.pg_pager);
        // Two approved photos, so the swipe pager holds two pages.
        assertEquals(2, pager.getAdapter().getCount());

        // Switches the gallery to its grid, which is read from the fragment tagged grid.
        gallery.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_show_grid));
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.GridView grid = (android.widget.GridView) gallery.getFragmentManager()
                .findFragmentByTag("grid").getView();
        // The second photo's guid is kept before clicking it, to find that photo in the server's
        // answer below.
        String liked = ((com.zentafen.android.matchcore.dto.Photo) grid.getAdapter().getItem(1)).mPhotoGuid;
        // Clicking the grid item is expected to return to the swipe view at that photo, whose
        // current page holds the like and comment buttons.
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((com.zentafen.android.reachmobile.activity.photogallery.PhotoSwipeFragment) gallery
                .getFragmentManager().findFragmentByTag("swipe")).getCurrentView();
        page.findViewById(R.id.pg_bb_likes_img).performClick();
        runServices();
        // sam_ms is unpaid, so the comments button starts the subscription wall.
        page.findViewById(R.id.pg_bb_comments_img).performClick();
        assertEquals(SubscriptionView.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        // The photos are fetched again as sam; only the liked photo should count one like and be
        // flagged as liked by him, the other zero and unflagged.
        com.zentafen.android.matchcore.sync.PhotoService.getPhotosWithLikeFlag(context, ids.get("sam"), ids.get("rita"), 0, true);
        for (Object p : run(PHOTOS).getParcelableArrayListExtra("photos")) {
            com.zentafen.android.matchcore.dto.Photo photo = (com.zentafen.android.matchcore.dto.Photo) p;
            assertEquals(photo.mPhotoGuid.equals(liked) ? 1 : 0, photo.mLikesCount);
            assertEquals(photo.mPhotoGuid.equals(liked), photo.mIsPhotoLikedByUser);
        }
    }

    // ----- rules, branches and error paths ---------------------------------------------------

    /** Unpaid members meet the subscription wall for emailing from a profile and for the trash. */
    @Test
    public void unpaidMembersMeetTheWallForEmailAndTrash() {
        ProfileView profile = profileFromSearch("uma_ms", "vic_ms");
        profile.findViewById(R.id.profile_email_button).performClick();
        // Unpaid, the profile's email button starts the wall instead of the conversation.
        Intent wall = shadowOf(profile).getNextStartedActivity();
        assertEquals(SubscriptionView.class.getName(), wall.getComponent().getClassName());
        // The wall carries in EXTRA_INTENT the intent for MessagesHolderList, the screen a paid
        // member would have reached.
        assertEquals(MessagesHolderList.class.getName(),
                ((Intent) wall.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent().getClassName());

        signedOut();
        EmailDash dash = fromDrawer(signInToHome("uma_ms"), 5, EmailDash.class);
        // The trash folder is also walled for an unpaid member.
        tapRow(list(dash, R.id.email_dash_list_fragment), "Trash");
        assertEquals(SubscriptionView.class.getName(),
                shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The compose box keeps an empty message unsent, and saves a written one as a draft. */
    @Test
    public void composeKeepsAnEmptyMessageAndSavesADraft() throws Exception {
        server.setPaid("xena_ms", true);
        ProfileView profile = profileFromSearch("xena_ms", "wes_ms");
        profile.findViewById(R.id.profile_email_button).performClick();
        MessagesHolderList holder = open(profile, MessagesHolderList.class);
        runServices();
        View compose = holder.findViewById(R.id.compose_box_fragment);
        // An empty body sends nothing: runServices returns an empty result and the compose box
        // stays visible.
        compose.findViewById(R.id.compose_send_button).performClick();
        assertTrue(runServices().isEmpty());
        assertEquals(View.VISIBLE, compose.getVisibility());

        ((EditText) compose.findViewById(R.id.compose_body)).setText("Still thinking what to say");
        // Saving a written body as a draft hides the compose box.
        compose.findViewById(R.id.compose_save_button).performClick();
        runServices();
        assertEquals(View.GONE, compose.getVisibility());
        server.setPaid("xena_ms", false);
        signedOut();
        EmailDash dash = fromDrawer(signInToHome("xena_ms"), 5, EmailDash.class);
        // The draft counts as one message in the Drafts folder of the member's folders.
        assertTrue(rowsShowing(list(dash, R.id.email_dash_list_fragment), "Drafts|1 message").contains("Drafts|1 message"));
    }

    /** A custom no thanks needs a reason; the reason is sent to the sender and shown in the thread. */
    @Test
    public void customNoThanksNeedsAReasonAndAnswersWithIt() throws Exception {
        send("zack_ms", ids.get("yara"), "Movie night?");
        server.setPaid("yara_ms", true);
        EmailDash dash = fromDrawer(signInToHome("yara_ms"), 5, EmailDash.class);
        MessagesHolderList thread = openThread(openFolder(dash, "Messages"), "zack_ms");
        contextItem(conversation(thread), list(thread, R.id.conversation_ui_list_fragment), "Movie night?", 1);
        com.zentafen.android.reachmobile.activity.message.EmailNoThanks noThanks =
                open(thread, com.zentafen.android.reachmobile.activity.message.EmailNoThanks.class);
        ((ListView) noThanks.findViewById(R.id.no_thanks_reasons)).performItemClick(null, 3, 3);
        com.zentafen.android.reachmobile.activity.message.CustomReason custom =
                open(noThanks, com.zentafen.android.reachmobile.activity.message.CustomReason.class);
        // Sending with no reason shows a dialog asking for one, and the screen stays open.
        custom.findViewById(R.id.sendButton).performClick();
        assertEquals(custom.getString(R.string.txt_email_no_thanks_you_must_provide_reason), shadowOf(
                org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!custom.isFinishing());

        ((EditText) custom.findViewById(R.id.ownReasonText)).setText("I am seeing someone");
        custom.findViewById(R.id.sendButton).performClick();
        runServices();
        // Results are returned innermost first: CustomReason to EmailNoThanks, then EmailNoThanks
        // to the thread.
        returnResult(noThanks, custom);
        returnResult(thread, noThanks);
        assertTrue(rows(list(thread, R.id.conversation_ui_list_fragment)).contains("I am seeing someone"));
        server.setPaid("yara_ms", false);

        signedOut();
        signInWithProfile("zack_ms");
        // zack_ms reloads his thread with yara, which must hold her typed reason as a message
        // body.
        EmailThreadService.getEmailThread(context, ids.get("yara"), 0, 1);
        runServices();
        assertTrue(column(com.zentafen.android.matchcore.provider.EmailThreadProvider.MESSAGE_CONTENT_URI,
                com.zentafen.android.matchcore.provider.EmailThreadProvider.MESSAGE_BODY).contains("I am seeing someone"));
    }
}
