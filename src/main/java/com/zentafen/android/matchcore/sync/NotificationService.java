/*
 * Starts notification requests by packing an action (GET or POST), the notifications category and
 * a REQUEST_TYPE extra into an explicit intent aimed at this service. doHandleIntent reads those
 * extras, picks a REST path and method from the action and request type, and runs a
 * NotificationRequest synchronously. It then broadcasts an intent with the same action and the
 * notifications category so senders can match the reply. A GET for NotificationType attaches a
 * list of types, a GET for NotificationMask attaches an int mask, and a POST attaches nothing.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zentafen.android.matchcore.dto.NotificationType;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.NotificationRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;

import java.util.ArrayList;
import java.util.List;

public class NotificationService extends MatchService{
/**
 * Passed to the superclass constructor as the service name.
 */
private static final String TAG = NotificationService.class.getSimpleName();
    /**
     * Filled in order with client app version, registration id, external id and vendor id, all as
     * strings.
     */
    private static final String GET_NOTIFICATION_MASK = "/mobilepushnotifications/c=%s/t=%s/eid=%s/vid=%s";
    /**
     * Example: app version "3.1" formats to "/mobilepushnotificationtype/clientappversion=3.1".
     */
    private static final String GET_NOTIFICATION_TYPE = "/mobilepushnotificationtype/clientappversion=%s";
    private static final String POST_NOTIFICATION_SETTINGS = "/mobilepushnotifications";

    /**
     * Sets no external id, so the handler leaves extID empty for this request.
     */
    public static void getNotificationTypes(Context context, String appVersion, String registration) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_NOTIFICATIONS");
        intent.putExtra("com.zentafen.intent.extra.APP_VERSION", appVersion);
        intent.putExtra("com.zentafen.intent.extra.NOTIFICATIONS_GCM_ID", registration);
        intent.putExtra("com.zentafen.intent.extra.REQUEST_TYPE", "NotificationType");

        context.startService(intent);
    }
    /**
     * The REQUEST_TYPE value must match the literal the handler compares against, or no request is
     * made.
     */
    public static void getNotificationMask(Context context, String appVersion, String registration, String externalId) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_NOTIFICATIONS");
        intent.putExtra("com.zentafen.intent.extra.APP_VERSION", appVersion);
        intent.putExtra("com.zentafen.intent.extra.NOTIFICATIONS_GCM_ID", registration);
        intent.putExtra("com.zentafen.intent.extra.EXTERNAL_ID", externalId);
        intent.putExtra("com.zentafen.intent.extra.REQUEST_TYPE", "NotificationMask");
        context.startService(intent);
    }
    /**
     * The mask travels as an int extra, and the handler reads it back with a default of 0.
     */
    public static void postNotificationMask(Context context, String appVersion, int notificationSetting, String externalId) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("com.zentafen.intent.action.POST");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_NOTIFICATIONS");
        intent.putExtra("com.zentafen.intent.extra.APP_VERSION", appVersion);
        intent.putExtra("com.zentafen.intent.extra.EXTRA_NOTIFICATION_MASK",notificationSetting);
        intent.putExtra("com.zentafen.intent.extra.NOTIFICATIONS_GCM_ID", externalId);
        intent.putExtra("com.zentafen.intent.extra.REQUEST_TYPE", "NotificationMask");
        context.startService(intent);
    }
    @Override
    protected void doHandleIntent(Intent intent, Intent output) throws MatchException {
        // Each extra defaults to an empty string, so an absent extra formats as an empty path
        // segment instead of the text "null".
        String requestType ="";
        String clientappversion="";
        String extNotificationID="";
        String extID="";
        // Fixed value used for the vid segment of the mask path.
        String vendorid="1";
        String action = intent.getAction();
        // Built before branching so every outcome, even an unmatched one, replies with the input
        // action and the notifications category.
        Intent broadcastIntent = new Intent(action).addCategory("com.zentafen.intent.category.CATEGORY_NOTIFICATIONS");
        if (intent.hasExtra("com.zentafen.intent.extra.APP_VERSION")) {
            clientappversion =
                    intent.getStringExtra("com.zentafen.intent.extra.APP_VERSION");
        }
        if (intent.hasExtra("com.zentafen.intent.extra.NOTIFICATIONS_GCM_ID")) {
            extNotificationID =
                    intent.getStringExtra("com.zentafen.intent.extra.NOTIFICATIONS_GCM_ID");
        }
        if (intent.hasExtra("com.zentafen.intent.extra.EXTERNAL_ID")) {
            extID =
                    intent.getStringExtra("com.zentafen.intent.extra.EXTERNAL_ID");
        }

        String path = null;
        if ("com.zentafen.intent.action.GET".equals(action)) {
            RequestBase.Method method = RequestBase.Method.GET;

            if (intent.hasExtra("com.zentafen.intent.extra.REQUEST_TYPE")) {
                requestType =  intent.getStringExtra("com.zentafen.intent.extra.REQUEST_TYPE");
            }
            // An absent or empty request type skips the request, and the broadcast goes out with
            // no extras.
            if (!requestType.equals("")) {
                if (requestType.equals("NotificationType")) {
                    path = String.format(GET_NOTIFICATION_TYPE,clientappversion);
                    NotificationRequest notificationrequest = new NotificationRequest(this,method,path);
                    notificationrequest.call();
                    List<NotificationType> NotificationsList=notificationrequest.getResults();
                    if (NotificationsList != null) {
                    // The list is attached only when it is non-empty and an ArrayList, because
                    // putParcelableArrayList takes an ArrayList. Receivers must treat a missing
                    // types extra as "no types".
                    if (NotificationsList.size() > 0 && NotificationsList instanceof ArrayList<?>) {
                        Bundle extras = new Bundle();
                        extras.putParcelableArrayList("com.zentafen.intent.extra.EXTRA_NOTIFICATION_TYPES", (ArrayList<NotificationType>) NotificationsList);
                        broadcastIntent.putExtras(extras);
                    }}
                } else if (requestType.equals("NotificationMask")) {
                    path = String.format(GET_NOTIFICATION_MASK, clientappversion, extNotificationID, extID, vendorid);
                    NotificationRequest notificationrequest = new NotificationRequest(this, method, path);
                    notificationrequest.call();
                    // The mask is attached whatever value the request reports.
                    int notificationsmask=notificationrequest.getNotificationmask();
                    Bundle extras = new Bundle();
                    extras.putInt("com.zentafen.intent.extra.EXTRA_NOTIFICATION_MASK",notificationsmask);
                    broadcastIntent.putExtras(extras);

                }
            }
        }
        else if ("com.zentafen.intent.action.POST".equals(action)) {
            RequestBase.Method method = RequestBase.Method.POST;
            // Stays 0 when the intent carries no mask extra.
            int mask=0;
            if (intent.hasExtra("com.zentafen.intent.extra.REQUEST_TYPE")) {
                requestType = intent.getStringExtra("com.zentafen.intent.extra.REQUEST_TYPE");
            }
            if(intent.hasExtra("com.zentafen.intent.extra.EXTRA_NOTIFICATION_MASK"))
            {
                mask= intent.getIntExtra("com.zentafen.intent.extra.EXTRA_NOTIFICATION_MASK",0);
            }
            if (!requestType.equals("")) {
                if (requestType.equals("NotificationMask")) {
                    // With no format arguments the constant comes back unchanged.
                    path = String.format(POST_NOTIFICATION_SETTINGS);
                    // extID comes only from the EXTERNAL_ID extra and stays empty when the intent
                    // lacks it.
                    NotificationRequest notificationrequest = new NotificationRequest(this, method, path,mask,extID);
                    notificationrequest.call();
                }
            }
        }
        // Sent only after the request returns. A MatchException from call() propagates, and no
        // broadcast is sent.
        sendBroadcast(broadcastIntent);
    }
    /**
     * Required no-argument constructor so the system can create the service from the intent.
     */
    public NotificationService() {
        super(TAG);
    }
}
