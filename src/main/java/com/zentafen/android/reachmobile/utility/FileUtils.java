package com.zentafen.android.reachmobile.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.File;

/**
 * File helpers for the photo screens.
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * The folder on external storage where the photo upload writes its re-encoded images.
     */
    private static final String CACHE_DIR = ".match";

    private FileUtils() {
    }

    /**
     * Deletes the images the photo upload left in its cache folder.
     */
    public static void clearCache() {
        File[] files = new File(Environment.getExternalStorageDirectory(), CACHE_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    public static void deleteFile(File file) {
        if (!file.delete()) {
            MatchLog.w(TAG, "Could not delete " + file);
        }
    }

    /**
     * @return the file path behind a file or media content uri, or null when it has none
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (IllegalArgumentException e) {
                MatchLog.w(TAG, "No file path for " + uri);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
