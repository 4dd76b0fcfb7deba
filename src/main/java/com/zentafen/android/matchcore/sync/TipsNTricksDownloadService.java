/*
 * Runs on the IntentService worker thread. It reads the gender set and density from the intent and
 * stops if filesAlreadyDownloaded reports the set complete. Otherwise it fetches the image
 * addresses through TipsNTricksRequest and each image through ImageRequest, then writes every
 * image under its last path segment in the folder from getSetDir. The index file naming those
 * images is written only after all of them succeed, and filesAlreadyDownloaded reads that same
 * index back, so both methods depend on the same folder layout.
 */
package com.zentafen.android.matchcore.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.Image;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.ImageRequest;
import com.zentafen.android.matchcore.restmethod.TipsNTricksRequest;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Downloads the tips and tricks images of one gender set for one screen density into the app's
 * private storage. A set counts as downloaded once its index file lists every image and each
 * listed image is present.
 */
public class TipsNTricksDownloadService extends IntentService {

    private static final String TAG = TipsNTricksDownloadService.class.getSimpleName();

    public static final String EXTRA_GENDER_SEEKING = "com.zentafen.android.matchcore.sync.TipsNTricksDownloadService.EXTRA_GENDER_SEEKING";
    public static final String EXTRA_RESOLUTION = "com.zentafen.android.matchcore.sync.TipsNTricksDownloadService.EXTRA_RESOLUTION";

    private static final String TIPS_N_TRICKS_DIR = "tipsntricks";
    private static final String INDEX_FILE = "index";

    public TipsNTricksDownloadService() {
        super(TAG);
    }

    /**
     * Folder of one gender set at one density, e.g. ".../app_tipsntricks/FEMALE_240".
     */
    private static File getSetDir(Context context, int resolution, String genderSeeking) {
        return new File(context.getDir(TIPS_N_TRICKS_DIR, Context.MODE_PRIVATE), genderSeeking + "_" + resolution);
    }

    /**
     * Returns true only if the index exists and every non-empty line names a file of non-zero
     * length. File.length gives 0 for a missing file, so a deleted image counts as not downloaded,
     * while an empty index counts as complete.
     */
    public static boolean filesAlreadyDownloaded(Context context, int resolution, String genderSeeking) {
        File dir = getSetDir(context, resolution, genderSeeking);
        File index = new File(dir, INDEX_FILE);
        if (!index.isFile()) {
            return false;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(index));
            String name;
            while ((name = reader.readLine()) != null) {
                if (name.length() > 0 && new File(dir, name).length() == 0) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            MatchLog.e(TAG, "Could not read tips n tricks index: " + e.getMessage());
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing left to read
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String genderSeeking = intent.getStringExtra(EXTRA_GENDER_SEEKING);
        // A missing density falls back to 0, giving a folder such as "FEMALE_0".
        int resolution = intent.getIntExtra(EXTRA_RESOLUTION, 0);
        // Without a gender set there is nothing to name the folder after, so the intent is
        // dropped.
        if (genderSeeking == null || filesAlreadyDownloaded(this, resolution, genderSeeking)) {
            return;
        }

        File dir = getSetDir(this, resolution, genderSeeking);
        // The result of mkdirs is not checked; if the folder is missing, the first writeFile
        // throws FileNotFoundException, which the IOException branch logs.
        dir.mkdirs();
        // The index is written last, so an interrupted download is retried on the next start.
        new File(dir, INDEX_FILE).delete();

        try {
            ArrayList<String> urls = new TipsNTricksRequest(this, genderSeeking, resolution).call();
            // A null list ends the run with the index already deleted, so the next start tries
            // again.
            if (urls == null) {
                return;
            }

            StringBuilder index = new StringBuilder();
            for (String url : urls) {
                // For example, an address ending in "/tips/img1.png" is stored as "img1.png".
                String name = Uri.parse(url).getLastPathSegment();
                Image image = new ImageRequest(this, url).call();
                // One failed image stops the whole set before the index is written; files written
                // earlier stay on disk and are overwritten on the next attempt.
                if (name == null || image == null || image.mImageBytes == null || image.mImageBytes.length == 0) {
                    MatchLog.e(TAG, "Could not download tips n tricks image " + url);
                    return;
                }
                writeFile(new File(dir, name), image.mImageBytes);
                index.append(name).append('\n');
            }
            // The index lists one name per line, each ending in a newline, in the server's order.
            writeFile(new File(dir, INDEX_FILE), index.toString().getBytes("UTF-8"));
            MatchLog.v(TAG, "Downloaded " + urls.size() + " tips n tricks images for " + genderSeeking + " at " + resolution);
        } catch (MatchException e) {
            MatchLog.Error(TAG, "Error in TipsNTricksDownloadService.", e);
        } catch (IOException e) {
            MatchLog.e(TAG, "Could not store tips n tricks images: " + e.getMessage());
        }
    }

    /**
     * Replaces any existing file, and the finally block closes the stream even when the write
     * fails.
     */
    private static void writeFile(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
