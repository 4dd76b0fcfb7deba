/*
 * Drives the match list screens under Robolectric against the server replacement. Each test seeds
 * members and lets other members act through the app's own services inside as(), then signs in to
 * home and reaches a list through the drawer, a panel header or a tapped row. List contents are
 * read by inflating each adapter row and collecting its handle text, so order assertions follow
 * the adapter's order. Row actions are followed by runServices before the list is read again, and
 * seenBy reloads a provider after a fresh sign-in to check what the server kept. Paywall tests
 * read the message type each SubscriptionView was started with.
 */
package com.zentafen.android.reachmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.zentafen.android.matchcore.Database;
import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.dto.ConnectionProfile;
import com.zentafen.android.matchcore.provider.ConnectionProvider;
import com.zentafen.android.matchcore.provider.FavoriteProvider;
import com.zentafen.android.matchcore.provider.SearchProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.provider.WinkProvider;
import com.zentafen.android.matchcore.sync.FavoriteService;
import com.zentafen.android.matchcore.sync.PhotoLikeService;
import com.zentafen.android.matchcore.sync.SessionLoggingService;
import com.zentafen.android.matchcore.sync.WinkService;
import com.zentafen.android.reachmobile.activity.ConnectionsList;
import com.zentafen.android.reachmobile.activity.FavoritesList;
import com.zentafen.android.reachmobile.activity.MatchList;
import com.zentafen.android.reachmobile.activity.OurHistory;
import com.zentafen.android.reachmobile.activity.ProfileView;
import com.zentafen.android.reachmobile.activity.SubscriptionView;
import com.zentafen.android.reachmobile.activity.WhoFavoritedMeList;
import com.zentafen.android.reachmobile.activity.WhoViewedMeList;
import com.zentafen.android.reachmobile.activity.WinksList;
import com.zentafen.android.reachmobile.activity.photolikeslist.PhotoLikesList;
import com.zentafen.android.reachmobile.activity.home.HomeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The match lists reached from home's drawer and panels: winks, who favourited and who viewed me,
 * favourites, connections with our history, photo likes; each shows what the server holds for the
 * signed-in member and its actions go through the app's services to the server.
 */
public class MatchListsScreensTest extends ScreenTestBase {

    @Test
    public void winksListShowsReceivedWinksDeletesSaysNoThanksAndWinksBack() throws Exception {
        // The id returned for lena is the recipient the other two members wink at; tomas and maxim
        // are only needed by handle.
        long lena = member("lena", "2", "1", "60601", 31, true);
        member("tomas", "1", "2", "60601", 33, true);
        member("maxim", "1", "2", "60601", 35, true);
        // Each wink is sent while that sender is signed in, so the server records two distinct
        // winkers for lena.
        as("tomas", () -> WinkService.sendWink(context, lena, "lena", 0));
        as("maxim", () -> WinkService.sendWink(context, lena, "lena", 0));

        HomeView home = signInToHome("lena");
        // The home panel's title counts the member's winks.
        View panel = home.getSupportFragmentManager().findFragmentById(R.id.winks).getView();
        // Two winks were seeded, so the panel title carries the count 2; the list screen's action
        // bar below repeats the same text.
        assertEquals("Winks (2)", ((TextView) panel.findViewById(R.id.reg_winks_title)).getText().toString());
        WinksList winks = (WinksList) drawer(home, 6, WinksList.class);
        // maxim winked second yet is listed first; the assertion pins the order in which the list
        // screen shows the winks.
        assertEquals(Arrays.asList("maxim", "tomas"), handles(winks));
        assertEquals("Winks (2)", winks.getSupportActionBar().getTitle().toString());

        // The delete is handed the row view that row() builds; maxim only disappears from the list
        // after runServices.
        winks.onProfileDelete(row(winks, "maxim"));
        runServices();
        assertEquals(Arrays.asList("tomas"), handles(winks));

        // No thanks asks for confirmation first: the positive button of the latest dialog confirms
        // it, and runServices lets the request reach the server.
        winks.onProfileNoThanks(row(winks, "tomas"));
        button(DialogInterface.BUTTON_POSITIVE);
        runServices();
        // The server now marks the wink as answered: a second no thanks is refused by the screen.
        winks.onProfileNoThanks(row(winks, "tomas"));
        assertEquals(winks.getString(R.string.txt_winks_no_thanks_already_sent_message), dialogMessage());

        // Tapping tomas's row is expected to start ProfileView, which open() takes from the list
        // screen as the starter.
        tap(winks, "tomas");
        ProfileView profile = open(winks, ProfileView.class);
        runServices();
        // Winking back from the profile; seenBy then signs in as tomas and expects lena among his
        // winks on the server.
        profile.onWinkClick(null);
        runServices();
        assertEquals(Arrays.asList("lena"), seenBy("tomas", WinkProvider.CONTENT_URI));
    }

