/*
 * Robolectric tests that drive the account screens end to end against the test server held in the
 * inherited server field. Each test starts from the launcher intent, fills in fields, clicks, and
 * moves to the next screen by opening the activity the current one started. Results go back to the
 * calling screen through returnTo. Tests call runServices after steps that reach the server. They
 * call await when an answer arrives on the app's own threads, so that answer is posted to the main
 * looper before the checks. Checks read the stored user, credentials and profile from the
 * providers, and read the dialogs, toasts and broadcasts through Robolectric shadows.
 */
package com.zentafen.android.reachmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zentafen.android.matchcore.provider.CredentialsProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.reachmobile.activity.FavoritesList;
import com.zentafen.android.reachmobile.activity.ForgotEmail;
import com.zentafen.android.reachmobile.activity.ForgotPassword;
import com.zentafen.android.reachmobile.activity.SearchList;
import com.zentafen.android.reachmobile.activity.RegisterViewStep1;
import com.zentafen.android.reachmobile.activity.RegisterViewStep2;
import com.zentafen.android.reachmobile.activity.RegisterViewStep3;
import com.zentafen.android.reachmobile.activity.SpotlightGrid;
import com.zentafen.android.reachmobile.activity.home.HomeView;
import com.zentafen.android.reachmobile.activity.settings.Settings;
import com.zentafen.android.reachmobile.activity.settings.SettingsChangePassword;
import com.zentafen.android.reachmobile.fragment.profilewizard.ProfileWizard;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the program's start: the spotlight landing, sign-in and the next start,
 * re-authentication, sign-out, registration, the forgotten password and email, the password change.
 */
public class AccountScreensTest extends ScreenTestBase {

    // ---- sign in -----------------------------------------------------------------------------

