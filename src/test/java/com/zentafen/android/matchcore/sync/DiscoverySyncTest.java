/*
 * Runs the search, profile, match-list and news jobs end to end against the server replacement
 * from SyncTestBase. The seven members created once per class differ in the first two codes,
 * postal code, age and the final flag. Each test picks a combination that one member alone should
 * pass or fail. A test signs in, queues a job, runs it by category and checks either the error
 * code of the answer or the handles and ids stored in the providers. Some tests sign in as a
 * second member to see what the first member's action left for them.
 */
package com.zentafen.android.matchcore.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.UsernameSearchProfile;
import com.zentafen.android.matchcore.provider.ActivityProvider;
import com.zentafen.android.matchcore.provider.DailyFiveProvider;
import com.zentafen.android.matchcore.provider.MutualNReverseMatchesProvider;
import com.zentafen.android.matchcore.provider.NewsFeedProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.SearchProvider;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Search, profiles, the match lists and the news of a member, through the server replacement. */
public class DiscoverySyncTest extends SyncTestBase {

    private static final String MY_MATCHES = "com.zentafen.intent.category.MY_MATCHES";
    private static long dexId;
    private static long ellaId;
    private static long fernId;
    private static long gailId;
    private static long hankId;

    @BeforeClass
    public static void members() throws Exception {
        // gail_new is the only member created with false, and the tests expect her profile to be
        // absent wherever it is asked for.
        dexId = member("dex_miles", "1", "2", "10001", 30, true);
        ellaId = member("ella_rose", "2", "1", "10001", 28, true);
        fernId = member("fern_lake", "2", "1", "60601", 29, true);
        gailId = member("gail_new", "2", "1", "10001", 28, false);
        hankId = member("hank_bro", "1", "2", "10001", 30, true);
        member("iris_older", "2", "1", "10001", 55, true);
        member("jack_sea", "1", "1", "10001", 31, true);
    }

    @Test
    public void searchListsTheSoughtGenderInAgeRangeNearby() {
        signInWithProfile("dex_miles");
        SearchService.getMyMatches(context, 0, 20, 0);
        assertEquals(0, error(run(MY_MATCHES)));
        // ella_rose is the only member listed. Neither fern_lake with the other postal code,
        // gail_new, nor iris_older at 55 appears.
        assertEquals(Arrays.asList("ella_rose"), column(SearchProvider.SEARCH_CONTENT_URI, "Handle"));
    }

