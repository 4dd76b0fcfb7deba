/*
 * Drives the discovery screens end to end under Robolectric, reached the way a member reaches
 * them. Each test signs a member in through helpers inherited from ScreenTestBase, opens screens
 * by taps or by the screen's own handlers, runs the queued services against the server
 * replacement, and then reads the rows and texts the screens show. Four members created once in
 * members() are shared by every test. photos() uploads their photos the first time a test needs
 * them. newsOf() checks side effects from the other member's side by signing in as that member and
 * reading the news feed provider.
 */
package com.zentafen.android.reachmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentafen.android.matchcore.provider.NewsFeedProvider;
import com.zentafen.android.matchcore.sync.DailyFiveService;
import com.zentafen.android.matchcore.sync.FavoriteService;
import com.zentafen.android.matchcore.sync.NewsFeedService;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.reachmobile.activity.ConnectionsList;
import com.zentafen.android.reachmobile.activity.FavoritesList;
import com.zentafen.android.reachmobile.activity.MutualMatchesList;
import com.zentafen.android.reachmobile.activity.ProfileView;
import com.zentafen.android.reachmobile.activity.RefineSearchView;
import com.zentafen.android.reachmobile.activity.RegisterViewStep1;
import com.zentafen.android.reachmobile.activity.ReverseMatchesList;
import com.zentafen.android.reachmobile.activity.SearchList;
import com.zentafen.android.reachmobile.activity.SubscriptionView;
import com.zentafen.android.reachmobile.activity.WinksList;
import com.zentafen.android.reachmobile.activity.UsernameSearchList;
import com.zentafen.android.reachmobile.activity.home.HomeView;
import com.zentafen.android.reachmobile.activity.message.EmailDash;
import com.zentafen.android.reachmobile.activity.myprofile.MyProfilePage;
import com.zentafen.android.reachmobile.activity.photolikeslist.PhotoLikesList;
import com.zentafen.android.reachmobile.activity.settings.Settings;
import com.zentafen.android.reachmobile.activity.matches.DailyMatchesInterestList;
import com.zentafen.android.reachmobile.activity.matches.DailyMatchesPage;
import com.zentafen.android.reachmobile.activity.home.NewsfeedFragment;
import com.zentafen.android.reachmobile.activity.home.StreamFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Home's news feed, stream and mixer, the drawer, search, the match lists and profiles, reached
 * from the launcher as a member reaches them, against the server replacement.
 */
public class DiscoveryScreensTest extends ScreenTestBase {

    private static long dexId;
    private static long ellaId;
    private static long fernId;
    private static long hankId;

    /**
     * Runs once before any test of the class, so every test finds these four members already
     * registered.
     */
    @BeforeClass
    public static void members() throws Exception {
        dexId = member("dex_miles", "1", "2", "10001", 30, true);
        ellaId = member("ella_rose", "2", "1", "10001", 28, true);
        fernId = member("fern_lake", "2", "1", "60601", 29, true);
        hankId = member("hank_bro", "1", "2", "10001", 30, true);
    }

    /**
     * Static, because JUnit makes a new test instance per method; an instance field would reset
     * and each later caller would upload again.
     */
    private static boolean photosUploaded;

    /** Ella and Fern each have two approved photos. */
    private void photos() throws Exception {
        if (!photosUploaded) {
            // Each member signs in to upload under their own id, then signs out so the next
            // handle's sign-in starts from no session.
            for (String handle : new String[] {"ella_rose", "fern_lake"}) {
                long id = signIn(handle).mUserId;
                uploadPhoto(id, "Hello");
                uploadPhoto(id, "Again");
                signedOut();
            }
            // Approval runs once, after both members have uploaded, so all four pending photos are
            // approved by this single call.
            server.approvePendingPhotos();
            // Set only after approval succeeds; if an upload throws first, the flag stays false
            // and the next caller tries again.
            photosUploaded = true;
        }
    }

