/*
 * Turns a click on the view it is attached to into a call to the fragment's
 * handleWinkButtonClicked.
 */
package com.zentafen.android.reachmobile;

import android.view.View;

class SearchPageFragmentWinkClickListener3 implements View.OnClickListener {

    final SearchPageFragment spFragment;

    SearchPageFragmentWinkClickListener3 ( SearchPageFragment _spFragment ) {
        spFragment = _spFragment;
    }

    @Override
    public void onClick( View view ) {
        spFragment.handleWinkButtonClicked();
    }
}
