/*
 * Sends each long press on its registered view to the fragment's handleLongClick, ignoring which
 * view it came from.
 */
package com.zentafen.android.reachmobile;

import android.view.View;

class SearchPageFragmentLongClickListener3 implements View.OnLongClickListener {

    final SearchPageFragment spFragment;

    SearchPageFragmentLongClickListener3( SearchPageFragment _spFragment ) {
        spFragment = _spFragment;
    }

    @Override
    public boolean onLongClick( View v ) {
        spFragment.handleLongClick();

        // True means consumed, which stops Android from also firing a click.
        return true;
    }
}
