/*
 * Turns push broadcasts and the app's own message and wink broadcasts into work for
 * WearNotificationIntentService, EmailThreadService or ProfileService. Every broadcast first asks
 * WidgetService to refresh winks and emails, and then the intent action picks the path. For a C2DM
 * RECEIVE, the notification_type extra selects the branch. The match_override extra sets the flag
 * passed to UAirship.shared().m().a and also opens a catch-all branch for other types. Email
 * pushes fetch the message only when a user is stored and Genetics reports notification support.
 */
package com.zentafen.android.reachmobile.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.EmailMessage;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.EmailThreadService;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.notifications.WearNotificationIntentService;
import com.zentafen.android.reachmobile.widget.WidgetService;
import com.urbanairship.UAirship;

public class C2DMMessageReceiver extends BroadcastReceiver {

    /** the currentUser. */
    private User currentUser;

    /** The log tag. */
    private static final String LOG_TAG = C2DMMessageReceiver.class.getSimpleName();

    final String EMAIL_GROUP_KEY = "group_key_emails";
    final String WINK_GROUP_KEY = "group_key_winks";

    private static int handledCount = 0;
    private static int receivedCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the action is checked, so the widget refresh happens for every action this
        // receiver gets, including ones it ignores.
        refreshWidget(context);
        String action = intent.getAction();
        Log.w("C2DM", "Message Receiver called");
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            Log.w("C2DM", "Received message123: " + intent.getStringExtra("notification_type"));
            final String notificationType = intent.getExtras()
                                                  .getString("notification_type");
            final String message = intent.getExtras().getString("message");
            final String deepLinkAction = intent.getExtras().getString("deep_link_action");
            final String contentTitle = intent.getExtras().getString("content_title");
            final String contentTicker = intent.getExtras().getString("content_ticker");
            final String groupKey = intent.getExtras().getString("group_key");
            final String trackingId = intent.getExtras().getString("tracking_id");
            final String bannerId = intent.getExtras().getString("banner_id");
            final String altWear = intent.getExtras().getString("match_override");
            final String promoid = intent.getExtras().getString("promoid");

            // Only the exact value "true" passes false to UAirship.shared().m().a; any other value,
            // including a missing extra, passes true.
            if (TextUtils.equals(altWear, "true")) {
                UAirship.shared().m().a(false);
            } else {
                UAirship.shared().m().a(true);
            }

            if ("email".equals(notificationType)) {
                // Stays "0" when the push has no correlation_id extra.
                String threadId = "0";
                if(intent.hasExtra("correlation_id")) {
                    threadId = intent.getStringExtra("correlation_id");
                }
                // Skips the fetch when no user is stored or notifications are unsupported, so the
                // push is then dropped.
                if(isUserLoggedIn(context) && Genetics.deviceSupportsNotifications()){
                    EmailThreadService.getMessageByGuid(context, 1, threadId, 0, 0);
                }
            } else if ("wink".equals(notificationType)) {
        
                // sender_user_id must hold a decimal long, since Long.parseLong throws
                // NumberFormatException otherwise.
                long userId = Long.parseLong(intent.getStringExtra("sender_user_id"));
                ProfileService.getProfileByUserIdForNotification(context, userId, 0, false);
           
            }  else if ("favorites".equals(notificationType)) {

                // For favorites, ratedyes and photolike, the extra key equals the type and carries
                // the type string, so the service tells them apart by which key is present;
                // dailymatches also forwards the message text.
                Intent i = new Intent(context, WearNotificationIntentService.class);
                i.putExtra("favorites", notificationType);
                context.startService(i);
            }
            else if ("ratedyes".equals(notificationType)) {

                Intent i = new Intent(context, WearNotificationIntentService.class);
                i.putExtra("ratedyes", notificationType);
                context.startService(i);
            }
            else if ("dailymatches".equals(notificationType)) {
                Intent i = new Intent(context, WearNotificationIntentService.class);
                i.putExtra("dailymatches", notificationType);
                i.putExtra("message", message);
                context.startService(i);
            }
            else if ("photolike".equals(notificationType)) {

                Intent i = new Intent(context, WearNotificationIntentService.class);
                i.putExtra("photolike", notificationType);
                context.startService(i);
            }
            else if (TextUtils.equals(altWear, "true")) {

                Intent i = new Intent(context, WearNotificationIntentService.class);
                i.putExtra("notificationType", notificationType);
                i.putExtra("content_title", contentTitle);
                i.putExtra("message", message);
                i.putExtra("contentTicker", contentTicker);
                // A missing group_key is sent as "0", and promoid is added only when it is
                // non-empty.
                i.putExtra("group_key", groupKey == null ? "0" : groupKey);
                i.putExtra("deep_link_action", deepLinkAction);
                i.putExtra("tracking_id", trackingId);
                i.putExtra("banner_id", bannerId);
                if(!TextUtils.isEmpty(promoid)){
                    i.putExtra("promoid", promoid);
                }
                context.startService(i);
            }
        }
        else if ("com.zentafen.android.reachmobile.MESSAGE_RECEIVED".equals(action)) {

            // Forwards the parcelled EmailMessage under the email key; the log line calls
            // getOtherHandle, so the message extra must be present.
            EmailMessage message = (EmailMessage) intent.getParcelableExtra("message");
            MatchLog.v(LOG_TAG, "Time to push EMail notification from : " + message.getOtherHandle());
            Intent i = new Intent(context, WearNotificationIntentService.class);
            i.putExtra("email", message);
            context.startService(i);

        }else if ("com.zentafen.android.reachmobile.WINK_RECEIVED".equals(action)) {

            // Forwards the parcelled Profile under the winkProfile key.
            Profile otherProfile = (Profile) intent.getParcelableExtra("profile");
            Intent i = new Intent(context, WearNotificationIntentService.class);
            i.putExtra("winkProfile", otherProfile);
            context.startService(i);

        }
    }

    /**
     * Asks WidgetService for a winksAndEmailsRefresh through the widget action.
     */
    private void refreshWidget(Context context) {
        Intent i = new Intent(context, WidgetService.class);
        i.setAction("com.zentafen.widget.action");
        i.putExtra("com.zentafen.widget.refresh.type", "winksAndEmailsRefresh");
        context.startService(i);
    }


    /**
     * Checks if is user logged in.
     * 
     * @param context
     *            the context
     * @return true, if is user logged in
     */
    private boolean isUserLoggedIn(Context context) {
        // Make sure the user is logged in
        currentUser = null;
        // Clears currentUser first so a user from an earlier broadcast is never reused; with a
        // null context the result stays false.
        if (context != null) {
            currentUser = UserProvider.getUser(context);
        }

        boolean success = false;
        if (currentUser != null) {
            success = true;
            MatchLog.Info(LOG_TAG, "currentUser.mUserId is " + currentUser.mUserId);
        }

        if (!success) {
            MatchLog.Error(LOG_TAG, "LOGIN ERROR.");
        }

        return success;
    }
}
