/*
 * Queues wink requests (fetch received winks, delete a wink, send a wink) as intents to a
 * background service, then runs them and reports back by broadcast. The static helpers fill in the
 * action, the wink category, wink type "R", the caller's flags and any extras, then start the
 * service. doHandleIntent uses the action to pick a path template from mPaths, fills it in from
 * the extras, and issues a SearchRequest unless any of the low three flag bits is set. After a
 * request runs it notifies the action's content URI. It broadcasts a return intent in every case.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.dto.WinkProfile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.provider.WinkProvider;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.SearchRequest;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.HashMap;

import static com.zentafen.android.matchcore.content.MatchIntent.*;

public class WinkService extends MatchService {

    private static final String TAG = WinkService.class.getSimpleName();

    /**
     * Maps each action to the content URI notified after its request runs. All three actions share
     * the wink provider URI, so observers of that URI reload whatever the action was.
     */
    private static final HashMap<String, Uri> mNotifyUris = new HashMap<String, Uri>(1);
    static {
        mNotifyUris.put(ACTION_GET, WinkProvider.CONTENT_URI);
        mNotifyUris.put(ACTION_DELETE, WinkProvider.CONTENT_URI);
        mNotifyUris.put(ACTION_POST, WinkProvider.CONTENT_URI);
    }

    /**
     * Takes the target user's id. For example, 7 gives "/wink/toid=7".
     */
    private static final String SEND_PATH = "/wink/toid=%d";
    /**
     * Arguments in order are own user id, wink type, page and page size. For example, 42, "R", 1,
     * 50 gives "/wink/userid=42/winktype=R/page=1/pagesize=50".
     */
    private static final String GET_PATH = "/wink/userid=%d/winktype=%s/page=%d/pagesize=%d";
    /**
     * Wink type comes first, then the other user's id, which is the reverse of the argument order
     * the send and get templates use.
     */
    private static final String DELETE_PATH = "/wink/winktype=%s/otherUserID=%d";

    /**
     * Only these three actions have a template, and doHandleIntent looks the template up by the
     * calling intent's action.
     */
    private static HashMap<String, String> mPaths = new HashMap<String, String>(1);
    static {
        mPaths.put(ACTION_GET, GET_PATH);
        mPaths.put(ACTION_DELETE, DELETE_PATH);
        mPaths.put(ACTION_POST, SEND_PATH);
    }

    /**
     * Same as the five-argument form with page-code logging left on.
     */
    public static void getReceivedWinks(Context context, int page, int pageSize, int flags) {

        getReceivedWinks(context, page, pageSize, flags, true);
    }

    /**
     * The log flag is only put as an extra when false, because the handler reads it with a default
     * of true. setFlags replaces all intent flags: any of bits 1, 2 or 4 makes the handler skip
     * the network request, and bit 8 is passed on to SearchRequest.
     */
    public static void getReceivedWinks(Context context, int page, int pageSize, int flags, boolean logPageCode) {
        Intent i = new Intent(context, WinkService.class);
        i.setAction(ACTION_GET);
        i.addCategory(CATEGORY_WINK);
        i.putExtra(EXTRA_PAGE, page);
        i.putExtra(EXTRA_PAGE_SIZE, pageSize);
        i.putExtra(EXTRA_WINK_TYPE, "R");
        if (!logPageCode) {
            i.putExtra(EXTRA_LOG_PAGE_CODE, logPageCode);
        }
        i.setFlags(flags);

        context.startService(i);
    }

    /**
     * Looks up the handle from the locally stored wink profile before the service starts, so the
     * handler can echo it in its broadcast. With no stored profile, no handle extra is sent.
     */
    public static void deleteWink(Context context, long id, int flags) {
        Intent intent = new Intent(context, WinkService.class);
        intent.setAction(ACTION_DELETE);
        intent.addCategory(CATEGORY_WINK);
        intent.putExtra(EXTRA_USER_ID, id);
        intent.putExtra(EXTRA_WINK_TYPE, "R");
        intent.setFlags(flags);
        MiniProfileBase profile = WinkProvider.getProfileById(context, id);
        if (profile != null) {
            intent.putExtra(EXTRA_HANDLE, profile.mHandle);
        }

        context.startService(intent);

    }

    /**
     * Handle and target id are both echoed back in the result broadcast.
     */
    public static void sendWink(Context context, long id, String handle, int flags) {
        Intent intent = new Intent(context, WinkService.class);
        intent.setAction(ACTION_POST);
        intent.addCategory(CATEGORY_WINK);
        intent.putExtra(EXTRA_USER_ID, id);
        intent.putExtra(EXTRA_WINK_TYPE, "R");
        intent.setFlags(flags);
        intent.putExtra(EXTRA_HANDLE, handle);

        context.startService(intent);
    }

    public WinkService() {
        super(TAG);
    }

    @Override
    protected void doHandleIntent(Intent callingIntent, Intent returnIntent) throws MatchException {
        // A signed-in user is required. Without one, the error is logged and the returnIntent
        // passed in is broadcast unchanged.
        User user = UserProvider.getUser(getApplicationContext());
        if(user != null) {
            String action = callingIntent.getAction();

            // Replaces the passed-in intent, so the one broadcast at the end carries this action
            // and the wink category.
            returnIntent = new Intent(action).addCategory(CATEGORY_WINK);
            RequestBase.Method method = RequestBase.Method.GET;
            String requestPath = mPaths.get(action);
            // Missing extras default to page 0 and 50 items per page.
            int currentPage = callingIntent.getIntExtra(EXTRA_PAGE, 0);
            int pageSize = callingIntent.getIntExtra(EXTRA_PAGE_SIZE, 50);

            // Only the get path uses the signed-in user's id. Delete and post overwrite it with
            // the target id from the extras, or 0 if that is missing.
            long userId = user.mUserId;
            String winkType = callingIntent.getStringExtra(EXTRA_WINK_TYPE);
            boolean logPageCode = callingIntent.getBooleanExtra(EXTRA_LOG_PAGE_CODE, true);

            if (ACTION_DELETE.equals(action)) {
                if (callingIntent.hasExtra(EXTRA_HANDLE)) {
                    String handle = callingIntent.getStringExtra(EXTRA_HANDLE);
                    Bundle bundle = new Bundle();
                    bundle.putString(EXTRA_HANDLE, handle);
                    returnIntent.putExtras(bundle);
                }
                userId = callingIntent.getLongExtra(EXTRA_USER_ID, 0);
                requestPath = String.format(requestPath, winkType, userId);
                method = RequestBase.Method.DELETE;
            } else if (ACTION_POST.equals(action)) {
                // Puts the handle and target id into the result broadcast so receivers know which
                // profile was winked.
                Bundle bundle = new Bundle();
                if (callingIntent.hasExtra(EXTRA_HANDLE)) {
                    String handle = callingIntent.getStringExtra(EXTRA_HANDLE);
                    bundle.putString(EXTRA_HANDLE, handle);
                }
                if (callingIntent.hasExtra(EXTRA_USER_ID)) {
                    long id = callingIntent.getLongExtra(EXTRA_USER_ID, 0);
                    bundle.putLong(EXTRA_USER_ID, id);
                }
                returnIntent.putExtras(bundle);
                userId = callingIntent.getLongExtra(EXTRA_USER_ID, 0);
                requestPath = String.format(requestPath, userId);
                method = RequestBase.Method.POST;
            } else {
                // With no page extras, user 42 and type "R" give
                // "/wink/userid=42/winktype=R/page=0/pagesize=50".
                requestPath = String.format(requestPath, userId, winkType, currentPage, pageSize);
            }

            // The request is only issued when none of the lowest three flag bits is set
            if ((callingIntent.getFlags() & 7) == 0) {
                // Bit 8 of the flags becomes the boolean argument. For example, flags 8 makes the
                // request with true, while flags 1 skips the request, the notify and everything
                // else except the broadcast.
                SearchRequest request = new SearchRequest(this, method, requestPath, WinkProfile.class.getName(), (callingIntent.getFlags() & 8) != 0, currentPage, pageSize, logPageCode);
                request.call();

                // Called only after call() returns, so observers reload after the request has run.
                getContentResolver().notifyChange(mNotifyUris.get(action), null);
            }
        } else {
            MatchLog.Error(TAG, "Could not reissue request, User object is null.");
        }

        // Runs on every path, including a skipped request and a missing user.
        sendBroadcast(returnIntent);

    }
}