    @Test
    public void whoFavoritedMeListsTheMembersWhoFavoritedAPaidMember() throws Exception {
        long nora = member("nora", "2", "1", "60601", 30, true);
        member("oscar", "1", "2", "60601", 32, true);
        member("peter", "1", "2", "60601", 34, true);
        as("oscar", () -> FavoriteService.sendFavorites(context, nora, "nora", 0));
        as("peter", () -> FavoriteService.sendFavorites(context, nora, "nora", 0));
        // Marking nora as paid lets the panel header open the list; the unpaid case of the same
        // header ends at a wall in paywallsStayClosedForAnUnpaidMember.
        server.setPaid("nora", true);

        HomeView home = signInToHome("nora");
        WhoFavoritedMeList wfm = (WhoFavoritedMeList) panelHeader(home, R.id.whos_favorited_me, WhoFavoritedMeList.class);
        // peter favourited second and is listed first, the same ordering seen in the winks list.
        assertEquals(Arrays.asList("peter", "oscar"), handles(wfm));

        wfm.onProfileDelete(row(wfm, "peter"));
        runServices();
        assertEquals(Arrays.asList("oscar"), handles(wfm));
        // seenBy signs nora in again and reloads the list from the server, so this checks the
        // delete was stored and not only dropped from the screen.
        assertEquals(Arrays.asList("oscar"), seenBy("nora", SearchProvider.WFM_CONTENT_URI));
    }

    @Test
    public void whoViewedMeListsViewersUnderTheTopSpotHeader() throws Exception {
        long olga = member("olga", "2", "1", "60601", 30, true);
        member("quinn", "1", "2", "60601", 32, true);
        // quinn's view of olga is logged through the session logging service while quinn is signed
        // in.
        as("quinn", () -> SessionLoggingService.sendWVM(context, "", olga));
        server.setPaid("olga", true);

        HomeView home = signInToHome("olga");
        WhoViewedMeList wvm = (WhoViewedMeList) drawer(home, 10, WhoViewedMeList.class);
        assertEquals(Arrays.asList("quinn"), handles(wvm));
        // The title is built from a format string with the viewer count, here 1.
        assertEquals(wvm.getString(R.string.title_viewed_me_count, 1), wvm.getSupportActionBar().getTitle().toString());
        // A paid member has a free Top Spot left; the header above the list offers it.
        assertTrue(wvm.findViewById(R.id.top_spot_list_header_count_layout).isShown());
        assertEquals(wvm.getString(R.string.top_spot_list_header_count_v1, 1), text(wvm, R.id.top_spot_list_header_count_text));

        wvm.onProfileDelete(row(wvm, "quinn"));
        runServices();
        // Arrays.asList() with no arguments is an empty list, so no viewer row remains after the
        // delete.
        assertEquals(Arrays.asList(), handles(wvm));
    }

    @Test
    public void favoritesListShowsAndRemovesTheMembersFavorites() throws Exception {
        member("rita", "2", "1", "60601", 30, true);
        long sam = member("samuel", "1", "2", "60601", 32, true);
        long tim = member("timothy", "1", "2", "60601", 34, true);
        // rita favourites samuel first and timothy second; timothy is expected at the top of her
        // list.
        as("rita", () -> FavoriteService.sendFavorites(context, sam, "samuel", 0));
        as("rita", () -> FavoriteService.sendFavorites(context, tim, "timothy", 0));

        HomeView home = signInToHome("rita");
        FavoritesList favorites = (FavoritesList) drawer(home, 8, FavoritesList.class);
        assertEquals(Arrays.asList("timothy", "samuel"), handles(favorites));

        favorites.onProfileDelete(row(favorites, "timothy"));
        runServices();
        assertEquals(Arrays.asList("samuel"), handles(favorites));
        assertEquals(Arrays.asList("samuel"), seenBy("rita", FavoriteProvider.CONTENT_URI));
    }

