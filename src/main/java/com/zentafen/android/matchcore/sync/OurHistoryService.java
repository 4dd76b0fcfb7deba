/*
 * Registers a GET action for history lookups and gives a static helper that starts this service
 * with another user's id. The handler builds a reply intent that mirrors the incoming action and
 * copies the history category when the incoming intent has it. It then reads the user id for GET
 * actions.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.OurHistoryProvider;
import com.zentafen.android.matchcore.restmethod.RequestBase;

import java.util.HashMap;

public class OurHistoryService extends MatchService {
    private static HashMap<String, RequestBase.Method> mMethods = new HashMap<String, RequestBase.Method>(4);
    private static HashMap<String, String> mPaths = new HashMap<String, String>(1);
    private static final String GET_PATH = "";
    private static final HashMap<String, Uri> mNotifyUris = new HashMap<String, Uri>(1);

    static {
        mMethods.put("com.zentafen.intent.action.GET", RequestBase.Method.GET);
        mNotifyUris.put("com.zentafen.intent.action.GET", OurHistoryProvider.CONTENT_URI);
        mPaths.put("com.zentafen.intent.action.GET", GET_PATH);
    }

    public OurHistoryService() {
        super(OurHistoryService.class.getSimpleName());
    }

    /**
     * Lets the caller choose the service name passed to the superclass.
     */
    public OurHistoryService(String name) {
        super(name);
    }

    /**
     * The id is stored as a long extra, and the handler reads it with a default of 0.
     */
    public static void getOurHistoryByUserId(Context ctx, long user_id) {
        Intent intent = new Intent(ctx, OurHistoryService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_OUR_HISTORY");
        intent.putExtra("com.zentafen.intent.extra.user.OTHER_USER_ID", user_id);
        ctx.startService(intent);
    }

    @Override
    protected void doHandleIntent(Intent intent, Intent output) throws MatchException {
        String action = intent.getAction();
        Intent broadcastIntent = new Intent(action);

        // Copies the history category only when the incoming intent carries it, so receivers
        // filtering on that category see only such requests.
        if (intent.getCategories().contains("com.zentafen.intent.category.CATEGORY_OUR_HISTORY")) {
            broadcastIntent.addCategory("com.zentafen.intent.category.CATEGORY_OUR_HISTORY");
        }

        if ("com.zentafen.intent.action.GET".equals(action)) {
            Long other_user_id = intent.getLongExtra("com.zentafen.intent.extra.user.OTHER_USER_ID", 0);


        }

    }

}
