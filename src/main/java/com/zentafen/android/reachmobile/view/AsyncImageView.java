package com.zentafen.android.reachmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zentafen.android.matchcore.restmethod.ServerData;

/**
 * Image view that loads its picture from a server image url in the background. The image type
 * picks the size variant the server returns for the url. With recycling on, the picture is
 * released when the view leaves the window.
 */
public class AsyncImageView extends ImageView {

    /**
     * Told when a bitmap for an image url has been loaded.
     */
    public interface ImageListener {
        public void onBitmapLoaded(AsyncImageView view, Bitmap b, String url);
    }

    private boolean recycle = true;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads the image at url in the size variant imageType; an empty url clears the view.
     */
    public void loadImage(String url, int imageType) {
        Picasso picasso = Picasso.with(getContext());
        picasso.cancelRequest(this);
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(null);
        } else {
            picasso.load(ServerData.getImageUrlWithType(url, imageType)).into(this);
        }
    }

    public void setImageUrl(String url, int imageType) {
        loadImage(url, imageType);
    }

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (recycle) {
            Picasso.with(getContext()).cancelRequest(this);
            setImageDrawable(null);
        }
    }
}
