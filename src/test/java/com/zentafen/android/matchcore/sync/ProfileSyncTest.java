/*
 * Covers a member's own account against the loopback server: photos and their review, profile
 * edits and wizard submission, the survey and wizard questions, visibility, ID verification,
 * subscriptions, Top Spot and notification settings. Each test signs in, starts a service, runs it
 * with run() and checks the answer's extras, its error number, or what the job left in
 * ProfileProvider or ProfileVisibilityManager. Several tests then sign in as another member to see
 * the change. Server state set here, such as approval, visibility or paid status, lasts for the
 * rest of the class, and yuri_new is the one member registered without submitting the wizard.
 */
package com.zentafen.android.matchcore.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zentafen.android.matchcore.dto.NotificationType;
import com.zentafen.android.matchcore.dto.Photo;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileSurvey;
import com.zentafen.android.matchcore.dto.ProfileSurveyGroup;
import com.zentafen.android.matchcore.dto.RFFSubscription;
import com.zentafen.android.matchcore.dto.Subscription;
import com.zentafen.android.matchcore.dto.TopSpotStatus;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.dto.UsernameSearchProfile;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.ProfileWizardLocalizedProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The own profile, photos, visibility and wizard, and the paid features, notifications and ID check. */
public class ProfileSyncTest extends SyncTestBase {

    private static final String PROFILE = "com.zentafen.intent.category.PROFILE";
    private static final String SUBSCRIPTION = "com.zentafen.intent.category.SUBSCRIPTION";
    private static long xenaId;
    private static long yuriId;
    private static long zoeId;
    private static long dinaId;

    @BeforeClass
    public static void members() throws Exception {
        xenaId = member("xena_photo", "2", "1", "10001", 29, true);
        // Registered with submitted false, so Yuri has not sent the wizard for approval until the
        // wizard test does it.
        yuriId = member("yuri_new", "1", "2", "10001", 31, false);
        zoeId = member("zoe_edit", "2", "1", "10001", 33, true);
        // Abel, Bella and Carl keep no id, because the tests address them by handle only.
        member("abel_view", "1", "2", "10001", 32, true);
        member("bella_free", "2", "1", "10001", 30, true);
        member("carl_hide", "1", "2", "10001", 34, true);
        dinaId = member("dina_paid", "2", "1", "10001", 31, true);
    }

    @Test
    public void ownPhotosStayPendingAndHiddenUntilReviewedThenDeleted() throws Exception {
        signInWithProfile("xena_photo");
        // The caption is sent with the upload and comes back once the photo is approved.
        uploadPhoto(xenaId, "At the beach");
        assertEquals(0, error(run(PHOTOS)));
        List<Photo> own = photos(xenaId);
        assertEquals(1, own.size());
        // The owner sees the unapproved photo with mIsApproved false, while another member gets no
        // photos at all.
        assertFalse(own.get(0).mIsApproved);
        signIn("abel_view");
        assertTrue(photos(xenaId).isEmpty());

        // Abel is still signed in at this point, so the list that follows is what other members
        // see after review.
        server.approvePendingPhotos();
        Photo seen = photos(xenaId).get(0);
        assertTrue(seen.mIsApproved);
        assertEquals("At the beach", seen.mPhotoCaption);

        signIn("xena_photo");
        // Deletion goes by photo id, not by guid.
        PhotoService.deletePhoto(context, xenaId, seen.mPhotoId);
        assertEquals(0, error(run(PHOTOS)));
        assertTrue(photos(xenaId).isEmpty());
    }

    @Test
    public void anEditedProfileIsWhatOthersSee() {
        signInWithProfile("zoe_edit");
        // The headline is changed on the locally stored own profile and saved before the update
        // job is started; the job itself is given only the user id.
        Profile own = ProfileProvider.getCurrentUserProfile(context);
        own.mHeadline = "Loves hiking";
        ProfileProvider.save(context, own);
        ProfileService.updateProfileByUserId(context, zoeId, 0);
        assertEquals(0, error(run(PROFILE)));

        signIn("abel_view");
        ProfileService.getProfileByUserId(context, zoeId, 0);
        run(PROFILE);
        // Abel's reload stores Zoe's profile in ProfileProvider, and the headline is read from
        // there.
        assertEquals("Loves hiking", ProfileProvider.getProfileById(context, zoeId).mHeadline);
    }

