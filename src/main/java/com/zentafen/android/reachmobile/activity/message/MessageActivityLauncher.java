package com.zentafen.android.reachmobile.activity.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the messages screens: the folder dashboard (EmailDash) from the menus and the drawer, and
 * the folder holder for intents that name one folder in the FOLDER extra.
 */
public final class MessageActivityLauncher {

    /**
     * Request code of the dashboard; the results it hands back (search, sign out, a launcher id)
     * reach the caller's onActivityResult.
     */
    static final int REQUEST_MESSAGES = 3;

    private MessageActivityLauncher() {
    }

    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(activity, EmailDash.class), REQUEST_MESSAGES);
    }

    public static void start(Activity activity) {
        launch(activity);
    }

    /**
     * The screen that opens the folder named by an intent's FOLDER extra.
     */
    public static Class<?> getActivityClass(Context context) {
        return FolderFragmentHolder.class;
    }

    public static Class<?> getLaunchIntent(Context context) {
        return getActivityClass(context);
    }
}
