/*
 * Click handler that forwards to startDmRatingActivity on the fragment, whatever view was clicked.
 */
package com.zentafen.android.reachmobile;

import android.view.View;

class PageFragmentRatingClickListenerF implements View.OnClickListener {
    final PageFragment fragment;

    PageFragmentRatingClickListenerF(PageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startDmRatingActivity();
    }
}
