package com.zentafen.android.reachmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.zentafen.android.matchcore.sync.ProfileVisibilityManager;
import com.zentafen.android.matchcore.sync.ProfileVisibilityService;
import com.zentafen.android.reachmobile.activity.home.HomeView;
import com.zentafen.android.reachmobile.activity.myprofile.MyProfilePage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The member's own profile as reached from home: the profile page and its visibility, the editor,
 * the profile wizard, photos and the ID check, against the server replacement.
 */
public class MyProfileScreensTest extends ScreenTestBase {

    private static long monaId;

    @BeforeClass
    public static void members() throws Exception {
        monaId = member("mona_page", "2", "1", "60601", 30, true);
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
}
