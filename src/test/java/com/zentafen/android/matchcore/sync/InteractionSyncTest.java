/*
 * Drives the app's interaction services against the loopback server set up by the shared base
 * class. Each test signs in as one member, starts a service call, and executes it with run(). It
 * then checks the broadcast's error or the rows the job wrote to a provider, and often signs in as
 * the other member to see the effect. The four members are registered once per class, and the
 * server keeps their state across tests, so a list that a test expects to hold exactly one handle
 * is one that no other test in the class writes to. Mona's approved photo is made lazily and
 * shared through a static field.
 */
package com.zentafen.android.matchcore.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zentafen.android.matchcore.dto.LikeReceived;
import com.zentafen.android.matchcore.dto.LikesReceivedProfile2;
import com.zentafen.android.matchcore.provider.ConnectionProvider;
import com.zentafen.android.matchcore.provider.FavoriteProvider;
import com.zentafen.android.matchcore.provider.LikesSentProvider;
import com.zentafen.android.matchcore.provider.MixerProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.SearchProvider;
import com.zentafen.android.matchcore.provider.SpotlightProvider;
import com.zentafen.android.matchcore.provider.StreamProfileProvider;
import com.zentafen.android.matchcore.provider.WinkProvider;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Winks, favourites, likes, connections, blocks and reports between members, and the photo lists. */
public class InteractionSyncTest extends SyncTestBase {

    /**
     * Wink jobs broadcast under this category. run(WINK) keeps only those broadcasts and ones that
     * carry no category at all.
     */
    private static final String WINK = "com.zentafen.intent.category.WINK";
    private static long kaiId;
    private static long lenaId;
    private static long monaId;
    private static long nateId;
    /**
     * Guid of Mona's approved photo, null until monaPhoto() first runs. It is static so that it
     * survives across the separate instance JUnit creates for each test.
     */
    private static String monaPhoto;

    @BeforeClass
    public static void members() throws Exception {
        kaiId = member("kai_wink", "1", "2", "10001", 30, true);
        lenaId = member("lena_star", "2", "1", "10001", 29, true);
        monaId = member("mona_pic", "2", "1", "10001", 27, true);
        nateId = member("nate_block", "1", "2", "10001", 32, true);
    }

    /** Mona's photo, uploaded through the app and approved by the server's review, once per class. */
    private String monaPhoto() throws Exception {
        // Whichever photo test runs first does the upload, and later ones reuse the guid, since
        // the server keeps the photo for the rest of the class.
        if (monaPhoto == null) {
            signIn("mona_pic");
            uploadPhoto(monaId, null);
            // Approval makes the photo visible to other members, which the spotlight, stream,
            // mixer and like tests rely on. get(0) holds because Mona uploads only this one photo
            // in the class.
            server.approvePendingPhotos();
            monaPhoto = photos(monaId).get(0).mPhotoGuid;
        }
        return monaPhoto;
    }

    @Test
    public void aWinkReachesTheReceiversWinks() {
        signIn("kai_wink");
        WinkService.sendWink(context, lenaId, "lena_star", 0);
        // The send answer carries the receiver's id in the user ID extra. The default 0 would fail
        // the check if the extra were missing.
        assertEquals(lenaId, run(WINK).getLongExtra("com.zentafen.intent.extra.user.ID", 0));

        signIn("lena_star");
        WinkService.getReceivedWinks(context, 0, 20, 0);
        assertEquals(0, error(run(WINK)));
        // Kai is the only member who winks at Lena in this class, so her list is exactly one
        // handle.
        assertEquals(Arrays.asList("kai_wink"), column(WinkProvider.CONTENT_URI, "Handle"));
    }

