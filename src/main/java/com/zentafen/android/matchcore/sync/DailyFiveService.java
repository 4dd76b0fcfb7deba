/*
 * Queues daily-five work (fetching counts, loading a page of matches, responding to a match,
 * deleting one) as service intents and runs it in the background. The static launchers build an
 * intent with an action, extras and the caller's weight as the intent flags, then start this
 * service. doHandleIntent looks up the HTTP method, path template and content URI for the action
 * in three static maps filled once by the static initializer, and fills the template from the
 * extras. It issues a DailyFiveRequest only when the weight flags pass a bit test and the current
 * user's profile is on. After that it notifies a content URI and sends a broadcast carrying the
 * action and the response type, unless the request throws.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.DailyFiveProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.restmethod.DailyFiveRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;

import java.util.HashMap;

public class DailyFiveService extends MatchService {

    private static final String TAG = DailyFiveService.class.getSimpleName();
    /**
     * The count template has one %s for the pick type; the load template appends a %d page, so it
     * is formatted with the pick type and then the page, e.g. "D" and 2 give
     * "/daily5/picktype=D/page=2".
     */
    private static final String COUNT_LOAD_PATH = "/daily5/picktype=%s";
    private static final String LOAD_PATH = COUNT_LOAD_PATH + "/page=%d";
    /**
     * Both templates take the profile id (%d) first and a string second; doHandleIntent formats
     * them with profileId and then responseType.
     */
    private static final String RESPOND_PATH = "/daily5/matchedUserid=%d/interest=%s";
    private static final String DELETE_PATH = "/daily5/matchedUserid=%d/picktype=%s";
    /**
     * All three maps are keyed by the action strings the launchers set and are written only in the
     * static initializer, so every instance shares them read-only.
     */
    private static HashMap<String, RequestBase.Method> mMethods = new HashMap<String, RequestBase.Method>(4);
    private static HashMap<String, String> mPaths = new HashMap<String, String>(4);
    private static HashMap<String, Uri> mNotifyUris = new HashMap<String, Uri>(3);

    static {
        mMethods.put("com.zentafen.intent.action.COUNT", RequestBase.Method.GET);
        mMethods.put("com.zentafen.intent.action.LOAD", RequestBase.Method.GET);
        mMethods.put("com.zentafen.intent.action.RESPOND", RequestBase.Method.PUT);
        mMethods.put("com.zentafen.intent.action.DELETE", RequestBase.Method.DELETE);

        // Only the count path is formatted here, with a fixed pick type, so a count intent needs
        // no extras to build its path; the other templates are filled per intent in
        // doHandleIntent.
        mPaths.put("com.zentafen.intent.action.COUNT", String.format(COUNT_LOAD_PATH, "X"));
        mPaths.put("com.zentafen.intent.action.LOAD", LOAD_PATH);
        mPaths.put("com.zentafen.intent.action.RESPOND", RESPOND_PATH);
        mPaths.put("com.zentafen.intent.action.DELETE", DELETE_PATH);

        // These are the default URIs notified after a request; load, respond and delete share the
        // profile URI, and a recognised response type replaces it in doHandleIntent.
        mNotifyUris.put("com.zentafen.intent.action.COUNT", DailyFiveProvider.COUNTS_CONTENT_URI);
        mNotifyUris.put("com.zentafen.intent.action.LOAD", DailyFiveProvider.PROFILE_CONTENT_URI);
        mNotifyUris.put("com.zentafen.intent.action.RESPOND", DailyFiveProvider.PROFILE_CONTENT_URI);
        mNotifyUris.put("com.zentafen.intent.action.DELETE", DailyFiveProvider.PROFILE_CONTENT_URI);
    }

    public static void loadDailyFiveCounts(Context context, int weight) {
        // Defaults logPageCode to true.
        loadDailyFiveCounts(context, weight, true);
    }
    
    public static void loadDailyFiveCounts(Context context, int weight, boolean logPageCode) {
        Intent counts = new Intent(context, DailyFiveService.class);
        counts.setAction("com.zentafen.intent.action.COUNT");
        counts.addCategory("com.zentafen.intent.category.DAILY_FIVE");
        
        // The extra is written only when false, because doHandleIntent reads it with a default of
        // true, so leaving it out already means true.
        if (!logPageCode) {
            counts.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
        }
        
        // setFlags replaces all flags with the weight; doHandleIntent runs the request only when
        // the low three bits are clear and passes bit 8 to the request as a boolean.
        counts.setFlags(weight);
        context.startService(counts);
    }
    
    public static void loadDailyFiveMatches(Context context, String pickType, int weight, int page) {
        // Delegates with logPageCode set to false.
        loadDailyFiveMatches(context, pickType, weight, page, false);
    }

    public static void loadDailyFiveMatches(Context context, String pickType, int weight,
            int page, boolean logPageCode) {
        Intent load = new Intent(context, DailyFiveService.class);
        load.setAction("com.zentafen.intent.action.LOAD");
        load.addCategory("com.zentafen.intent.category.DAILY_FIVE");
        load.putExtra("com.zentafen.intent.extra.DAILY_FIVE", pickType);
        load.putExtra("com.zentafen.intent.extra.PAGE", page);
        load.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", false);
        load.setFlags(weight);
        context.startService(load);
    }
    
    /**
     * Builds the same intent as loadDailyFiveMatches plus FOR_WEAR set to true, which makes
     * doHandleIntent use the DailyFiveRequest constructor with the extra trailing true argument.
     */
    public static void loadDailyFiveMatchesForWear(Context context, String pickType, int weight,
            int page, boolean logPageCode) {
        Intent load = new Intent(context, DailyFiveService.class);
        load.setAction("com.zentafen.intent.action.LOAD");
        load.addCategory("com.zentafen.intent.category.DAILY_FIVE");
        load.putExtra("com.zentafen.intent.extra.DAILY_FIVE", pickType);
        load.putExtra("com.zentafen.intent.extra.PAGE", page);
        load.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", false);
        load.putExtra("com.zentafen.intent.extra.FOR_WEAR", true);
        load.setFlags(weight);
        context.startService(load);
    }

    public static void respondToDailyFiveMatch(Context context, long profileId, String response,
            int weight) {
        Intent respond = new Intent(context, DailyFiveService.class);
        respond.setAction("com.zentafen.intent.action.RESPOND");
        // The response goes in the DAILY_FIVE extra and fills the interest segment of the respond
        // path.
        respond.putExtra("com.zentafen.intent.extra.user.ID", profileId);
        respond.putExtra("com.zentafen.intent.extra.DAILY_FIVE", response);
        respond.setFlags(weight);
        context.startService(respond);
    }

    public static void deleteDailyFiveMatch(Context context, long profileId, String shortCode,
            int weight) {
        Intent delete = new Intent(context, DailyFiveService.class);
        delete.setAction("com.zentafen.intent.action.DELETE");
        delete.putExtra("com.zentafen.intent.extra.user.ID", profileId);
        // The short code fills the picktype segment of the delete path and is also matched against
        // the response-type letters when choosing the URI to notify.
        delete.putExtra("com.zentafen.intent.extra.DAILY_FIVE", shortCode);
        delete.setFlags(weight);
        context.startService(delete);
    }
    
    public DailyFiveService() {
        super(TAG);
    }

    @Override
    protected void doHandleIntent(Intent intent, Intent broadcast) throws MatchException {
        
        final String action = intent.getAction();
        // Listeners receive a new intent with the same action and the daily-five category,
        // whichever launcher started the work.
        broadcast = new Intent(action).addCategory("com.zentafen.intent.category.DAILY_FIVE");
        
        // Missing extras fall back to page 0, page size 50 and profile id 0; none of the launchers
        // here sets PAGESIZE.
        int page = intent.getIntExtra("com.zentafen.intent.extra.PAGE", 0);
        int pagesize = intent.getIntExtra("com.zentafen.intent.extra.PAGESIZE", 50);
        long profileId = intent.getLongExtra("com.zentafen.intent.extra.user.ID", 0);
        String path = mPaths.get(action);

        boolean logPageCode = intent.getBooleanExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", true);
        
        
        final String responseType = intent.getStringExtra("com.zentafen.intent.extra.DAILY_FIVE");
        broadcast.putExtra("com.zentafen.intent.extra.DAILY_FIVE", responseType);
        if ("com.zentafen.intent.action.LOAD".equals(action)) {
            // For example, pick type "M" and page 1 give "/daily5/picktype=M/page=1"; a count
            // intent keeps the path already formatted in the static block.
            path = String.format(path, responseType, page);
        }
        
        if ("com.zentafen.intent.action.RESPOND".equals(action)
                || "com.zentafen.intent.action.DELETE".equals(action)) {
            // For example, profile 42 and response "Y" give "/daily5/matchedUserid=42/interest=Y".
            path = String.format(path, profileId, responseType);
        }
        
        // With weight 8 the test passes and the request gets true for bit 8; with weight 1 the
        // request and notification are skipped and only the broadcast goes out.
        if ((intent.getFlags() & 7) == 0) {
            
            // With no stored profile, or one that is off, the request and notification are
            // skipped, but the broadcast is still sent.
            Profile profile = ProfileProvider.getCurrentUserProfile(this);
            boolean profileOn =
                profile != null && profile.mProfileOn;
                
            if (profileOn) {
                DailyFiveRequest daily5Request = null;
                
                if(intent.hasExtra("com.zentafen.intent.extra.FOR_WEAR")
                        && intent.getBooleanExtra("com.zentafen.intent.extra.FOR_WEAR", false)) {
                        daily5Request = new DailyFiveRequest(
                            this,
                            mMethods.get(action),
                            path,
                            "com.zentafen.intent.action.COUNT".equals(action),
                            profileId,
                            (intent.getFlags() & 8) != 0,
                            responseType,
                            page,
                            pagesize,
                            logPageCode, true);
                } else {
                    daily5Request = 
                            new DailyFiveRequest(
                                    this, 
                                    mMethods.get(action),
                                    path, 
                                    "com.zentafen.intent.action.COUNT".equals(action),
                                    profileId,
                                    (intent.getFlags() & 8) != 0,
                                    responseType,
                                    page, 
                                    pagesize,
                                    logPageCode);
                }

    
                // A MatchException thrown here leaves doHandleIntent before the notification and
                // the broadcast.
                daily5Request.call();

                Uri uri = mNotifyUris.get(action);
                // The response type, compared case-insensitively, picks a narrower URI; an empty,
                // null or unrecognised value keeps the default for the action.
                if (!TextUtils.isEmpty(responseType)) {

                    if (responseType.equalsIgnoreCase("D")) {
                        uri = DailyFiveProvider.TODAYS_MATCHES_URI;
                    } else if (responseType.equalsIgnoreCase("M")) {
                        uri = DailyFiveProvider.YOUR_MAYBES_URI;
                    } else if (responseType.equalsIgnoreCase("Z")) {
                        uri = DailyFiveProvider.THEYRE_INTERESTED_URI;
                    } else if (responseType.equalsIgnoreCase("Y")) {
                        uri = DailyFiveProvider.YOURE_INTERESTED_URI;
                    }
                }

                getContentResolver().notifyChange(uri, null);
            }
            
        }

        // Also reached when the flag test or the profile check skipped the request.
        sendBroadcast(broadcast);
    }
    
}
