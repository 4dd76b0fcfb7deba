/*
 * Drives the member's own-profile screens end to end through Robolectric, from sign-in on home
 * through page clicks, started activities, dialogs and toasts, with runServices() carrying queued
 * service work to the server replacement. Members are created once for the whole class, and each
 * test signs in under its own handle so that hiding, uploading or deleting in one test does not
 * change another's starting state. Results are checked on screen or by signing in as a second
 * member and fetching the profile by id, so a pass shows the data reached the server. Tests that
 * change the default Locale restore it in a finally block.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zentafen.android.matchcore.dto.Photo;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.sync.LoginService;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.sync.ProfileVisibilityManager;
import com.zentafen.android.matchcore.sync.ProfileVisibilityService;
import com.zentafen.android.reachmobile.activity.home.HomeView;
import com.zentafen.android.reachmobile.activity.myprofile.EditProfileActivity;
import com.zentafen.android.reachmobile.activity.myprofile.EditProfileCategoryPage;
import com.zentafen.android.reachmobile.activity.myprofile.EditProfilePage;
import com.zentafen.android.reachmobile.activity.myprofile.EditProfileParameterPage;
import com.zentafen.android.reachmobile.activity.myprofile.IDVerificationActivity;
import com.zentafen.android.reachmobile.activity.myprofile.MyProfilePage;
import com.zentafen.android.reachmobile.activity.myprofile.ParameterPage;
import com.zentafen.android.reachmobile.activity.myprofile.PhotoPreviewUploadPage;
import com.zentafen.android.reachmobile.activity.myprofile.UploadPhotoPage;
import com.zentafen.android.reachmobile.activity.photogallery.PhotoGallery;
import com.zentafen.android.reachmobile.fragment.profilewizard.AnswerAdapter;
import com.zentafen.android.reachmobile.fragment.profilewizard.ProfileWizard;
import com.zentafen.android.reachmobile.fragment.profilewizard.SummaryFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The member's own profile as reached from home: the profile page and its visibility, the editor,
 * the profile wizard, photos and the ID check, against the server replacement.
 */
public class MyProfileScreensTest extends ScreenTestBase {

    private static long ninaId;
    private static long olgaId;
    private static long piaId;
    private static long quinnId;
    private static long samId;
    private static long veraId;

    @BeforeClass
    public static void members() throws Exception {
        // The last argument is false only for olga_new and wendy_new, the two members whose tests
        // open the profile wizard from home.
        member("mona_page", "2", "1", "60601", 30, true);
        ninaId = member("nina_edit", "2", "1", "60601", 31, true);
        olgaId = member("olga_new", "2", "1", "60601", 28, false);
        piaId = member("pia_photo", "2", "1", "60601", 27, true);
        quinnId = member("quinn_del", "1", "2", "60601", 35, true);
        member("rita_id", "2", "1", "60601", 33, true);
        samId = member("sam_hide", "1", "2", "60601", 40, true);
        member("tara_draft", "2", "1", "60601", 26, true);
        member("uma_survey", "2", "1", "60601", 37, true);
        veraId = member("vera_basics", "2", "1", "60601", 38, true);
        member("wendy_new", "2", "1", "60601", 25, false);
    }

    /** A new process starts with no preferences singleton of an earlier test's Application. */
    @Before
    public void newProcess() {
        // These drafts are static, so they outlive a test's activities; a leftover draft would
        // make the next headline editor offer its restore dialog, as the draft test shows.
        ParameterPage.draftHeadline = "";
        ParameterPage.draftSummary = "";
        SummaryFragment.savedHeadline = "";
        SummaryFragment.savedSummary = "";
    }

    /** Home's "My profile" opens the own profile page. */
    private MyProfilePage openMyProfile(String handle) {
        // Sign-in lands on home, and the launcher click starts the profile page, which open()
        // picks up from home's started activities.
        HomeView home = signInToHome(handle);
        home.findViewById(R.id.launcher_profile).performClick();
        MyProfilePage page = open(home, MyProfilePage.class);
        // Lets the page's loads finish before callers read its views.
        runServices();
        return page;
    }

    /** The visibility the server holds, as the app reads it back (0 visible, 1 private, 2 hidden). */
    private int serverVisibility() {
        // Queues a fresh read from the server, so the result reflects what the server stored and
        // not the toggle's own state.
        ProfileVisibilityService.getVisibility(context);
        runServices();
        return new ProfileVisibilityManager(context).getState();
    }

