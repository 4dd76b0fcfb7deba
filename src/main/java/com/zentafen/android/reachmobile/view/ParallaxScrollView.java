/*
 * Scroll view that shifts the first children of its single content group by fractions of the
 * scroll position, and reports scroll edges and direction changes to a listener. After XML
 * inflation, up to parallaxCount children of the first child, which must be a ViewGroup, are
 * wrapped in OffsetLayer objects. On each scroll change, the offset is divided by a divisor that
 * starts at baseParallax and is multiplied by parallaxFactor for each further layer. The same
 * callback checks the top and bottom edges and calls the listener through notifyScroll.
 */
package com.zentafen.android.reachmobile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 *
 * Class to handle parallax scrolling in a scroll view.
 *
 */
public class ParallaxScrollView extends ScrollView
{
	
	/**
	 * Base class for parallax layers.
	 */
	public abstract class ParallaxLayer
	{
		/**
		 * True on API 11 and later, where applyOffset moves the view with setTranslationY;
		 * otherwise it falls back to offsetView, which shifts the layout position instead.
		 */
		public boolean useTranslation = Build.VERSION.SDK_INT >= 11;
		
		/**
		 * Held weakly, so applyOffset does nothing once the view has been collected.
		 */
		protected WeakReference<View> viewRef;
		protected int lastOffset = 0;
		
		public ParallaxLayer(final View v)
		{
			viewRef = new WeakReference<View>(v);
		}

        @SuppressLint("NewApi")
		public void applyOffset(final float y)
        {
            View v = viewRef.get();

            if (v != null)
            {
                if (useTranslation)
                {
                    v.setTranslationY(y);
                }
                else
                {
                    offsetView(v, y);
                }
            }
        }
        
	    /**
	     * Moves the view to be at the specified offset from the top of it's
	     * container.
	     *
	     * @param v
	     *          target view
	     * @param offset
	     *          offset value in pixels from the top
	     */
	    protected abstract void offsetView(final View v, final float offset);
	}

	/**
	 * Represents the elements in the scroller that are affected by the scrolling. 
	 */
	protected class OffsetLayer extends ParallaxLayer
	{
		public OffsetLayer(View v)
		{
			super(v);
		}
		
		@Override
		protected void offsetView(View v, float y)
		{
			// offsetTopAndBottom is relative, so only the change is applied. With lastOffset 0 and
			// y 100.7 the view moves 100 and lastOffset becomes 100; then y 110 moves it 10 more.
			v.offsetTopAndBottom((int)y - lastOffset);
			lastOffset = (int) y;
		}
	}
	
	/**
	 * Listener for scroll updates.
	 */
	public interface ScrollUpdateListener
	{
		/**
		 * diff is the signed scroll change, or 0 with exactly one flag set when the top or bottom
		 * is reached.
		 */
		void onScrollUpdate(int diff, boolean scrolltop, boolean scrollbottom);
	}
	
    /**
     * Defaults used when attributes are absent or the Context-only constructor is used: one layer,
     * divisor 1.9, multiplier 1.9.
     */
    private int parallaxCount = 1;
    private float baseParallax = 1.9f; 
    private float parallaxFactor = 1.9f;
    private ArrayList<ParallaxLayer> parallaxLayers = new ArrayList<ParallaxLayer>();    
    private ScrollUpdateListener scrollListener;

    /**
     * Per instance, so each view tracks its own last scroll direction.
     */
    private int lastScrollDelta = 0;

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ParallaxScrollView(Context context)
    {
        super(context);
    }
    
    public void setScrollUpdateListener(ScrollUpdateListener listener)
    {
    	this.scrollListener = listener;
    }
    
    protected void readAttributes(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParallaxScroll);

        // attribute indices: base parallax, parallax factor, parallax count
        baseParallax = a.getFloat(0, 1.9f);
        parallaxFactor = a.getFloat(1, 1.9f);
        parallaxCount = a.getInt(2, 1);
        
        a.recycle();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        initParallaxLayers();
    }
    
    private void initParallaxLayers()
    {
    	// by default, we assume the first child is the main layout container
    	// the scroll view needs to hold, else this won't work.
    	if (getChildCount() <= 0 || !(getChildAt(0) instanceof ViewGroup))
    		return;
    	
    	ViewGroup contentView = (ViewGroup) getChildAt(0);
    	
    	// Taking the minimum lets parallaxCount exceed the number of children without failing.
    	int requiredCount = Math.min(parallaxCount,contentView.getChildCount());
    	
    	for (int i=0; i < requiredCount; i++)
    	{
    		OffsetLayer layer = new OffsetLayer(contentView.getChildAt(i));
    		
    		parallaxLayers.add(layer);
    	}
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
    	super.onScrollChanged(l, t, oldl, oldt);
    	    	
        float parallax = this.baseParallax;
    	// Each later layer gets a smaller share. With the defaults and t 190, layer 0 is offset
    	// 100 and layer 1 about 52.6, because the divisor grows from 1.9 to 3.61.
    	for(ParallaxLayer layer : this.parallaxLayers)
    	{	    	
    		layer.applyOffset((float) t / parallax);
    		parallax *= this.parallaxFactor;
    	}
    	
    	View view = (View) getChildAt(getChildCount() - 1);
    	// Zero when the visible bottom meets the last child's bottom. A child from top 0 to bottom
    	// 1000 in a 600-high view scrolled to 400 gives 1000 - (600 + 400 + 0) = 0.
    	int diff = (view.getBottom()-(getHeight()+getScrollY()+view.getTop()));
    	if ( t == 0 )
    	{
    		MatchLog.d("ParallaxScrollView", "Top of ScrollView reached");
    		this.notifyScroll(0, true, false);
    	}
    	
    	if ( diff == 0 )
    	{
    		MatchLog.d("ParallaxScrollView", "Bottom of ScrollView reached");
    		this.notifyScroll(0, false, true);
    	}
    	
    	int newDiff = t - oldt;
    	
    	int absDiff = Math.abs(t - oldt);
    	// Between the edges, only direction changes are reported: deltas of +5, +3 and -2 report
    	// +5, skip +3 and report -2.
    	if( t != 0 && diff != 0)
    	{
	    	if ( newDiff < 0 )
	    	{
	    		if( lastScrollDelta >= 0 && absDiff > 0 )
	    		{
	    			this.notifyScroll(newDiff, false, false);
	    		}
	    	}
	    	else
	    	{
	    		if( lastScrollDelta <= 0 && absDiff > 0 )
	    		{
	    			this.notifyScroll(newDiff, false, false);
	    		}
	    	}    
	    	
	    	// A zero delta reports nothing but stores 0, so the next move in either direction is
	    	// reported.
	    	lastScrollDelta = newDiff;
    	}
    }
    
    private void notifyScroll(int rate, boolean scrolltop, boolean scrollbottom)
    {
    	try
    	{
	    	// A null listener is ignored, and any exception it throws is logged instead of
	    	// escaping the scroll callback.
	    	if ( this.scrollListener != null )
	    	{
	    		this.scrollListener.onScrollUpdate(rate, scrolltop, scrollbottom);
	    	}
    	}
    	catch ( Exception ex )
    	{
    		Log.e("ParallaxScrollView", ex.toString()); 
    	}
    }
}
