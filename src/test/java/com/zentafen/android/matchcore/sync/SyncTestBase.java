package com.zentafen.android.matchcore.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.Credentials;
import com.zentafen.android.matchcore.dto.Photo;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.CredentialsProvider;
import com.zentafen.android.matchcore.provider.MatchDatabaseHelper;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.utility.CredentialsHelper;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.RefreshTimer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.MatchServer;

/**
 * Shared setup of the sync tests: one server replacement per test class on loopback, members made
 * through its registration path, and the app's services run as Android runs an IntentService (the
 * intent the app's own launcher started, handled on the service's worker thread).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SyncTestBase {

    protected static final String PASSWORD = "secret1";
    protected static final String ERROR = "com.zentafen.intent.extra.ERROR";
    protected static final String PHOTOS = "com.zentafen.intent.category.PHOTOS";

    protected static MatchServer server;
    protected final Application context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = MatchServer.start(0);
        System.setProperty(ServerData.SERVER_URL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app's static caches and open database outlive a test: start each test signed out and empty. */
    @Before
    public void signedOut() {
        SQLiteOpenHelper open = ReflectionHelpers.getStaticField(MatchDatabaseHelper.class, "mHelper");
        if (open != null) {
            open.close();
            ReflectionHelpers.setStaticField(MatchDatabaseHelper.class, "mHelper", null);
        }
        Genetics.sAuthToken = null;
        // As in a new process: preferences of this test's Application, and each error dialog shown again.
        ReflectionHelpers.setStaticField(Genetics.class, "sInstance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(ErrorHandler.class, "errorMap").clear();
        MatchService.AUTH_IN_PROGRESS = false;
        MatchService.broadcastQueue.clear();
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(UserProvider.CONTENT_URI, null, null);
        resolver.delete(CredentialsProvider.CONTENT_URI, null, null);
        ProfileProvider.resetCurrentUserProfile();
        RefreshTimer.deleteMap();
    }

    /**
     * Registers a member the way the app's sign-up does (POST /g3/register, SERVER.md); a submitted
     * member has also sent the profile wizard for approval (PUT /profilewizard/submitforapproval=true)
     * and so is listed to others. Returns the new member's id.
     */
    protected static long member(String handle, String gender, String seeking, String postal, int age,
            boolean submitted) throws IOException {
        String bday = LocalDate.now().minusYears(age).minusDays(30).toString();
        String form = "Email=" + handle + "@example.com&Postal=" + postal + "&Gender=" + gender + "&Seeking=" + seeking
                + "&Bday=" + bday + "&Handle=" + handle + "&Password=" + PASSWORD + "&MailMe=1&BrandId=1";
        Matcher id = Pattern.compile("\"UserId\":(\\d+)").matcher(http("POST", "/g3/register", null, form));
        if (!id.find()) {
            throw new IOException("registration of " + handle + " failed");
        }
        if (submitted) {
            String login = http("POST", "/g3/login", null,
                    "handle=" + handle + "&password=" + URLEncoder.encode(PASSWORD, "UTF-8"));
            Matcher token = Pattern.compile("\"AuthToken\":\"([^\"]+)\"").matcher(login);
            token.find();
            http("PUT", "/g3/profilewizard/submitforapproval=true", token.group(1), "");
        }
        return Long.parseLong(id.group(1));
    }

    protected static String http(String method, String path, String token, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", (token == null ? "" : token) + ",YOUR_APP_KEY, 6, 6");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (InputStream body = in) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Starts LoginService's AUTHENTICATE as the sign-in screen does and returns its answer. */
    protected Intent authenticate(String handle, String password) {
        Credentials credentials = CredentialsHelper.getCredentials(context);
        credentials.mHandle = handle;
        credentials.mPassword = password;
        context.startService(new Intent(context, LoginService.class)
                .setAction("com.zentafen.intent.action.AUTHENTICATE")
                .putExtra("com.zentafen.intent.extra.CREDENTIALS", credentials));
        return run();
    }

    /** Signs in as a member and returns the stored user. */
    protected User signIn(String handle) {
        Intent answer = authenticate(handle, PASSWORD);
        assertNull(answer.getParcelableExtra(ERROR));
        User user = UserProvider.getUser(context);
        assertEquals(handle, user.mHandle);
        return user;
    }

    /** Signs in and loads the own profile, as home does: the search jobs build their paths from it. */
    protected User signInWithProfile(String handle) {
        User user = signIn(handle);
        ProfileService.getSelfProfile(context, user.mUserId, 0, true);
        assertEquals(0, error(run("com.zentafen.intent.category.PROFILE")));
        return user;
    }

    /**
     * Runs the service intent the app started last: created, started and handled on the
     * IntentService's worker thread, then destroyed. Returns the last intent it broadcast (globally or
     * locally) on that intent's action (with these categories, or none), or null.
     */
    protected Intent run(String... categories) {
        List<Intent> all = runAll(categories);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    protected List<Intent> runAll(String... categories) {
        List<Intent> started = shadowOf(context).getAllStartedServices();
        Intent intent = started.get(started.size() - 1);
        shadowOf(context).clearStartedServices();
        IntentFilter filter = new IntentFilter(String.valueOf(intent.getAction()));
        for (String category : categories) {
            filter.addCategory(category);
        }
        final List<Intent> received = new ArrayList<Intent>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent broadcast) {
                received.add(broadcast);
            }
        };
        context.registerReceiver(receiver, filter);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        try {
            handle(serviceClass(intent), intent);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            context.unregisterReceiver(receiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        return received;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends IntentService> serviceClass(Intent intent) {
        try {
            return (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends IntentService> void handle(Class<T> type, Intent intent) {
        IntentServiceController<T> controller = Robolectric.buildIntentService(type, intent).create();
        // The controller's startCommand would handle the intent on the main thread; Android posts it
        // to the worker thread, as onStartCommand does.
        controller.get().onStartCommand(intent, 0, 1);
        Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
        CountDownLatch done = new CountDownLatch(1);
        new Handler(worker).post(done::countDown);
        try {
            // A job that waits forever (e.g. for a network connection) fails the test, not the build.
            for (int i = 0; i < 6000 && worker.getThread().isAlive() && !done.await(10, TimeUnit.MILLISECONDS); i++) {
                // the worker is still busy
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (done.getCount() > 0 && worker.getThread().isAlive()) {
            throw new AssertionError(type.getSimpleName() + " did not finish within 60 s");
        }
        shadowOf(worker).idle(); // reports a worker that died of an uncaught exception
        controller.destroy();
    }

    /** A 1x1 PNG, the smallest picture the server takes as a photo. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** A picture file in the app's cache, as the camera or gallery hands one over. */
    protected File pictureFile() throws IOException {
        File file = File.createTempFile("photo", ".png", context.getCacheDir());
        Files.write(file.toPath(), PNG);
        return file;
    }

    /** Uploads a photo with a caption as the signed-in member, as the upload screen does. */
    protected void uploadPhoto(long userId, String caption) throws IOException {
        PhotoService.uploadPhotoFromFileWithCaptions(context, userId, caption, pictureFile().getPath());
        assertEquals(0, error(run(PHOTOS)));
    }

    /** The photos of a member as the signed-in member gets them. */
    protected List<Photo> photos(long ownerId) {
        PhotoService.getPhotosUrls(context, ownerId, 0);
        Intent answer = run(PHOTOS);
        assertEquals(0, error(answer));
        List<Photo> photos = answer.getParcelableArrayListExtra("photos");
        return photos == null ? new ArrayList<Photo>() : photos;
    }

    /** The error number a broadcast carries, or 0 for none. */
    protected static int error(Intent broadcast) {
        MatchError e = broadcast.getParcelableExtra(ERROR);
        return e == null ? 0 : e.getNumber();
    }

    /** The values of one column of a provider's rows, in its order. */
    protected List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<String>();
        try (Cursor c = context.getContentResolver().query(uri, new String[] {column}, null, null, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        shadowOf(context).clearStartedServices();
        return values;
    }
}