    @Test
    public void noThanksMarksAWinkAndDeleteRemovesIt() {
        signIn("nate_block");
        WinkService.sendWink(context, monaId, "mona_pic", 0);
        // The wink's answer is not checked here; the wink only has to be on the server before Mona
        // answers it.
        run(WINK);

        signIn("mona_pic");
        NoThanksService.sendNoThanksToWink(context, nateId);
        assertEquals(0, error(run("com.zentafen.intent.category.NO_THANKS")));
        // Reloading the winks after the no-thanks is what brings the marked row into the provider.
        // Nate's wink is the only one Mona receives, so the NOT_INTERESTED column holds a single
        // value.
        WinkService.getReceivedWinks(context, 0, 20, 8);
        run(WINK);
        assertEquals(Arrays.asList("1"), column(WinkProvider.CONTENT_URI, WinkProvider.NOT_INTERESTED));

        WinkService.deleteWink(context, nateId, 0);
        // The delete is called with Nate's id only, yet its answer carries his handle.
        assertEquals("nate_block", run(WINK).getStringExtra("com.zentafen.intent.extra.HANDLE"));
        WinkService.getReceivedWinks(context, 0, 20, 8);
        run(WINK);
        // After the delete, the reload returns no winks for Mona, so the Handle column is empty.
        assertTrue(column(WinkProvider.CONTENT_URI, "Handle").isEmpty());
    }

