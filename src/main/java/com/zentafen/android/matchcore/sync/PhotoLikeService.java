/*
 * Sends a like for a photo and downloads the likes for a photo, only while a user is stored
 * locally. The static helpers start the service with the owner id, photo GUID and an optional area
 * id. doHandleIntent fills the action's path template, runs a PhotoLikesRequest synchronously and
 * broadcasts the ids back under the photo-likes category. After a download it also notifies the
 * PhotoLikesProvider URI so its observers re-query.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.PhotoLikesProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.PhotoLikesRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;

import java.util.HashMap;

/**
 * This will be used to manage Photo Like activities
 */
public class PhotoLikeService extends MatchService {
    private static final String TAG = PhotoLikeService.class.getSimpleName();
    /**
     * Maps each action to its template. Any other action yields null and matches neither branch.
     */
    private static HashMap<String, String> mPaths = new HashMap<String, String>(1);

    // GET
    private static final String GET_PATH = "/likes/photoguid=%s";

    // POST
    private static final String SEND_PATH = "/likes/areaid=%d/photoguid=%s/ownerId=%s";

    static {
        mPaths.put("com.zentafen.intent.action.GET", GET_PATH);
        mPaths.put("com.zentafen.intent.action.POST", SEND_PATH);
    }

    //sending a like to server
    public static void sendPhotoLike(Context ctx, String ownerUserId, String photoGuid) {
        Intent intent = new Intent(ctx, PhotoLikeService.class);
        intent.setAction("com.zentafen.intent.action.POST");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES");
        intent.putExtra("com.zentafen.intent.extra.user.ID", ownerUserId);
        intent.putExtra("com.zentafen.intent.extra.Photo.GUID", photoGuid);
        ctx.startService(intent);
    }
    /**
     * The area id goes under an extra key named like a category, and the handler reads it from
     * that same key.
     */
    public static void sendPhotoLike(Context ctx, String ownerUserId, String photoGuid,int Area_id) {
        Intent intent = new Intent(ctx, PhotoLikeService.class);
        intent.setAction("com.zentafen.intent.action.POST");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES");
        intent.putExtra("com.zentafen.intent.extra.user.ID", ownerUserId);
        intent.putExtra("com.zentafen.intent.extra.Photo.GUID", photoGuid);
        intent.putExtra("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES_FROM", Area_id);
        ctx.startService(intent);
    }
    //downloading like for a picture
    public static void getPhotosLikes(Context ctx, String photoGuid) {
        Intent intent = new Intent(ctx, PhotoLikeService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES");
        intent.putExtra("com.zentafen.intent.extra.Photo.GUID", photoGuid);
        ctx.startService(intent);
    }

    @Override
    protected void doHandleIntent(Intent input, Intent output) throws MatchException {
        // The user could be null.
        User user = UserProvider.getUser(getApplicationContext());
        // Without a stored user no request, notification or broadcast happens.
        if (user != null) {
            String action = input.getAction();
            Intent broadcastIntent = new Intent(action).addCategory("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES");
            String path = PhotoLikeService.mPaths.get(action);
            if ("com.zentafen.intent.action.POST".equals(action)) {
                //method
                RequestBase.Method method = RequestBase.Method.POST;
                //dataBundle
                String extraUserID = input.getStringExtra("com.zentafen.intent.extra.user.ID");
                String photoGUID = input.getStringExtra("com.zentafen.intent.extra.Photo.GUID");
                // Defaults to 1 when no area was sent. The comment service's origin defaults to 0
                // instead.
                int LIKE_AREA_ID=input.getIntExtra("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES_FROM",1);
                Bundle photolikeData = new Bundle();
                photolikeData.putString("com.zentafen.intent.extra.user.ID", extraUserID);
                photolikeData.putString("com.zentafen.intent.extra.Photo.GUID", photoGUID);
                // The argument order must follow the template: area, then GUID, then owner.
                path = String.format( path,LIKE_AREA_ID,photoGUID,extraUserID);
                PhotoLikesRequest photoLikesRequest = new PhotoLikesRequest(this, RequestBase.Method.POST, path);
                photoLikesRequest.call();
                // Added after call(), so a thrown MatchException skips both the extras and the
                // broadcast.
                broadcastIntent.putExtras(photolikeData);


            } else if ("com.zentafen.intent.action.GET".equals(action)) {
                //download likes
                //dataBundle
                String photoGUID = input.getStringExtra("com.zentafen.intent.extra.Photo.GUID");
                Bundle photolikeData = new Bundle();
                photolikeData.putString("com.zentafen.intent.extra.Photo.GUID", photoGUID);
                path = String.format(path,
                        photoGUID);
                PhotoLikesRequest likesRequest = new PhotoLikesRequest(this, RequestBase.Method.GET, path);
                likesRequest.call();
                likesRequest.getResults();
                broadcastIntent.putExtras(photolikeData);
                // Runs after the download so observers of the likes provider reload. A null
                // observer means none is excluded from the notification.
                getContentResolver().notifyChange(PhotoLikesProvider.CONTENT_URI, null);

            }
            // Sent for every handled action, even when neither branch matched.
            sendBroadcast(broadcastIntent);
        }
    }
    /**
     * No-argument constructor the system needs to create the service.
     */
    public PhotoLikeService() {
        super(TAG);
    }
}
