/*
 * Sends mixer requests through MatchService. The static helpers pack either a GET for a batch of
 * photos or a POST recording a like or a pass into an Intent and start the service. doHandleIntent
 * later turns that Intent into a MixerRequest. Both actions map to MixerProvider.CONTENT_URI, so
 * the same observers are notified after either request. The handler broadcasts the result intent
 * it was given whether or not a user was found.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.MixerProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.MixerRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.HashMap;
import java.util.Locale;

public class MixerService extends MatchService {

    private static final String TAG = MixerService.class.getSimpleName();
    private static final HashMap<String, Uri> mNotifyUris = new HashMap<String, Uri>(1);
    private static HashMap<String, String> mPaths = new HashMap<String, String>(1);
    private static final String SEND_PATH = "/yml";
    // Parameters sent for a "like" result
    private static final String SEND_PARAM_LIKE = "/areaid=2/photoid=%d/mygender=%s/photoownergender=%s/photoownerid=%d";
    // Parameters sent for a "pass" result
    private static final String SEND_PARAM_PASS = "/nolikeuserid=%d";
    private static final String PATH = "/yml/maxcount=";
    private static final String GET_PATH = "/yml/maxcount=20";
    /**
     * Matches the count of 20 already built into GET_PATH.
     */
    public static final int MAX_PROFILES = 20;
    /**
     * Kept on the service instance rather than read fresh for each intent. A POST without the
     * owner ID extra reuses the value left by the previous POST that this instance handled.
     */
    private Long photoOwnerId;


    public MixerService() {
        super(TAG);
    }

    public MixerService(String name) {
        super(name);
    }

    static {
        mNotifyUris.put("com.zentafen.intent.action.GET", MixerProvider.CONTENT_URI);
        mNotifyUris.put("com.zentafen.intent.action.POST", MixerProvider.CONTENT_URI);

        // POST starts from the bare "/yml" base, and doHandleIntent appends the like or pass
        // parameters to it. GET already carries its count.
        mPaths.put("com.zentafen.intent.action.GET", GET_PATH);
        mPaths.put("com.zentafen.intent.action.POST", SEND_PATH);

    }

    public static void getMixerPhotos(Context context, int servicePriority, boolean logPageCode) {
        final Intent i = new Intent(context, MixerService.class);
        i.setAction("com.zentafen.intent.action.GET");
        i.addCategory("com.zentafen.intent.category.MIXER");
        // The extra is only written when false. doHandleIntent reads it with a default of true, so
        // an absent extra means true.
        if(!logPageCode) {
            i.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
        }
        // setFlags replaces every flag on the intent with the priority value rather than adding to
        // the existing flags.
        i.setFlags(servicePriority);
        context.startService(i);
    }

    public static void sendMixerResultsLike(Context context, int photoId, String mygender, String theirgender, Long photoownerid, int servicePriority) {
        final Intent i = new Intent(context, MixerService.class);
        i.setAction("com.zentafen.intent.action.POST");
        i.putExtra("com.zentafen.intent.extra.photo.ID", photoId);
        i.putExtra("com.zentafen.intent.result.MY_GENDER", mygender);
        i.putExtra("com.zentafen.intent.result.PHOTO_OWNDER_GENDER", theirgender);
        // photoownerid is a boxed Long, so this call resolves to the Serializable overload of
        // putExtra rather than the long one.
        i.putExtra("com.zentafen.intent.result.PHOTO_OWNER_ID", photoownerid);
        i.setFlags(servicePriority);
        context.startService(i);
    }

    /**
     * This helper sets no MY_GENDER extra, and that absence is what makes doHandleIntent take the
     * pass branch.
     */
    public static void sendMixerResultsPass(Context context, long photoownerid, int servicePriority) {
        final Intent i = new Intent(context, MixerService.class);
        i.setAction("com.zentafen.intent.action.POST");
        i.putExtra("com.zentafen.intent.result.PHOTO_OWNER_ID", photoownerid);
        i.setFlags(servicePriority);
        context.startService(i);
    }

    @Override
    protected void doHandleIntent(Intent intent, Intent result) throws MatchException {
        MatchLog.v(TAG, "in doHandle");

        User user = UserProvider.getUser(getApplicationContext());
        if (user != null) {
            final String action = intent.getAction();
            RequestBase.Method method = RequestBase.Method.GET;
            // Picks the base path by action: "/yml/maxcount=20" for GET and "/yml" for POST.
            String path = mPaths.get(action);
            long userID =  user.mUserId;
            boolean logPageCode = intent.getBooleanExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", true);
            String params="";

            if ("com.zentafen.intent.action.GET".equals(action)) {
                method = RequestBase.Method.GET;
            } else if ("com.zentafen.intent.action.POST".equals(action)) {

                if(intent.hasExtra("com.zentafen.intent.result.PHOTO_OWNER_ID")) {
                    this.photoOwnerId = intent.getLongExtra("com.zentafen.intent.result.PHOTO_OWNER_ID", 123456);
                }

                // The presence of MY_GENDER alone tells a like from a pass. For example, photo 5,
                // genders "M" and "F" and owner 42 produce
                // "/yml/areaid=2/photoid=5/mygender=M/photoownergender=F/photoownerid=42".
                if(intent.hasExtra("com.zentafen.intent.result.MY_GENDER")) {
                    final int photoId = intent.getIntExtra("com.zentafen.intent.extra.photo.ID", 0);
                    final String myGender = intent.getStringExtra("com.zentafen.intent.result.MY_GENDER");
                    final String theirGender = intent.getStringExtra("com.zentafen.intent.result.PHOTO_OWNDER_GENDER");
                    params = String.format(Locale.US, SEND_PARAM_LIKE,
                                photoId, myGender, theirGender, this.photoOwnerId);
                }
                else {
                    // A pass carries only the owner, so owner 42 produces "/yml/nolikeuserid=42".
                    params = String.format(Locale.US, SEND_PARAM_PASS, this.photoOwnerId);
                    MatchLog.d(TAG, " WTF - " +  params);
                }
                path = path.concat(params);
                method = RequestBase.Method.POST;
                MatchLog.d(TAG, "Sending Results to Server: " + method + " " + path);
            }

            // No priority flag bits are checked here, unlike the other handlers in this package,
            // so a present user always leads to a request.
            final MixerRequest mixerreq = new MixerRequest(this, method, path);
            mixerreq.call();

            // Observers are told only after call() has returned.
            getContentResolver().notifyChange(mNotifyUris.get(action), null);

            MatchLog.d(TAG, "Mixer/yml request made");
        } else {
            MatchLog.Error(TAG, "Could not reissue request, User object is null.");
        }

        // Sent on every path, including when no user was found, and always as the result intent
        // exactly as it was passed in.
        sendBroadcast(result);
    }



}
