package com.zentafen.android.reachmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Horizontal gallery where a fling moves exactly one item instead of sliding past several.
 */
@SuppressWarnings("deprecation")
public class OneItemScrollingGallery extends Gallery {

    public OneItemScrollingGallery(Context context) {
        super(context);
    }

    public OneItemScrollingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneItemScrollingGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling to the left shows the next item, a fling to the right the previous one.
        int keyCode = velocityX < 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return true;
    }
}
