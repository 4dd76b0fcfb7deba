package com.zentafen.android.reachmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentafen.android.reachmobile.R;

/**
 * Three-way toggle for the profile visibility: 0 visible, 1 private mode, 2 hidden. Tapping a
 * state, or setting one from code, selects it and reports it to the listener when it changes.
 * Private mode can be switched off for members without that subscription.
 */
public class MultiStateToggleButton extends ToggleButton implements View.OnClickListener {
    private static final int[] STATE_LABELS = {
            R.string.visibility_state_visible, R.string.visibility_state_private, R.string.visibility_state_hidden};

    private final Button[] stateButtons = new Button[STATE_LABELS.length];
    private int value = -1;

    public MultiStateToggleButton(Context context) {
        super(context);
        addStateButtons();
    }

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        addStateButtons();
    }

    private void addStateButtons() {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STATE_LABELS.length; i++) {
            stateButtons[i] = new Button(getContext());
            stateButtons[i].setText(STATE_LABELS[i]);
            stateButtons[i].setTag(i);
            stateButtons[i].setOnClickListener(this);
            addView(stateButtons[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * Enables or disables the private mode state.
     */
    public void setPrivatemode(boolean enabled) {
        stateButtons[1].setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        setValue((Integer) view.getTag());
    }

    /**
     * Selects the state; the listener hears only an actual change.
     */
    @Override
    public void setValue(int value) {
        if (value < 0 || value >= stateButtons.length || value == this.value) {
            return;
        }
        this.value = value;
        for (int i = 0; i < stateButtons.length; i++) {
            stateButtons[i].setSelected(i == value);
        }
        super.setValue(value);
    }
}
