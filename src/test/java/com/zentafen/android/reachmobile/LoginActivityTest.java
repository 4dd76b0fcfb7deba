package com.zentafen.android.reachmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.reachmobile.activity.home.HomeView;

import org.junit.Test;

/**
 * The launcher screen as the manifest declares it signs a member of the server replacement in
 * through its own fields and opens home, which then starts and resumes with that member.
 */
public class LoginActivityTest extends ScreenTestBase {

    @Test
    public void signInFormOpensHomeWithTheOwnProfile() throws Exception {
        long id = member("lena", "2", "1", "60601", 31, true);
        assertTrue(context instanceof MatchApplication);

        HomeView home = signInToHome("lena");

        assertEquals("lena", UserProvider.getUser(context).mHandle);
        assertNotNull(Genetics.sAuthToken);
        // Loaded at sign-in: every later screen reads the member's own profile.
        assertEquals(id, ProfileProvider.getCurrentUserProfile(context).mUserId);
        assertTrue(!home.isFinishing());
    }
}
