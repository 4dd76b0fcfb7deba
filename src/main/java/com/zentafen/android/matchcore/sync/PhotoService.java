/*
 * Turns photo operations into intents aimed at this service and, on the service side, maps each
 * intent's action to a PhotoRequest. GET lists a user's photos, POST uploads a file, PUT edits a
 * caption, sets a primary photo or deletes a caption, and DELETE removes a photo. The static
 * helpers only fill extras and call startService, and doHandleIntent reads the same extra keys
 * back, so a key renamed in one place must be renamed in the other. An upload with a caption
 * starts a second round trip: it reads the new photo's GUID from the finished request and sends a
 * caption PUT through editCaptions.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.Photo;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.MatchDataProcessor;
import com.zentafen.android.matchcore.provider.PhotosProvider;
import com.zentafen.android.matchcore.restmethod.PhotoRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the "com.zentafen.intent.category.PHOTOS" intents built by the static helpers below, one
 * per call, and always ends by broadcasting an intent carrying the same action and category.
 */
public class PhotoService extends MatchService {
    private static final String TAG = PhotoService.class.getSimpleName();
    // URLs
    public static final String PATH_PHOTO = "/photo/userid=%d";
    /**
     * The first slot takes otherUserId and the second takes userId. For 12, 34 and approved-only
     * false it gives
     * "/photo/userid=12/userId2=34/withlikedata=1/includecounts=true/approvedonlycaptions=false".
     */
    public static final String PATH_PHOTO_WITH_LIKES =
            "/photo/userid=%d/userId2=%d/withlikedata=%d/includecounts=%s/approvedonlycaptions=%s";
    /**
     * Has the same format as PATH_DELETE_PHOTO, and only the HTTP method tells the two requests
     * apart.
     */
    public static final String PATH_MAKE_PRIMARY_PHOTO = "/photo/photoid=%d";
    public static final String PATH_PHOTO_POST_PHOTO_CAPTIONS = "/photo/userid=%d/caption=%s";
    public static final String PATH_DELETE_PHOTO = "/photo/photoid=%d";
    public static final String PATH_DELETE_PHOTO_CAPTION = "/photo/deleteCaption=true/photoid=%d";

    /**
     * Fills the withlikedata slot of PATH_PHOTO_WITH_LIKES.
     */
    private static final int WITH_LIKE_DATA = 1;

