package com.zentafen.android.reachmobile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentafen.android.matchcore.restmethod.ServerData;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.MatchServer;

/**
 * Starts the program: the server replacement, then the app under Robolectric from its manifest's
 * launcher with its own Application; prints the texts the first screen and the screens it opens on
 * top show and, where Robolectric's native graphics load (Linux x86_64), writes the top one to
 * target/start-screen.png.
 * Not a test (surefire does not pick it up by name): run it with {@code mvn -B -q test -Dtest=StartApp}.
 */
public class StartApp {

    static final String SCREENSHOT = "target/start-screen.png";

    @Test
    public void start() throws Exception {
        MatchServer server = MatchServer.start(0);
        System.setProperty(ServerData.SERVER_URL_PROPERTY, server.baseUrl());
        System.out.println("Server replacement: " + server.baseUrl());
        try {
            Result drawn = JUnitCore.runClasses(Drawn.class);
            if (!drawn.wasSuccessful()) {
                Failure failure = drawn.getFailures().get(0);
                System.out.println("(no screenshot: " + failure.getMessage() + ")");
                Result shown = JUnitCore.runClasses(FirstScreen.class);
                for (Failure f : shown.getFailures()) {
                    System.out.println(f.getTrace());
                }
                assertTrue(shown.wasSuccessful());
            }
        } finally {
            server.stop();
        }
    }

    /** Resumes the launcher screen and prints the texts it shows. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = DeviceShadows.NoPlayServices.class)
    public static class FirstScreen {

        @Test
        public void show() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(first, launcher).setup().get();
            System.out.println("Application: " + app.getClass().getName());
            System.out.println("First screen: " + launcher.getComponent().getClassName());
            print(activity.getWindow().getDecorView());
            // The screens it opens on top at once, each with the intent the one below started.
            Intent next;
            while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("Opens: " + next.getComponent().getClassName());
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                print(activity.getWindow().getDecorView());
            }
            shown(activity.getWindow().getDecorView());
        }

        /** Where the screen is drawn. */
        protected void shown(View screen) throws Exception {
        }

        private static void print(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                if (!TextUtils.isEmpty(text.getText())) {
                    System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText());
                } else if (!TextUtils.isEmpty(text.getHint())) {
                    System.out.println("  " + view.getClass().getSimpleName() + " (hint): " + text.getHint());
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }

    /** The same, drawn with Robolectric's native graphics and written out as a PNG. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Drawn extends FirstScreen {

        @Override
        protected void shown(View screen) throws Exception {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(SCREENSHOT)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + SCREENSHOT);
        }
    }
}
