/*
 * Image view that clips its drawing to a rounded rectangle when a positive corner radius is set,
 * before handing drawing to HackedImageView.
 */
package com.zentafen.android.reachmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zentafen.android.matchcore.utility.MatchLog;

import java.lang.reflect.Method;

public class RoundedImageView extends HackedImageView
{
	private static final String	TAG	= RoundedImageView.class.getSimpleName();
	private float cornerRadius;
	private float inset;

	private void initLayer()
	{
		try
		{
			// Invoke setLayerType reflectively
			Class cls = getClass();
			Class[] partypes = new Class[2];
			partypes[0] = Integer.TYPE;
			partypes[1] = Paint.class;
			Method meth = cls.getMethod("setLayerType", partypes);
			// Calls setLayerType through reflection with 1 and a null paint. If the lookup or call
			// fails, the failure is only logged and construction continues.
			meth.invoke(this,new Integer(1),null);    
		}
		catch (Throwable t)
		{
			MatchLog.Info(TAG,"Could not invoke setLayerType",t);
		}
		this.cornerRadius = 0;
		this.inset = 0;
	}
	
	public RoundedImageView(Context context)
	{
		super(context);
		initLayer();
	}

	public RoundedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initLayer();
	}
	
	public RoundedImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initLayer();
	}
	
	public void setCornerRadius(float radius)
	{
		this.cornerRadius = radius;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// A radius of 0, the initial value, skips the clip; setCornerRadius invalidates so a new
		// radius shows on the next draw.
		if ( cornerRadius > 0 )
		{
			super.setRoundedCorners(true);
			Path apath = new Path();
			int width = getWidth();
			int height = getHeight();
			apath.addRoundRect(new RectF(this.inset, this.inset, width-this.inset, height-this.inset), this.cornerRadius, this.cornerRadius, Path.Direction.CW);
			canvas.clipPath(apath);
		}
		try
		{
			// Exceptions from the inherited drawing are logged instead of propagating out of
			// onDraw.
			super.onDraw(canvas);
		}
		catch(Exception e)
		{
			MatchLog.Error(TAG, "Error in draw",e);
			e.printStackTrace();
			MatchLog.Error(TAG," Could not draw bitmap" + e.getMessage());
		}
	}
}
