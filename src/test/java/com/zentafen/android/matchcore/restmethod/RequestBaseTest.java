/*
 * Checks the URL and headers that RequestBase produces, using a minimal subclass whose doCall
 * never runs. Each request is built in two steps, doCreateHttpRequest and then
 * prepareRequestHeader. The outcome depends on the default Locale, the logPageCode flag and
 * whether the request needs a token. setUp clears the static token and every stored user, so each
 * test starts signed out. The Locale the tests change is JVM-wide, so it is saved and restored
 * around each test.
 */
package com.zentafen.android.matchcore.restmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.R;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.UserProvider;

import java.util.Locale;

import org.apache.http.client.methods.HttpUriRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The URL and headers that RequestBase builds for every call. */
@RunWith(RobolectricTestRunner.class)
public class RequestBaseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Locale saved;

    /**
     * Only the two flags vary between probes, and doCall returns null because these tests never
     * send a request.
     */
    private static class Probe extends RequestBase<Void> {
        private final boolean token;
        Probe(Context c, Method m, String path, boolean logPageCode, boolean token) {
            super(c, m, path, logPageCode);
            this.token = token;
        }
        @Override protected boolean getUseNewMatchApiFlag() { return false; }
        @Override protected boolean requiresToken() { return token; }
        @Override protected Void doCall(RequestImpl request) { return null; }
    }

    @Before
    public void setUp() {
        // Saved here because the tests call Locale.setDefault, which would otherwise leak into
        // later tests.
        saved = Locale.getDefault();
        System.setProperty("matchserver.url", "http://127.0.0.1:9");
        // Clearing both the static token and the stored user rows leaves no token for a request to
        // pick up.
        Genetics.sAuthToken = null;
        context.getContentResolver().delete(UserProvider.CONTENT_URI, null, null);
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
    }

    /**
     * Headers are added to the request object that doCreateHttpRequest returns, so it has to be
     * created first.
     */
    private HttpUriRequest build(Probe probe) throws MatchException {
        HttpUriRequest request = probe.doCreateHttpRequest();
        probe.prepareRequestHeader(request);
        return request;
    }

    @Test
    public void siteCodeAndLogPageCodeGoIntoUrlAndHeaders() throws Exception {
        Locale.setDefault(new Locale("en", "AU"));
        HttpUriRequest r = build(new Probe(context, RequestBase.Method.GET, "/region", false, false));
        // Under en-AU with logPageCode false, both the site code and the flag become path
        // segments, and the flag is also sent as a header. With no token stored, the Authorization
        // value starts with an empty field before the first comma.
        assertEquals(ServerData.getHostname() + "/region/sitecode=2/LogPageCode=false", r.getURI().toString());
        assertEquals("false", r.getFirstHeader("LogPageCode").getValue());
        assertEquals("en-AU", r.getFirstHeader("Accept-Language").getValue());
        assertEquals(",YOUR_APP_KEY, 6, 6", r.getFirstHeader("Authorization").getValue());

        Locale.setDefault(Locale.US);
        r = build(new Probe(context, RequestBase.Method.POST, "/user", true, false));
        assertEquals(ServerData.getHostname() + "/user", r.getURI().toString());
        // Under Locale.US with logPageCode true, the path stays bare, and neither the LogPageCode
        // nor the Accept-Language header is set.
        assertNull(r.getFirstHeader("LogPageCode"));
        assertNull(r.getFirstHeader("Accept-Language"));
        assertEquals("application/x-www-form-urlencoded", r.getFirstHeader("Content-Type").getValue());
    }

    @Test
    public void authorizationCarriesTheStoredTokenOrSignsOut() throws Exception {
        Locale.setDefault(Locale.US);
        // With no stored user, a probe that needs a token fails while it is being built, with the
        // sign-out error text as its message.
        try {
            build(new Probe(context, RequestBase.Method.GET, "/user", true, true));
            fail("a request needing a token must not be built without one");
        } catch (MatchException e) {
            assertEquals(context.getString(R.string.txt_error_on_sign_out), e.getMessage());
        }

        User user = new User();
        user.mUserId = 7;
        user.mAuthToken = "abc123";
        UserProvider.save(context, user);
        HttpUriRequest r = build(new Probe(context, RequestBase.Method.GET, "/user", true, true));
        String auth = r.getFirstHeader("Authorization").getValue();
        // Once a user with a token is saved, the token fills the first field, and the third field
        // is ServerData.getApiVersion().
        assertEquals("abc123,YOUR_APP_KEY, " + ServerData.getApiVersion() + ", 6", auth);
        assertTrue(r.getFirstHeader("User-Agent") != null);
    }
}