    @Test
    public void myProfileShowsTheMemberAndHidesThem() {
        MyProfilePage page = openMyProfile("mona_page");
        assertEquals("mona_page", ((TextView) page.findViewById(R.id.handle_label)).getText().toString());

        ((ViewGroup) page.findViewById(R.id.visibility_toggle)).getChildAt(2).performClick();
        // Child 2 of the toggle is the hidden option, matching the 2 read back below.
        runServices();
        assertEquals(2, serverVisibility());
    }

    @Test
    public void editedHeadlineIsSentAndShownToOthers() {
        EditProfileParameterPage intro = openIntroEditor("nina_edit");
        ParameterPage headline = openHeadline(intro);

        EditText box = (EditText) headline.findViewById(R.id.editText);
        // isShown() confirms the editor shows its text box rather than some other input for this
        // parameter.
        assertTrue(box.isShown());
        box.setText("Loves long walks");
        headline.findViewById(R.id.buttonSave).performClick();
        // The editor finishes with its result, and the intro page must receive it before its
        // headline label shows the new text.
        returnResult(headline, intro);
        assertEquals("Loves long walks", ((TextView) intro.findViewById(R.id.textHeadlineContent)).getText().toString());
        // Only sending for approval pushes the edit to the server; the label above changes locally
        // first.
        intro.findViewById(R.id.buttonSendApproval).performClick();
        runServices();

        // Reading as another member proves the headline was stored on the server, not just in
        // nina_edit's local provider.
        signInToHome("mona_page");
        ProfileService.getProfileByUserId(context, ninaId, 0);
        runServices();
        assertEquals("Loves long walks", ProfileProvider.getProfileById(context, ninaId).mHeadline);
    }