    @Test
    public void aMemberHiddenFromSearchLeavesItUntilRestored() {
        signInWithProfile("dex_miles");
        // Hiding and restoring both answer on the SEARCH category. The match list is fetched again
        // with flag 8 after each, to show her gone and then back.
        SearchService.deleteFromSearch(context, ellaId, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.SEARCH")));
        SearchService.getMyMatches(context, 0, 20, 8);
        run(MY_MATCHES);
        assertFalse(column(SearchProvider.SEARCH_CONTENT_URI, "Handle").contains("ella_rose"));

        SearchService.restoreToSearch(context, ellaId, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.SEARCH")));
        SearchService.getMyMatches(context, 0, 20, 8);
        run(MY_MATCHES);
        assertTrue(column(SearchProvider.SEARCH_CONTENT_URI, "Handle").contains("ella_rose"));
    }

    @Test
    public void aProfileIsStoredWithItsDetails() {
        signIn("dex_miles");
        ProfileService.getProfileByUserId(context, ellaId, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.PROFILE")));
        Profile ella = ProfileProvider.getProfileById(context, ellaId);
        assertEquals("ella_rose", ella.mHandle);
        assertEquals(28, ella.mAge);
        assertEquals("New York", ella.mCityName);
    }

    /** Error 3000 (no profile) is only logged by MatchService: no answer, nothing stored. */
    @Test
    public void aProfileNotYetSubmittedIsNotShown() {
        signIn("dex_miles");
        ProfileService.getProfileByUserId(context, gailId, 0);
        assertNull(run("com.zentafen.intent.category.PROFILE"));
        assertNull(ProfileProvider.getProfileById(context, gailId));
    }

    @Test
    public void profilesOfAListAreFetchedInOneBatch() {
        signIn("dex_miles");
        // The ids are joined by commas into one request. Only the two members with profiles are
        // stored, and gail_new is left out.
        ProfileBatchService.getBatchProfilesById(context, ellaId + "," + fernId + "," + gailId, 0, true);
        assertEquals(0, error(run("com.zentafen.intent.category.BATCH_SEARCH")));
        assertEquals("fern_lake", ProfileProvider.getProfileById(context, fernId).mHandle);
        assertEquals("ella_rose", ProfileProvider.getProfileById(context, ellaId).mHandle);
        assertNull(ProfileProvider.getProfileById(context, gailId));
    }

    @Test
    public void usernameSearchFindsListedMembersByPartOfTheName() {
        signInWithProfile("dex_miles");
        // Of the handles created here, only ella_rose contains "_ro", so exactly one result comes
        // back in the answer's extra.
        UsernameSearchService.get(context, "_ro", 0, true);
        Intent answer = run("com.zentafen.intent.category.USERNAME_SEARCH");
        List<UsernameSearchProfile> found = answer.getParcelableArrayListExtra("USERNAME_SEARCH_PROFILES");
        assertEquals(1, found.size());
        assertEquals("ella_rose", found.get(0).mHandle);
    }

    @Test
    public void mutualMatchesSeekBothWaysReverseMatchesOnlyMe() {
        signIn("dex_miles");
        MutualNReverseMatchesService.getMutualMatches(context, null, 0, 20, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.CATEGORY_MUTUAL_MATCHES_SEARCH")));
        List<String> mutual = column(MutualNReverseMatchesProvider.MUTUAL_MATCHES_CONTENT_URI, "Handle");
        MutualNReverseMatchesService.getReverseMatches(context, null, 0, 20, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.CATEGORY_REVERSE_MATCHES_SEARCH")));
        List<String> reverse = column(MutualNReverseMatchesProvider.REVERSE_MATCHES_CONTENT_URI, "Handle");

        // jack_sea appears only in the reverse list, and iris_older appears in neither.
        assertTrue(mutual.containsAll(Arrays.asList("ella_rose", "fern_lake")));
        assertFalse(mutual.contains("jack_sea"));
        assertTrue(reverse.containsAll(Arrays.asList("ella_rose", "fern_lake", "jack_sea")));
        assertFalse(reverse.contains("iris_older"));
    }

    @Test
    public void aYesToADailyMatchReachesTheirInterestedList() {
        signInWithProfile("dex_miles");
        DailyFiveService.loadDailyFiveCounts(context, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.DAILY_FIVE")));
        // Code "D" fills the today's-matches table, and code "Z", used below for ella_rose, fills
        // the they're-interested table.
        DailyFiveService.loadDailyFiveMatches(context, "D", 0, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.DAILY_FIVE")));
        assertTrue(column(DailyFiveProvider.TODAYS_MATCHES_URI, "Handle").contains("ella_rose"));
        // A "Y" answer to ella_rose is what puts dex_miles alone in her they're-interested list.
        DailyFiveService.respondToDailyFiveMatch(context, ellaId, "Y", 0);
        assertEquals(0, error(run("com.zentafen.intent.category.DAILY_FIVE")));

        signInWithProfile("ella_rose");
        DailyFiveService.loadDailyFiveMatches(context, "Z", 0, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.DAILY_FIVE")));
        assertEquals(Arrays.asList("dex_miles"), column(DailyFiveProvider.THEYRE_INTERESTED_URI, "Handle"));
    }

    @Test
    public void aProfileViewShowsInTheNewsAndActivityOfTheViewed() {
        signIn("hank_bro");
        // Fetching fern_lake's profile as hank_bro is the view that the checks below expect to
        // find.
        ProfileService.getProfileByUserId(context, fernId, 0);
        run();

        signIn("fern_lake");
        NewsFeedService.getNewsFeed(context, 0, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.NEWSFEED")));
        List<String> from = column(NewsFeedProvider.NEWSFEED_CONTENT_URI, NewsFeedProvider.THEIR_USER_ID);
        // The news feed stores the viewer's id as text, so hank's id is compared with
        // String.valueOf.
        assertTrue(from.contains(String.valueOf(hankId)));
        ActivityService.getActivityByUserId(context, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.USER_ACTIVITY")));
        // The activity table holds a single row, whose who-viewed-me value is "1".
        assertEquals(Arrays.asList("1"), column(ActivityProvider.CONTENT_URI, ActivityProvider.WHO_VIEWED_ME));
    }
}
