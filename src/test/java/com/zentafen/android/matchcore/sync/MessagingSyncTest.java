/*
 * Exercises the messaging services end to end. The send helper signs in as the sender and posts a
 * message; the test then signs in as the receiver and reads folder counts, conversation users or a
 * thread from the providers those jobs fill. Two inbox paths are covered: EmailThreadService, and
 * the older EmailService, whose message list supplies the header id that later calls move or
 * answer. Members are registered once per class and the server keeps messages across tests, so
 * checks on inboxes that several tests write to use contains, or find rows by body, instead of
 * expecting exact lists.
 */
package com.zentafen.android.matchcore.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.zentafen.android.matchcore.provider.ConversationUsersProvider;
import com.zentafen.android.matchcore.provider.EmailProvider;
import com.zentafen.android.matchcore.provider.EmailThreadProvider;
import com.zentafen.android.matchcore.provider.FolderProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Messages: sending, folders, conversations, threads, trash, drafts and no-thanks. */
public class MessagingSyncTest extends SyncTestBase {

    /**
     * Both inbox services broadcast under this category, so one filter serves EmailService and
     * EmailThreadService alike.
     */
    private static final String EMAIL = "com.zentafen.intent.category.EMAIL";
    private static long oliveId;
    private static long peteId;
    private static long ruthId;
    private static long samId;
    private static long umaId;
    private static long veraId;

    @BeforeClass
    public static void members() throws Exception {
        oliveId = member("olive_msg", "2", "1", "10001", 30, true);
        peteId = member("pete_msg", "1", "2", "10001", 32, true);
        ruthId = member("ruth_msg", "2", "1", "94103", 41, true);
        samId = member("sam_msg", "1", "2", "94103", 44, true);
        umaId = member("uma_msg", "2", "1", "10001", 30, true);
        veraId = member("vera_msg", "2", "1", "10001", 30, true);
        // Wendy's id is not kept, because she only ever sends.
        member("wendy_msg", "2", "2", "10001", 31, true);
    }

    /** Sends a message as a member, as the compose screen does. */
    private void send(String from, long toId, String body, boolean draft) {
        // The sender signs in with the profile loaded. The subject is always "Hello" and only the
        // body differs between tests.
        signInWithProfile(from);
        EmailThreadService.sendMessage(context, toId, "Hello", body, draft, 0);
        assertEquals(0, error(run(EMAIL)));
    }

