/*
 * Sends a "no thanks" reply to a wink or an email through MatchService. Both static helpers start
 * the service with a PUT action, the NO_THANKS category, the target user ID and an interaction
 * type, and the email helper also adds the header ID and rejection message. doHandleIntent picks
 * the path template by interaction type, fills it and issues a NoThanksRequest. It then broadcasts
 * a result carrying the target user ID.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.NoThanksRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.HashMap;

public class NoThanksService extends MatchService {

    private static final String TAG = NoThanksService.class.getSimpleName();

    /**
     * Keyed by interaction type rather than by action, since both replies use the same PUT action.
     */
    private static HashMap<String, String> mPaths = new HashMap<String, String>(1);

    private static final String WINKS_NO_THANKS_PATH = "/nothanks/toUserId=%d/InteractionType=%s";
    private static final String EMAIL_NO_THANKS_PATH = "/nothanks/toUserId=%d/InteractionType=%s/rejectiontype=%s/EmailheaderId=%d";

    static {
        mPaths.put("wink", WINKS_NO_THANKS_PATH);
        mPaths.put("email", EMAIL_NO_THANKS_PATH);
    }


    /**
     * Sets no flags, so the low priority bits are clear and the handler sends the request whenever
     * a user is present.
     */
    public static void sendNoThanksToWink(Context context, long toId) {
        MatchLog.Verbose(TAG, "sendNoThanksToWink");
        final Intent i = new Intent(context, NoThanksService.class);
        i.setAction("com.zentafen.intent.action.PUT");
        i.addCategory("com.zentafen.intent.category.NO_THANKS");
        i.putExtra("com.zentafen.intent.extra.TOID", toId);
        i.putExtra("com.zentafen.intent.extra.INTERACTION_TYPE", "wink");
        context.startService(i);
    }



    /**
     * The message is stored as given; doHandleIntent percent-encodes it when it builds the path.
     */
    public static void sendNoThanksToEmail(Context context, long toId, String message, long emailHeaderId) {
        MatchLog.Verbose(TAG, "sendNoThanksToEmail");
        final Intent i = new Intent(context, NoThanksService.class);
        i.setAction("com.zentafen.intent.action.PUT");
        i.addCategory("com.zentafen.intent.category.NO_THANKS");
        i.putExtra("com.zentafen.intent.extra.TOID", toId);
        i.putExtra("com.zentafen.intent.extra.EMAIL_HEADER_ID", emailHeaderId);
        i.putExtra("com.zentafen.intent.extra.NO_THANKS_MESSAGE", message);
        i.putExtra("com.zentafen.intent.extra.INTERACTION_TYPE", "email");
        context.startService(i);
    }


    public NoThanksService() {
        super(TAG);
    }

    @Override
    protected void doHandleIntent(Intent intent, Intent result) throws MatchException {

        User user = UserProvider.getUser(getApplicationContext());
        if (user != null) {
            final String action = intent.getAction();
            // A missing target ID reads as 0.
            Long toUserId = intent.getLongExtra("com.zentafen.intent.extra.TOID", 0);
            String interactionType = intent.getStringExtra("com.zentafen.intent.extra.INTERACTION_TYPE");
            String rejectionMessage = intent.getStringExtra("com.zentafen.intent.extra.NO_THANKS_MESSAGE");

            result = new Intent(action).addCategory("com.zentafen.intent.category.NO_THANKS");
            Long emailHeaderId = intent.getLongExtra("com.zentafen.intent.extra.EMAIL_HEADER_ID", 0);
            // The target user ID is copied onto the result so receivers know which user the reply
            // concerned.
            Bundle extras = new Bundle();
            extras.putLong("com.zentafen.intent.extra.TOID", toUserId);
            result.putExtras(extras);

            RequestBase.Method method = RequestBase.Method.PUT;
            String path = mPaths.get(interactionType);
            if (TextUtils.equals(interactionType, "wink")) {
                // For example, target 7 produces "/nothanks/toUserId=7/InteractionType=wink".
                path = String.format(path, toUserId, interactionType);
            } else if (TextUtils.equals(interactionType, "email")) {
                // The rejection message goes into the path percent-encoded, e.g. ID 7, message
                // "not now", header 9 give
                // "/nothanks/toUserId=7/InteractionType=email/rejectiontype=not%20now/EmailheaderId=9".
                path = String.format(path, toUserId, interactionType, Uri.encode(rejectionMessage), emailHeaderId);
            }

            // Low three flag bits hold the service priority; only run when none is set
            if ((intent.getFlags() & 7) == 0) {
                new NoThanksRequest(this, method, path).call();
            }

        } else {
            MatchLog.Error(TAG, "Could not reissue request, User object is null.");
        }
        // Sent whether or not a user was found or the request ran. Without a user, it is the
        // result intent as it was passed in.
        sendBroadcast(result);

    }
}