    @Test
    public void connectionsOpenOurHistoryForAPaidMemberAndDelete() throws Exception {
        // victor winks and walter favourites, both at umaya, so her connections hold one member
        // reached each way.
        long umaya = member("umaya", "2", "1", "60601", 30, true);
        member("victor", "1", "2", "60601", 32, true);
        member("walter", "1", "2", "60601", 34, true);
        as("victor", () -> WinkService.sendWink(context, umaya, "umaya", 0));
        as("walter", () -> FavoriteService.sendFavorites(context, umaya, "umaya", 0));
        server.setPaid("umaya", true);

        HomeView home = signInToHome("umaya");
        ConnectionsList connections = (ConnectionsList) drawer(home, 9, ConnectionsList.class);
        // walter, who acted after victor, is listed first.
        assertEquals(Arrays.asList("walter", "victor"), handles(connections));

        // For a paid member tapping a connection opens OurHistory; the unpaid path to a wall is
        // tested further down.
        tap(connections, "victor");
        OurHistory history = open(connections, OurHistory.class);
        assertEquals("victor", text(history, R.id.handle_label));
        // The last event line is checked with contains, since only this phrase of it is fixed.
        assertTrue(text(history, R.id.last_event_text).contains("victor winked at you"));
        assertTrue(history.findViewById(R.id.history_container).isShown());
        assertFalse(history.findViewById(R.id.our_history_empty_state).isShown());

        connections.onProfileDelete(row(connections, "walter"));
        runServices();
        assertEquals(Arrays.asList("victor"), handles(connections));
        assertEquals(Arrays.asList("victor"), seenBy("umaya", ConnectionProvider.CONNECTION_CONTENT_URI));
    }

    @Test
    public void photoLikesShowLikesSentAndReceivedForAPaidMember() throws Exception {
        long xena = member("xena", "2", "1", "60601", 30, true);
        long yuri = member("yuri", "1", "2", "60601", 32, true);
        // Each member uploads a photo while signed in as themselves, signing out in between so
        // each upload is made under its owner.
        signIn("xena");
        uploadPhoto(xena, "Beach");
        signedOut();
        signIn("yuri");
        uploadPhoto(yuri, "Hike");
        signedOut();
        // Approval comes before the likes because likePhoto picks the owner's first photo from
        // photos(owner).
        server.approvePendingPhotos();
        // Each member likes the other's photo, so xena has one like sent and one received.
        likePhoto("yuri", xena);
        likePhoto("xena", yuri);
        server.setPaid("xena", true);

        HomeView home = signInToHome("xena");
        PhotoLikesList likes = (PhotoLikesList) drawer(home, 7, PhotoLikesList.class);
        // The sent tab opens first and lists the members whose photos the member liked.
        ListView sent = (ListView) likes.findViewById(android.R.id.list);
        // shown() drops rows without a handle view, leaving only member rows.
        assertEquals(Arrays.asList("yuri"), shown(rows(sent, R.id.textHandle)));

        // Switching to the received tab swaps the list fragment; idling the main looper runs that
        // fragment change before the services load the received likes.
        likes.onToggleReceivedSentTabs(likes.findViewById(R.id.received_tab));
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        ListView received = ((ListFragment) likes.getSupportFragmentManager().findFragmentById(R.id.pll_likes_fragment))
                .getListView();
        // The received tab lists each liked photo with its number of likes.
        assertEquals(Arrays.asList("1 " + likes.getString(R.string.likes_count_singular_v1)),
                rows(received, R.id.plr_number_of_likes));
    }

    // ---- rules the jobs rest on -------------------------------------------------------------

