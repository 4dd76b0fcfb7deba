/*
 * Decides whether a file, given by path, content URI or open stream, holds at most 5 MB. It reads
 * the data in 1 KB chunks and stops as soon as the running count passes the limit, so large files
 * are not read to the end. The stream is closed in every case.
 */
package com.zentafen.android.matchcore.utility;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileSizeHelper {


    public static boolean isFileLessThan5MBuri(final Context context, final Uri uri) throws FileNotFoundException {
        FileInputStream fis = (FileInputStream)context.getContentResolver().openInputStream(uri);
        return isFileLessThan5MBFis(context, fis);
    }
    public static boolean isFileLessThan5MB(final Context context, final String fullPathAndName) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(fullPathAndName);
        return isFileLessThan5MBFis(context, fis);
    }

    public static boolean isFileLessThan5MBFis(final Context context, FileInputStream fis) throws FileNotFoundException{

        // 5*1024*1024 = 5,242,880 bytes; a file of exactly that size still counts as small,
        // because only a total strictly above it sets fileTooBig.
        final int maxfileSize = 5*1024*1024;
        final int buf_size = 1024;

        BufferedInputStream bis = new BufferedInputStream(fis, buf_size);

        int bytesReadTotal = 0;
        int bytesRead = 0;
        final byte[] data = new byte[buf_size];
        boolean fileTooBig = false;


        // A read failure is logged and ends the loop, and the answer then rests on the bytes
        // counted before it.
        try {
            while (true) {
                bytesRead = bis.read(data, 0, buf_size);

                // A non-positive count, such as -1 at end of stream, ends the loop.
                if (bytesRead > 0) {
                    bytesReadTotal += bytesRead;
                    if (bytesReadTotal>maxfileSize){
                        fileTooBig = true;
                        break;
                    }

                } else {
                    break;
                }
            }
            final int bytesInKb = 1024;
            MatchLog.v("UPLOAD", "Total K read= " + bytesReadTotal/bytesInKb + "Kb, >5Mb? " + fileTooBig);
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return !fileTooBig;
    }

}
