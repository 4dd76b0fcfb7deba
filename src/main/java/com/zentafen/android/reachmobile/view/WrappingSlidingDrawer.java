/*
 * Sliding drawer that measures itself to wrap its handle and content instead of filling its
 * parent. Both constructors read the platform orientation and topOffset attributes. onMeasure uses
 * them to size the content in the remaining space and sum the parts along the sliding axis.
 */
package com.zentafen.android.reachmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class WrappingSlidingDrawer extends SlidingDrawer
{
	private int topOffset;
	private boolean vertical;
	
	
	
	public WrappingSlidingDrawer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		// Read from the platform attributes, so a missing attribute falls back to vertical
		// orientation and a zero offset.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.orientation, android.R.attr.topOffset }, defStyle, 0);
		int orientation = a.getInt(0, SlidingDrawer.ORIENTATION_VERTICAL);
		this.topOffset = a.getDimensionPixelSize(1, 0);
		a.recycle();
		this.vertical = orientation == SlidingDrawer.ORIENTATION_VERTICAL;
	}

	public WrappingSlidingDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.orientation, android.R.attr.topOffset });
		int orientation = a.getInt(0, SlidingDrawer.ORIENTATION_VERTICAL);
		this.topOffset = a.getDimensionPixelSize(1, 0);
		a.recycle();
		this.vertical = orientation == SlidingDrawer.ORIENTATION_VERTICAL;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize =	MeasureSpec.getSize(widthMeasureSpec);
		
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// The available size is needed to bound the content, so UNSPECIFIED in either direction is
		// rejected.
		if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) 
		{
			throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
		}

		View handle = getHandle();
		View content = getContent();
        
        // The handle is measured first because its size is subtracted from the content's room.
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);

        /*
         * Size the drawer to wrap its handle and content instead of
         * filling the available space.
         */
        int width = 0;
        int height = 0;
        
        if ( this.vertical )
        {
			int maxHeight = heightSpecSize - handle.getMeasuredHeight() - this.topOffset;
            // The content keeps the parent's mode, so AT_MOST lets it wrap. For height 800, handle
            // 60 and topOffset 20 it gets up to 720; if it measures 300, the drawer is 20 + 60 +
            // 300 = 380 high.
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, heightSpecMode));
            
            height = this.topOffset + handle.getMeasuredHeight();
            height = height + content.getMeasuredHeight();
            
            width = content.getMeasuredWidth(); 

            if ( handle.getMeasuredWidth() > width )
            {
            	width = handle.getMeasuredWidth(); 
            }
        }
        else
        {
            int maxWidth = widthSpecSize - handle.getMeasuredWidth() - this.topOffset;
            // Mirrors the vertical case, subtracting handle width and topOffset from the available
            // width.
            getContent().measure(MeasureSpec.makeMeasureSpec(maxWidth, widthSpecMode), heightMeasureSpec);
            
            width = this.topOffset + handle.getMeasuredWidth();
            width = width + content.getMeasuredWidth();
            
            height = content.getMeasuredHeight();

            if ( handle.getMeasuredHeight() > height )
            {
            	height = handle.getMeasuredHeight(); 
            }
        }
        
        // super.onMeasure is not called, so this call alone records the wrapped size.
        setMeasuredDimension(width, height);
	}
}