    @Test
    public void paywallsStayClosedForAnUnpaidMember() throws Exception {
        long zoe = member("zoeya", "2", "1", "60601", 30, true);
        member("arthur", "1", "2", "60601", 32, true);
        as("arthur", () -> FavoriteService.sendFavorites(context, zoe, "zoeya", 0));

        HomeView home = signInToHome("zoeya");
        // The header that opens WhoFavoritedMeList for a paid member starts SubscriptionView here;
        // the wall is identified by the message type extra it was started with.
        assertEquals(110, wall(panelHeader(home, R.id.whos_favorited_me, SubscriptionView.class)));
        // The drawer row that opens WhoViewedMeList for a paid member also ends at a wall, started
        // with its own message type.
        assertEquals(108, wall(drawer(home, 10, SubscriptionView.class)));

        ConnectionsList connections = (ConnectionsList) drawer(home, 9, ConnectionsList.class);
        tap(connections, "arthur");
        // Tapping a connection while unpaid opens a wall whose content type extra is the
        // connections landing copy constant from Database.
        assertEquals(Database.CONNECTIONS_LANDING_COPY,
                open(connections, SubscriptionView.class).getIntent().getIntExtra("com.zentafen.content.type", 0));

        PhotoLikesList likes = (PhotoLikesList) drawer(home, 7, PhotoLikesList.class);
        likes.onToggleReceivedSentTabs(likes.findViewById(R.id.received_tab));
        runServices();
        // The received likes tab, unlike the sent tab, is walled for an unpaid member.
        assertEquals(118, wall(open(likes, SubscriptionView.class)));
    }

