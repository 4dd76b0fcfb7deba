/*
 * Shows a rate-the-app dialog on the given activity after restarting the launch counter in
 * Genetics. Each button sends its answer as an AnalyticsData event named "ReviewPrompt:" plus the
 * answer. Rate then opens the app's store page, trying the market scheme first and the web store
 * page when no app handles that.
 */
package com.zentafen.android.reachmobile.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;

/**
 * Asks the member to rate the app in the store. Showing the prompt restarts the app launch
 * count, so it comes again only after another full interval; the answer is sent as analytics.
 */
public class ReviewPrompter {

    private static final String TAG = ReviewPrompter.class.getSimpleName();

    private ReviewPrompter() {
    }

    public static void show(Activity activity) {
        // The activity also serves as the context, and no device details are passed, so the log
        // line shows null for them.
        show(activity, activity, null);
    }

    /**
     * @param deviceInfo the member and device details logged with the answer; may be null
     */
    public static void show(final Activity activity, final Context context, final Bundle deviceInfo) {
        // The counter is reset before the dialog is built, so the count restarts even when the
        // dialog is closed with neither button, which sends no analytics.
        new Genetics(context).resetAppLaunchCounter();

        new AlertDialog.Builder(activity)
                .setTitle(R.string.review_prompt_title)
                .setMessage(R.string.review_prompt_message)
                .setPositiveButton(R.string.review_prompt_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer is sent before the store opens, so it is recorded even if no
                        // store page can be started.
                        sendAnswer(context, "Rate", deviceInfo);
                        openStore(activity);
                    }
                })
                .setNegativeButton(R.string.review_prompt_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendAnswer(context, "Later", deviceInfo);
                    }
                })
                .show();
    }

    private static void sendAnswer(Context context, String answer, Bundle deviceInfo) {
        MatchLog.v(TAG, "review prompt answered " + answer + " " + deviceInfo);
        AnalyticsService.sendAnalytics(context, new AnalyticsData("ReviewPrompt:" + answer));
    }

    private static void openStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market scheme needs an installed store app; without one,
            // ActivityNotFoundException falls through to the https page for the same package.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