    /**
     * Sets no user id extra, so the handler reads userId as 0 and takes the PATH_PHOTO branch
     * without like data. If any of the low three flag bits is set, the handler makes no request.
     */
    public static void getPhotosUrls(Context context, long otherUserId, int flags) {
        Intent intent = new Intent(context, PhotoService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.PHOTOS");
        intent.putExtra("com.zentafen.intent.extra.user.OTHER_USER_ID", otherUserId);
        intent.setFlags(flags);
        context.startService(intent);
    }

    /**
     * userId is passed to the request, and only photoId goes into the URL.
     */
    public static void deletePhoto(Context context, long userId, int photoId) {
        Intent intent = new Intent(context, PhotoService.class);
        intent.setAction("com.zentafen.intent.action.DELETE");
        intent.addCategory("com.zentafen.intent.category.PHOTOS");
        intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
        intent.putExtra("com.zentafen.intent.extra.photo.ID", photoId);
        context.startService(intent);
    }

    /**
     * Sent as a PUT with no caption text, so the handler reaches the
     * "com.zentafen.intent.extra.ACTION" branch and not the caption-edit branch.
     */
    public static void deletePhotoCaption(Context context, int photoId) {
        Intent intent = new Intent(context, PhotoService.class);
        intent.setAction("com.zentafen.intent.action.PUT");
        intent.addCategory("com.zentafen.intent.category.PHOTOS");
        intent.putExtra("com.zentafen.intent.extra.photo.ID", photoId);
        intent.putExtra("com.zentafen.intent.extra.ACTION", "DeleteCaption");
        context.startService(intent);
    }

    /**
     * Like deletePhotoCaption, this carries no caption text, so the ACTION extra selects the
     * make-primary path.
     */
    public static void makePrimaryPhoto(Context context, int photoId) {
        Intent intent = new Intent(context, PhotoService.class);
        intent.setAction("com.zentafen.intent.action.PUT");
        intent.addCategory("com.zentafen.intent.category.PHOTOS");
        intent.putExtra("com.zentafen.intent.extra.photo.ID", photoId);
        intent.putExtra("com.zentafen.intent.extra.ACTION", "MakePrimaryPhoto");
        context.startService(intent);
    }

    /**
     * Defaults to approved captions only. The handler's own default is false when the extra is
     * absent.
     */
    public static void getPhotosWithLikeFlag(Context context, long userId, long otherUserId, int flags) {
        getPhotosWithLikeFlag(context, userId, otherUserId, flags, true);
    }

    public static void getPhotosWithLikeFlag(Context context, long userId, long otherUserId, int flags, boolean shouldReturnApprovedCaptionOnly) {
        Intent intent = new Intent(context, PhotoService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.PHOTOS");
        intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
        intent.putExtra("com.zentafen.intent.extra.user.OTHER_USER_ID", otherUserId);
        intent.putExtra("com.zentafen.intent.extra.photo.EXTRA_APPROVED_ONLY_CAPTION_INDICATOR", shouldReturnApprovedCaptionOnly);
        intent.setFlags(flags);
        context.startService(intent);
    }

    /**
     * Identifies the photo by numeric id, which the handler uses only when no GUID extra is
     * present.
     */
    public static void editCaptions(Context context, long otherUserId, int photoID, String
            photoCaption) {
        Intent intent = new Intent(context, PhotoService.class);
        intent.setAction("com.zentafen.intent.action.PUT");
        intent.addCategory("com.zentafen.intent.category.PHOTOS");
        intent.putExtra("com.zentafen.intent.extra.user.OTHER_USER_ID", otherUserId);
        intent.putExtra("com.zentafen.intent.extra.photo.ID", photoID);
        intent.putExtra("com.zentafen.intent.extra.photo.CAPTION_TEXT", photoCaption);
        context.startService(intent);
    }

    /**
     * Used by the upload path, where only the GUID returned by the upload request is known. In the
     * handler a GUID takes priority over a photo id.
     */
    public static void editCaptions(Context context, long otherUserId, String GUID, String
            photoCaption) {
        Intent intent = new Intent(context, PhotoService.class);
        intent.setAction("com.zentafen.intent.action.PUT");
        intent.addCategory("com.zentafen.intent.category.PHOTOS");
        intent.putExtra("com.zentafen.intent.extra.user.OTHER_USER_ID", otherUserId);
        intent.putExtra("com.zentafen.intent.extra.Photo.GUID", GUID);
        intent.putExtra("com.zentafen.intent.extra.photo.CAPTION_TEXT", photoCaption);
        context.startService(intent);

    }

    /**
     * The Uri travels as a string and is parsed back in the handler. The handler checks "fileURI"
     * before "file", so it wins if both are present.
     */
    public static void uploadPhotoFromURIWithCaptions(
            Context context,
            long otherUserId,
            String photoCaption,
            Uri photoUri) {
        Intent intent = new Intent(context, PhotoService.class);
        intent.setAction("com.zentafen.intent.action.POST");
        intent.addCategory("com.zentafen.intent.category.PHOTOS");
        intent.putExtra("com.zentafen.intent.extra.user.OTHER_USER_ID", otherUserId);
        intent.putExtra("com.zentafen.intent.extra.photo.CAPTION_TEXT", photoCaption);
        intent.putExtra("fileURI", photoUri.toString());
        context.startService(intent);
    }

    /**
     * photoFile is a path that the handler opens with FileInputStream.
     */
    public static void uploadPhotoFromFileWithCaptions(Context context,
                                                       long otherUserId, String photoCaption, String photoFile) {
        Intent intent = new Intent(context, PhotoService.class);
        intent.setAction("com.zentafen.intent.action.POST");
        intent.addCategory("com.zentafen.intent.category.PHOTOS");
        intent.putExtra("com.zentafen.intent.extra.user.OTHER_USER_ID", otherUserId);
        intent.putExtra("com.zentafen.intent.extra.photo.CAPTION_TEXT", photoCaption);
        intent.putExtra("file", photoFile);
        context.startService(intent);
    }

    public PhotoService() {
        super(TAG);
    }

    @Override
    protected void doHandleIntent(Intent intent, Intent responseIntent) throws MatchException {
        // Left null when a PUT carries neither caption text nor a recognised action; no request is
        // then made.
        PhotoRequest request = null;

        String action = intent.getAction();
        MatchLog.v(TAG, "PhotoService::doHandleIntent() action=" + action);

        // The broadcast reuses the incoming action, so receivers can tell which operation
        // finished. A MatchException thrown below means this broadcast is never sent.
        Intent broadcastIntent = new Intent(action).addCategory("com.zentafen.intent.category.PHOTOS");

        long otherUserId = intent.getLongExtra("com.zentafen.intent.extra.user.OTHER_USER_ID", 0);

        //PUT
        if ("com.zentafen.intent.action.PUT".equals(action)) {
            RequestBase.Method m = RequestBase.Method.PUT;
            String photoUrn = null;

            // Reads as 0 when absent, and that 0 then goes into the URL or the request.
            int photoid = intent.getIntExtra("com.zentafen.intent.extra.photo.ID", 0);
            String photoGUID = intent.getStringExtra("com.zentafen.intent.extra.Photo.GUID");

            // Caption text takes priority over any "com.zentafen.intent.extra.ACTION" extra on the
            // same intent.
            if (intent.getStringExtra("com.zentafen.intent.extra.photo.CAPTION_TEXT") != null) {
                String photoCaptions = intent.getStringExtra("com.zentafen.intent.extra.photo.CAPTION_TEXT");
                try {
                    // Trims and then URL-encodes, so "  nice day " becomes "nice+day". If UTF-8
                    // encoding failed, the raw untrimmed text would be kept.
                    photoCaptions = URLEncoder.encode(photoCaptions.trim(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (photoGUID != null) {
                    // A GUID identifies the photo when present. Otherwise photoid does, and it may
                    // be 0 when neither extra was set.
                    request = new PhotoRequest(this, m, otherUserId, String.format(PhotoService.PATH_PHOTO, otherUserId), photoGUID, photoCaptions);
                } else {
                    request = new PhotoRequest(this, m, otherUserId, String.format(PhotoService.PATH_PHOTO, otherUserId), photoid, photoCaptions);
                }
            } else if (intent.getStringExtra("com.zentafen.intent.extra.ACTION") != null) {

                String photoAction = intent.getStringExtra("com.zentafen.intent.extra.ACTION");
                if (photoAction.equals("MakePrimaryPhoto")) {
                    // Photo 7 gives "/photo/photoid=7". The caption argument is null because no
                    // text is sent.
                    photoUrn = String.format(PhotoService.PATH_MAKE_PRIMARY_PHOTO, photoid);
                    request = new PhotoRequest(this, m, otherUserId, photoUrn, photoid, null);

                } else if (photoAction.equals("DeleteCaption")) {
                    // Photo 7 gives "/photo/deleteCaption=true/photoid=7".
                    photoUrn = String.format(PhotoService.PATH_DELETE_PHOTO_CAPTION, photoid);
                    request = new PhotoRequest(this, m, otherUserId, photoUrn, photoid, null);
                }
            }

            if (request != null) {
                request.call();
            }
        } else if ("com.zentafen.intent.action.POST".equals(action)) {
            FileInputStream file = null;

            try {
                if (intent.hasExtra("fileURI")) {
                    Uri photoUri = Uri.parse(intent.getExtras().getString("fileURI"));
                    // The cast assumes the resolver returns a FileInputStream. If the file is not
                    // found, file stays null and no upload is made.
                    file = (FileInputStream) getContentResolver().openInputStream(photoUri);
                } else {
                    String filePhoto = intent.getStringExtra("file");
                    file = new FileInputStream(filePhoto);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Either open failure ends here with a MatchException, so no upload request and no
            // broadcast are made.
            if (file == null) {
                throw new MatchException("The photo could not be opened.");
            }

            // The caption is read raw here and is encoded later, when the caption PUT it triggers
            // is handled.
            String photoCaptions = intent.getStringExtra("com.zentafen.intent.extra.photo.CAPTION_TEXT");
            RequestBase.Method m = RequestBase.Method.POST;
            // This constructor takes no user id argument, so the owner appears only in the URL.
            PhotoRequest photoRequest = new PhotoRequest(this, m, String.format(PATH_PHOTO,
                    otherUserId), file);
            // The upload must complete before the caption step, because the GUID read below comes
            // from this finished request.
            photoRequest.call();

            // An empty or null caption skips the second step. Otherwise the caption goes out as a
            // separate PUT intent, which sends its own broadcast.
            if (!TextUtils.isEmpty(photoCaptions)) {
                editCaptions(this.getApplicationContext(), otherUserId, photoRequest.getSubmittedPhotoGUID(), ""
                        + photoCaptions.toString().trim());
                MatchLog.v(TAG, "PhotoOwnerID: " + otherUserId + " GUID: " + photoRequest.getSubmittedPhotoGUID() + " Caption:"
                        + photoCaptions.toString().trim());
            }

        } else if ("com.zentafen.intent.action.GET".equals(action)) {
            RequestBase.Method m = RequestBase.Method.GET;
            String photoUrn = null;
            // Reads as 0 when absent, as with getPhotosUrls, and 0 selects the plain PATH_PHOTO
            // request below.
            long userId = intent.getLongExtra("com.zentafen.intent.extra.user.ID", 0);
            boolean returnApprovedCaptionOnly = intent.getBooleanExtra("com.zentafen.intent.extra.photo.EXTRA_APPROVED_ONLY_CAPTION_INDICATOR", false);

            //if response to frontend was flagged to be cached, return, otherwise proceed to call
            //server.
            if ((intent.getFlags() & 7) == 0) {
                // Recorded before the request and handed to removePhotos only after every received
                // photo has been processed.
                long start = System.currentTimeMillis();
                // A positive userId asks for like and count data as seen by that user. Zero or a
                // negative value fetches only the owner's photos.
                if (userId > 0)
                {
                    photoUrn = String.format(PhotoService.PATH_PHOTO_WITH_LIKES,
                            otherUserId,
                            userId,
                            WITH_LIKE_DATA,
                            true,
                            returnApprovedCaptionOnly);
                    request = new PhotoRequest(this, m, userId, photoUrn);
                    request.call();
                } else {
                    photoUrn = String.format(PhotoService.PATH_PHOTO, otherUserId);
                    request = new PhotoRequest(this, m, userId, photoUrn);
                    request.call();
                }

                // Each photo is passed to MatchDataProcessor before the list is attached to the
                // broadcast.
                List<Photo> photos = request.getResults();

                for (Photo photo : photos) {
                    MatchDataProcessor.processReceivedPhoto(this,
                            photo);
                }

                // Only an ArrayList can be put into the Bundle as a parcelable list. An empty list
                // or another list type leaves the broadcast without a "photos" extra.
                if (photos != null && photos.size() > 0 && photos instanceof ArrayList<?>) {
                    Bundle resultData = new Bundle();
                    resultData.putParcelableArrayList("photos",
                            (ArrayList<? extends Parcelable>) photos);
                    broadcastIntent.putExtras(resultData);
                    broadcastIntent.addCategory("com.zentafen.intent.category.PHOTOS");
                }

                MatchDataProcessor.removePhotos(this, start);
                // Runs after both the per-photo processing and removePhotos, so observers of the
                // photos provider re-query only once both are done.
                getContentResolver().notifyChange(PhotosProvider.CONTENT_URI, null);
            }

        } else if ("com.zentafen.intent.action.DELETE".equals(action)) {
            RequestBase.Method m = RequestBase.Method.DELETE;
            String photoUrn = null;
            long userId = intent.getLongExtra("com.zentafen.intent.extra.user.ID", 0);
            int photoid = intent.getIntExtra("com.zentafen.intent.extra.photo.ID", 0);
            // Builds the same URL as make-primary, and the DELETE method is what makes this call a
            // removal.
            photoUrn = String.format(PhotoService.PATH_DELETE_PHOTO, photoid);
            request = new PhotoRequest(this, m, userId, photoUrn);
            request.call();
        }

        sendBroadcast(broadcastIntent);
    }
}
