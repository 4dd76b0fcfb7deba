/*
 * Long-click handler that forwards to handleLongClick on the fragment and returns true, marking
 * the event consumed so no click follows it.
 */
package com.zentafen.android.reachmobile;

import android.view.View;

class PageFragmentLongClickListenerC implements View.OnLongClickListener {
    final PageFragment fragment;

    PageFragmentLongClickListenerC(PageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        fragment.handleLongClick();
        return true;
    }
}
