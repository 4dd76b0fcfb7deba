package com.zentafen.android.reachmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image view that shows its picture inside a round bezel: the image is fetched through the
 * app's Volley image loader and drawn clipped to the oval that fits the view.
 */
public class BezelImageView2 extends NetworkImageView {
    private final Path bezelPath = new Path();

    public BezelImageView2(Context context) {
        super(context);
    }

    public BezelImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BezelImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads the image at url; a null url shows the default image.
     */
    public void loadImage(String url, ImageLoader imageLoader) {
        setImageUrl(url, imageLoader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bezelPath.reset();
        bezelPath.addOval(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom(), Path.Direction.CW);
        canvas.save();
        canvas.clipPath(bezelPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
