/*
 * Runs the account jobs end to end against the server replacement set up by SyncTestBase. Each
 * test queues a job through a static service method and then calls run, optionally with the intent
 * category it waits for. It then checks the error code of the answer intent, where 0 means
 * success, or checks what was stored in the providers. The members created once in members() are
 * shared by every test in the class.
 */
package com.zentafen.android.matchcore.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.InstallReceiver;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.DebugLogData;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.Region;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.network.NetworkConnection;
import com.zentafen.android.matchcore.provider.AbTestProvider;
import com.zentafen.android.matchcore.provider.CredentialsProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.SearchProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.utility.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sign-in, session, the user record and the other account jobs, through the server replacement. */
public class AccountSyncTest extends SyncTestBase {

    private static long basilId;

    /**
     * Runs once for the class. Only basil_oak's id is kept, because two tests need it as a target
     * id.
     */
    @BeforeClass
    public static void members() throws Exception {
        member("amber_fox", "2", "1", "10001", 30, true);
        basilId = member("basil_oak", "1", "2", "10001", 33, true);
        member("cedar_key", "1", "2", "60601", 40, true);
    }

    @Test
    public void signInStoresUserTokenAndCredentials() {
        User user = signIn("amber_fox");
        assertTrue(user.mAuthToken.length() > 8);
        assertEquals("Female", user.mGender);
        assertFalse(user.mIsSubscribed);
        // Signing in also saves the handle in CredentialsProvider.
        assertEquals("amber_fox", CredentialsProvider.getCredentials(context).mHandle);
    }

    @Test
    public void wrongPasswordEndsInTheErrorExtra() {
        Intent answer = authenticate("amber_fox", "not-it");
        assertEquals(Constants.AUTHENTICATION_FAILED_ERR_CODE, error(answer));
        assertEquals("The username or password you entered is incorrect.",
                ErrorHandler.getErrorMessage(context, (MatchError) answer.getParcelableExtra(ERROR)));
        // A failed sign-in stores neither a user nor credentials.
        assertNull(UserProvider.getUser(context));
        assertNull(CredentialsProvider.getCredentials(context));
    }

    @Test
    public void changedPasswordIsTheOneThatSignsIn() {
        signIn("cedar_key");
        AuthService.updatePassword(context, "newpass9");
        // The password change is a job queued under the AUTH category and must finish with error 0
        // before the sign-in checks below.
        assertEquals(0, error(run("com.zentafen.intent.category.AUTH")));

        // The old password now fails with the authentication error code, and the new one signs in.
        assertEquals(Constants.AUTHENTICATION_FAILED_ERR_CODE, error(authenticate("cedar_key", PASSWORD)));
        assertEquals(0, error(authenticate("cedar_key", "newpass9")));
    }

    @Test
    public void expiredTokenSignsInAgainAndReplaysTheJob() {
        String before = signIn("amber_fox").mAuthToken;
        server.expireTokens();

        UserService.getProfileByUserId(context, 0);
        // With the token expired, the first run gives no answer on the profile category, but the
        // stored token has been replaced by a fresh sign-in.
        assertNull(run("com.zentafen.intent.category.USER_PROFILE"));
        assertNotEquals(before, UserProvider.getUser(context).mAuthToken);

        // A second run answers the queued profile job successfully with the new token.
        Intent replayed = run("com.zentafen.intent.category.USER_PROFILE");
        assertEquals(0, error(replayed));
    }

    /** Any of the low three flag bits answers from what is stored, without calling the server. */
    @Test
    public void lowFlagBitsAnswerWithoutCallingTheServer() {
        String token = signIn("amber_fox").mAuthToken;
        server.expireTokens();
        UserService.getProfileByUserId(context, 1);
        assertEquals(0, error(run("com.zentafen.intent.category.USER_PROFILE")));
        assertEquals(token, UserProvider.getUser(context).mAuthToken);
    }

    @Test
    public void ownProfileIsStoredAsTheCurrentUser() {
        User user = signIn("amber_fox");
        ProfileService.getSelfProfile(context, user.mUserId, 0, true);
        assertEquals(0, error(run("com.zentafen.intent.category.PROFILE")));

        Profile own = ProfileProvider.getCurrentUserProfile(context);
        assertEquals("amber_fox", own.mHandle);
        assertEquals("10001", own.mPostalCode);
        assertEquals(30, own.mAge);
    }

