/*
 * Checks two stores against the provider schema under Robolectric. The first test saves
 * credentials, reads the raw columns to see they hold neither the handle nor the password as plain
 * text, then reads them back through CredentialsProvider to get both values again. The second test
 * saves a user, reads the same fields back, then deletes the provider's rows and expects no user.
 */
package com.zentafen.android.matchcore.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.zentafen.android.matchcore.dto.Credentials;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.utility.CredentialsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The credentials store and a provider insert/query through MatchDataProvider's schema. */
@RunWith(RobolectricTestRunner.class)
public class CoreProvidersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void credentialsAreStoredEncryptedAndReadBack() {
        // The object comes from CredentialsHelper, and only the handle and password are set before
        // saving.
        Credentials credentials = CredentialsHelper.getCredentials(context);
        credentials.mHandle = "sunny_day";
        credentials.mPassword = "s3cret!";
        CredentialsProvider.save(context, credentials);

        // A direct query returns the columns as stored, without the decoding that
        // CredentialsProvider.getCredentials applies below.
        Cursor c = context.getContentResolver().query(CredentialsProvider.CONTENT_URI,
                CredentialsProvider.CONTENT_PROJECTION, null, null, null);
        assertTrue(c.moveToFirst());
        String storedHandle = c.getString(CredentialsProvider.HANDLE_COLUMN);
        String storedPassword = c.getString(CredentialsProvider.PASSWORD_COLUMN);
        c.close();
        assertFalse(storedHandle.contains("sunny_day"));
        assertFalse(storedPassword.contains("s3cret!"));

        Credentials read = CredentialsProvider.getCredentials(context);
        assertEquals("sunny_day", read.mHandle);
        assertEquals("s3cret!", read.mPassword);
    }

    @Test
    public void userRowRoundTripsAndDeleteEmptiesIt() {
        User user = new User();
        user.mUserId = 4242;
        user.mHandle = "river";
        user.mAuthToken = "tok-1";
        UserProvider.save(context, user);

        // The read follows resetUser, so the assertions check what getUser returns after that
        // reset, not only right after save.
        UserProvider.resetUser();
        User read = UserProvider.getUser(context);
        assertEquals(4242, read.mUserId);
        assertEquals("river", read.mHandle);
        assertEquals("tok-1", read.mAuthToken);

        // Deleting with no selection clears every user row, and getUser then answers null.
        context.getContentResolver().delete(UserProvider.CONTENT_URI, null, null);
        assertNull(UserProvider.getUser(context));
    }
}
