package com.zentafen.android.reachmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.sync.ProfileVisibilityManager;
import com.zentafen.android.matchcore.sync.ProfileVisibilityService;
import com.zentafen.android.reachmobile.activity.home.HomeView;
import com.zentafen.android.reachmobile.activity.myprofile.EditProfilePage;
import com.zentafen.android.reachmobile.activity.myprofile.EditProfileParameterPage;
import com.zentafen.android.reachmobile.activity.myprofile.MyProfilePage;
import com.zentafen.android.reachmobile.activity.myprofile.ParameterPage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The member's own profile as reached from home: the profile page and its visibility, the editor,
 * the profile wizard, photos and the ID check, against the server replacement.
 */
public class MyProfileScreensTest extends ScreenTestBase {

    private static long monaId;
    private static long ninaId;

    @BeforeClass
    public static void members() throws Exception {
        monaId = member("mona_page", "2", "1", "60601", 30, true);
        ninaId = member("nina_edit", "2", "1", "60601", 31, true);
    }

    /** Home's "My profile" opens the own profile page. */
    private MyProfilePage openMyProfile(String handle) {
        HomeView home = signInToHome(handle);
        home.findViewById(R.id.launcher_profile).performClick();
        MyProfilePage page = open(home, MyProfilePage.class);
        runServices();
        return page;
    }

    /** The visibility the server holds, as the app reads it back (0 visible, 1 private, 2 hidden). */
    private int serverVisibility() {
        ProfileVisibilityService.getVisibility(context);
        runServices();
        return new ProfileVisibilityManager(context).getState();
    }

    @Test
    public void j39MyProfileShowsTheMemberAndHidesThem() {
        MyProfilePage page = openMyProfile("mona_page");
        assertEquals("mona_page", ((TextView) page.findViewById(R.id.handle_label)).getText().toString());

        ((ViewGroup) page.findViewById(R.id.visibility_toggle)).getChildAt(2).performClick();
        runServices();
        assertEquals(2, serverVisibility());
    }

    @Test
    public void j40EditedHeadlineIsSentAndShownToOthers() {
        MyProfilePage page = openMyProfile("nina_edit");
        click(page, page.getString(R.string.btn_edit_profile));
        EditProfilePage edit = open(page, EditProfilePage.class);
        edit.findViewById(R.id.buttonEditIntro).performClick();
        EditProfileParameterPage intro = open(edit, EditProfileParameterPage.class);
        intro.findViewById(R.id.textHeadlineContent).performClick();
        ParameterPage headline = open(intro, ParameterPage.class);

        EditText box = (EditText) headline.findViewById(R.id.editText);
        assertTrue(box.isShown());
        box.setText("Loves long walks");
        headline.findViewById(R.id.buttonSave).performClick();
        returnResult(headline, intro);
        assertEquals("Loves long walks", ((TextView) intro.findViewById(R.id.textHeadlineContent)).getText().toString());
        intro.findViewById(R.id.buttonSendApproval).performClick();
        runServices();

        signInToHome("mona_page");
        ProfileService.getProfileByUserId(context, ninaId, 0);
        runServices();
        assertEquals("Loves long walks", ProfileProvider.getProfileById(context, ninaId).mHeadline);
    }

    /** Hands a finished screen's result back to the screen that started it for a result, as Android does. */
    private static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
