/*
 * Extends ScrollView so scrolling can be switched off while touches are still reported, and turns
 * gestures into callbacks on one ScrollListener. Every touch event first reaches a
 * GestureDetector, even when scrolling is locked. Its FlingListener converts a fling's start and
 * end points into an angle, then a Direction, and reports up or down through onDirection.
 * onTouchEvent, onInterceptTouchEvent and onScrollChanged add a user-touch signal, a report for
 * vertical swipes longer than 100 pixels, and whether the scroll position is at the top.
 */
package com.zentafen.android.reachmobile.view.home.newprofileview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling can be locked.
 */
public class LockableScrollView extends ScrollView {

    /**
     * Read on every touch; when false, ACTION_DOWN and short ACTION_UP events are refused, and
     * touches are never intercepted from children.
     */
    private boolean scrollingEnabled = true;
    private GestureDetector gestureDetector;
    float downX, upX, downY, upY;
    private boolean atTop;
    private ScrollListener scrollListener;

    public LockableScrollView(Context context) {
        super(context);
        setDrawingCacheEnabled(true);
        gestureDetector = new GestureDetector(new FlingListener());
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawingCacheEnabled(true);
        gestureDetector = new GestureDetector(new FlingListener());
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDrawingCacheEnabled(true);
        gestureDetector = new GestureDetector(new FlingListener());
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public void fling(int velocityY) {
        // Positive velocity is reported as false, and zero or negative as true, before the
        // superclass starts the fling; a listener must be set by then, because it is called
        // directly.
        if (velocityY > 0) {
            scrollListener.onScrollDirection(false);
        } else {
            scrollListener.onScrollDirection(true);
        }
        super.fling(velocityY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // When locked, returning false for ACTION_DOWN tells the framework this view does
                // not want the gesture, so later events of that gesture normally go elsewhere.
                if(scrollingEnabled) {
                    result = super.onTouchEvent(ev);
                } else {
                    result = scrollingEnabled;
                }
                break;

            case MotionEvent.ACTION_UP:
                upX = ev.getX();
                upY = ev.getY();

                // Positive deltaY means the finger moved up: down at y 300 and up at y 150 gives
                // 150, over 100, so the swipe counts as bottom to top.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // With a listener set, a vertical swipe longer than 100 pixels calls onUserTouch
                // and lets the superclass handle the release even when scrolling is locked; other
                // releases fall to the lock check below.
                if (Math.abs(deltaY) > 100) {
                    // Swipe top to bottom
                    if (deltaY < 0) {
                        Log.d("Swipe from top to bottom", "TopToBottom");
                        if (scrollListener != null) {
                            Log.e("Scrollview on Touch down", "its must work");
                            scrollListener.onUserTouch();
                            result = super.onTouchEvent(ev);
                            break;
                        }
                    }
                    // Swipe bottom to top
                    if (deltaY > 0) {
                        Log.d("Swipe from bottom to top", "BottomToTop");
                        if (scrollListener != null) {
                            Log.e("Scrollview on Touch down", "its must work");
                            scrollListener.onUserTouch();
                            result = super.onTouchEvent(ev);
                            break;
                        }
                    }
                }
                if(scrollingEnabled) {
                    result = super.onTouchEvent(ev);
                } else {
                    result = scrollingEnabled;
                }
                break;
            default:
                // Other actions, such as ACTION_MOVE and ACTION_CANCEL, go to the superclass
                // without checking the lock.
                result = super.onTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The user-touch signal is sent for down and move events whether or not scrolling is
        // locked; when locked, the method returns false, so children keep receiving the touches.
        if(ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            if(scrollListener != null) {
                Log.e("Scrollview on Touch down", "its must work");
                scrollListener.onUserTouch();
            }
        }
        return scrollingEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Any nonzero offset counts as away from the top, so onScrolledFromTop fires on every
        // scroll change there, not only when leaving the top.
        if (l == 0 && t == 0) {
            if (scrollListener != null) {
                atTop = true;
                scrollListener.onScrolledToTop();
                Log.d("ScrollView at top", "Scrollview at TOP");
            }
        } else {
            if (scrollListener != null) {
                atTop = false;
                scrollListener.onScrolledFromTop();
                Log.d("ScrollView not at top", "Scrollview Not at TOP");
            }
        }
    }

    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float startX = e1.getX();
            float startY = e1.getY();
            float endX = e2.getX();
            float endY = e2.getY();

            Direction direction = getDirection(startX, startY, endX, endY);

            return onDirection(direction);
        }
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Only up and down reach the listener, as true and false; left and right are ignored, and true
     * is returned in every case, so onFling always reports the fling as handled.
     */
    public boolean onDirection(Direction direction) {
        switch (direction) {
            case up:
                if(scrollListener != null) {
                    scrollListener.onScrollDirection(true);
                }
                break;
            case down:
                if(scrollListener != null) {
                    scrollListener.onScrollDirection(false);
                }
                break;
            default:
                break;
        }

        return true;
    }

    public enum Direction {
        up, down, left, right;

        /**
         * Returns a direction given an angle.
         * Directions are defined as follows:
         * <p/>
         * Up: [45, 135)
         * Right: [0,45) and [315, 360)
         * Down: [225, 315)
         * Left: [135, 225)
         *
         * @param angle an angle from 0 to 360
         * @return the direction of an angle
         */
        public static Direction fromAngle(double angle) {
            if (isInRange(angle, 45, 135)) {
                return up;
            } else if (isInRange(angle, 0, 45) || isInRange(angle, 315, 360)) {
                return right;
            } else if (isInRange(angle, 225, 315)) {
                return down;
            } else {
                return left;
            }
        }

        /**
         * Half-open ranges put each boundary in exactly one direction: 45 is up, 135 left, 225
         * down and 315 right.
         */
        private static boolean isInRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }

    public double getAngle(float x1, float y1, float x2, float y2) {

        double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;

        // The result lies in [0, 360): moving from (0, 100) to (0, 0) gives atan2 of 90 degrees,
        // plus 180 is 270, plus 180 is 450, and mod 360 is 90, which is up; equal points give 0,
        // which is right.
        return (rad * 180 / Math.PI + 180) % 360;
    }

    public Direction getDirection(float x1, float y1, float x2, float y2) {
        double angle = getAngle(x1, y1, x2, y2);
        return Direction.fromAngle(angle);
    }

    /**
     * Told about the member's touches and the scrolling they cause.
     */
    public interface ScrollListener {
        public void onScrollDirection(boolean up);

        public void onScrolledToTop();

        public void onScrolledFromTop();

        /**
         * Called on down and move events before children see them, and again after long vertical
         * swipes, so it can fire many times in one gesture.
         */
        public void onUserTouch();
    }
}
