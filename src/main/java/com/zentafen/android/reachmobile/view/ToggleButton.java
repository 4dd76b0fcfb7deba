/*
 * Abstract LinearLayout base whose setValue forwards an integer to an optional listener;
 * subclasses decide when to call it.
 */
package com.zentafen.android.reachmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base class for a toggle control that reports value changes.
 *
 */
public abstract class ToggleButton extends LinearLayout
{
	public interface ValueChangedListener
	{
		public void onValueChanged(int value);
	}
	
	Context context;
	ValueChangedListener valueListener;
	
	public ToggleButton(Context context) 
	{
		super(context,null);
		this.context = context;
	}
	
	public ToggleButton(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		this.context = context;
	}

	public void setOnValueChangedListener(ValueChangedListener listener)
	{
		this.valueListener = listener;
	}
	
	public void setValue(int value)
	{
		// With no listener set the value is dropped, since setValue stores nothing itself.
		if ( this.valueListener != null )
		{
			this.valueListener.onValueChanged(value);
		}
	}
}
