/*
 * Posts comments on a user's photo and fetches the comments for a photo over REST, but only while
 * a user is stored locally. The static helpers pass the owner id as a decimal string, the photo
 * GUID, the comment text and an optional origin type. doHandleIntent picks the path template by
 * action, runs a PhotoCommentRequest synchronously and broadcasts the input ids and text back
 * under the photo-comment category. When no user is found it returns without a request or a
 * broadcast.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.PhotoCommentRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;

import java.util.HashMap;

/**
 * This will be used to manage Photo Comment activities
 */
public class PhotoCommentService extends MatchService {
    private static final String TAG = PhotoCommentService.class.getSimpleName();
    /**
     * Maps each intent action to its path template. Any other action looks up null.
     */
    private static HashMap<String, String> mPaths = new HashMap<String, String>(1);

    // GET
    private static final String GET_PATH = "/photocomment/ownerUserId=%s/photoGuid=%s";


    // POST
    private static final String SEND_PATH = "/photocomment";


    static {
        mPaths.put("com.zentafen.intent.action.GET", GET_PATH);
        mPaths.put("com.zentafen.intent.action.POST", SEND_PATH);
    }

    public static void sendPhotoComment(Context ctx, long ownerUserId, String photoGuid, String commanttxt) {
        Intent intent = new Intent(ctx, PhotoCommentService.class);
        intent.setAction("com.zentafen.intent.action.POST");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_PHOTO_COMMENT");
        // Converted to a string because the handler reads it with getStringExtra, which would
        // return null for a long extra.
        intent.putExtra("com.zentafen.intent.extra.user.ID", Long.toString(ownerUserId));
        intent.putExtra("com.zentafen.intent.extra.Photo.GUID", photoGuid);
        intent.putExtra("com.zentafen.intent.extra.photo.COMMENT", commanttxt);
        ctx.startService(intent);
    }

    /**
     * Adds the origin type. Calls through the shorter overload omit it, and the handler then reads
     * 0.
     */
    public static void sendPhotoComment(Context ctx, long ownerUserId, String photoGuid, String commanttxt,int OriginType) {
        Intent intent = new Intent(ctx, PhotoCommentService.class);
        intent.setAction("com.zentafen.intent.action.POST");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_PHOTO_COMMENT");
        intent.putExtra("com.zentafen.intent.extra.user.ID", Long.toString(ownerUserId));
        intent.putExtra("com.zentafen.intent.extra.Photo.GUID", photoGuid);
        intent.putExtra("com.zentafen.intent.extra.photo.COMMENT", commanttxt);
        intent.putExtra("com.zentafen.intent.category.CATEGORY_PHOTO_COMMENT_FROM", OriginType);

        ctx.startService(intent);
    }
    public static void getPhotosComment(Context ctx, long ownerUserId, String photoGuid) {
        Intent intent = new Intent(ctx, PhotoCommentService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_PHOTO_COMMENT");
        intent.putExtra("com.zentafen.intent.extra.user.ID", Long.toString(ownerUserId));
        intent.putExtra("com.zentafen.intent.extra.Photo.GUID", photoGuid);

        ctx.startService(intent);
    }
    @Override
    protected void doHandleIntent(Intent input, Intent output) throws MatchException {
        // Without a stored user the method does nothing, so callers get no broadcast.
        User user = UserProvider.getUser(getApplicationContext());
        if (user != null) {
            String action = input.getAction();
            Intent broadcastIntent = new Intent(action).addCategory("com.zentafen.intent.category.CATEGORY_PHOTO_COMMENT");
            // For an action other than GET or POST neither branch runs, and the broadcast is still
            // sent with no extras.
            String path = PhotoCommentService.mPaths.get(action);
            if ("com.zentafen.intent.action.POST".equals(action)) {
                //dataBundle
                String extraUserID = input.getStringExtra("com.zentafen.intent.extra.user.ID");
                String photoGUID = input.getStringExtra("com.zentafen.intent.extra.Photo.GUID");
                String commentTxt = input.getStringExtra("com.zentafen.intent.extra.photo.COMMENT");
                // Defaults to 0 when the origin extra is absent.
                int commentType = input.getIntExtra("com.zentafen.intent.category.CATEGORY_PHOTO_COMMENT_FROM",0);
                Bundle photocommentData = new Bundle();
                photocommentData.putString("com.zentafen.intent.extra.user.ID", extraUserID);
                photocommentData.putString("com.zentafen.intent.extra.Photo.GUID", photoGUID);
                photocommentData.putString("com.zentafen.intent.extra.photo.COMMENT", commentTxt);
               // The path is used unformatted, and the owner id, GUID, text and origin are handed
               // to the request directly.
               PhotoCommentRequest commentRequest = new PhotoCommentRequest(this, RequestBase.Method.POST, path,extraUserID,photoGUID,commentTxt,commentType);
                commentRequest.call();
                // The extras are added after call(), so a thrown MatchException skips them and the
                // broadcast.
                broadcastIntent.putExtras(photocommentData);

            } else if ("com.zentafen.intent.action.GET".equals(action)) {
                //dataBundle
                String extraUserID = input.getStringExtra("com.zentafen.intent.extra.user.ID");
                String photoGUID = input.getStringExtra("com.zentafen.intent.extra.Photo.GUID");
                // getPhotosComment sets no comment extra, so this is null and the bundle echoes
                // null under that key.
                String commentTxt = input.getStringExtra("com.zentafen.intent.extra.photo.COMMENT");

                Bundle photocommentData = new Bundle();
                photocommentData.putString("com.zentafen.intent.extra.user.ID", extraUserID);
                photocommentData.putString("com.zentafen.intent.extra.Photo.GUID", photoGUID);
                photocommentData.putString("com.zentafen.intent.extra.photo.COMMENT", commentTxt);
                // String.format ignores surplus arguments, so the third value never reaches the
                // two-placeholder template.
                path = String.format(path,
                        extraUserID,
                        photoGUID,
                        commentTxt);
                PhotoCommentRequest request = new PhotoCommentRequest(this, RequestBase.Method.GET, path);
                request.call();
                    // This intent is delivered with sendBroadcast once the action has been handled.
                    broadcastIntent.putExtras(photocommentData);

            }
            // Sent once for each handled action while a user exists.
            sendBroadcast(broadcastIntent);
        }

    }
    /**
     * No-argument constructor the system needs to create the service.
     */
    public PhotoCommentService() {
        super(TAG);
    }
}