    /** The kinds of news and who they are from, as a member's own news feed gets them. */
    private List<String> newsOf(String handle) {
        // Signs out first so the feed fetched below belongs to the given handle and not to whoever
        // the test left signed in.
        signedOut();
        signIn(handle);
        NewsFeedService.getNewsFeed(context, 0, 0);
        // The queued news feed request is run before the provider is read, so the rows exist when
        // the columns are queried.
        run("com.zentafen.intent.category.NEWSFEED");
        List<String> news = new ArrayList<String>();
        // The two columns are read by separate queries and joined by index, which relies on both
        // returning the same rows in the same order. Each entry reads like "PhotoLikedNews
        // hank_bro": the news type, a space, then the sender's handle.
        List<String> types = column(NewsFeedProvider.NEWSFEED_CONTENT_URI, NewsFeedProvider.NEWS_TYPE);
        List<String> from = column(NewsFeedProvider.NEWSFEED_CONTENT_URI, NewsFeedProvider.THEIR_USER_NAME);
        for (int i = 0; i < types.size(); i++) {
            news.add(types.get(i) + " " + from.get(i));
        }
        return news;
    }

    /** The handles a list shows, row by row. */
    private static List<String> handles(ListView list) {
        List<String> shown = new ArrayList<String>();
        // Rows are built with getView and a null convertView, so each is inflated fresh rather
        // than taken from what the ListView has laid out. Rows without a textHandle view are
        // skipped, so the result may be shorter than the adapter count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView handle = row == null ? null : (TextView) row.findViewById(R.id.textHandle);
            if (handle != null) {
                shown.add(handle.getText().toString());
            }
        }
        return shown;
    }

    /** Hands a closed screen's result back to the screen that started it, which resumes, as on a phone. */
    private static void returnTo(Activity caller, Activity closed) {
        // A result is handed back only if the closed screen really finished; otherwise the test
        // fails here.
        assertTrue(closed.isFinishing());
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        // Pause, deliver the result, then resume, in that order, so the caller's onActivityResult
        // runs between its onPause and onResume as on a device.
        phone.callActivityOnPause(caller);
        shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
                shadowOf(closed).getResultIntent());
        phone.callActivityOnResume(caller);
        // Runs anything the resume posted to the main thread before the caller's asserts look at
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text a view shows, joined by newlines. */
    private static String texts(View view) {
        // A TextView, which includes buttons, adds its text whatever its own visibility.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        // Only VISIBLE groups are descended into, so a GONE or INVISIBLE panel adds nothing even
        // if its children hold text.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Taps a row of the screen's navigation drawer. */
    private static void drawer(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.left_drawer);
        // Taps with a freshly built row view and passes the position as the id too. The positions
        // the tests use follow the order checked in
        // theDrawerReachesEveryTopScreenFromHomeAndFromAList.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newsFeedTabShowsWhoViewedTheMember() {
        signIn("hank_bro");
        // Fetching fern_lake's profile while signed in as hank_bro is the view that later shows up
        // in fern_lake's feed; run() sends it before sign-out.
        ProfileService.getProfileByUserId(context, fernId, 0);
        run();
        signedOut();

        HomeView home = signInToHome("fern_lake");
        home.findViewById(R.id.newsfeed_button).performClick();
        runServices();
        NewsfeedFragment news = (NewsfeedFragment) home.getSupportFragmentManager().findFragmentById(R.id.newsfeed);
        String shown = texts(news.getListView());
        // Who it was stays behind the paywall for an unpaid member.
        assertTrue(shown, shown.contains("Someone viewed your profile."));
        assertFalse(shown, shown.contains("hank_bro"));
    }
    @Test
    public void mixerOnHomeLikesAPhotoAndMovesOn() throws Exception {
        // Ella and Fern are the only members with photos here, so the mixer's first card must be
        // one of them.
        photos();
        HomeView home = signInToHome("hank_bro");
        View mixer = home.findViewById(R.id.mixer_handle);
        String first = ((TextView) mixer).getText().toString();
        assertTrue(first, first.equals("ella_rose") || first.equals("fern_lake"));

        home.findViewById(R.id.mixer_like_button).performClick();
        runServices();

        // After the like, the mixer must show another member. newsOf() then signs hank_bro out and
        // reads the liked member's feed.
        assertFalse(first.equals(((TextView) mixer).getText().toString()));
        assertTrue(newsOf(first).contains("PhotoLikedNews hank_bro"));
    }

    @Test
    public void streamTabLikesAPhotoAndCommentsWhenPaid() throws Exception {
        photos();
        // The stream's comment box needs a paid member, so dex_miles is paid only while the like
        // and the comment are sent.
        server.setPaid("dex_miles", true);
        HomeView home = signInToHome("dex_miles");
        home.findViewById(R.id.stream_button).performClick();
        runServices();
        StreamFragment stream = (StreamFragment) home.getSupportFragmentManager().findFragmentByTag("stream");
        ListView list = stream.getListView();
        View row = list.getAdapter().getView(0, null, list);
        String owner = ((TextView) row.findViewById(R.id.handle_label)).getText().toString();

        row.findViewById(R.id.like_badge).performClick();
        ((EditText) row.findViewById(0)).setText("Lovely light");
        // Both the like and the comment are queued by now, and the single runServices below sends
        // them together.
        row.findViewById(R.id.send_button).performClick();
        runServices();
        // Restores the unpaid state before the checks, which read news as the photo's owner.
        server.setPaid("dex_miles", false);

        List<String> news = newsOf(owner);
        assertTrue(news.toString(), news.contains("PhotoLikedNews dex_miles"));
        assertTrue(news.toString(), news.contains("EmailNews dex_miles"));
    }
    @Test
    public void searchFromTheDrawerSortsLoadsMoreAndRefines() throws Exception {
        // The 52 members are sf_guy00 to sf_guy51, with ages cycling through 25 to 34 (i=0 gives
        // 25, i=9 gives 34, i=10 gives 25 again). The %02d padding keeps the handles in lexical
        // order, so sf_guy01 sorts before sf_guy10.
        for (int i = 0; i < 52; i++) {
            member(String.format("sf_guy%02d", i), "1", "1", "94103", 25 + i % 10, true);
        }
        HomeView home = signInToHome("sf_guy00");
        drawer(home, 2);
        SearchList search = open(home, SearchList.class);
        runServices();
        ListView list = search.getListView();
        assertTrue(handles(list).contains("sf_guy51"));

        search.findViewById(R.id.username_sort_button).performClick();
        runServices();
        // The searcher, sf_guy00, is not among the results, so the username sort starts at
        // sf_guy01.
        assertEquals("sf_guy01", handles(list).get(0));
        search.findViewById(R.id.newest_sort_button).performClick();
        runServices();
        // Newest first puts the last created member, sf_guy51, on top.
        assertEquals("sf_guy51", handles(list).get(0));
        // The first page holds 50 rows. Of the 51 other members, loading more adds the one left:
        // the oldest, sf_guy01, at index 50.
        assertEquals(50, handles(list).size());
        search.onLoadExtraResults();
        runServices();
        assertEquals(51, handles(list).size());
        assertEquals("sf_guy01", handles(list).get(50));

        search.onFilterButtonClick(null);
        RefineSearchView refine = open(search, RefineSearchView.class);
        ((CompoundButton) refine.findViewById(R.id.photo_toggle)).setChecked(false);
        ((EditText) refine.findViewById(R.id.textPostalResult)).setText("10001");
        // Back finishes the refine screen; returnTo then hands its result to the search list,
        // which searches again with the photo filter off and postal code 10001.
        refine.onBackPressed();
        returnTo(search, refine);
        runServices();
        // Only these two shared members remain, in this order.
        assertEquals(Arrays.asList("hank_bro", "dex_miles"), handles(list));
    }
    @Test
    public void mutualMatchesFromTheDrawerListBothWaysMatches() {
        HomeView home = signInToHome("dex_miles");
        drawer(home, 3);
        MutualMatchesList mutual = open(home, MutualMatchesList.class);
        runServices();
        List<String> shown = handles(mutual.getListView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("ella_rose", "fern_lake")));
        // Only members who seek him too: not the men.
        assertFalse(shown.contains("hank_bro"));
    }

    @Test
    public void reverseMatchesFromTheDrawerListWhoSeeksTheMember() {
        HomeView home = signInToHome("ella_rose");
        drawer(home, 4);
        ReverseMatchesList reverse = open(home, ReverseMatchesList.class);
        runServices();
        List<String> shown = handles(reverse.getListView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("dex_miles", "hank_bro")));
        // The list holds dex_miles and hank_bro but not fern_lake.
        assertFalse(shown.contains("fern_lake"));
    }

    @Test
    public void aProfileOpenedFromAListPagesToTheNextOne() {
        signIn("dex_miles");
        // Each favorite is sent by its own run() before the next is queued. The list below still
        // shows ella_rose first.
        FavoriteService.sendFavorites(context, fernId, "fern_lake", 0);
        run();
        FavoriteService.sendFavorites(context, ellaId, "ella_rose", 0);
        run();
        signedOut();

        HomeView home = signInToHome("dex_miles");
        drawer(home, 8);
        FavoritesList favorites = open(home, FavoritesList.class);
        runServices();
        ListView list = favorites.getListView();
        assertEquals(Arrays.asList("ella_rose", "fern_lake"), handles(list));
        // Passes the adapter's item id, as a real row tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        ProfileView profile = open(favorites, ProfileView.class);
        runServices();
        assertEquals("ella_rose", ((TextView) profile.findViewById(R.id.profile_handle)).getText().toString());
        // Next moves to the list's following row. With two favorites, fern_lake is the last row,
        // so the button is then disabled.
        profile.findViewById(R.id.profile_next_button).performClick();
        runServices();
        assertEquals("fern_lake", ((TextView) profile.findViewById(R.id.profile_handle)).getText().toString());
        assertFalse(profile.findViewById(R.id.profile_next_button).isEnabled());
        // Opening a profile counts as a view for its member.
        assertTrue(newsOf("fern_lake").contains("WhosViewedYouNews dex_miles"));
    }

    @Test
    public void usernameSearchFromRefineListsTheFoundMembers() {
        HomeView home = signInToHome("dex_miles");
        drawer(home, 2);
        SearchList search = open(home, SearchList.class);
        runServices();
        search.onFilterButtonClick(null);
        RefineSearchView refine = open(search, RefineSearchView.class);
        ((EditText) refine.findViewById(R.id.username_edit_text)).setText(" _lake ");
        refine.findViewById(R.id.search_button).performClick();
        UsernameSearchList found = open(refine, UsernameSearchList.class);
        runServices();
        assertEquals(Arrays.asList("fern_lake"), handles(found.getListView()));
    }

    @Test
    public void dailyMatchRatedYesOnHomeIsCountedAndListed() {
        HomeView home = signInToHome("hank_bro");
        String match = ((TextView) home.findViewById(R.id.daily_match_handle)).getText().toString();
        // Home shows a daily match with a non-empty handle. Answering yes must raise the
        // interested count to 1 and list that same handle.
        assertFalse(match.isEmpty());
        home.findViewById(R.id.daily_match_yes).performClick();
        runServices();
        drawer(home, 1);
        DailyMatchesPage page = open(home, DailyMatchesPage.class);
        runServices();
        assertEquals("You're interested (1)", ((TextView) page.findViewById(R.id.youre_interested_button)).getText());
        page.findViewById(R.id.youre_interested_button).performClick();
        DailyMatchesInterestList interested = open(page, DailyMatchesInterestList.class);
        runServices();
        assertEquals(Arrays.asList(match), handles(interested.getListView()));
    }

    @Test
    public void removingAResultFromSearchKeepsItOutOfLaterSearches() throws Exception {
        // ivan_paid has the same postal code as fern_lake and is paid, so deleting a search result
        // goes through rather than hitting the paywall.
        member("ivan_paid", "1", "2", "60601", 30, true);
        server.setPaid("ivan_paid", true);
        HomeView home = signInToHome("ivan_paid");
        drawer(home, 2);
        SearchList search = open(home, SearchList.class);
        runServices();
        ListView list = search.getListView();
        assertEquals(Arrays.asList("fern_lake"), handles(list));

        search.onProfileDelete(list.getAdapter().getView(0, null, list));
        runServices();
        // Deletion empties the list at once. The later username sort reloads it from the server,
        // and the removed member still does not come back.
        assertEquals(new ArrayList<String>(), handles(list));
        search.findViewById(R.id.username_sort_button).performClick();
        runServices();
        assertEquals(new ArrayList<String>(), handles(list));
    }

    /** Picks the row of a region picker that shows this name, as a tap on it does. */
    private static void pick(Spinner picker, String name) {
        // Compares with name.equals(item), so only String items can match. If no row matches, the
        // test fails with the name in the message.
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            if (name.equals(picker.getAdapter().getItem(i))) {
                picker.setSelection(i);
                // The listener is called directly so dependent pickers (state after country, city
                // after state) load now instead of waiting for a layout pass.
                picker.getOnItemSelectedListener().onItemSelected(picker, null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    @Test
    @Config(qualifiers = "en-rAU")
    public void regionPickersOfARegionSiteNarrowTheSearch() throws Exception {
        member("syd_amy", "2", "1", "2000", 29, true);
        member("tok_cho", "2", "1", "100-0001", 29, true);
        member("syd_ben", "1", "2", "2000", 31, true);
        HomeView home = signInToHome("syd_ben");
        drawer(home, 2);
        SearchList search = open(home, SearchList.class);
        runServices();
        // syd_ben initially finds only syd_amy, who shares his postal code, and not tok_cho.
        assertEquals(Arrays.asList("syd_amy"), handles(search.getListView()));

        search.onFilterButtonClick(null);
        RefineSearchView refine = open(search, RefineSearchView.class);
        runServices();
        // The device's country comes first.
        assertEquals("Australia", ((Spinner) refine.findViewById(R.id.region_country)).getSelectedItem());
        // Each pick is followed by runServices so the next picker has its choices loaded before
        // pick() looks for a name in it.
        pick((Spinner) refine.findViewById(R.id.region_country), "Japan");
        runServices();
        pick((Spinner) refine.findViewById(R.id.region_state), "Tokyo");
        runServices();
        pick((Spinner) refine.findViewById(R.id.region_city), "Tokyo");
        ((CompoundButton) refine.findViewById(R.id.photo_toggle)).setChecked(false);
        refine.onBackPressed();
        returnTo(search, refine);
        runServices();
        assertEquals(Arrays.asList("tok_cho"), handles(search.getListView()));
    }
    @Test
    public void theDrawerReachesEveryTopScreenFromHomeAndFromAList() {
        Class<?>[] screens = {DailyMatchesPage.class, SearchList.class, MutualMatchesList.class,
            ReverseMatchesList.class, EmailDash.class, WinksList.class, PhotoLikesList.class, FavoritesList.class,
            ConnectionsList.class, SubscriptionView.class, MyProfilePage.class, Settings.class};
        HomeView home = signInToHome("dex_miles");
        // The drawer holds 13 rows. Positions 1 to 12 map to screens[position - 1].
        assertEquals(13, ((ListView) home.findViewById(R.id.left_drawer)).getAdapter().getCount());
        for (int position = 1; position <= 12; position++) {
            drawer(home, position);
            // Who viewed me (10) stays behind the subscription wall for an unpaid member.
            assertEquals(screens[position - 1].getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        drawer(home, 2);
        SearchList search = open(home, SearchList.class);
        // A tap in the search list's own drawer finishes that list. returnTo asserts this and
        // hands the choice back to home, and home then starts MutualMatchesList.
        drawer(search, 3);
        returnTo(home, search);
        assertEquals(MutualMatchesList.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Paywalls on these jobs stay closed for an unpaid member: each opens the subscription wall instead. */
    @Test
    public void paywallsStayClosedForUnpaidMembers() throws Exception {
        photos();
        HomeView home = signInToHome("hank_bro");
        drawer(home, 2);
        SearchList search = open(home, SearchList.class);
        runServices();
        ListView list = search.getListView();
        // hank_bro is unpaid, so deleting a result opens the subscription wall instead of removing
        // the row.
        search.onProfileDelete(list.getAdapter().getView(0, null, list));
        // Reads the extra with 0 as default, so an intent without it fails this check.
        assertEquals(15, open(search, SubscriptionView.class).getIntent()
                .getIntExtra("com.zentafen.intent.extra.MESSAGE_TYPE", 0));
        // The row stays, and ella_rose is still listed.
        assertEquals(Arrays.asList("ella_rose"), handles(list));

        drawer(home, 1);
        DailyMatchesPage page = open(home, DailyMatchesPage.class);
        runServices();
        page.findViewById(R.id.theyre_interested_button).performClick();
        open(page, SubscriptionView.class);

        home.findViewById(R.id.stream_button).performClick();
        runServices();
        ListView stream = ((StreamFragment) home.getSupportFragmentManager().findFragmentByTag("stream")).getListView();
        View row = stream.getAdapter().getView(0, null, stream);
        String owner = ((TextView) row.findViewById(R.id.handle_label)).getText().toString();
        ((EditText) row.findViewById(0)).setText("Lovely light");
        row.findViewById(R.id.send_button).performClick();
        // The comment's send opens the subscription wall. After the services run, the owner's feed
        // must hold no EmailNews from hank_bro.
        open(home, SubscriptionView.class);
        runServices();
        assertFalse(newsOf(owner).contains("EmailNews hank_bro"));
    }

    @Test
    public void aUsernameSearchWithoutANameShowsTheAppsMessage() {
        HomeView home = signInToHome("dex_miles");
        drawer(home, 2);
        SearchList search = open(home, SearchList.class);
        search.onFilterButtonClick(null);
        RefineSearchView refine = open(search, RefineSearchView.class);
        ((EditText) refine.findViewById(R.id.username_edit_text)).setText("  ");
        refine.findViewById(R.id.search_button).performClick();
        // A blank name starts no screen; the refine view shows an alert dialog instead.
        assertNull(shadowOf(refine).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
    /** Registration on a region site asks for a complete region, then carries its codes on. */
    @Test
    @Config(qualifiers = "en-rAU")
    public void registrationOnARegionSiteTakesCountryStateAndCity() {
        // Starts from the launcher intent, as a tap on the app icon does, rather than building the
        // screen directly.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        login.onRegisterClick(null);
        RegisterViewStep1 step = open(login, RegisterViewStep1.class);
        runServices();
        ((EditText) step.findViewById(R.id.editEmail)).setText("kim@example.com");
        runServices();
        step.findViewById(R.id.buttonContinue).performClick();
        // Continue without a state and a city picked shows an alert dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        pick((Spinner) step.findViewById(R.id.region_state), "New South Wales");
        runServices();
        pick((Spinner) step.findViewById(R.id.region_city), "Sydney");
        step.findViewById(R.id.buttonContinue).performClick();
        runServices();
        // The next step's extras are checked through the Bundle's text form, which lists each
        // key=value pair. The check needs both the country and the city code entries.
        String carried = String.valueOf(shadowOf(step).getNextStartedActivity().getExtras());
        assertTrue(carried, carried.contains("Country=13") && carried.contains("CityCode=3001"));
    }
}
