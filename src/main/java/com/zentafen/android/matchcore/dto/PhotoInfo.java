package com.zentafen.android.matchcore.dto;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.zentafen.android.matchcore.provider.PhotosProvider;

import java.util.ArrayList;

/**
 * The primary and secondary photo of a stream profile (Gson field names), and the photo list of a
 * member as the Photo table holds it.
 */
public class PhotoInfo {

    public PhotoDetail primaryPhoto;
    public PhotoDetail secondaryPhoto;

    public PhotoInfo() {
    }

    /** @return how many photos of the member are stored */
    public static int getPhotoCount(Context context, long userId) {
        Cursor cursor = queryPhotos(context, userId);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * One Bundle per stored photo of the member, in the form of the legacy photo list: "PhotoID",
     * "ImageUrl", "Caption" and "IsApproved", the latter the photo's approval followed by the
     * caption's ("truefalse": photo approved, caption not).
     *
     * @param includeApproved whether approved photos are listed
     * @param includePending whether photos still waiting for approval are listed
     */
    public static Bundle[] getPhotoBundles(Context context, long userId, boolean includeApproved,
            boolean includePending) {
        ArrayList<Bundle> bundles = new ArrayList<Bundle>();
        Cursor cursor = queryPhotos(context, userId);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Photo photo = PhotosProvider.getPhoto(cursor);
                    if (photo.mIsApproved ? !includeApproved : !includePending) {
                        continue;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("PhotoID", String.valueOf(photo.mPhotoId));
                    bundle.putString("ImageUrl", photo.mPhotoUrl);
                    bundle.putString("Caption", photo.mPhotoCaption);
                    bundle.putString("IsApproved",
                            String.valueOf(photo.mIsApproved) + String.valueOf(photo.mIsCaptionsApproved));
                    bundles.add(bundle);
                }
            } finally {
                cursor.close();
            }
        }
        return bundles.toArray(new Bundle[bundles.size()]);
    }

    /**
     * Queries the member's photos through PhotosProvider, which also starts a refresh from the
     * server.
     */
    private static Cursor queryPhotos(Context context, long userId) {
        Uri uri = Uri.withAppendedPath(PhotosProvider.CONTENT_URI, Long.toString(userId));
        return context.getContentResolver().query(uri, PhotosProvider.CONTENT_PROJECTION, null, null, null);
    }
}