    @Test
    public void textAlertSettingsAreSavedAndComeBackWithTheUser() throws Exception {
        User user = signIn("basil_oak");
        final List<Message> answers = new ArrayList<Message>();
        // The handler copies each message with Message.obtain, because the framework recycles a
        // Message once handleMessage returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(Message.obtain(msg));
            }
        };
        NetworkConnection.updateAlerts(handler, user.mAuthToken, 0, 1, "555-123-4567");
        // Polls for at most 200 rounds of 20 ms, so about four seconds. Each round idles the main
        // looper, so a message posted to the handler gets delivered.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Constants.UPDATE_ALERTS_SUCCESS, answers.get(0).what);

        UserService.getProfileByUserId(context, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.USER_PROFILE")));
        User read = UserProvider.getUser(context);
        // The stored number comes back without the dashes that were sent, and after sending 0 and
        // 1 the user has email alerts off and SMS alerts on.
        assertEquals("5551234567", read.mMobile);
        assertFalse(read.mEmailAlerts);
        assertTrue(read.mSmsAlerts);
    }

    @Test
    public void aProfileViewLoggedInTheSessionReachesWhoViewedMe() throws Exception {
        signIn("amber_fox");
        // amber_fox starts a session and logs a profile view of basil's id. Each job is run before
        // the next is queued.
        SessionService.startSession(context);
        run();
        SessionLoggingService.sendWVM(context, "/ProfilePV", basilId);
        run();

        // Switching to basil_oak, the who-viewed-me list must then include amber_fox.
        signInWithProfile("basil_oak");
        SearchService.getWhosViewedMe(context, "", 0, 20, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.WHOS_VIEWED_ME")));
        assertTrue(column(SearchProvider.WVM_CONTENT_URI, "Handle").contains("amber_fox"));
    }

    @Test
    public void passwordReminderAnswersOnlyForARegisteredEmail() {
        PasswordService.remindPassword(context, "amber_fox@example.com");
        assertEquals(0, error(run("com.zentafen.intent.category.FORG0T_PASSWORD")));
        PasswordService.remindPassword(context, "nobody@example.com");
        // An address no member registered with answers with code 1006 instead of 0.
        assertEquals(1006, error(run("com.zentafen.intent.category.FORG0T_PASSWORD")));
    }

    @Test
    public void registrationChecksTellTakenEmailsFromFreeOnes() {
        EmailCaptureService.validateEmailId(context, "amber_fox@example.com", 0);
        Intent taken = run("com.zentafen.intent.category.REGISTER_VALIDATE_EMAIL");
        // The defaults passed to getBooleanExtra are the opposite of the expected values, so a
        // missing extra also fails the assertion.
        assertFalse(taken.getBooleanExtra("email_validity", true));
        EmailCaptureService.captureEmailId(context, "new.member@example.com", 0);
        Intent free = run("com.zentafen.intent.category.REGISTER_CAPTURE_EMAIL");
        assertTrue(free.getBooleanExtra("email_validity", false));
    }

    @Test
    public void abTestGroupsAreStored() {
        signIn("amber_fox");
        AbTestService.getAbTest(context, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.ABTEST")));
        // The job stores the test groups, and the names in the AbTestProvider table must include
        // this one.
        assertTrue(column(AbTestProvider.CONTENT_URI, AbTestProvider.TEST_NAME).contains("android.emailthreading"));
    }

    @Test
    public void regionsListCountriesThenTheStatesOfOne() {
        RegionsService.getRegions(context);
        assertEquals(0, error(run("com.zentafen.intent.category.CATEGORY_REGIONS")));
        Region usa = null;
        // Passing null lists the top level. The loop keeps the entry named United States, and that
        // entry is then used to ask for its own sub-regions.
        for (Region r : RegionsService.getRequestedRegions(null)) {
            usa = "United States".equals(r.getName()) ? r : usa;
        }
        RegionsService.getRegions(context, usa);
        assertEquals(0, error(run("com.zentafen.intent.category.CATEGORY_REGIONS")));
        List<String> states = new ArrayList<String>();
        for (Region r : RegionsService.getRequestedRegions(usa)) {
            states.add(r.getName());
        }
        assertTrue(states.contains("Illinois"));
        assertFalse(states.contains("Ontario"));
    }

    /** These jobs only report to the server: each must run to its end without an error. */
    @Test
    public void reportingJobsRunWithoutError() {
        signIn("amber_fox");
        // The member id is narrowed to int because AnalyticsData takes an int here.
        AnalyticsService.sendAnalytics(context, new AnalyticsData("/HomePV", (int) basilId));
        run();
        TrackingService.sendTrackingInfo(context);
        run();
        DebugLogService.logDebug(context, new DebugLogData("test", "text", "details", "trace"));
        // Of these jobs, the debug log job is the one checked to give no answer intent. The others
        // only need to run.
        assertNull(run());
        AdvertiserTrackingService.sendAdvertiserTrackingInfo(context, "launch");
        run();
    }

    @Test
    public void tipsAndTricksPicturesAreDownloaded() {
        new InstallReceiver().downloadTipsNTricksImages(context);
        run();
        int density = Genetics.getInstance(context).getScreenDensity();
        // After the download, the files count as present for the device density under MALE and as
        // absent under FEMALE.
        assertTrue(TipsNTricksDownloadService.filesAlreadyDownloaded(context, density, "MALE"));
        assertFalse(TipsNTricksDownloadService.filesAlreadyDownloaded(context, density, "FEMALE"));
    }
}
