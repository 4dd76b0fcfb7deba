/*
 * Stand-in for Google Mobile Ads' banner view: no ad network can be reached here, so a loaded
 * request shows nothing. Called members only.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad network here: the banner stays empty.
    }
}
