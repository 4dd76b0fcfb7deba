/*
 * Clears one of the notification counters kept in WearNotificationIntentService when a posted
 * notification is dismissed and its delete intent is broadcast here. The intent action picks the
 * counter, so the next notification of that kind counts from one again and shows the singular
 * summary text. An action that matches none of the six leaves every counter unchanged.
 */
package com.zentafen.android.reachmobile.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.utility.MatchLog;

public class NotificationDeleteReceiver extends BroadcastReceiver {

    private static final String logTag = NotificationDeleteReceiver.class.getSimpleName();

    @Override public void onReceive(Context context, Intent intent) {
        MatchLog.v(logTag, "NotificationIntentReceiver onReceive");

        // Each action string must equal the one set on the matching delete intent in
        // WearNotificationIntentService; a mismatch in either place means the counter is never
        // reset by a dismissal.
        if (intent.getAction()
                .equals("com.zentafen.android.reachmobile.notifications.delete.EMAIL")) {
            WearNotificationIntentService.emailCount = 0;
        }
        else if (intent.getAction()
                .equals("com.zentafen.android.reachmobile.notifications.delete.WINK")) {
            WearNotificationIntentService.winkCount = 0;
        }
        else if (intent.getAction()
                .equals("com.zentafen.android.reachmobile.notifications.delete.RATEDYES")) {
            WearNotificationIntentService.rateYesCount = 0;
        }
        else if (intent.getAction()
                .equals("com.zentafen.android.reachmobile.notifications.delete.FAVES")) {
            WearNotificationIntentService.favoritesCount = 0;
        }
        else if (intent.getAction()
                .equals("com.zentafen.android.reachmobile.notifications.delete.DAILYMATCHES")) {
            WearNotificationIntentService.dailyMatchesCount = 0;
        }
        else if (intent.getAction()
                .equals("com.zentafen.android.reachmobile.notifications.delete.PHOTO_LIKES")) {
            WearNotificationIntentService.photoLikesCount = 0;
        }

    }
}
