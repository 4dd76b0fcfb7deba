package com.zentafen.android.reachmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ToggleButton;

/**
 * Horizontal scroll bar (the sort bar) that tells its listener when there is more content to the
 * left or to the right, so the screen can show or hide its side arrows.
 */
public class HorizontalScrollViewWithSideViews extends HorizontalScrollView {

    /**
     * Shows or hides the views that hint at content beyond either edge.
     */
    public interface SideViewsListener {
        public void showPrevSortOptions();

        public void showNextSortOptions();

        public void hidePrevSortOptions();

        public void hideNextSortOptions();
    }

    private SideViewsListener sideViewsListener;
    private boolean scrollingEnabled = true;

    public HorizontalScrollViewWithSideViews(Context context) {
        super(context);
    }

    public HorizontalScrollViewWithSideViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewWithSideViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShowSideViewsListener(SideViewsListener listener) {
        this.sideViewsListener = listener;
        updateSideViews();
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    /**
     * Re-checks both edges after the width changed, for example after a rotation.
     */
    public void onOrientationChange() {
        updateSideViews();
    }

    /**
     * Scrolls so the button sits at the left edge, keeping its left margin in view.
     */
    public void scrollToToggleButton(ToggleButton button) {
        int margin = 0;
        if (button.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            margin = ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).leftMargin;
        }
        smoothScrollTo(Math.max(0, button.getLeft() - margin), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateSideViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateSideViews();
    }

    private void updateSideViews() {
        if (sideViewsListener == null) {
            return;
        }
        if (getScrollX() > 0) {
            sideViewsListener.showPrevSortOptions();
        } else {
            sideViewsListener.hidePrevSortOptions();
        }
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        int visibleRight = getScrollX() + getWidth() - getPaddingRight();
        if (content != null && content.getRight() > visibleRight) {
            sideViewsListener.showNextSortOptions();
        } else {
            sideViewsListener.hideNextSortOptions();
        }
    }
}