    /** Folder name to "total/new" of the signed-in member, loaded through FolderService. */
    private Map<String, String> folders(long userId) {
        // The map is built from three column reads of the same URI, so the i-th name, total and
        // new count belong to one folder. For example, one unread message in Messages gives
        // "Messages" mapped to "1/1".
        FolderService.getFolders(context, userId, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.FOLDERS")));
        // The user id goes on the URI as a query parameter, and the same URI is used for all three
        // column reads.
        Uri uri = FolderProvider.CONTENT_URI.buildUpon().appendQueryParameter(FolderProvider.USER_ID, "" + userId).build();
        List<String> names = column(uri, FolderProvider.FOLDER_NAME);
        List<String> totals = column(uri, FolderProvider.FOLDER_COUNT);
        List<String> fresh = column(uri, FolderProvider.FOLDER_NEW_COUNT);
        Map<String, String> counts = new HashMap<String, String>();
        for (int i = 0; i < names.size(); i++) {
            counts.put(names.get(i), totals.get(i) + "/" + fresh.get(i));
        }
        return counts;
    }

    /**
     * Loads the thread with one other member in the given folder and returns its message bodies in
     * provider order.
     */
    private List<String> thread(long otherId, int folder) {
        EmailThreadService.getEmailThread(context, otherId, 0, folder);
        assertEquals(0, error(run("com.zentafen.intent.category.CATEGORY_EMAIL_THREAD")));
        return column(EmailThreadProvider.MESSAGE_CONTENT_URI, EmailThreadProvider.MESSAGE_BODY);
    }

    @Test
    public void aSentMessageCountsAsNewInTheReceiversMessagesFolder() {
        send("pete_msg", umaId, "Hello Uma", false);
        signIn("uma_msg");
        Map<String, String> folders = folders(umaId);
        // Uma receives only this one message in the class, so Messages counts one total and one
        // new, while Trash stays at zero.
        assertEquals("1/1", folders.get("Messages"));
        assertEquals("0/0", folders.get("Trash"));
    }

    @Test
    public void aMessageFromOutsideTheCriteriaGoesToFilteredMail() {
        // Wendy's gender code "2" is not the "1" that Vera seeks, which is what the test name
        // calls outside the criteria. The message is counted in Filtered Mail and not in Messages.
        send("wendy_msg", veraId, "Hi from Wendy", false);
        signIn("vera_msg");
        Map<String, String> folders = folders(veraId);
        assertEquals("1/1", folders.get("Filtered Mail"));
        assertEquals("0/0", folders.get("Messages"));
    }

    @Test
    public void theReceiverSeesTheSenderAmongConversationsAndReadsTheThread() {
        send("sam_msg", ruthId, "Dinner on Friday?", false);
        signIn("ruth_msg");
        ConversationUsersService.getConversationUsers(context, true, "date", 1);
        assertEquals(0, error(run("com.zentafen.intent.category.CATEGORY_CONVERSATION_USERS")));
        assertTrue(column(ConversationUsersProvider.CONVERSATION_USERS_CONTENT_URI, "Handle").contains("sam_msg"));
        // Sam writes to Ruth nowhere else in the class, so the thread in folder 1 holds exactly
        // this body.
        assertEquals(Arrays.asList("Dinner on Friday?"), thread(samId, 1));
    }

    @Test
    public void aMessageMovedToTrashLeavesTheThreadForTheTrash() {
        send("pete_msg", ruthId, "Trash me", false);
        signIn("ruth_msg");
        // Only the older service's list carries header ids. The id is found through the body's
        // index, which relies on the two column reads returning rows in the same provider order.
        EmailService.getMessages1(context, ruthId, 1, 0, 20, 0);
        assertEquals(0, error(run(EMAIL)));
        List<String> bodies = column(EmailProvider.MESSAGE_CONTENT_URI, EmailProvider.MESSAGE_BODY);
        long id = Long.parseLong(column(EmailProvider.MESSAGE_CONTENT_URI, EmailProvider.MESSAGE_EMAIL_HEADER_ID)
                .get(bodies.indexOf("Trash me")));

        // After the move from folder 1 to folder 3, the thread in folder 1 is empty and folder 3
        // holds only this body, since Pete sends Ruth nothing else in the class.
        EmailThreadService.moveMessage(context, id, 1, 3);
        run(EMAIL);
        assertTrue(thread(peteId, 1).isEmpty());
        assertEquals(Arrays.asList("Trash me"), thread(peteId, 3));
    }

    @Test
    public void theOlderInboxLoadsMessagesAndMovesThemBetweenFolders() {
        signInWithProfile("pete_msg");
        // This overload of sendMessage1 takes the receiver's handle as well as the id.
        EmailService.sendMessage1(context, "olive_msg", oliveId, "Hi", "Sent the old way", false, 0);
        assertEquals(0, error(run(EMAIL)));
        signIn("olive_msg");
        EmailService.getMessages1(context, oliveId, 1, 0, 20, 0);
        assertEquals(0, error(run(EMAIL)));
        List<String> bodies = column(EmailProvider.MESSAGE_CONTENT_URI, EmailProvider.MESSAGE_BODY);
        assertTrue(bodies.contains("Sent the old way"));
        long id = Long.parseLong(column(EmailProvider.MESSAGE_CONTENT_URI, EmailProvider.MESSAGE_EMAIL_HEADER_ID)
                .get(bodies.indexOf("Sent the old way")));

        EmailService.moveMessage1(context, id, 1, 3);
        assertEquals(0, error(run(EMAIL)));
        EmailService.getMessages1(context, oliveId, 3, 0, 20, 8);
        run(EMAIL);
        assertTrue(column(EmailProvider.MESSAGE_CONTENT_URI, EmailProvider.MESSAGE_BODY).contains("Sent the old way"));
    }

    /** EmailService re-signs in by itself on error 7777 and sends again. */
    @Test
    public void theOlderInboxSendsAfterTheTokenExpired() {
        signInWithProfile("sam_msg");
        server.expireTokens();
        // This overload takes only the receiver's id. The call is made after the server has
        // expired the token from the sign-in just done.
        EmailService.sendMessage1(context, oliveId, "Hi", "Sent after expiry", false, 0);
        assertEquals(0, error(run(EMAIL)));

        signIn("olive_msg");
        // Finding the body in Olive's thread with Sam shows the retried send was delivered, not
        // only that the answer was clean.
        assertTrue(thread(samId, 1).contains("Sent after expiry"));
    }

    @Test
    public void aDraftStaysWithTheSender() {
        // send leaves Olive signed in, so the folder read that follows is hers: one draft in total
        // and none new.
        send("olive_msg", samId, "Not sent yet", true);
        assertEquals("1/0", folders(oliveId).get("Drafts"));
        signIn("sam_msg");
        // contains is used because other tests in the class put other messages between Olive and
        // Sam on the server.
        assertFalse(thread(oliveId, 1).contains("Not sent yet"));
    }

    @Test
    public void noThanksToAMessageAnswersTheSenderWithTheReason() {
        send("pete_msg", oliveId, "Coffee?", false);
        signIn("olive_msg");
        // Olive's inbox can already hold Pete's other messages from this class, so the id is
        // looked up by this body.
        EmailService.getMessages1(context, oliveId, 1, 0, 20, 0);
        run(EMAIL);
        List<String> bodies = column(EmailProvider.MESSAGE_CONTENT_URI, EmailProvider.MESSAGE_BODY);
        long id = Long.parseLong(column(EmailProvider.MESSAGE_CONTENT_URI, EmailProvider.MESSAGE_EMAIL_HEADER_ID)
                .get(bodies.indexOf("Coffee?")));
        // The no-thanks goes to Pete with the reason text and the header id of the message it
        // answers.
        NoThanksService.sendNoThanksToEmail(context, peteId, "Not my type, sorry", id);
        assertEquals(0, error(run("com.zentafen.intent.category.NO_THANKS")));

        signIn("pete_msg");
        // The reason arrives as a message in Pete's thread with Olive.
        assertTrue(thread(oliveId, 1).contains("Not my type, sorry"));
    }

    @Test
    public void aPhotoCommentReachesTheOwnersConversations() throws Exception {
        signIn("olive_msg");
        uploadPhoto(oliveId, null);
        // Approval comes before Sam comments, because other members do not get a member's photos
        // while they are pending. get(0) holds because Olive uploads only once in this class.
        server.approvePendingPhotos();
        String guid = photos(oliveId).get(0).mPhotoGuid;

        signInWithProfile("sam_msg");
        PhotoCommentService.sendPhotoComment(context, oliveId, guid, "Great smile");
        // The comment's broadcast is not checked; run() only executes the job.
        run();
        signIn("olive_msg");
        // The photo comment is delivered as a message in Olive's thread with Sam.
        assertTrue(thread(samId, 1).contains("Great smile"));
    }
}
