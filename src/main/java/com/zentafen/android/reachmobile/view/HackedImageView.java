package com.zentafen.android.reachmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that skips drawing a bitmap that has already been recycled, instead of throwing
 * "trying to use a recycled bitmap", and that smooths bitmap edges when a subclass clips it to
 * rounded corners.
 */
public class HackedImageView extends ImageView {

    public HackedImageView(Context context) {
        super(context);
    }

    public HackedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With rounded corners on, the bitmap is drawn anti-aliased and filtered so the clipped edge
     * stays smooth. The paint is only touched when it changes, since each change redraws the view.
     */
    public void setRoundedCorners(boolean roundedCorners) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getPaint().isAntiAlias() != roundedCorners) {
            ((BitmapDrawable) drawable).setAntiAlias(roundedCorners);
            ((BitmapDrawable) drawable).setFilterBitmap(roundedCorners);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }
}
