/*
 * Receives C2DM REGISTRATION broadcasts and, on success, passes the new registration id to
 * NotificationService for the stored user. An error extra is logged with its code, and an
 * unregistered extra ends handling without a request. Only when neither extra is present does
 * handleRegistrationId run. That method reads the user from UserProvider and picks an overload of
 * registerNotifications based on the Genetics first-login state.
 */
package com.zentafen.android.reachmobile.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.NotificationService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.urbanairship.UAirship;

/**
 * Broadcast receiver that handles C2DM registration intents and reports the
 * registration id for the current user.
 */
public class C2DMRegistrationReceiver extends BroadcastReceiver {

    /**
     * The TAG.
     */
    private final String TAG = C2DMRegistrationReceiver.class.getSimpleName();

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        MatchLog.i("C2DM", "Registration Receiver called");
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            MatchLog.w("C2DM", "Received registration ID");
            final String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            String removed = intent.getStringExtra("unregistered");

            // error is checked before unregistered, so a broadcast carrying both is treated as a
            // failure.
            if (error != null) {
                Genetics genetics = new Genetics(context);
                // Registration failed.
                MatchLog.v(TAG, "Error in registering this device with the C2DM service. Error code: " + error);

                MatchLog.d("c2dm", "registration failed");
                // Each known error code is only logged; no retry or registration follows.
                if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                    MatchLog.d("TAG", "SERVICE_NOT_AVAILABLE");
                } else if ("ACCOUNT_MISSING".equals(error)) {
                    MatchLog.d("TAG", "ACCOUNT_MISSING");
                } else if ("AUTHENTICATION_FAILED".equals(error)) {
                    MatchLog.d("TAG", "AUTHENTICATION_FAILED");
                } else if ("TOO_MANY_REGISTRATIONS".equals(error)) {
                    MatchLog.d("TAG", "TOO_MANY_REGISTRATIONS");
                } else if ("INVALID_SENDER".equals(error)) {
                    MatchLog.d("TAG", "INVALID_SENDER");
                } else if ("PHONE_REGISTRATION_ERROR".equals(error)) {
                    MatchLog.d("TAG", "PHONE_REGISTRATION_ERROR");
                }
            } else if (removed != null) {
                Genetics genetics = new Genetics(context);
            } else {
                // Reached only when both error and unregistered are absent; the id is passed on as
                // received.
                MatchLog.v("C2DM", "dmControl: registrationId = " + registrationId + ", error = " + error);
                handleRegistrationId(context, registrationId);
            }
        }
    }

    /**
     * Handle registration id.
     * 
     * @param context
     *            the context
     * @param registrationId
     *            the registration id
     */
    private void handleRegistrationId(Context context, String registrationId) {
        User user = UserProvider.getUser(context);
        Genetics genetics = new Genetics(context);
        // Without a stored user the id is only logged and no request is made.
        if (user != null) {
            // Either first-login flag from Genetics selects the overload that receives true for
            // both firstLogin and firstLoginEver.
            if (genetics.firstLoginAfterRegistration() || genetics.getFirstLogIn()) {
                registerNotifications(context, user.mUserId, registrationId, true, true);
            } else {
                registerNotifications(context, user.mUserId, registrationId);
            }
        } else {
            MatchLog.v(TAG, "User is null!");
        }
    }

    private void registerNotifications(Context context, long userId, String registrationId, boolean firstLogin, boolean firstLoginEver) {
        // Sends the registration id with the fixed string "3.1.7" and the value of
        // UAirship.shared().m().t(); the request is the same one the three-argument overload makes.
        NotificationService.getNotificationMask(context, "3.1.7", registrationId, UAirship.shared().m().t());
    }

    private void registerNotifications(Context context, long userId, String registrationId) {
        NotificationService.getNotificationMask(context, "3.1.7", registrationId, UAirship.shared().m().t());
    }
}