    @Test
    public void aProfileSubmittedThroughTheWizardIsShownToOthers() {
        signInWithProfile("yuri_new");
        // The stored own profile is passed with submit set to true, and the answer carries that
        // flag back.
        ProfileWizardService.saveProfile(context, ProfileProvider.getCurrentUserProfile(context), true);
        Intent answer = run(PROFILE);
        assertTrue(answer.getBooleanExtra(ProfileWizardService.EXTRA_SUBMIT_PROFILE, false));

        signIn("xena_photo");
        ProfileService.getProfileByUserId(context, yuriId, 0);
        assertEquals(0, error(run(PROFILE)));
        assertEquals("yuri_new", ProfileProvider.getProfileById(context, yuriId).mHandle);
    }

    @Test
    public void theProfileSurveyComesWithItsGroups() {
        User user = signInWithProfile("zoe_edit");
        // The request needs both the user id and the loaded own profile, which is why
        // signInWithProfile is used.
        ProfileEditService.getProfileQAByUserId(context, user.mUserId, ProfileProvider.getCurrentUserProfile(context), true);
        Intent answer = run("com.zentafen.intent.category.PROFILE_EDIT");
        // The survey comes back as a parcelable in the answer, and its groups are collected by
        // name.
        ProfileSurvey survey = answer.getParcelableExtra("com.zentafen.intent.result.PROFILE_SURVEY");
        List<String> groups = new ArrayList<String>();
        for (ProfileSurveyGroup group : survey.getSubObjects()) {
            groups.add(group.getName());
        }
        assertTrue(groups.contains("About me"));
    }

    @Test
    public void wizardQuestionsAreFiledUnderTheAttributesOfTheirPages() {
        User user = signInWithProfile("zoe_edit");
        ProfileWizardQuestionService.getProfileWizardQuestions(context, user.mUserId);
        Intent answer = run("com.zentafen.intent.category.CATEGORY_PROFILE_WIZARD_QUESTIONS");
        ProfileWizardLocalizedProvider wizard =
                answer.getParcelableExtra("com.zentafen.intent.result.PROFILE_WIZARD_QUESTIONS");
        // Questions are looked up by attribute number on the returned object, and the test expects
        // these two texts under attributes 4 and 31.
        assertEquals("Body type", wizard.getQuestionsByAttribute(context, 4).mQuestion.mQuestionText);
        assertEquals("Do you smoke?", wizard.getQuestionsByAttribute(context, 31).mQuestion.mQuestionText);
    }

    @Test
    public void aHiddenProfileLeavesSearchAndPrivateModeStaysClosedWhenUnpaid() {
        signIn("carl_hide");
        ProfileVisibilityService.updateVisibility(context, "Hidden");
        // Visibility is set by a name string, and the answer comes under the private-mode
        // category.
        assertEquals(0, error(run("com.zentafen.intent.category.PROFILE_PRIVATE_MODE")));
        signInWithProfile("bella_free");
        UsernameSearchService.get(context, "carl_hide", 0, true);
        // Username search returns its results as a list in the broadcast rather than through a
        // provider, and a hidden member is absent from it.
        List<UsernameSearchProfile> found =
                run("com.zentafen.intent.category.USERNAME_SEARCH").getParcelableArrayListExtra("USERNAME_SEARCH_PROFILES");
        assertTrue(found.isEmpty());

        signIn("carl_hide");
        // The PrivateMode request and the getVisibility reload are run without checking their
        // answers. The outcome is read afterwards through ProfileVisibilityManager.
        ProfileVisibilityService.updateVisibility(context, "PrivateMode");
        run();
        ProfileVisibilityService.getVisibility(context);
        run();
        ProfileVisibilityManager visibility = new ProfileVisibilityManager(context);
        // Carl was never made paid, so the test expects state 2 together with no subscription.
        assertEquals(2, visibility.getState());
        assertFalse(visibility.getSubscription());
    }

    @Test
    public void anIdPhotoIsAcceptedForVerification() throws Exception {
        signIn("bella_free");
        // The path of a fresh 1x1 PNG in the cache directory is sent. Success is read as a boolean
        // extra, which defaults to false when it is absent.
        IdVerificationService.submitIdForVerification(context, pictureFile().getPath());
        Intent answer = run("com.zentafen.intent.category.CATEGORY_ID_VERIFICATION");
        assertTrue(answer.getBooleanExtra("com.zentafen.intent.result.ID_VERIFICATION_SUCCESS", false));
    }

