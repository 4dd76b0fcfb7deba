/*
 * Toggles the deal-breaker box of the fragment it was built for whenever the view it listens to is
 * clicked. Each constructor fills one fragment reference and leaves the other null.
 */
package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.view.View;
import android.widget.CheckBox;

/**
 * A tap on a deal-breaker text ticks or clears the deal-breaker box beside it.
 */
public class DealBreakerListener implements View.OnClickListener {

    private final CheckBoxCheckBoxFragment checkBoxFragment;
    private final KidsFragment kidsFragment;

    public DealBreakerListener(CheckBoxCheckBoxFragment fragment) {
        this.checkBoxFragment = fragment;
        this.kidsFragment = null;
    }

    public DealBreakerListener(KidsFragment fragment) {
        this.checkBoxFragment = null;
        this.kidsFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        CheckBox box = checkBoxFragment != null ? checkBoxFragment.dealBreakerCheckBox
                : kidsFragment.dealBreakerCheckBox;
        // A null box makes the click do nothing.
        if (box != null) {
            box.toggle();
        }
    }
}
