/*
 * Runs two registration checks as POST requests in the background: capturing an email, with the
 * encoded email in the path, and checking a user name, with the email passed to the request. Both
 * launchers use the action POST, a category that chooses the branch and the caller's weight as
 * flags. doHandleIntent sends a broadcast with the request's Boolean under "email_validity" and
 * the same category, so receivers can tell which check replied.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.EmailCaptureRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.UserNameCheckRequest;

public class EmailCaptureService extends MatchService {

    private static String TAG = EmailCaptureService.class.getSimpleName();

    /**
     * The %s takes the URI-encoded email.
     */
    private static final String PATH_EMAIL_CAPTURE = "/emailcapture/email=%s";
    private static final String PATH_USERNAME_CHECK = "/usernamecheck";

    public EmailCaptureService() {
        super(TAG);
    }

    public static void validateEmailId(Context context, String emailid, int weight) {

        Intent validate = new Intent(context, EmailCaptureService.class);
        validate.setAction("com.zentafen.intent.action.POST");
        validate.addCategory("com.zentafen.intent.category.REGISTER_VALIDATE_EMAIL");
        validate.setFlags(weight);
        validate.putExtra("com.zentafen.intent.extra.EMAIL", emailid);
        context.startService(validate);
    }

    public static void captureEmailId(Context context, String emailid, int weight) {

        Intent capture = new Intent(context, EmailCaptureService.class);
        capture.setAction("com.zentafen.intent.action.POST");
        capture.addCategory("com.zentafen.intent.category.REGISTER_CAPTURE_EMAIL");
        capture.setFlags(weight);
        capture.putExtra("com.zentafen.intent.extra.EMAIL", emailid);
        context.startService(capture);
    }

    @Override
    protected void doHandleIntent(Intent intent, Intent result) throws MatchException {
        String action = intent.getAction();
        // The broadcast is a new intent with the incoming action; each branch adds its own
        // category.
        result = new Intent(action);
        String path;
            if (intent.hasCategory("com.zentafen.intent.category.REGISTER_CAPTURE_EMAIL")) {
                // The email is URI-encoded before it is put into the path. A null extra formats
                // as "null".
                path = String.format(PATH_EMAIL_CAPTURE, Uri.encode(intent.getStringExtra("com.zentafen.intent.extra.EMAIL")));
                EmailCaptureRequest emailcaptureRequest = new EmailCaptureRequest(
                                                                                  this, 
                                                                                  RequestBase.Method.POST, 
                                                                                  path);
                Boolean emailValidity = emailcaptureRequest.call();
                // The Boolean is passed as an object, so Java selects the Serializable overload of
                // putExtra and does not unbox it.
                result.putExtra("email_validity", emailValidity);
                   result.addCategory("com.zentafen.intent.category.REGISTER_CAPTURE_EMAIL");
                    } else {
                    // With no arguments, format returns the constant path unchanged.
                    path = String.format(PATH_USERNAME_CHECK);
                UserNameCheckRequest userNameCheckRequest = new UserNameCheckRequest(this, 
                        RequestBase.Method.POST, path,
                        intent.getStringExtra("com.zentafen.intent.extra.EMAIL"));
                Boolean isValidName = userNameCheckRequest.call();
                result.putExtra("email_validity", isValidName);
                    result.addCategory("com.zentafen.intent.category.REGISTER_VALIDATE_EMAIL");
                }
                // Sent after either branch, unless the request throws a MatchException first.
                sendBroadcast(result);

    }
}
