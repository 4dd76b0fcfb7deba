package com.zentafen.android.reachmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.SyncTestBase;
import com.zentafen.android.reachmobile.activity.home.HomeView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The launcher screen as the manifest declares it signs a member of the server replacement in
 * through its own fields and opens home, which then starts and resumes with that member.
 */
public class LoginActivityTest extends SyncTestBase {

    @Test
    public void signInFormOpensHome() throws Exception {
        member("lena", "2", "1", "60601", 31, true);
        assertTrue(context instanceof MatchApplication);

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        ((EditText) login.findViewById(R.id.editUsername)).setText("lena");
        ((EditText) login.findViewById(R.id.editPassword)).setText(PASSWORD);
        ArrayList<View> signIn = new ArrayList<View>();
        login.getWindow().getDecorView().findViewsWithText(signIn, login.getString(R.string.login_sign_in),
                View.FIND_VIEWS_WITH_TEXT);
        signIn.get(0).performClick();
        run(); // LoginService's AUTHENTICATE on its worker thread; its answer reaches the screen

        assertEquals("lena", UserProvider.getUser(context).mHandle);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeView.class.getName(), home.getComponent().getClassName());
        // Binding to the app's own LoginService reaches it, as on a phone (Robolectric's default answers null).
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            assertFalse(Robolectric.buildActivity(HomeView.class, home).setup().get().isFinishing());
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }
}
