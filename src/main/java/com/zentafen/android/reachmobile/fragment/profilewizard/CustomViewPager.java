/*
 * A ViewPager whose swipe paging can be switched off. While pagingEnabled is false, both touch
 * methods return false without calling ViewPager, so drags do not turn the page.
 */
package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Paging starts enabled, so the pager acts as a plain ViewPager until
        // setPagingEnabled(false).
        this.pagingEnabled = true;
    }

    // enforces disabled slide left/right func
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled)
            return super.onInterceptTouchEvent(event);

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled)
            return super.onTouchEvent(event);

        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