    @Test
    public void signInKeepsTheCredentialsAndTheNextStartLandsOnTheScreenLeft() throws Exception {
        member("adahill", "2", "1", "60601", 30, true);
        HomeView home = signInToHome("adahill");
        home.navigateTo(8);
        FavoritesList favorites = open(home, FavoritesList.class);
        // The member leaves the app from the favourites.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(favorites);

        // A second launch from the launcher icon stands for the next start; the credentials stored
        // by the first sign-in are all it has.
        LoginActivity next = launch();
        runServices();
        // The start screen hands over to HomeView with the favourites action instead of showing
        // the form. HomeView, once set up with that intent, starts FavoritesList itself.
        Intent started = shadowOf(next).getNextStartedActivity();
        assertEquals(HomeView.class.getName(), started.getComponent().getClassName());
        assertEquals("com.zentafen.intent.action.ACTION_LAUNCH_FAVORITES", started.getAction());
        assertEquals("adahill", UserProvider.getUser(context).mHandle);
        HomeView resumed = Robolectric.buildActivity(HomeView.class, started).setup().get();
        assertEquals(FavoritesList.class.getName(),
                shadowOf(resumed).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- re-authentication --------------------------------------------------------------------

    @Test
    public void aScreensRequestOnAnExpiredTokenSignsInAgainAndStillGetsItsAnswer() throws Exception {
        member("cleodora", "2", "1", "60601", 30, true);
        member("danforth", "1", "2", "60601", 32, true);
        HomeView home = signInToHome("cleodora");
        // The token is kept before the server expires it, so the check after the search can tell
        // that a new sign-in took place.
        String token = UserProvider.getUser(context).mAuthToken;
        server.expireTokens();

        home.navigateTo(2);
        SearchList search = open(home, SearchList.class);
        runServices();
        // Signed in again with the stored credentials, and the search replayed.
        assertFalse(token.equals(UserProvider.getUser(context).mAuthToken));
        ArrayList<View> shown = new ArrayList<View>();
        search.getWindow().getDecorView().findViewsWithText(shown, "danforth", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(shown.isEmpty());
    }

    // ---- sign out ----------------------------------------------------------------------------

    @Test
    public void signOutFromTheHomeMenuAndFromSettingsPurgesTheMembersDataAndTellsTheWidget() throws Exception {
        member("beatrix", "2", "1", "60601", 30, true);
        HomeView home = signInToHome("beatrix");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.sign_out_menu_item));
        assertSignedOut(home);

        home = signInToHome("beatrix");
        home.navigateTo(12);
        Settings settings = open(home, Settings.class);
        click(settings, "Sign out");
        // From Settings the sign-out reaches HomeView only as this result code; returnTo delivers
        // it, and HomeView then finishes.
        assertEquals(1, shadowOf(settings).getResultCode());
        returnTo(home, settings);
        assertSignedOut(home);
    }

    /**
     * Shared by both sign-out paths. It waits for HomeView to finish and then checks that the
     * stored user, credentials and current profile are gone and that the widget broadcast was
     * sent.
     */
    private void assertSignedOut(HomeView home) {
        await(home::isFinishing);
        assertNull(UserProvider.getUser(context));
        assertNull(CredentialsProvider.getCredentials(context));
        assertNull(ProfileProvider.getCurrentUserProfile(context));
        assertTrue(shadowOf(context).getBroadcastIntents().stream()
                .anyMatch(i -> "com.zentafen.widget.sign.out".equals(i.getAction())));
        // The recorded broadcasts are cleared so the second check in the same test cannot pass on
        // the broadcast left by the first sign-out.
        shadowOf(context).clearBroadcastIntents();
    }

    // ---- register ------------------------------------------------------------------------------

    @Test
    public void registrationInThreeStepsSignsTheNewMemberInAndOpensTheProfileWizard() throws Exception {
        RegisterViewStep3 step3 = toStepThree(launch(), "erin@example.com", "60601");
        type(step3, R.id.editUsername, "erinmoss");
        type(step3, R.id.editPassword, PASSWORD);
        // The final registration button is found by its shown label, read from resources so the
        // test follows the string.
        click(step3, step3.getString(R.string.view_singles));
        // Registration answers on the app's threads, so the test waits for the last step to finish
        // before reading what it started.
        await(step3::isFinishing);

        // The start screen signs the new member in with the stored credentials.
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class, shadowOf(step3).getNextStartedActivity())
                .setup().get();
        // The new member's handle and the gender picked on step two come back from the server's
        // sign-in. The toggle set in toStepThree ends up as "Female".
        runServices();
        assertEquals("erinmoss", UserProvider.getUser(context).mHandle);
        assertEquals("Female", UserProvider.getUser(context).mGender);
        HomeView home = open(start, HomeView.class);
        open(home, ProfileWizard.class);
    }

    // ---- spotlight grid ----------------------------------------------------------------------

