package com.zentafen.android.reachmobile.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Number picker over a range of whole numbers, read back as text.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Offers the numbers from start to end, both included.
     */
    public void setRange(int start, int end) {
        setMinValue(start);
        setMaxValue(end);
    }

    /**
     * Shows current; a value outside the range is brought to the nearest end.
     */
    public void setCurrent(int current) {
        setValue(Math.max(getMinValue(), Math.min(getMaxValue(), current)));
    }

    public String getCurrentValue() {
        return String.valueOf(getValue());
    }

    /**
     * Whether scrolling past one end continues at the other.
     */
    public void setWrapValueEnabled(boolean wrapValue) {
        setWrapSelectorWheel(wrapValue);
    }
}
