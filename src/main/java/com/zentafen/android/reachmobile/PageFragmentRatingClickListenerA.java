/*
 * Click handler that only calls the fragment's startDmRatingActivity; which view was clicked does
 * not matter.
 */
package com.zentafen.android.reachmobile;

import android.view.View;

class PageFragmentRatingClickListenerA implements View.OnClickListener {
    final PageFragment fragment;

    PageFragmentRatingClickListenerA(PageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startDmRatingActivity();
    }
}
