package com.zentafen.android.matchcore.utility;

import android.os.Build;

/**
 * Returns downsample factor 2 on platform versions newer than ECLAIR_MR1, otherwise 3.
 */
public class BitmapSampler {

    public static int getSample() {
        int sample;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            sample = 2;
        } else {
            sample = 3;
        }
        return sample;
    }
    
}