    @Test
    public void aWalledConnectionOpensOnceTheMemberHasSubscribed() throws Exception {
        long bea = member("beatrix", "2", "1", "60601", 30, true);
        long carl = member("carlos", "1", "2", "60601", 32, true);
        as("carlos", () -> WinkService.sendWink(context, bea, "beatrix", 0));

        HomeView home = signInToHome("beatrix");
        ConnectionsList connections = (ConnectionsList) drawer(home, 9, ConnectionsList.class);
        tap(connections, "carlos");
        // The tap opens the wall instead of the profile because beatrix is unpaid at this point.
        SubscriptionView wall = open(connections, SubscriptionView.class);
        runServices();
        wall.findViewById(R.id.buttonSubscribe).performClick();
        // Subscribe is clicked first and the server marks beatrix paid afterwards, so the account
        // is paid by the time the confirmation page is reported.
        server.setPaid("beatrix", true);
        User user = UserProvider.getUser(context);
        WebView web = ReflectionHelpers.getField(wall, "webView");
        // The confirmation URL is built from the stored user, with the auth token as the
        // MobileToken query parameter; this is the page load reported to the wall's WebView.
        pageFinished(web, user.mSubscriptionConfirmationPage + "?MobileToken=" + user.mAuthToken);
        back(wall);

        // The wall's result code and intent are handed to ConnectionsList explicitly, and idling
        // the looper lets it act on them.
        shadowOf(connections).receiveResult(wall.getIntent(), shadowOf(wall).getResultCode(), shadowOf(wall).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The member now reaches carlos's profile: the user id extra must equal the id member()
        // returned for him.
        assertEquals(carl, open(connections, ProfileView.class).getIntent().getLongExtra(MatchIntent.EXTRA_USER_ID, 0));
    }

    @Test
    public void ourHistoryShowsTheEmptyStateOnlyForAConnectionWithoutHistory() {
        // A ConnectionProfile with only a handle and gender carries no events, and the activity is
        // built directly with it under the ConnectionProfile extra, without going through the
        // server.
        ConnectionProfile quiet = new ConnectionProfile();
        quiet.mHandle = "bella";
        quiet.mGender = "Female";
        OurHistory history = Robolectric.buildActivity(OurHistory.class,
                new Intent(context, OurHistory.class).putExtra("ConnectionProfile", quiet)).setup().get();
        assertEquals("bella", text(history, R.id.handle_label));
        assertFalse(history.findViewById(R.id.last_event_label).isShown());
        assertFalse(history.findViewById(R.id.history_container).isShown());
        // With no history the last event label and history container stay hidden and only the
        // empty state shows, the reverse of the connection checked in
        // connectionsOpenOurHistoryForAPaidMemberAndDelete.
        assertTrue(history.findViewById(R.id.our_history_empty_state).isShown());
    }

    // ---- shared steps ----------------------------------------------------------------------

    /** Signs in as another member through the app's sync path, lets them act, and signs out again. */
    private void as(String handle, Runnable action) {
        signIn(handle);
        action.run();
        // runServices runs while the member is still signed in, before signedOut ends the session.
        runServices();
        signedOut();
    }

    /** Likes the first photo of a member as another member, through the app's photo like path. */
    private void likePhoto(String liker, long owner) {
        signIn(liker);
        // get(0) needs at least one approved photo for the owner, otherwise it throws.
        PhotoLikeService.sendPhotoLike(context, String.valueOf(owner), photos(owner).get(0).mPhotoGuid);
        runServices();
        signedOut();
    }

    /** What a member's own list of this kind holds on the server, as the app loads it afresh. */
    private List<String> seenBy(String handle, Uri uri) {
        // Signing out first makes the sign-in below a fresh one even when this member is already
        // signed in.
        signedOut();
        signIn(handle);
        // The query only triggers the load: its cursor is closed at once, and the handles are read
        // from the provider after runServices.
        context.getContentResolver().query(uri.buildUpon().appendQueryParameter("Page", "0")
                .appendQueryParameter("Flags", "8").build(), null, null, null, null).close();
        runServices();
        return column(uri, "Handle");
    }

    /** Clicks the header of one of home's panels and opens the screen it starts. */
    private Activity panelHeader(HomeView home, int panel, Class<? extends Activity> type) {
        home.getSupportFragmentManager().findFragmentById(panel).getView().findViewById(R.id.home_header).performClick();
        Activity screen = open(home, type);
        runServices();
        return screen;
    }

    /** The message type the subscription wall was opened with. */
    private static int wall(Activity subscription) {
        // Returns 0 when the wall was started without the extra.
        return subscription.getIntent().getIntExtra("com.zentafen.intent.extra.MESSAGE_TYPE", 0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks a row of home's navigation drawer and opens the screen it starts. */
    private Activity drawer(HomeView home, int position, Class<? extends Activity> type) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // With no row view, the position is passed as both the clicked position and the id.
        drawer.performItemClick(null, position, position);
        Activity screen = open(home, type);
        runServices();
        return screen;
    }

    /** The handles a list screen shows, in its order. */
    private static List<String> handles(MatchList<?> list) {
        return shown(rows(list.getListView(), R.id.textHandle));
    }

    private static List<String> shown(List<String> rows) {
        List<String> shown = new ArrayList<String>(rows);
        // Rows lacking the view give null in rows() and are dropped here; helpers that need
        // positions use rows() directly so their indexes stay aligned with the adapter.
        shown.removeIf(text -> text == null);
        return shown;
    }

    /** The texts of one view of each row a list holds (null where a row has none), in its order. */
    private static List<String> rows(ListView list, int id) {
        List<String> shown = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A list without an adapter yet yields an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh with no convert view, so reading it does not depend on what
            // the ListView has laid out.
            TextView text = (TextView) adapter.getView(i, null, list).findViewById(id);
            shown.add(text == null ? null : text.getText().toString());
        }
        return shown;
    }

    /** The row of a list screen that shows this handle. */
    private static View row(MatchList<?> list, String handle) {
        // indexOf finds the first row showing the handle; a handle not shown fails the assertion
        // with its name before getView is reached.
        int position = rows(list.getListView(), R.id.textHandle).indexOf(handle);
        assertTrue(handle + " not shown", position >= 0);
        return list.getListView().getAdapter().getView(position, null, list.getListView());
    }

    /** Taps the row of a list screen that shows this handle. */
    private static void tap(MatchList<?> list, String handle) {
        // The position comes from the unfiltered rows(), so it matches the adapter position even
        // when some rows lack a handle.
        int position = rows(list.getListView(), R.id.textHandle).indexOf(handle);
        ListView view = list.getListView();
        view.performItemClick(row(list, handle), position, view.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void button(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicks a button of the most recent AlertDialog, then idles the looper so its handler
        // runs.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        // The message of the most recent AlertDialog, used where a screen refuses an action with a
        // dialog.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }
}
