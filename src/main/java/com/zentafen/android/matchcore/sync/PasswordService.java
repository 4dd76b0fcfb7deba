/*
 * Requests a password reminder with a GET whose path embeds the e-mail address, then broadcasts
 * completion. remindPassword starts the service with the address and GET action. doHandleIntent
 * formats the path, takes the method from the action table, runs PasswordRequest synchronously and
 * broadcasts.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.PasswordRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;

import java.util.HashMap;

/**
 * Service used to request a password reminder for an e-mail address.
 */
public class PasswordService extends MatchService {
    private static final String TAG = PasswordService.class.getSimpleName();
    /**
     * Only the GET action is mapped, so a lookup for any other action returns null.
     */
    private static HashMap<String, RequestBase.Method> mMethods = new HashMap<String, RequestBase.Method>(1);
    private static HashMap<String, String> mPaths = new HashMap<String, String>(1);

    // GET
    private static final String GET_PATH = "/password/email=%s";

    static {
        mMethods.put("com.zentafen.intent.action.GET", RequestBase.Method.GET);

        mPaths.put("com.zentafen.intent.action.GET", GET_PATH);
    }

    /**
     * Starts a password reminder request for the given e-mail address.
     *
     * @param ctx          context used to start the service
     * @param emailAddress address the reminder is requested for
     */
    public static void remindPassword(Context ctx, String emailAddress) {
        Intent intent = new Intent(ctx, PasswordService.class);
        intent.putExtra("com.zentafen.intent.extra.EMAIL", emailAddress);

        intent.setAction("com.zentafen.intent.action.GET");
        // The request uses the CONNECTION category, while the reply below uses a different one.
        intent.addCategory("com.zentafen.intent.category.CONNECTION");

        ctx.startService(intent);
    }

    public PasswordService() {
        super(TAG);
    }

    @Override
    protected void doHandleIntent(Intent input, Intent output) throws MatchException {
        String action = input.getAction();
        // Receivers must filter on this category exactly as spelled, including the digit zero, and
        // not on the request's category.
        Intent broadcastIntent = new Intent(action).addCategory("com.zentafen.intent.category.FORG0T_PASSWORD");

        String path = String.format(PasswordService.GET_PATH,
                input.getStringExtra("com.zentafen.intent.extra.EMAIL") );
        PasswordRequest request = new PasswordRequest(this, PasswordService.mMethods.get(action), path);

        // Runs synchronously. If it throws MatchException, the broadcast below is never sent.
        request.call();

        sendBroadcast(broadcastIntent);
    }
}
