/*
 * Loads pages of the news feed through MatchService. getNewsFeed starts the service with a LOAD
 * action and a page number. doHandleIntent turns that into a GET of a fixed-size page, runs a
 * NewsFeedRequest and notifies NewsFeedProvider.NEWSFEED_CONTENT_URI. The three static maps are
 * all keyed by action. A result intent carrying the action and the NEWSFEED category is broadcast
 * on every call, and no user lookup happens first.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.NewsFeedProvider;
import com.zentafen.android.matchcore.restmethod.NewsFeedRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;

import java.util.HashMap;

public class NewsFeedService extends MatchService {
    private static final String TAG = NewsFeedService.class.getSimpleName();

    private static final int PAGE_SIZE = 50;

    private static HashMap<String, RequestBase.Method> mMethods = new HashMap<String, RequestBase.Method>(4);
    private static HashMap<String, String> mPaths = new HashMap<String, String>(4);
    private static HashMap<String, Uri> mNotifyUris = new HashMap<String, Uri>(3);


    /**
     * PAGE_SIZE is fixed into the template and only the page number is filled in later, so page 3
     * gives "/news/page=3/pagesize=50".
     */
    private static final String LOAD_PATH = "/news/page=%d/pagesize=" + PAGE_SIZE;

    static {
        mMethods.put("com.zentafen.intent.action.LOAD", RequestBase.Method.GET);

        mPaths.put("com.zentafen.intent.action.LOAD", LOAD_PATH);

        mNotifyUris.put("com.zentafen.intent.action.LOAD", NewsFeedProvider.NEWSFEED_CONTENT_URI);
    }

    public static void getNewsFeed(Context context, int page, int servicePriority) {
        // This overload logs the page code by default.
        getNewsFeed(context, page, servicePriority, true);
    }

    public static void getNewsFeed(Context context, int page, int servicePriority, boolean logPageCode) {
        final Intent i = new Intent(context, NewsFeedService.class);
        i.setAction("com.zentafen.intent.action.LOAD");
        i.addCategory("com.zentafen.intent.category.NEWSFEED");
        i.putExtra("com.zentafen.intent.extra.PAGE", page);
        // Only a false value is stored. doHandleIntent defaults to true, so an absent extra means
        // true.
        if(!logPageCode) {
            i.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
        }
        i.setFlags(servicePriority);
        context.startService(i);
    }



    public NewsFeedService() {
        super(TAG);
    }

    @Override
    protected void doHandleIntent(Intent intent, Intent result) throws MatchException {

        // Check action
        final String action = intent.getAction();
        // The result is rebuilt from the action, so anything on the incoming result intent is
        // dropped.
        result =  new Intent(action).addCategory("com.zentafen.intent.category.NEWSFEED");

        // Stays null for any action other than LOAD.
        String path = null;
        RequestBase.Method method = RequestBase.Method.GET;

        boolean logPageCode = intent.getBooleanExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", true);

        if ("com.zentafen.intent.action.LOAD".equals(action)) {

            final int page = intent.getIntExtra("com.zentafen.intent.extra.PAGE", 0);
            path = String.format(LOAD_PATH, page);
        }

        // Overwrites the GET set above with the mapped method, which for LOAD is also GET.
        method = mMethods.get(action);
        // Low three flag bits hold the service priority; only run when none is set
        if ((intent.getFlags() & 7) == 0) {
            // Bit 8 of the flags asks for a full user profile update, and logPageCode is passed
            // through to the request unchanged.
            final boolean requestFullUserProfileUpdate = (intent.getFlags() & 8) != 0;
            final NewsFeedRequest request = new NewsFeedRequest(this, method, path, requestFullUserProfileUpdate, logPageCode);
            request.call();

            getContentResolver().notifyChange(mNotifyUris.get(action), null);
        }
        sendBroadcast(result);
    }


}
