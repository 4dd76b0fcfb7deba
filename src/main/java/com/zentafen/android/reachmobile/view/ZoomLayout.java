/*
 * Network image view that zooms with a pinch between 1x and 3x and, once zoomed, can be dragged
 * with one finger. Each constructor installs a ZoomTouchListener that passes every touch to a
 * ScaleGestureDetector, whose onScale callbacks update scale. The listener then tracks drag state
 * in the view's fields, clamps the translation to the enlarged edges, and applies scale and
 * translation to the view's own properties.
 */
package com.zentafen.android.reachmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.zentafen.android.matchcore.utility.MatchLog;

/**
 * Custom image view that allows pinch-zoom gestures.
 *
 */
public class ZoomLayout extends NetworkImageView implements GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener
{
	enum ZoomMode
	{
		NONE,	// done dragging mode
		DRAG,	// moving the image mode
		ZOOM	// scaling the image mode
	}
	
	ZoomMode zoomMode = ZoomMode.NONE;
	
	float scale = 1.0f;		// change when pinching/spreading
	private float lastScaleFactor = 0.0f;
	boolean zoomed = false;			// used to indicate we're out of base scale.
	
	float startX = 0.0f;
	float startY = 0.0f;

	float focusX = 0.0f;
	float focusY = 0.0f;
	
	// translation applied to the view, in pixels
	float translateX = 0.0f;
	float translateY = 0.0f;
	
	/**
	 * Translation at the end of the last gesture, so a new drag continues from where the image was
	 * left.
	 */
	float prevTranslateX = 0.0f;
	float prevTranslateY = 0.0f;

	boolean dragging = false;
	int pointerCount = 0;
	long lastTouchTime;
	long lastClickTime;
	
	long pointerDownTime;
	long pointerUpTime;
	long doubleTapTime;
	
	GestureDetector.SimpleOnGestureListener gestureListener;
	
	private boolean approved;

	public ZoomLayout(Context context)
	{
		super(context);
		setupGestureDetector(context);
	}
	
	public ZoomLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setupGestureDetector(context);
	}

	public ZoomLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setupGestureDetector(context);
	}
	
	public void setSimpleGestureListener( GestureDetector.SimpleOnGestureListener listener )
	{
		this.gestureListener = listener;
	}
	
	private void setupGestureDetector(Context context)            
	{
		ScaleGestureDetector gestures = new ScaleGestureDetector(context, this);
		
		// Touches go through ZoomTouchListener, which consumes them before the view's own touch
		// handling.
		this.setOnTouchListener(new ZoomTouchListener(this, gestures));

	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		Toast.makeText(this.getContext(), "onSingleTapConfirmed", Toast.LENGTH_SHORT).show();
		Log.i("ZoomLayout", "onSingleTapConfirmed");
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		Toast.makeText(this.getContext(), "onDoubleTap", Toast.LENGTH_SHORT).show();
		Log.i("ZoomLayout", "onDoubleTap");
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		Toast.makeText(this.getContext(), "onDoubleTapEvent", Toast.LENGTH_SHORT).show();
		Log.i("ZoomLayout", "onDoubleTapEvent");
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		MatchLog.i("ZoomLayout", "onScaleBegin");
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		float factor = detector.getScaleFactor();
		Log.i("ZoomLayout", "onScale" + factor);
		
		// A factor whose sign differs from the previous one is discarded
		// and resets the tracked factor.
		if ( this.lastScaleFactor != 0 && ( Math.signum(factor) != Math.signum(lastScaleFactor) ) )
		{
			this.lastScaleFactor = 0.0f;
		}
		else
		{
			// Clamped after each step: at scale 2.5 a factor of 1.5 gives 3.75, stored as 3.0.
			// Returning true makes the detector measure the next factor from this event.
			scale *= factor;
			scale = Math.max(1.0f, Math.min(scale, 3.0f));
			
			this.lastScaleFactor = factor;
		}
		
		
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		MatchLog.i("ZoomLayout", "onScaleEnd");
	}

	final boolean isZoomed()
	{
		// True when either axis scale lies above 1 and at most 3.
		return getTarget().getScaleX() > 1 && getTarget().getScaleX() <= 3 || getTarget().getScaleY() > 1 && getTarget().getScaleY() <= 3;
	}
	
	final void applyTransform()
	{
		getTarget().setScaleX(scale);
		getTarget().setScaleY(scale);
		getTarget().setTranslationX(translateX);
		getTarget().setTranslationY(translateY);
	}	

	final View getTarget()
	{
		// Transforms go onto this view itself and scale about its pivot, which defaults to the
		// center.
		return this;
	}
	
	public void setIsApproved(boolean isApproved)
	{
	    this.approved = isApproved;
	}

	/**
	 * Feeds touches to the scale detector and, while the image is zoomed, drags it with one finger.
	 * The image is kept from moving further than its enlarged edges allow.
	 */
	static class ZoomTouchListener implements View.OnTouchListener
	{
		private final ZoomLayout layout;
		private final ScaleGestureDetector detector;

		ZoomTouchListener(ZoomLayout layout, ScaleGestureDetector detector)
		{
			this.layout = layout;
			this.detector = detector;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			detector.onTouchEvent(event);
			switch (event.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
					// Dragging starts only when already zoomed. startX is the finger minus the
					// previous translation: prevTranslateX 50 and a touch at raw x 300 give 250,
					// so moving to 320 sets translateX 70.
					layout.zoomMode = layout.scale > 1.0f ? ZoomMode.DRAG : ZoomMode.NONE;
					layout.startX = event.getRawX() - layout.prevTranslateX;
					layout.startY = event.getRawY() - layout.prevTranslateY;
					break;
				// A second finger switches to zoom mode, so MOVE events stop dragging while
				// pinching.
				case MotionEvent.ACTION_POINTER_DOWN:
					layout.zoomMode = ZoomMode.ZOOM;
					break;
				case MotionEvent.ACTION_MOVE:
					if (layout.zoomMode == ZoomMode.DRAG)
					{
						// Raw screen coordinates are used so moving the view does not shift the
						// finger positions being compared.
						layout.translateX = event.getRawX() - layout.startX;
						layout.translateY = event.getRawY() - layout.startY;
					}
					break;
				// Lifting any finger ends the drag and saves the translation; dragging resumes
				// only after a new ACTION_DOWN.
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					layout.zoomMode = ZoomMode.NONE;
					layout.prevTranslateX = layout.translateX;
					layout.prevTranslateY = layout.translateY;
					break;
			}
			// At most half of the enlargement may slide out on each side.
			float maxX = (layout.scale - 1.0f) * layout.getWidth() / 2;
			float maxY = (layout.scale - 1.0f) * layout.getHeight() / 2;
			layout.translateX = Math.max(-maxX, Math.min(layout.translateX, maxX));
			layout.translateY = Math.max(-maxY, Math.min(layout.translateY, maxY));
			layout.zoomed = layout.scale > 1.0f;
			layout.applyTransform();
			return true;
		}
	}
}