    @Test
    public void anUnpaidMemberHasNoSubscriptionReplyForFreeOrTopSpot() {
        signIn("bella_free");
        SubscriptionService.getSubscription(context, 0);
        // For an unpaid member, the subscription answer carries error 4001 instead of details.
        assertEquals(4001, error(run(SUBSCRIPTION)));
        SubscriptionService.getRffSubscription(context, 9);
        run("com.zentafen.intent.category.SUBSCRIPTION_RFF");
        // The RFF answer is not checked directly; its effect is read from ProfileVisibilityManager
        // afterwards.
        assertFalse(new ProfileVisibilityManager(context).getRffSub());

        TopSpotStatusService.getStatus(context, true);
        TopSpotStatus status = run("com.zentafen.intent.category.TOPSPOT_STATUS")
                .getParcelableExtra("com.zentafen.android.topspot.status");
        assertEquals(0, status.getRemainingFree());
        TopSpotStatusService.startTopSpot(context, true);
        // No free Top Spots remain for Bella, and starting one fails with error 5001.
        assertEquals(5001, error(run("com.zentafen.intent.category.TOPSPOT_START")));
    }

    @Test
    public void aPaidMemberGetsSubscriptionDetailsAndATopSpotThatCountsImpressions() {
        // Paid status is set on the server before Dina signs in, and it stays for the rest of the
        // class.
        server.setPaid("dina_paid", true);
        signIn("dina_paid");
        SubscriptionService.getSubscription(context, 0);
        Subscription subscription = run(SUBSCRIPTION).getParcelableExtra("com.zentafen.intent.extra.SUBSCRIPTION_RESULT");
        assertTrue(subscription.mConfirmationNumber > 0);
        // The transaction id is built from Dina's id and is expected back unchanged in the
        // details.
        SubscriptionService.getRffSubscriptionDetails(context, 6, "T" + dinaId);
        RFFSubscription rff = run("com.zentafen.intent.category.SUBSCRIPTION_RFFDETAILS")
                .getParcelableExtra("com.zentafen.intent.extra.SUBSCRIPTION_RESULT");
        assertEquals("T" + dinaId, rff.mtransactionId);

        TopSpotStatusService.startTopSpot(context, true);
        TopSpotStatus status = run("com.zentafen.intent.category.TOPSPOT_START")
                .getParcelableExtra("com.zentafen.android.topspot.status");
        // The latest activation is running before the activation query, which is expected to
        // answer without error.
        assertTrue(status.getMostRecentActivation().isRunning());
        TopSpotActivationService.getActivation(context, true);
        assertEquals(0, error(run("com.zentafen.intent.category.TOPSPOT_ACTIVATION")));

        signInWithProfile("abel_view");
        // Abel's match search is the only one in this class while Dina's Top Spot runs, and the
        // test expects it to count as exactly one impression.
        SearchService.getMyMatches(context, 0, 20, 0);
        run("com.zentafen.intent.category.MY_MATCHES");
        signIn("dina_paid");
        TopSpotImpressionService.getImpressions(context, true, true);
        Intent impressions = run("com.zentafen.intent.category.TOPSPOT_IMPRESSION");
        assertEquals(1, impressions.getIntExtra("com.zentafen.android.topspot.impression_count", 0));
    }

    @Test
    public void notificationSettingsAreSavedAndReadBack() {
        signIn("carl_hide");
        NotificationService.getNotificationTypes(context, "3.1.7", "gcm-1");
        List<NotificationType> types = run("com.zentafen.intent.category.CATEGORY_NOTIFICATIONS")
                .getParcelableArrayListExtra("com.zentafen.intent.extra.EXTRA_NOTIFICATION_TYPES");
        // Six notification types are expected for Carl.
        assertEquals(6, types.size());

        NotificationService.postNotificationMask(context, "3.1.7", 5, "channel-1");
        assertEquals(0, error(run("com.zentafen.intent.category.CATEGORY_NOTIFICATIONS")));
        NotificationService.getNotificationMask(context, "3.1.7", "gcm-1", "channel-1");
        Intent mask = run("com.zentafen.intent.category.CATEGORY_NOTIFICATIONS");
        // Mask 5 is posted and then read back unchanged. The default 0 of getIntExtra would fail
        // the check if the extra were missing.
        assertEquals(5, mask.getIntExtra("com.zentafen.intent.extra.EXTRA_NOTIFICATION_MASK", 0));
    }
}