    @Test
    public void aFavouriteIsListedForBothMembersUntilDeleted() {
        signIn("kai_wink");
        FavoriteService.sendFavorites(context, lenaId, "lena_star", 0);
        assertEquals(0, error(run("com.zentafen.intent.category.FAVORITE")));
        FavoriteService.getFavorites(context, 0, 0);
        run("com.zentafen.intent.category.FAVORITE");
        assertEquals(Arrays.asList("lena_star"), column(FavoriteProvider.CONTENT_URI, "Handle"));

        // signInWithProfile rather than signIn, because the search jobs build their request paths
        // from the own profile, which only that helper loads.
        signInWithProfile("lena_star");
        SearchService.getWhosFavoritedMe(context, "", 0, 20, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.WHOS_FAVORITED_ME")));
        assertTrue(column(SearchProvider.WFM_CONTENT_URI, "Handle").contains("kai_wink"));

        signIn("kai_wink");
        FavoriteService.deleteFavorite(context, lenaId, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.FAVORITE")));
        FavoriteService.getFavorites(context, 0, 8);
        run("com.zentafen.intent.category.FAVORITE");
        assertTrue(column(FavoriteProvider.CONTENT_URI, "Handle").isEmpty());
    }

    @Test
    public void anInteractionMakesAConnectionUntilRemoved() {
        signIn("mona_pic");
        // The favourite is the interaction here. Mona favourites Nate, and the connection then
        // shows up on Nate's side.
        FavoriteService.sendFavorites(context, nateId, "nate_block", 0);
        run("com.zentafen.intent.category.FAVORITE");

        signIn("nate_block");
        ConnectionService.loadConnections(context, "", 0, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.CONNECTION")));
        assertTrue(column(ConnectionProvider.CONNECTION_CONTENT_URI, "Handle").contains("mona_pic"));
        // Deleting by Mona's id removes her from Nate's connections, which is seen only after the
        // list is reloaded.
        ConnectionService.deleteConnection(context, monaId, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.CONNECTION")));
        ConnectionService.loadConnections(context, "", 0, 8);
        run("com.zentafen.intent.category.CONNECTION");
        assertFalse(column(ConnectionProvider.CONNECTION_CONTENT_URI, "Handle").contains("mona_pic"));
    }

    @Test
    public void aPhotoLikeShowsInLikesSentLikesReceivedAndThePhotosLikes() throws Exception {
        // Mona's photo must exist and be approved before another member can like it.
        String guid = monaPhoto();
        signIn("kai_wink");
        // The liked member's id is passed as a String, together with the photo guid.
        PhotoLikeService.sendPhotoLike(context, String.valueOf(monaId), guid);
        assertEquals(0, error(run("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES")));
        LikesSentService.getSentPhotosLikes(context, 1, 15);
        assertEquals(0, error(run("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES_SENT")));
        // Kai is the only member who sends a photo like in this class, so his sent list is exactly
        // Mona.
        assertEquals(Arrays.asList("mona_pic"), column(LikesSentProvider.CONTENT_URI, "Handle"));

        signIn("mona_pic");
        LikesReceivedService.getReceivedPhotosLikes(context);
        Intent received = run("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES_RECEIVED");
        // The received likes come in the broadcast itself, not through a provider, as a list of
        // profiles that each hold their likes. Mona's first entry's first like is Kai's.
        List<LikesReceivedProfile2> photos = received.getParcelableArrayListExtra("photolike");
        LikeReceived like = photos.get(0).getLikes().get(0);
        assertEquals("kai_wink", like.getSenderHandle());
        PhotoLikeService.getPhotosLikes(context, guid);
        assertEquals(0, error(run("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES")));
    }

    @Test
    public void membersWithApprovedPhotosFillSpotlightStreamAndMixer() throws Exception {
        monaPhoto();
        signIn("nate_block");
        SpotlightService.getSpotlightProfiles(context, 0, 16, 0);
        assertEquals(0, error(run("com.zentafen.intent.category.SPOTLIGHT_PROFILE")));
        // Only Mona has an approved photo in this class, so each of the three lists is expected to
        // hold exactly her handle.
        assertEquals(Arrays.asList("mona_pic"), column(SpotlightProvider.CONTENT_URI, "Handle"));
        StreamService.getStreamData(context, true);
        assertEquals(0, error(run("com.zentafen.intent.category.STREAM")));
        assertEquals(Arrays.asList("mona_pic"), column(StreamProfileProvider.CONTENT_URI, StreamProfileProvider.HANDLE));
        MixerService.getMixerPhotos(context, 0, true);
        // The mixer job's answer is matched with run() and no category, so only a broadcast
        // without a category is taken.
        assertEquals(0, error(run()));
        assertEquals(Arrays.asList("mona_pic"), column(MixerProvider.CONTENT_URI, MixerProvider.HANDLE));
    }

    @Test
    public void aMixerPassTakesThePhotoOutOfTheMixer() throws Exception {
        monaPhoto();
        signIn("kai_wink");
        MixerService.sendMixerResultsPass(context, monaId, 0);
        assertEquals(0, error(run()));
        MixerService.getMixerPhotos(context, 0, true);
        run();
        // After Kai's pass, his reloaded mixer no longer lists Mona, even though she still has her
        // approved photo.
        assertFalse(column(MixerProvider.CONTENT_URI, MixerProvider.HANDLE).contains("mona_pic"));
    }

    @Test
    public void aBlockedMemberLosesTheProfileUntilUnblocked() {
        signInWithProfile("lena_star");
        // Lena blocks Nate by handle through SearchService, which is why her own profile is loaded
        // first.
        SearchService.blockFromContact(context, "nate_block", 0);
        assertEquals(0, error(run("com.zentafen.intent.category.CONTACT")));
        ProfileService.getProfileByUserId(context, nateId, 0);
        // Reloading Nate's profile stores the fresh mBlockedFromContact flag in ProfileProvider,
        // where it is read locally. The broadcast itself is ignored.
        run();
        assertTrue(ProfileProvider.getProfileById(context, nateId).mBlockedFromContact);

        signIn("nate_block");
        ProfileService.getProfileByUserId(context, lenaId, 0);
        // For the blocked member, no broadcast with the PROFILE category, or with none, reaches
        // the test, so run returns null rather than an intent that carries an error.
        assertNull(run("com.zentafen.intent.category.PROFILE"));

        signInWithProfile("lena_star");
        SearchService.unblockFromContact(context, "nate_block", 0);
        assertEquals(0, error(run("com.zentafen.intent.category.CONTACT")));
        ProfileService.getProfileByUserId(context, nateId, 0);
        run();
        assertFalse(ProfileProvider.getProfileById(context, nateId).mBlockedFromContact);
    }

    @Test
    public void aReportIsTakenByTheServer() {
        signIn("kai_wink");
        // Nate's id is passed as a String, the reason code and text are passed as given, and only
        // the absence of an error is checked.
        ReportService.reportConcern(context, String.valueOf(nateId), "64", "asked for money");
        assertEquals(0, error(run("com.zentafen.intent.category.REPORT_CONCERN")));
    }
}