    @Test
    public void withoutAStoredMemberTheLandingGridShowsTheSpotlightMembers() throws Exception {
        // The returned id is kept for the photo upload. The photo counts only once the server
        // approves it, and signing out afterwards leaves no stored member for the landing.
        long pia = member("piarose", "2", "1", "60601", 29, true);
        signIn("piarose");
        uploadPhoto(pia, "hello");
        server.approvePendingPhotos();
        signedOut();

        LoginActivity login = launch();
        SpotlightGrid grid = open(login, SpotlightGrid.class);
        runServices();
        GridView cells = (GridView) grid.findViewById(R.id.gridviewSplash);
        // cell builds a fresh view each time, so polling it sees the photo once it arrives. The
        // one member created here fills cell 0, and cell 1 stays without an image.
        await(() -> cell(cells, 0).getDrawable() != null);
        assertNull(cell(cells, 1).getDrawable());

        // "Member sign in" hands back to the sign-in form.
        click(grid, "Member sign in");
        // The sign-in button on the grid leaves with this code. The same code comes back from step
        // one for an email that is already registered, and both times the sign-in form stays open.
        assertEquals(107, shadowOf(grid).getResultCode());
        returnTo(login, grid);
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.editUsername));
    }

    // ---- forgot password -------------------------------------------------------------------------

    @Test
    public void forgotPasswordSendsTheReminderForTheEmailTypedAtSignIn() throws Exception {
        member("fionamay", "2", "1", "60601", 30, true);
        LoginActivity login = launch();
        type(login, R.id.editUsername, "fionamay@example.com");
        // The view argument is not read on this path, so null is passed.
        login.onForgotPasswordClick(null);
        ForgotPassword forgot = open(login, ForgotPassword.class);
        // The address typed into the username field at sign-in is carried over to the reminder
        // form.
        assertEquals("fionamay@example.com", text(forgot, R.id.email_address_edit_text));

        click(forgot, "Send");
        runServices();
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(forgot.getString(R.string.password_reminder_sent), shadowOf(sent).getMessage().toString());
        sent.dismiss();
        // Idling runs the dialog's dismiss handling, which is what finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());
    }

    // ---- forgot email ----------------------------------------------------------------------------

    @Test
    public void forgotEmailOpensTheServersPageThatShowsTheEmailOnFile() throws Exception {
        member("gretawood", "2", "1", "60601", 30, true);
        LoginActivity login = launch();
        login.onForgotEmailClick(null);
        ForgotEmail forgot = open(login, ForgotEmail.class);
        WebView page = (WebView) forgot.findViewById(R.id.match_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/web/login/forgotemail_mobileapp/", url);
        // Robolectric's WebView loads nothing, so the client's page-finished step is called by
        // hand with the URL it was given.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);

        // What the page shows once the member types the username into its form.
        assertTrue(post(url, "handle=gretawood").contains("g***@example.com"));
    }

    // ---- change password -------------------------------------------------------------------------

    @Test
    public void changedPasswordIsTheOneTheNextSignInNeeds() throws Exception {
        member("hannahlee", "2", "1", "60601", 30, true);
        HomeView home = signInToHome("hannahlee");
        home.navigateTo(12);
        Settings settings = open(home, Settings.class);
        click(settings, settings.getString(R.string.title_password_change));
        SettingsChangePassword change = open(settings, SettingsChangePassword.class);
        assertEquals("hannahlee", text(change, R.id.username_text));
        type(change, R.id.text_current_password, PASSWORD);
        type(change, R.id.text_new_password, "newsecret");
        type(change, R.id.text_confirm_new_password, "newsecret");
        // The submit button is clicked directly because it is found by id, not by label.
        change.findViewById(R.id.submit_change_password).performClick();
        // The answer arrives while the screen is paused, and the new password is still stored.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(change);
        runServices();
        // The password checked here was stored while the screen was paused.
        assertEquals("newsecret", CredentialsProvider.getCredentials(context).mPassword);
        assertTrue(change.isFinishing());
        assertEquals(change.getString(R.string.toast_password_successful), ShadowToast.getTextOfLatestToast());

        home.onOptionsItemSelected(new RoboMenuItem(R.id.sign_out_menu_item));
        await(home::isFinishing);
        // After signing out, the old password must fail, leaving no user, and the new one must
        // succeed.
        signInThroughLauncher("hannahlee", PASSWORD);
        assertNull(UserProvider.getUser(context));
        signInThroughLauncher("hannahlee", "newsecret");
        assertEquals("hannahlee", UserProvider.getUser(context).mHandle);
    }

    // ---- rules the jobs rest on ---------------------------------------------------------------

    @Test
    public void signInFormShowsTheAppsMessageForEmptyFieldsAndTheServersForAWrongPassword() throws Exception {
        member("ivyconner", "2", "1", "60601", 30, true);
        // An empty password gets the app's own message; no runServices is needed, so the server is
        // not reached.
        LoginActivity login = signInThroughLauncher("ivyconner", "");
        assertEquals(login.getString(R.string.login_enter_handle_and_password), latestMessage());

        login = signInThroughLauncher("ivyconner", "wrong1");
        assertEquals("The username or password you entered is incorrect.", latestMessage());
        // After a wrong password the password field is cleared and no user is stored.
        assertEquals("", text(login, R.id.editPassword));
        assertNull(UserProvider.getUser(context));
    }

    @Test
    public void landingOpensOnAnEmptyServerAndBackingOutOfRegistrationClosesTheApp() {
        LoginActivity login = launch();
        SpotlightGrid grid = open(login, SpotlightGrid.class);
        runServices();
        GridView cells = (GridView) grid.findViewById(R.id.gridviewSplash);
        // Nothing is expected to arrive from an empty server, so one idle takes the place of
        // await. await would fail, because its condition never becomes true.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cell(cells, 0).getDrawable());

        RegisterViewStep1 step1 = open(grid, RegisterViewStep1.class);
        // Backing out of step one returns a result to the grid, and the grid passes a result on to
        // the start screen, which then closes the app.
        step1.onBackPressed();
        returnTo(grid, step1);
        assertEquals(110, shadowOf(grid).getResultCode());
        returnTo(login, grid);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registrationChecksTheZipTheEmailAndTheUsername() throws Exception {
        member("juneberry", "2", "1", "60601", 30, true);
        LoginActivity login = launch();
        SpotlightGrid grid = open(login, SpotlightGrid.class);
        RegisterViewStep1 step1 = open(grid, RegisterViewStep1.class);
        type(step1, R.id.editEmail, "kate@example.com");
        // A one-digit code is refused on the screen itself, before any call to runServices.
        type(step1, R.id.editPostal, "6");
        click(step1, "Continue");
        assertEquals(step1.getString(R.string.please_enter_valid_zip_postal_text), latestMessage());

        // An email already registered goes back to sign-in with it.
        type(step1, R.id.editEmail, "juneberry@example.com");
        type(step1, R.id.editPostal, "60601");
        click(step1, "Continue");
        runServices();
        // A registered email sends step one back with the sign-in code. The result then travels
        // through the grid to the form, which shows that email in the username field.
        assertEquals(107, shadowOf(step1).getResultCode());
        returnTo(grid, step1);
        returnTo(login, grid);
        assertEquals("juneberry@example.com", text(login, R.id.editUsername));

        // A taken username shows the server's message; a ZIP the server does not know asks again.
        RegisterViewStep3 step3 = toStepThree(launch(), "kate@example.com", "99999");
        type(step3, R.id.editUsername, "juneberry");
        type(step3, R.id.editPassword, PASSWORD);
        click(step3, step3.getString(R.string.view_singles));
        // Both server answers come on the app's threads, so await polls until the latest dialog
        // shows the expected text. The taken-username message is replaced only when the ZIP
        // question is shown.
        await(() -> "This username is invalid or already taken.".equals(latestMessage()));
        type(step3, R.id.editUsername, "katewells");
        click(step3, step3.getString(R.string.view_singles));
        await(() -> step3.getString(R.string.invalid_zip_reenter).equals(latestMessage()));
        AlertDialog askZip = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(askZip).getView()).setText("60601");
        askZip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(step3::isFinishing);
        // Once the ZIP is accepted, registration finishes the step and starts the sign-in screen,
        // as in the three-step test above.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(step3).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordShowsTheAppsMessageForNoEmailAndTheServersForAnUnknownOne() {
        LoginActivity login = launch();
        login.onForgotPasswordClick(null);
        ForgotPassword forgot = open(login, ForgotPassword.class);
        click(forgot, "Send");
        // With no address the app's own message shows before any call to runServices.
        assertEquals(forgot.getString(R.string.error_txt_invalid_email), latestMessage());

        type(forgot, R.id.email_address_edit_text, "nobody@example.com");
        click(forgot, "Send");
        runServices();
        assertEquals("We could not find that email address.", latestMessage());
        // On the server's refusal the screen stays open, so the member can correct the address.
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void passwordChangeChecksItsFieldsAndKeepsThePasswordTheServerRefuses() throws Exception {
        member("lorawynn", "2", "1", "60601", 30, true);
        HomeView home = signInToHome("lorawynn");
        home.navigateTo(12);
        Settings settings = open(home, Settings.class);
        click(settings, settings.getString(R.string.title_password_change));
        SettingsChangePassword change = open(settings, SettingsChangePassword.class);

        // Each attempt types over the three fields in the same screen, so every case starts from
        // what changePassword sets, not from the attempt before.
        changePassword(change, "wrong1", "newsecret", "newsecret");
        assertEquals(change.getString(R.string.txt_password_current_wrong), latestMessage());
        changePassword(change, PASSWORD, "newsecret", "newsecrat");
        assertEquals(change.getString(R.string.txt_password_mismatch), latestMessage());
        // Long enough for the screen, too short for the server.
        changePassword(change, PASSWORD, "abc", "abc");
        runServices();
        assertEquals("The new password is too short.", latestMessage());
        assertFalse(change.isFinishing());
        // The stored password is still the old one because the server refused the change.
        assertEquals(PASSWORD, CredentialsProvider.getCredentials(context).mPassword);
    }

    /**
     * Fills the three password fields and submits. Idling lets the screen's own checks show their
     * dialog before the caller reads it. Answers from the server still need runServices.
     */
    private static void changePassword(SettingsChangePassword change, String current, String next, String confirm) {
        type(change, R.id.text_current_password, current);
        type(change, R.id.text_new_password, next);
        type(change, R.id.text_confirm_new_password, confirm);
        change.findViewById(R.id.submit_change_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Starts the app from its launcher icon. */
    private LoginActivity launch() {
        // The intent the launcher icon would send, so LoginActivity starts as it does on a phone.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    /**
     * Reads an EditText as well, since EditText extends TextView.
     */
    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** Posts a form as the page's own form does and returns the page the server answers. */
    private static String post(String url, String form) throws Exception {
        // Writing a body after setDoOutput(true) makes HttpURLConnection send a POST.
        // getInputStream throws on an error status, so a failing answer fails the test with that
        // exception.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * setText runs the field's text watchers as typing would, but the field gets no focus or key
     * events.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** From the landing through registration steps one and two, as a new member fills them in. */
    private RegisterViewStep3 toStepThree(LoginActivity login, String email, String postal) {
        // The grid's own requests are run before step one opens, so they do not mix with the email
        // check.
        SpotlightGrid grid = open(login, SpotlightGrid.class);
        runServices();
        RegisterViewStep1 step1 = open(grid, RegisterViewStep1.class);
        type(step1, R.id.editEmail, email);
        type(step1, R.id.editPostal, postal);
        click(step1, "Continue");
        // The email and ZIP check on step one answers from the server; only after it does step one
        // start step two.
        runServices();
        RegisterViewStep2 step2 = open(step1, RegisterViewStep2.class);
        ((CompoundButton) step2.findViewById(R.id.gender_toggle)).setChecked(true);
        ((DatePicker) step2.findViewById(R.id.birthdayDatePicker)).updateDate(1992, 4, 12);
        // DatePicker months are zero-based, so the 4 above is the fifth month. The toggle set
        // above is the gender that registration later reports as "Female".
        click(step2, "Continue");
        return open(step2, RegisterViewStep3.class);
    }

    /** The message of the dialog shown last. */
    private static String latestMessage() {
        // With no dialog shown yet this returns null. A dialog without a message gives the string
        // "null", because String.valueOf receives a null object.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This is the last dialog of the whole test, so an unchanged message can still be the one
        // from an earlier step.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Hands a finished screen's result to the screen that started it, as Android does. */
    private static void returnTo(Activity caller, Activity finished) {
        // receiveResult uses the first intent to find the request code the caller used, so the
        // finished screen's own starting intent is passed. Idling then runs whatever the caller
        // posts while handling the result.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ImageView cell(GridView grid, int position) {
        // A null convertView makes the adapter build a new cell each call, showing what it holds
        // at that moment rather than an old view.
        return (ImageView) grid.getAdapter().getView(position, null, grid);
    }

    /** Waits for work the app runs on its own threads, delivering what they post to the screens. */
    private static void await(BooleanSupplier done) {
        // At most 200 rounds of 25 ms, which is about 5 seconds. Each round idles the main looper
        // so that results posted by other threads reach the screens.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails here rather than
        // letting the test go on.
        assertTrue(done.getAsBoolean());
    }
}
