/*
 * Long-click handler that forwards to the fragment's handleLongClick and returns true, so the
 * event counts as consumed and no plain click follows.
 */
package com.zentafen.android.reachmobile;

import android.view.View;

class PageFragmentLongClickListenerA implements View.OnLongClickListener {
    final PageFragment fragment;

    PageFragmentLongClickListenerA(PageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        fragment.handleLongClick();
        return true;
    }
}
