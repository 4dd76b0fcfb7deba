/*
 * Lays adapter views side by side in a horizontally scrolling strip, creating only the children
 * needed to cover the visible width. Touches go to a GestureDetector: a down stops the Scroller,
 * and a fling starts it and requests layout. Each onLayout pass reads the scroller position into
 * nextX and clamps it to 0..maxX. It then recycles children that have left the screen, fills gaps
 * from the adapter, and shifts every child by the change from currentX. While the scroller still
 * runs, a posted FlingRunnable requests another layout, so a fling plays out as a chain of layout
 * passes.
 */
package com.zentafen.android.reachmobile.activity.photolikeslist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> {
	private static final String TAG = HorizontalListView.class.getSimpleName();

    public boolean scrollEnabled = true;

	/**
	 * Adapter position of the next item to add on the left; -1 means the leftmost child is
	 * position 0. rightViewIndex is the next position to add on the right, and both move as
	 * children are removed or added.
	 */
	int leftViewIndex = -1;
	private int rightViewIndex = 0;
	/**
	 * Largest allowed scroll offset; it stays unbounded until fillRight adds the adapter's last
	 * item and computes it.
	 */
	private int maxX = Integer.MAX_VALUE;
	/**
	 * Left coordinate of the first child, which goes negative while that child is partly scrolled
	 * off the left edge.
	 */
	private int displayOffset = 0;
	private Queue<View> recycledViews = new LinkedList<View>();
	boolean dataChanged = false;
	
	int selectedPosition = -1;
	
	OnItemSelectedListener onItemSelectedListener;
	OnItemClickListener onItemClickListener;
	OnItemLongClickListener onItemLongClickListener;
	
	
	protected Scroller scroller;
	private GestureDetector gestureDetector;
	/**
	 * Scroll offset applied at the last layout; nextX is the offset the next layout moves to.
	 */
	protected int currentX;
	protected int nextX;
	protected ListAdapter adapter;

	private float touchStartY;
	private float touchStartX;

	public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    /**
     * Resets indices and offsets and replaces the Scroller and GestureDetector; it is called by
     * the constructor, by resetView and by the data-changed path in onLayout.
     */
    private synchronized void initView() {
    	leftViewIndex = -1;
    	rightViewIndex = 0;
    			
    	displayOffset = 0;
    	currentX = 0;
    	nextX = 0;
    	maxX = Integer.MAX_VALUE;

    	
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
    	onItemSelectedListener = listener;
    }
    
    @Override
    public void setOnItemClickListener(OnItemClickListener listener){
    	onItemClickListener = listener;
    }
    
    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener){
    	onItemLongClickListener = listener;
    }
    
    
	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
        MatchLog.v(TAG, "HorizontalListView::getSelectedView() mPos=" + selectedPosition + ", mCurX=" + currentX);
		return null;
	}

	/**
	 * not implemented
	 */
	@Override
	public void setSelection(int position) {
        MatchLog.v(TAG, "HorizontalListView::setSelection(" + position + ")");
        selectedPosition = position;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Moves the observer from the old adapter to the new one so only the current adapter
		// triggers relayouts, then starts again from position 0.
		if(this.adapter != null)
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(dataSetObserver);
		resetView();
	}

    private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The rebuild is deferred to onLayout, which keeps the current scroll offset instead
			// of jumping back to the start.
			dataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			resetView();
		}
		
	};

	synchronized final void resetView() {
		initView();
		removeAllViewsInLayout();
		requestLayout();
	}

		
	/**
	 * A viewPos of -1 appends the child on the right and 0 inserts it on the left; it is measured
	 * at most the list's size so its width is known before positioning.
	 */
	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if(params == null) {
			params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}

		MatchLog.v(TAG, "HorizontalListView::addAndMeasureChild viewPos=" + viewPos + ", mPosition=" + selectedPosition);
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if(adapter == null){
			return;
		}
		
		if(dataChanged){
			// After the reset currentX is 0 and nextX is the old offset, so dx equals minus that
			// offset. The fill then re-adds items from position 0, and positionChildren lays them
			// out shifted left by the old offset.
			int oldCurrentX = currentX;
			initView();
			removeAllViewsInLayout();
			nextX = oldCurrentX;
			dataChanged = false;
		}
		
		// Returns true while a fling is still running; its current x replaces the target offset.
		if(scroller.computeScrollOffset()){
			int scrollx = scroller.getCurrX();
			nextX = scrollx;
		}
		
		if(nextX <= 0){
			nextX = 0;
			scroller.forceFinished(true);
		}
		if(nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}
		
		// Negative when moving forward through the list; for example, currentX 100 and nextX 130
		// give -30, so every child shifts 30 px left.
		int dx = currentX - nextX;
		
		removeOffscreenChildren(dx);
		fillSides(dx);
		positionChildren(dx);
		
		currentX = nextX;
		
		// The scroller has not reached its end, so another layout pass is queued to continue the
		// animation.
		if(!scroller.isFinished()){
			post(new FlingRunnable(this));
		}
	}

	// remove non visible childs
	private void removeOffscreenChildren(int delta) {
		// A child whose right edge after the shift is at or below 0 is fully off the left side.
		// Adding its width to displayOffset keeps the remaining children in place: with offset
		// -50, width 120 and dx -80, the offset becomes 70 and then -10 after positionChildren.
		View child = getChildAt(0);
		while(child != null && child.getRight() + delta <= 0) {
			displayOffset += child.getMeasuredWidth();
			recycledViews.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}
		
		child = getChildAt(getChildCount() - 1);
		// A child whose left edge after the shift reaches the width is off the right side;
		// rightViewIndex steps back so that position is requested again later.
		while(child != null && child.getLeft() + delta >= getWidth()) {
			recycledViews.offer(child);
			removeViewInLayout(child);
			
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}
		
	private void positionChildren(int delta) {
		int childCount = getChildCount();
		if(childCount > 0) {
			
			// Children are placed edge to edge from the shifted offset, each at top 0 with its
			// measured size.
			displayOffset += delta;		
			
			int childLeft = displayOffset;
			for(int i=0; i < childCount; i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}		
		}		
	}

	// add adapter views on both sides until the visible width is covered
	private void fillSides(int delta) {
		// Filling to the right starts from the right edge of the last child, and filling to the
		// left starts from the left edge of the first child; an empty strip starts both at 0.
		View firstChild = getChildAt(getChildCount() - 1);		
		int rightEdge = (firstChild != null) ? firstChild.getRight() : 0;
		fillRight(rightEdge, delta);
	
		View lastChild = getChildAt(0);
		int leftEdge = (lastChild != null) ? lastChild.getLeft() : 0;
		fillLeft(leftEdge, delta);
	
	}

	private void fillRight(int rightEdge, int delta) {
		// Edges are in pre-shift coordinates, so delta is added before comparing with the width; a
		// recycled view, or null when the queue is empty, goes to the adapter as its convertView.
		while(rightEdge + delta < getWidth() && (rightViewIndex < adapter.getCount())){
			View child = adapter.getView(rightViewIndex, recycledViews.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
	
			// Set once the last item is added: with currentX 0, a last right edge of 900 and a
			// width of 480, maxX is 420. Content narrower than the view gives a negative value,
			// which is clamped to 0.
			if(rightViewIndex == adapter.getCount()-1){
				maxX = currentX + rightEdge - getWidth();
			}
			
			if (maxX < 0){
				maxX = 0;
			}
			rightViewIndex++;
		}
	}

	private void fillLeft(int leftEdge, int delta) {
		// Each item added on the left moves displayOffset left by its width, so positionChildren
		// starts the row further left.
		while(leftEdge + delta > 0 && leftViewIndex >= 0){
			View child = adapter.getView(leftViewIndex, recycledViews.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			leftViewIndex--;
			displayOffset -= child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    // Every touch event goes to the gesture detector and its result is returned; super is not
	    // called here.
	    boolean b = gestureDetector.onTouchEvent(event);

	    return b;
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        float xdiff, ydiff, x, y;
        switch (ev.getAction()) {
           case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                x = ev.getX();
                y = ev.getY();
                xdiff = Math.abs(x - touchStartX);
                ydiff = Math.abs(y - touchStartY);

                if (xdiff > 5 || ydiff > 5) {
                    ret = true;
                }
                break;
            default:
                ret = super.onInterceptTouchEvent(ev);
                break;
        }

        return ret;
    }
	
	/**
	 * Only down and fling do work; onScroll returns true without moving anything, so the offset
	 * changes only through a fling.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return HorizontalListView.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    };
	
	/**
	 * The fling starts at nextX with the velocity negated, so a finger moving right scrolls toward
	 * smaller offsets, bounded to 0..maxX. It runs under the same lock as onLayout, which reads
	 * the scroller.
	 */
	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized(HorizontalListView.this){
			scroller.fling(nextX, 0, (int)-velocityX, 0, 0, maxX, 0, 0);
		}
		requestLayout();
		
		return true;
	}
	
	/**
	 * Stops any running fling so that a touch halts the strip where it is.
	 */
	protected boolean onDown(MotionEvent e) {
		scroller.forceFinished(true);
		return true;
	}


	/**
	 * Runs the next layout pass while a fling is still moving the strip.
	 */
	static class FlingRunnable implements Runnable {
		private final HorizontalListView listView;

		FlingRunnable(HorizontalListView listView) {
			this.listView = listView;
		}

		@Override
		public void run() {
			listView.requestLayout();
		}
	}
}