    @Test
    public void newMemberIsSentFromHomeThroughTheWizardToSubmission() {
        HomeView home = signInToHome("olga_new");
        ProfileWizard wizard = open(home, ProfileWizard.class);
        runServices();
        // The first page asks about the member and about the match, with its deal-breaker box.
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.them_title).getVisibility());
        ListView answers = (ListView) wizard.findViewById(R.id.list);
        // The answer list has header views, so its adapter is a HeaderViewListAdapter; unwrapping
        // it reaches the AnswerAdapter and its row holders.
        AnswerAdapter rows = (AnswerAdapter) ((HeaderViewListAdapter) answers.getAdapter()).getWrappedAdapter();
        rows.getHolder(0).radioButton.setChecked(true);
        rows.getHolder(0).checkBox.setChecked(true);
        ((CheckBox) wizard.findViewById(R.id.checkBoxDealbreaker)).setChecked(true);
        // The progress label stands in for the page's identity, so comparing it before and after
        // Next shows the wizard advanced.
        String firstPage = progress(wizard);
        wizard.findViewById(R.id.wizard_next).performClick();
        runServices();
        // The profile the wizard sends carries the match's answer and its weight.
        Profile saved = ReflectionHelpers.getField(wizard, "profile");
        assertEquals("MustHave", saved.mSeekMaritalWeight);
        assertFalse(saved.mSeekMarital.isEmpty());
        String secondPage = progress(wizard);
        assertFalse(firstPage.equals(secondPage));

        // Left and opened again from home, it resumes at the page reached.
        wizard.finish();
        // Reopening through the launcher, not a fresh start, shows the wizard kept its position
        // across the finish.
        home.findViewById(R.id.launcher_profile).performClick();
        wizard = open(home, ProfileWizard.class);
        assertEquals(secondPage, progress(wizard));

        // At most 40 presses, so a wizard that never finishes fails the assertion below instead of
        // looping forever.
        for (int page = 0; page < 40 && !wizard.isFinishing(); page++) {
            EditText text = (EditText) wizard.findViewById(R.id.pw_edit_text);
            if (text != null && text.isShown()) {
                // 220 copies of 'x', built from a NUL-filled array, far past the single character
                // the headline editor refuses.
                text.setText(new String(new char[220]).replace('\0', 'x'));
            }
            wizard.findViewById(R.id.wizard_next).performClick();
            runServices();
        }
        assertTrue(wizard.isFinishing());
        signInToHome("mona_page");
        ProfileService.getProfileByUserId(context, olgaId, 0);
        runServices();
        Profile seen = ProfileProvider.getProfileById(context, olgaId);
        // A prefix check holds whether or not all 220 characters were kept.
        assertTrue(seen.mHeadline.startsWith("xx"));
        // The match answer picked on the first page survives the whole wizard and the server round
        // trip.
        assertEquals(saved.mSeekMarital, seen.mSeekMarital);
    }

    @Test
    public void photoPickedFromTheGalleryIsUploadedAndCountedWhenApproved() throws Exception {
        MyProfilePage page = openMyProfile("pia_photo");
        click(page, "Upload photo");
        UploadPhotoPage upload = open(page, UploadPhotoPage.class);
        upload.findViewById(R.id.buttonUploadPhoto).performClick();
        // Robolectric records the pick intent instead of opening a gallery, and receiveResult
        // hands back a file as if the picker had returned it.
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pictureFile())));
        PhotoPreviewUploadPage preview = open(upload, PhotoPreviewUploadPage.class);
        ((EditText) preview.findViewById(R.id.ppu_photo_caption)).setText("On the lake");
        preview.findViewById(R.id.ppu_button_submit).performClick();
        runServices();

        // The upload is stored but not yet approved, so the page would still count zero approved
        // photos.
        List<Photo> own = photos(piaId);
        assertEquals(1, own.size());
        assertFalse(own.get(0).mIsApproved);
        server.approvePendingPhotos();
        // The refresh menu reloads the profile so the page picks up the approval.
        shadowOf(page).clickMenuItem(R.id.refresh_menu_item);
        runServices();
        // Count and label sit in two views; the label carries its own leading space.
        assertEquals("1", ((TextView) page.findViewById(R.id.approvedPhotoCountNumber)).getText().toString());
        assertEquals(" photo approved", ((TextView) page.findViewById(R.id.approvedPhotoCountText)).getText().toString());
    }

    @Test
    public void uploadPageSurvivesAPickWithNoFilePathAndAMemberGoneOnResume() throws Exception {
        MyProfilePage page = openMyProfile("mona_page");
        click(page, "Upload photo");
        UploadPhotoPage upload = open(page, UploadPhotoPage.class);
        // A picked picture that the media store cannot name a file for still reaches the preview.
        upload.findViewById(R.id.buttonUploadPhoto).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivity();
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/4711")));
        // The preview still starts, read from the next started activity's component.
        assertEquals(PhotoPreviewUploadPage.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());

        // Signed out elsewhere while the page was paused: its load shows the error, whose button signs out.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With AsyncTasks run inline, pausing, signing out and resuming makes the page's reload
        // run with no member signed in.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(upload);
        LoginService.doSignOut(context);
        runServices();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(upload);
        // Idling the main looper lets the failed load post its error dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(upload.getString(R.string.Error), shadowOf(error).getMessage().toString());
        error.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // After the dialog closes, the page finishes with result code 1, the value of
        // Activity.RESULT_FIRST_USER.
        assertEquals(1, shadowOf(upload).getResultCode());
    }

    @Test
    public void ownPhotoIsDeletedFromTheGallery() throws Exception {
        MyProfilePage page = openMyProfile("quinn_del");
        // The photo is added directly for the member; the refresh below is needed, since without a
        // known photo "Manage photos" only shows the no-photos toast.
        uploadPhoto(quinnId, "Old one");
        shadowOf(page).clickMenuItem(R.id.refresh_menu_item);
        runServices();
        click(page, "Manage photos");
        PhotoGallery gallery = open(page, PhotoGallery.class);
        runServices();
        // The grid sits inside the gallery's fragment container, so it is found by a recursive
        // search.
        GridView grid = findGrid((ViewGroup) gallery.findViewById(R.id.fragment_container));
        // Builds the view for position 0 and clicks it, opening the only photo in the single-photo
        // view.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        // A long press on the open photo asks to delete it, and confirm() accepts.
        gallery.findViewById(R.id.pg_photo).performLongClick();
        confirm();

        assertTrue(photos(quinnId).isEmpty());
    }

    @Test
    public void idPhotoIsSentForVerificationOnTheSiteThatOffersIt() throws Exception {
        Locale before = Locale.getDefault();
        // Restored in the finally block so later tests in the same process run under the original
        // locale.
        Locale.setDefault(Locale.JAPAN); // a phone in Japan: the site with ID verification
        try {
            MyProfilePage page = openMyProfile("rita_id");
            page.findViewById(R.id.buttonVerifyId).performClick();
            IDVerificationActivity verify = open(page, IDVerificationActivity.class);
            verify.findViewById(R.id.id_choose_photo_button).performClick();
            Intent pick = shadowOf(verify).getNextStartedActivity();
            shadowOf(verify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pictureFile())));
            // Lets the picked photo reach the screen before the submit button is pressed.
            shadowOf(Looper.getMainLooper()).idle();
            verify.findViewById(R.id.id_submit_button).performClick();
            runServices();
            // The screen closes with RESULT_OK once the photo is sent.
            assertTrue(verify.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Presses OK on the dialog shown last; the dialog hands the click on through the main looper. */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click reaches the dialog's listener through the main looper, so it must be idled
        // before the service work runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Sends whatever request the confirmed action queued, such as the photo deletion.
        runServices();
    }

    /**
     * Depth-first search in child order that returns the first GridView found, or null if the
     * subtree has none.
     */
    private static GridView findGrid(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof GridView) {
                return (GridView) child;
            }
            // A ViewGroup child is searched once as a test and again to return its result.
            if (child instanceof ViewGroup && findGrid((ViewGroup) child) != null) {
                return findGrid((ViewGroup) child);
            }
        }
        return null;
    }

    /**
     * Returns the wizard's progress text, which tests compare to tell one page from another.
     */
    private static String progress(Activity wizard) {
        return ((TextView) wizard.findViewById(R.id.wizard_progress)).getText().toString();
    }

    /** My profile, Edit profile, then the intro page with its headline and summary. */
    private EditProfileParameterPage openIntroEditor(String handle) {
        MyProfilePage page = openMyProfile(handle);
        // The edit button is found by its localized label, so this works in any locale the test
        // sets.
        click(page, page.getString(R.string.btn_edit_profile));
        EditProfilePage edit = open(page, EditProfilePage.class);
        edit.findViewById(R.id.buttonEditIntro).performClick();
        return open(edit, EditProfileParameterPage.class);
    }

    private ParameterPage openHeadline(EditProfileParameterPage intro) {
        // Tapping the headline's content opens its single-parameter editor.
        intro.findViewById(R.id.textHeadlineContent).performClick();
        return open(intro, ParameterPage.class);
    }

    @Test
    public void answerPickedFromTheQuestionDatabaseIsSaved() {
        MyProfilePage page = openMyProfile("vera_basics");
        click(page, page.getString(R.string.btn_edit_profile));
        EditProfilePage edit = open(page, EditProfilePage.class);
        edit.findViewById(R.id.buttonEditBasics).performClick();
        EditProfileCategoryPage basics = open(edit, EditProfileCategoryPage.class);
        ListView questions = (ListView) basics.findViewById(R.id.listEditProfileAttribute);
        // More than one question shows the category was filled from the question database.
        assertTrue(questions.getAdapter().getCount() > 1);
        // No marital status is set before the edit, so a change below can only come from this
        // save.
        assertEquals(0, ProfileProvider.getCurrentUserProfile(context).mMarital);
        // Clicks the first question, the marital status, with no row view.
        questions.performItemClick(null, 0, 0);
        EditProfileParameterPage question = open(basics, EditProfileParameterPage.class);
        ListView answers = question.getListView();
        assertTrue(answers.getAdapter().getCount() > 1);
        // Builds row 1 to check its text before choosing it.
        assertEquals("Currently separated", ((TextView) answers.getAdapter().getView(1, null, answers)
                .findViewById(android.R.id.text1)).getText().toString());
        answers.performItemClick(null, 1, answers.getAdapter().getItemId(1));
        question.findViewById(R.id.buttonSave).performClick();
        // Each level finishes and must hand its result to the one that started it before that
        // level's own save can send.
        returnResult(question, basics);
        basics.findViewById(R.id.buttonSave).performClick();
        returnResult(basics, edit);
        runServices();

        signInToHome("mona_page");
        ProfileService.getProfileByUserId(context, veraId, 0);
        runServices();
        // The first basics question is the marital status; its second answer, "Currently separated", is code 223.
        assertEquals(223, ProfileProvider.getProfileById(context, veraId).mMarital);
    }

    // ---- rules the jobs rest on

    @Test
    public void aHiddenProfileStaysHiddenWhenTheProfileIsSavedAndPrivateModeStaysClosedUnpaid() {
        MyProfilePage page = openMyProfile("sam_hide");
        ViewGroup toggle = (ViewGroup) page.findViewById(R.id.visibility_toggle);
        // Hides the profile first, since the private option is checked in that state.
        toggle.getChildAt(2).performClick();
        runServices();
        // Child 1, private mode, is disabled for this member.
        assertFalse(toggle.getChildAt(1).isEnabled());

        // Saving the profile (as the editor and the settings' profile switch do) leaves visibility alone.
        ProfileService.updateProfileByUserId(context, samId, 0);
        runServices();
        assertEquals(2, serverVisibility());
    }

    @Test
    public void headlineEditorRefusesATooShortTextAndOffersToRestoreOrDiscardADraft() {
        EditProfileParameterPage intro = openIntroEditor("tara_draft");
        ParameterPage headline = openHeadline(intro);
        EditText box = (EditText) headline.findViewById(R.id.editText);
        // One character is below the headline's minimum length.
        box.setText("a");
        headline.findViewById(R.id.buttonSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor stays open and explains the refusal in a toast.
        assertFalse(headline.isFinishing());
        assertEquals(headline.getString(R.string.PLEASE_ENTER_A_HEADLINE_THAT_IS), ShadowToast.getTextOfLatestToast());

        // Left for another app mid-edit: the text is kept as a draft and offered back.
        box.setText("Half written");
        // Pausing is what stores the text as a draft; finishing alone would not go through onPause
        // here.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(headline);
        headline.finish();
        headline = openHeadline(intro);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Half written", ((EditText) headline.findViewById(R.id.editText)).getText().toString());

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(headline);
        headline.finish();
        headline = openHeadline(intro);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) headline.findViewById(R.id.editText)).getText().toString());
        assertEquals("", ParameterPage.draftHeadline);
    }

    @Test
    public void outsideSiteOneTheEditorShowsTheServersSurveyInItsGroups() {
        Locale before = Locale.getDefault();
        // An Australian locale selects a site other than site one, where the editor shows the
        // server's survey groups.
        Locale.setDefault(new Locale("en", "AU"));
        try {
            MyProfilePage page = openMyProfile("uma_survey");
            click(page, page.getString(R.string.btn_edit_profile));
            // Runs the survey load before the editor opens, so its groups are ready to be laid
            // out.
            runServices();
            EditProfileActivity edit = open(page, EditProfileActivity.class);
            ArrayList<View> found = new ArrayList<View>();
            for (String group : new String[] {"About me", "About my match", "In my own words"}) {
                // Searches the whole window by text, since the group titles are labels with no
                // fixed ids.
                edit.getWindow().getDecorView().findViewsWithText(found, group, View.FIND_VIEWS_WITH_TEXT);
                assertFalse(group, found.isEmpty());
                found.clear();
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void theWizardSubmitsNothingUntilTheHeadlineIsWritten() {
        HomeView home = signInToHome("wendy_new");
        ProfileWizard wizard = open(home, ProfileWizard.class);
        runServices();
        String refused = wizard.getString(R.string.PLEASE_ENTER_A_HEADLINE_THAT_IS);
        // No text is ever typed, so pressing Next stops at the headline page once its refusal
        // toast appears; 40 presses bound the search.
        for (int page = 0; page < 40 && !refused.equals(ShadowToast.getTextOfLatestToast()); page++) {
            wizard.findViewById(R.id.wizard_next).performClick();
            runServices();
        }
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(wizard.isFinishing());
        assertTrue(wizard.findViewById(R.id.pw_edit_text).isShown());
        // No first-submission date, or a non-positive one, means the profile was never submitted.
        assertTrue(ProfileProvider.getCurrentUserProfile(context).mFirstSubmitDate == null
                || ProfileProvider.getCurrentUserProfile(context).mFirstSubmitDate.getTime() <= 0);
    }

    @Test
    public void withoutPhotosThePhotoButtonsSaySo() {
        MyProfilePage page = openMyProfile("mona_page");
        click(page, "Manage photos");
        // With no photos, the button shows a toast and starts no gallery.
        assertEquals(page.getString(R.string.no_photos_me), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(page).getNextStartedActivity() == null);
    }

    /** Hands a finished screen's result back to the screen that started it for a result, as Android does. */
    private static void returnResult(Activity child, Activity parent) {
        // A result is only delivered for a finished screen, so this fails early if a save did not
        // close it.
        assertTrue(child.isFinishing());
        // Robolectric matches the child's starting intent to the parent's startActivityForResult
        // call to find the request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        // Runs the parent's follow-up work from onActivityResult, such as updating labels or
        // starting saves.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
