/*
 * Turns incoming intents into grouped Android notifications, one group per kind of event, each
 * posted as a child notification plus a group summary. onHandleIntent picks the kind from the
 * first matching extra: email and wink go through an AsyncTask that loads the member's photo
 * before posting, while the other kinds post at once. Six public static counters, shared with
 * NotificationDeleteReceiver and the static cancel methods, count notifications per kind and
 * choose between singular and plural summary text. Every kind except the generic one carries a
 * delete intent back to the receiver, which zeroes the matching counter when the user dismisses
 * the notification.
 */
package com.zentafen.android.reachmobile.notifications;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.zentafen.android.matchcore.dto.EmailMessage;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.sync.EmailService;
import com.zentafen.android.matchcore.sync.WinkService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class WearNotificationIntentService extends IntentService implements
        View.OnClickListener , GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener,
        MessageApi.MessageListener, CapabilityApi.CapabilityListener {

    static final String logTag = WearNotificationIntentService.class.getSimpleName();



    private GoogleApiClient googleApiClient;


    /**
     * Raised while a Play services connection resolution is being started, so onConnectionFailed
     * does not start a second one while this flag is true.
     */
    private boolean resolvingError = false;

    /**
     * Assigned in onCreate; the show methods do not read this field but each build their own
     * NotificationManagerCompat from the context they are given.
     */
    private NotificationManagerCompat notificationManager;

    /**
     * Emails posted since the last reset. Incremented by showEmailNotification, zeroed by
     * cancelEmailNotification and by NotificationDeleteReceiver on the delete.EMAIL action. The
     * five counters below follow the same pattern for their own kind, cancel method and delete
     * action.
     */
    public static int emailCount = 0;
    public static int winkCount = 0;
    public static int rateYesCount = 0;
    public static int favoritesCount = 0;
    public static int dailyMatchesCount = 0;
    public static int photoLikesCount = 0;

    /**
     * A child and a summary that share a group key are shown as one bundle. The rate-yes
     * notifications use dmGroupKey; each other kind uses the key named after it, and the generic
     * kind takes its key from the intent instead.
     */
    final String emailGroupKey = "group_key_emails";
    final String winkGroupKey = "group_key_winks";
    final String favoritesGroupKey = "group_key_favorites";
    final String dmGroupKey = "group_key_dms";
    final String dailyMatchesGroupKey = "group_key_dailymatches";
    final String photoLikesGroupKey = "group_key_photolikes";
    final String genericGroupKey = "group_key_generic";


    /**
     * IntentService uses this name for its worker thread; it plays no part in which notification
     * is shown.
     */
    public WearNotificationIntentService() {
        super("WearSearchIntentService");
    }

    public WearNotificationIntentService(String name) {
        super(name);
    }

    @Override public void onCreate() {
        super.onCreate();
        notificationManager = NotificationManagerCompat.from(this);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. Extras are tested in a fixed
     * order and the first one present wins, so an intent carrying both email and winkProfile is
     * shown only as an email; an intent with none of the six keys falls through to the generic
     * notification, built entirely from its own extras.
     */
    @Override protected void onHandleIntent(Intent intent) {

        MatchLog.v(logTag, "WearNotificationIntentService onHandleIntent ");

        if (intent.hasExtra("email")) {

            EmailMessage emailMessage =
                    (EmailMessage) intent.getParcelableExtra("email");
            // The email and wink paths return as soon as their AsyncTask is started; the
            // notification itself is posted later from onPostExecute, once the photo load has
            // finished or failed.
            startEmailNotification(this, "email", emailMessage);
        }
        else if (intent.hasExtra("winkProfile")) {

            Profile profile = (Profile) intent.getParcelableExtra("winkProfile");
            startWinkNotification(this, profile);
        }
        else if (intent.hasExtra("favorites")) {
            showFavoritesNotification(this);
        }
        else if (intent.hasExtra("ratedyes")) {
            showRateYesNotification(this);
        }
        else if (intent.hasExtra("dailymatches")) {
            // Only the daily-matches and generic paths read further extras, so they are the only
            // ones handed the intent.
            showDailyMatchesNotification(this, intent);
        }
        else if (intent.hasExtra("photolike")) {
            showPhotoLikesNotification(this);
        }
        else {
            showGenericNotification(this, intent);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onStart(Intent intent, int i) {
        super.onStart(intent, i);
    }

    @Override public void onClick(View v) {

    }


    @Override public void onConnected(Bundle bundle) {

    }

    @Override public void onConnectionSuspended(int i) {
    }

    @Override public void onConnectionFailed(ConnectionResult result) {
        if (!resolvingError) {
            // The flag is raised before the resolution is started, so any failure reported while
            // it is pending is ignored by the guard above.
            if (result.hasResolution()) {
                try {
                    resolvingError = true;
                    result.startResolutionForResult((Activity) getApplicationContext(),
                            1000);
                } catch (IntentSender.SendIntentException e) {
                    // Reconnect, there was a problem resolving the connection.
                    googleApiClient.connect();
                }
            } else {
                resolvingError = false;
            }

        }
    }

    @Override public void onDataChanged(DataEventBuffer dataEventBuffer) {

    }

    @Override public void onMessageReceived(MessageEvent messageEvent) {

    }

    @Override public void onCapabilityChanged(CapabilityInfo capabilityInfo) {

    }

    public void onPeerConnected(Node node) {

    }

    public void onPeerDisconnected(Node node) {

    }

    public void startEmailNotification(Context context, String email,
            EmailMessage emailMessage) {
        // The task loads the sender's photo in the background and then calls showEmailNotification
        // on this service with the result.
        new EmailNotificationTask(this, emailMessage, context).execute();
    }

    public void startWinkNotification(Context context, Profile winkProfile) {
        // Same two-step flow as email: photo load in the background, then showWinkNotification.
        new WinkNotificationTask(this, winkProfile, context).execute();
    }

    /**
     * Cancels the email notification and resets its count.
     */
    public static void cancelEmailNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        // Tag and id must be the pair the summary was posted under in showEmailNotification
        // (emailsummary, 0); any other pair would leave the summary on screen.
        notificationManager.cancel("emailsummary", 0);
        // After this reset the next email moves emailCount from 0 to 1 and gets the singular
        // summary text.
        emailCount = 0;
    }

    /**
     * Same pattern as cancelEmailNotification for the wink summary, posted by showWinkNotification
     * as (winksummary, 1).
     */
    public static void cancelWinkNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("winksummary", 1);
        winkCount = 0;
    }

    /**
     * Cancels the rate-yes summary, posted by showRateYesNotification as (dmnotificationSummary,
     * 2), and resets its counter.
     */
    public static void cancelRateYesNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("dmnotificationSummary", 2);
        rateYesCount = 0;
    }

    /**
     * Cancels the favorites summary, posted by showFavoritesNotification as
     * (favoriteNotificationSummary, 3), and resets its counter.
     */
    public static void cancelFavoritesNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("favoriteNotificationSummary", 3);
        favoritesCount = 0;
    }

    /**
     * Cancels the daily-matches summary, posted by showDailyMatchesNotification as
     * (dailymatchesnotificationSummary, 4), and resets its counter.
     */
    public static void cancelDailyMatchesNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("dailymatchesnotificationSummary", 4);
        dailyMatchesCount = 0;

    }

    /**
     * Cancels the photo-likes summary, posted by showPhotoLikesNotification as
     * (photolikesnotificationSummary, 5), and resets its counter.
     */
    public static void cancelPhotoLikesNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("photolikesnotificationSummary", 5);
        photoLikesCount = 0;
    }

    /**
     * Called from EmailNotificationTask.onPostExecute with the sender's photo, or null when none
     * was loaded, in which case the child has no large icon. Posts a per-sender child and a shared
     * summary into the email group.
     */
    private void showEmailNotification(Context context, EmailMessage emailMessage, Bitmap bitmap) {

        MatchLog.v(logTag, "Pre Incrementing the count : " + emailCount);
        // The counter is raised before the text is chosen, so the first email sees 1 and gets
        // notifications_email_1; with two emails already counted, the third sees 3 and
        // notifications_email_n is formatted with 3.
        emailCount++;
        MatchLog.v(logTag, "Post Incrementing the count : " + emailCount);

        String summaryString = "";

        if (emailCount > 1) {
            summaryString =
                    String.format(context.getString(R.string.notifications_email_n), emailCount);
        }
        else {
            summaryString = context.getString(R.string.notifications_email_1);
        }

        MatchLog.v("c2dm", "sendEmailNotifications...");

        Intent emailIntent = new Intent(context, LoginActivity.class);
        emailIntent.putExtra("payload", "email");
        emailIntent.setAction("com.zentafen.intent.action.ACTION_LAUNCH_EMAIL");
        // FLAG_UPDATE_CURRENT keeps this tap intent usable for every notification that shares it.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 123456, emailIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        //Replying Emails
        Intent replyIntent = new Intent(context, EmailService.class);
        replyIntent.setAction("com.zentafen.intent.action.SEND");
        replyIntent.addCategory("com.zentafen.intent.category.EMAIL");
        replyIntent.putExtra("com.zentafen.intent.extra.TOID", (long) emailMessage.getOtherUserId());
        replyIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        replyIntent.putExtra("com.zentafen.intent.extra.MESSAGE"," ");
        replyIntent.putExtra("com.zentafen.intent.extra.SAVE_TO_DRAFTS", false);
        replyIntent.putExtra("com.zentafen.intent.extra.EMAIL_ORIGIN_TYPE", 0);
        replyIntent.putExtra("com.zentafen.intent.extra.EXTRA_PARENT_EMAIL_HEADER", 0);

        // The request code is the other user's id, so each sender gets a separate PendingIntent;
        // with FLAG_UPDATE_CURRENT a shared code would let the newest email's recipient id
        // overwrite the extras behind every earlier reply action.
        PendingIntent replyPendingIntent =
                PendingIntent.getService(context, emailMessage.getOtherUserId(),
                        replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Text entered on the wearable is attached to the fired reply intent under the result key
        // REPLY_TEXT, the key a reader passes to RemoteInput.getResultsFromIntent; the label is
        // the prompt shown while entering it.
        RemoteInput remoteInput =
                new RemoteInput.Builder("REPLY_TEXT").setLabel("Reply: ")
                        .build();

        String replyLabel = "Reply";

        // Create the reply action and add the remote input.
        NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(R.drawable.ic_full_reply,
                        replyLabel, replyPendingIntent)
                        .addRemoteInput(remoteInput)
                        .build();

        String ticker = getResources().getString(R.string.notifications_email_ticker);

        String subject = "";

        if (!TextUtils.isEmpty(emailMessage.getSubject())) {
            subject = emailMessage.getSubject();
        }

        // The expanded view shows the whole body under the sender's handle, and the same body is
        // used as its summary line.
        NotificationCompat.BigTextStyle bigPicStyle = new NotificationCompat.BigTextStyle();
        bigPicStyle.bigText(emailMessage.getBody());
        bigPicStyle.setBigContentTitle(emailMessage.getOtherHandle());
        bigPicStyle.setSummaryText(emailMessage.getBody());

        Intent emailDeleteIntent =
                new Intent(this, NotificationDeleteReceiver.class);
        emailDeleteIntent.setAction("com.zentafen.android.reachmobile.notifications.delete.EMAIL");

        // All six delete PendingIntents use request code 1234567, but an intent's action is part
        // of PendingIntent identity, so each kind keeps its own. FLAG_ONE_SHOT allows this one to
        // be sent only once.
        PendingIntent emailDeletePendingIntent =
                PendingIntent.getBroadcast(context, 1234567, emailDeleteIntent,
                        PendingIntent.FLAG_ONE_SHOT);

        // Child and summary share both the tap intent and the delete intent, so dismissing either
        // one broadcasts delete.EMAIL and resets emailCount.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle((CharSequence) emailMessage.getOtherHandle())
                .setContentText((CharSequence) emailMessage.getBody())
                .setLargeIcon(bitmap)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(emailDeletePendingIntent)
                .setStyle(bigPicStyle)
                .setSmallIcon(R.drawable.icon_email_with_match_logo)
                .setGroup(emailGroupKey)
                .setSortKey("0")
                .setTicker(context.getString(R.string.notifications_email_ticker));

        Bitmap matchBitmap =
                BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_match_notifications);

        // setGroupSummary(true) makes this notification stand for every child with emailGroupKey;
        // its text is the counted string chosen above.
        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context)
                .setContentTitle((CharSequence) context.getString(R.string.notifications_email_notification_title))
                .setContentText((CharSequence) summaryString)
                .setColor(getResources().getColor(R.color.blue))
                .setContentIntent(pendingIntent)
                .setGroup(emailGroupKey)
                .setGroupSummary(true)
                .setDeleteIntent(emailDeletePendingIntent)
                .setTicker(context.getString(R.string.notifications_email_ticker));

        // Auto-cancel removes the summary when it is tapped.
        summaryBuilder.setAutoCancel(true);
        summaryBuilder.setContentTitle((CharSequence) context.getString(R.string.notifications_email_notification_title));
        summaryBuilder.setSmallIcon(R.drawable.ic_match_notifications);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);

        // Actions added through WearableExtender appear only on the wearable, so the reply action
        // is not shown on the phone notification.
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        wearableExtender.addAction(action);

        notificationBuilder.extend(wearableExtender);
        // Tag plus id identify a notification: a second email from the same user id replaces that
        // sender's child, while the summary at (emailsummary, 0) is updated in place on every
        // email.
        notificationManager.notify("zero", emailMessage.getOtherUserId(),
                notificationBuilder.build());
        notificationManager.notify("emailsummary", 0,
                summaryBuilder.build());
    }

    /**
     * Called from WinkNotificationTask.onPostExecute with the member's photo or null. Uses the
     * same child-plus-summary layout as email, with one child per winking member and a summary
     * counted by winkCount.
     */
    public void showWinkNotification(Context context, Bitmap bmp, Profile winkProfile) {
        winkCount++;
        String summaryString = "";

        if (winkCount > 1) {
            summaryString =
                    String.format(context.getString(R.string.notifications_wink_n), winkCount);
        }
        else {
            summaryString = context.getString(R.string.notifications_wink_1);
        }

        BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_match_notifications);

        Intent winkIntent = new Intent(context, LoginActivity.class);
        winkIntent.putExtra("payload", "wink");
        winkIntent.setAction("com.zentafen.intent.action.ACTION_LAUNCH_WINKS");
        // FLAG_ACTIVITY_CLEAR_TOP: when LoginActivity is already in the task, the activities above
        // it are closed and it receives this intent.
        winkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this code
        // and intent and makes a new one, so the extras set here are the ones delivered.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 1,
                        winkIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent winkDeleteIntent =
                new Intent(this, NotificationDeleteReceiver.class);
        winkDeleteIntent.setAction("com.zentafen.android.reachmobile.notifications.delete.WINK");

        PendingIntent winkDeletePendingIntent =
                PendingIntent.getBroadcast(context, 1234567, winkDeleteIntent,
                        PendingIntent.FLAG_ONE_SHOT);

        // One-tap wink back: WinkService receives a POST in the WINK category with the member's
        // user id and wink type R; the action has no remote input, so nothing is typed.
        Intent replyIntent = new Intent(context, WinkService.class);
        replyIntent.setAction("com.zentafen.intent.action.POST");
        replyIntent.addCategory("com.zentafen.intent.category.WINK");
        replyIntent.putExtra("com.zentafen.intent.extra.user.ID", winkProfile.mUserId);
        replyIntent.putExtra("com.zentafen.intent.extra.WINK_TYPE", "R");

        replyIntent.setFlags(0);

        // The request code is the user id narrowed to int, giving each member a separate reply
        // PendingIntent whose extras FLAG_UPDATE_CURRENT refreshes.
        PendingIntent replyPendingIntent =
                PendingIntent.getService(context, (int) winkProfile.mUserId,
                        replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(R.drawable.icon_winks, "Wink",
                        replyPendingIntent)
                        .build();

        String winkMessage = winkProfile.mHandle + " winked at you!";

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle((CharSequence) context.getString(R.string.notifications_wink_title))
                .setLargeIcon(bmp)
                .setContentText((CharSequence) winkMessage)
                .setContentIntent(pendingIntent)
                .setGroup(winkGroupKey)
                .setSortKey("0")
                .setDeleteIntent(winkDeletePendingIntent)
                .setTicker(context.getString(R.string.notifications_wink_ticker));

        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context)
                .setContentText((CharSequence) summaryString)
                .setContentTitle((CharSequence) context.getString(R.string.notifications_wink_title))
                .setColor(getResources().getColor(R.color.blue))
                .setContentIntent(pendingIntent)
                .setGroup(winkGroupKey)
                .setGroupSummary(true)
                .setDeleteIntent(winkDeletePendingIntent)
                .setTicker(context.getString(R.string.notifications_wink_ticker));

        summaryBuilder.setAutoCancel(true);
        summaryBuilder.setSmallIcon(R.drawable.ic_match_notifications);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        wearableExtender.addAction(action);

        notificationBuilder.extend(wearableExtender);

        // The child id is the member's user id, so a repeat wink replaces that member's child
        // while winkCount still rises: two winks from one member leave one child and a summary
        // built from notifications_wink_n with 2.
        notificationManager
                .notify("winkNotification", (int) winkProfile.mUserId, notificationBuilder.build());
        notificationManager.notify("winksummary", 1,
                summaryBuilder.build());

    }

    /**
     * No per-member data here: child and summary both show the counted text, and the child is
     * always posted as (dmnotification, 1221), so each new one replaces the previous and only the
     * count in the text grows. Tap intent uses request code 2 and the group is dmGroupKey.
     */
    private void showRateYesNotification(Context context) {
        rateYesCount++;
        String summaryString = "";

        // Third rate-yes since the last reset: rateYesCount becomes 3 and notifications_dm_n is
        // formatted with 3; the first one gets notifications_dm_1.
        if (rateYesCount > 1) {
            summaryString =
                    String.format(context.getString(R.string.notifications_dm_n), rateYesCount);
        }
        else {
            summaryString = context.getString(R.string.notifications_dm_1);
        }

        Bitmap matchBitmap = BitmapFactory.decodeResource(
                this.getResources(),
                R.drawable.ic_match_notifications);

        Intent winkIntent = new Intent(context, LoginActivity.class);
        winkIntent.putExtra("payload", "ratedyes");
        winkIntent.setAction("com.zentafen.intent.action.ACTION_LAUNCH_DAILY_MATCHES_THEYRE_INTERESTED");
        winkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2,
                winkIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent rateYesDeleteIntent =
                new Intent(this, NotificationDeleteReceiver.class);
        rateYesDeleteIntent.setAction("com.zentafen.android.reachmobile.notifications.delete.RATEDYES");

        PendingIntent rateYesDeletePendingIntent =
                PendingIntent.getBroadcast(context, 1234567, rateYesDeleteIntent,
                        PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle((CharSequence) context.getString(R.string.notifications_dm_title))
                .setContentText((CharSequence) summaryString)
                .setContentIntent(pendingIntent)
                .setGroup(dmGroupKey)
                .setSortKey("0")
                .setDeleteIntent(rateYesDeletePendingIntent)
                .setTicker(context.getString(R.string.notifications_dm_ticker));

        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context)
                .setContentText((CharSequence) summaryString)
                .setContentTitle((CharSequence) context.getString(R.string.notifications_dm_title))
                .setColor(getResources().getColor(R.color.blue))
                .setContentIntent(pendingIntent)
                .setGroup(dmGroupKey)
                .setGroupSummary(true)
                .setDeleteIntent(rateYesDeletePendingIntent)
                .setTicker(context.getString(R.string.notifications_dm_ticker));

        summaryBuilder.setAutoCancel(true);
        summaryBuilder.setSmallIcon(R.drawable.ic_match_notifications);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();

        notificationBuilder.extend(wearableExtender);

        notificationManager
                .notify("dmnotification", 1221, notificationBuilder.build());
        notificationManager.notify("dmnotificationSummary", 2,
                summaryBuilder.build());

    }

    /**
     * Same layout as the rate-yes notification, with favoritesGroupKey, tap request code 3, a
     * single child at (favoriteNotification, 1222) that each post replaces and a summary at
     * (favoriteNotificationSummary, 3).
     */
    private void showFavoritesNotification(Context context) {

        favoritesCount++;
        String summaryString = "";

        if (favoritesCount > 1) {
            summaryString =
                    String.format(context.getString(R.string.notifications_favorite_n),
                            favoritesCount);
        }
        else {
            summaryString = context.getString(R.string.notifications_favorite_1);
        }

        Bitmap matchBitmap = BitmapFactory.decodeResource(
                this.getResources(),
                R.drawable.ic_match_notifications);

        Intent favoriteIntent = new Intent(context, LoginActivity.class);
        favoriteIntent.putExtra("payload", "favorite");
        favoriteIntent.setAction("com.zentafen.intent.action.ACTION_LAUNCH_WFM");
        favoriteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 3,
                favoriteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent favoriteDeleteIntent =
                new Intent(this, NotificationDeleteReceiver.class);
        favoriteDeleteIntent.setAction("com.zentafen.android.reachmobile.notifications.delete.FAVES");

        PendingIntent favoriteDeletePendingIntent =
                PendingIntent.getBroadcast(context, 1234567, favoriteDeleteIntent,
                        PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle((CharSequence) context.getString(R.string.notifications_favorite_title))
                .setContentText((CharSequence) summaryString)
                .setContentIntent(pendingIntent)
                .setGroup(favoritesGroupKey)
                .setDeleteIntent(favoriteDeletePendingIntent)
                .setSortKey("0")
                .setTicker(context.getString(R.string.notifications_favorite_ticker));

        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context)
                .setContentText((CharSequence) summaryString)
                .setContentTitle((CharSequence) context.getString(R.string.notifications_favorite_title))
                .setColor(getResources().getColor(R.color.blue))
                .setContentIntent(pendingIntent)
                .setGroup(favoritesGroupKey)
                .setGroupSummary(true)
                .setDeleteIntent(favoriteDeletePendingIntent)
                .setTicker(context.getString(R.string.notifications_favorite_ticker));

        summaryBuilder.setAutoCancel(true);
        summaryBuilder.setSmallIcon(R.drawable.ic_match_notifications);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();

        notificationBuilder.extend(wearableExtender);

        notificationManager
                .notify("favoriteNotification", 1222,
                        notificationBuilder.build());
        notificationManager.notify("favoriteNotificationSummary",
                3,
                summaryBuilder.build());

    }

    /**
     * The text comes from the message extra rather than the counter: a message containing Stop
     * waiting selects notifications_dailymatches_1, any other message the rate-your-first-set
     * string. Without a message extra summaryString stays null and both notifications go out with
     * no content text.
     */
    private void showDailyMatchesNotification(Context context, Intent intent) {

        String summaryString = null;

        if (intent.hasExtra("message")) {
            String msg = intent.getStringExtra("message");
            if(msg.contains("Stop waiting")) {
                summaryString = context.getString(R.string.notifications_dailymatches_1);
            }
            else {
                summaryString = context.getString(R.string.notifications_dailymatches__rate_your_first_set_now_1);
            }
        }

        dailyMatchesCount++;

        Bitmap matchBitmap = BitmapFactory.decodeResource(
                this.getResources(),
                R.drawable.ic_match_notifications);

        Intent dailyMatchesIntent = new Intent(context, LoginActivity.class);
        dailyMatchesIntent.putExtra("payload", "dailymatches");
        dailyMatchesIntent.setAction("com.zentafen.intent.action.ACTION_LAUNCH_DAILY_MATCHES");
        dailyMatchesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, 4,
                        dailyMatchesIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent dailyMatchesDeleteIntent =
                new Intent(this, NotificationDeleteReceiver.class);
        dailyMatchesDeleteIntent
                .setAction("com.zentafen.android.reachmobile.notifications.delete.DAILYMATCHES");

        PendingIntent dailyMatchesDeletePendingIntent =
                PendingIntent.getBroadcast(context, 1234567, dailyMatchesDeleteIntent,
                        PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle((CharSequence) context.getString(R.string.notifications_dailymatches_title))
                .setContentText((CharSequence) summaryString)
                .setContentIntent(pendingIntent)
                .setGroup(dailyMatchesGroupKey)
                .setSortKey("0")
                .setDeleteIntent(dailyMatchesDeletePendingIntent)
                .setTicker(context.getString(R.string.notifications_dailymatches_ticker));

        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context)
                .setContentText((CharSequence) summaryString)
                .setContentTitle((CharSequence) context.getString(R.string.notifications_dailymatches_title))
                .setColor(getResources().getColor(R.color.blue))
                .setContentIntent(pendingIntent)
                .setGroup(dailyMatchesGroupKey)
                .setGroupSummary(true)
                .setDeleteIntent(dailyMatchesDeletePendingIntent)
                .setTicker(context.getString(R.string.notifications_dailymatches_ticker));

        summaryBuilder.setAutoCancel(true);
        summaryBuilder.setSmallIcon(R.drawable.ic_match_notifications);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        notificationBuilder.extend(wearableExtender);

        // Child id 1221 is also used by the rate-yes and photo-likes children, but the tags
        // differ, so none of them replaces another.
        notificationManager
                .notify("dailymatchesnotification", 1221,
                        notificationBuilder.build());
        notificationManager.notify("dailymatchesnotificationSummary",
                4,
                summaryBuilder.build());

    }

    /**
     * Counted like rate-yes and favorites: tap request code 5, photoLikesGroupKey, a single child
     * at (photolikesnotification, 1221) replaced on each post, and a summary at
     * (photolikesnotificationSummary, 5).
     */
    private void showPhotoLikesNotification(Context context) {

        photoLikesCount++;
        String summaryString = "";

        // First like since a reset gives photoLikesCount 1 and notifications_photolikes_1; a
        // second gives 2 and notifications_photolikes_n formatted with 2.
        if (photoLikesCount > 1) {
            summaryString =
                    String.format(context.getString(R.string.notifications_photolikes_n),
                            photoLikesCount);
        }
        else {
            summaryString = context.getString(R.string.notifications_photolikes_1);
        }

        Bitmap matchBitmap = BitmapFactory.decodeResource(
                this.getResources(),
                R.drawable.ic_match_notifications);

        Intent photoLikesIntent = new Intent(context, LoginActivity.class);
        photoLikesIntent.putExtra("payload", "photolikes");
        photoLikesIntent.setAction("com.zentafen.intent.action.ACTION_LAUNCH_PHOTO_LIKES");
        photoLikesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, 5,
                        photoLikesIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent photoLikesDeleteIntent =
                new Intent(this, NotificationDeleteReceiver.class);
        photoLikesDeleteIntent.setAction("com.zentafen.android.reachmobile.notifications.delete.PHOTO_LIKES");

        PendingIntent photoLikesDeletePendingIntent =
                PendingIntent.getBroadcast(context, 1234567, photoLikesDeleteIntent,
                        PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle((CharSequence) context.getString(R.string.notifications_photolikes_title))
                .setContentText((CharSequence) summaryString)
                .setContentIntent(pendingIntent)
                .setGroup(photoLikesGroupKey)
                .setSortKey("0")
                .setDeleteIntent(photoLikesDeletePendingIntent)
                .setTicker(context.getString(R.string.notifications_photolikes_ticker));

        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context)
                .setContentText((CharSequence) summaryString)
                .setContentTitle((CharSequence) context.getString(R.string.notifications_photolikes_title))
                .setColor(getResources().getColor(R.color.blue))
                .setContentIntent(pendingIntent)
                .setGroup(photoLikesGroupKey)
                .setGroupSummary(true)
                .setDeleteIntent(photoLikesDeletePendingIntent)
                .setTicker(context.getString(R.string.notifications_photolikes_ticker));

        summaryBuilder.setAutoCancel(true);
        summaryBuilder.setSmallIcon(R.drawable.ic_match_notifications);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        notificationBuilder.extend(wearableExtender);

        notificationManager
                .notify("photolikesnotification", 1221,
                        notificationBuilder.build());
        notificationManager.notify("photolikesnotificationSummary",
                5,
                summaryBuilder.build());

    }

    /**
     * Builds a notification entirely from intent extras, with the defaults below for any that are
     * missing. group_key serves as both the group and the notification id, so it has to be numeric
     * text: Integer.parseInt throws NumberFormatException for anything else.
     */
    private void showGenericNotification(Context context, Intent intent) {

        String messageId = "";
        String deeplinkAction = "com.zentafen.intent.action.ACTION_LAUNCH_HOME";
        String trackingId = "tracking";
        String bannerId = "banner";
        String title = "Welcome to ExampleApp!";
        String groupKey = "0";
        String notificationType = "generic";
        String promoId = "";

        // group_key is taken only when present and non-null; the other extras are taken whenever
        // their key is present, even when the value stored is null.
        if (intent.hasExtra("group_key") && intent.getStringExtra("group_key") != null) {
            groupKey = intent.getStringExtra("group_key");
        }

        if (intent.hasExtra("deep_link_action")) {
            deeplinkAction = intent.getStringExtra("deep_link_action");

        }

        if (intent.hasExtra("content_title")) {
            title = intent.getStringExtra("content_title");
        }

        if (intent.hasExtra("tracking_id")) {
            trackingId = intent.getStringExtra("tracking_id");
        }

        if (intent.hasExtra("banner_id")) {
            bannerId = intent.getStringExtra("banner_id");
        }

        String ticker = "";
        if (intent.hasExtra("contentTicker")) {
            ticker = intent.getStringExtra("contentTicker");
        }
        else {
            // Falls back to the content_title extra itself rather than the title default, so with
            // neither extra the ticker is null.
            ticker = intent.getStringExtra("content_title");
        }

        if (intent.hasExtra("message")) {
            messageId = intent.getStringExtra("message");
        }

        if (intent.hasExtra("promoid")) {
            promoId = intent.getStringExtra("promoid");
        }

        if (intent.hasExtra("notification_type")) {
            notificationType = intent.getStringExtra("notification_type");
        }

        Bitmap matchBitmap = BitmapFactory.decodeResource(
                this.getResources(),
                R.drawable.ic_match_notifications);

        // The launch intent carries the tracking, banner and promo ids to LoginActivity and uses
        // deep_link_action as its action, ACTION_LAUNCH_HOME by default; the notification type
        // goes out both as payload and as notification_type.
        Intent intentX = new Intent(context, LoginActivity.class);
        intentX.putExtra("tracking", trackingId);
        intentX.putExtra("banner", bannerId);
        intentX.putExtra("promoid", promoId);
        intentX.putExtra("payload", notificationType);
        intentX.putExtra("notification_type", notificationType);
        intentX.setAction(deeplinkAction);
        intentX.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 6 with FLAG_CANCEL_CURRENT, so the newest generic notification's extras
        // replace those of the one before.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, 6,
                        intentX, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle((CharSequence) title)
                .setContentText((CharSequence) messageId)
                .setContentIntent(pendingIntent)
                .setGroup(groupKey).setSortKey("0")
                .setTicker(ticker);

        // The summary shows the whole message through BigTextStyle; unlike the other kinds it has
        // no delete intent, so dismissing it resets no counter.
        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context)
                .setContentText((CharSequence) messageId)
                .setContentTitle((CharSequence) title)
                .setContentIntent(pendingIntent)
                .setGroup(groupKey)
                .setGroupSummary(true)
                .setTicker(ticker)
                .setColor(getResources().getColor(R.color.blue))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageId));

        summaryBuilder.setAutoCancel(true);
        summaryBuilder.setSmallIcon(R.drawable.ic_match_notifications);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);

        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        notificationBuilder.extend(wearableExtender);

        // Both posts use tag genericMessage and the same parsed id, so the summary posted second
        // replaces the child: with group_key 7 both go to (genericMessage, 7) and only the summary
        // remains.
        notificationManager.notify("genericMessage", Integer.parseInt(groupKey),
                notificationBuilder.build());
        notificationManager.notify("genericMessage", Integer.parseInt(groupKey),
                summaryBuilder.build());

    }

    /**
     * Loads a member's photo for a notification's large icon; null when there is none or it
     * cannot be fetched, and the notification then goes out without it.
     */
    static Bitmap loadPhoto(Context context, String imageUrl) {
        // An empty or null URL returns at once without any network call.
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        try {
            // Picasso's get() loads synchronously and blocks the calling thread, which is why both
            // tasks call this from doInBackground; the stored path first goes through
            // ServerData.getImageUrlWithType.
            return Picasso.with(context).load(ServerData.getImageUrlWithType(imageUrl, 2)).get();
        } catch (IOException e) {
            // Only IOException is caught here; the caller still posts its notification, just
            // without a large icon.
            MatchLog.e(logTag, "Photo not loaded: " + e.getMessage());
            return null;
        }
    }

    /**
     * Fetches the sender's photo off the main thread, then posts the email notification.
     */
    private static class EmailNotificationTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Kept so onPostExecute can call showEmailNotification on the service that started the
         * task.
         */
        private final WearNotificationIntentService service;
        private final EmailMessage emailMessage;
        private final Context context;

        EmailNotificationTask(WearNotificationIntentService service, EmailMessage emailMessage, Context context) {
            this.service = service;
            this.emailMessage = emailMessage;
            this.context = context;
        }

        /**
         * Runs on AsyncTask's background thread; a null result means no photo.
         */
        @Override protected Bitmap doInBackground(Void... params) {
            return loadPhoto(context, emailMessage.getImageUrl());
        }

        /**
         * Runs once the load is done, on the thread AsyncTask delivers results to, and emailCount
         * is incremented there, inside showEmailNotification.
         */
        @Override protected void onPostExecute(Bitmap bitmap) {
            service.showEmailNotification(context, emailMessage, bitmap);
        }
    }

    /**
     * Fetches the winking member's photo off the main thread, then posts the wink notification.
     */
    private static class WinkNotificationTask extends AsyncTask<Void, Void, Bitmap> {

        private final WearNotificationIntentService service;
        private final Profile winkProfile;
        private final Context context;

        WinkNotificationTask(WearNotificationIntentService service, Profile winkProfile, Context context) {
            this.service = service;
            this.winkProfile = winkProfile;
            this.context = context;
        }

        @Override protected Bitmap doInBackground(Void... params) {
            // The photo path comes straight from the profile field; an empty one yields null and a
            // wink notification with no large icon.
            return loadPhoto(context, winkProfile.mImageUrl);
        }

        @Override protected void onPostExecute(Bitmap bitmap) {
            // Posts the wink notification once the load is done; winkCount is raised inside
            // showWinkNotification at this point, not when the intent was handled.
            service.showWinkNotification(context, bitmap, winkProfile);
        }
    }
}
