/*
 * Turns a tap on a navigation drawer row into navigation: a MatchFragmentActivity goes through
 * MatchBaseActivity.navigateTo, a MatchList notes that the drawer is known and finishes with the
 * result code of that position.
 */
package com.zentafen.android.reachmobile.activity;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    private final MatchFragmentActivity fragmentActivity;
    private final MatchList<?> matchList;

    public DrawerItemClickListener(MatchFragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
        this.matchList = null;
    }

    public DrawerItemClickListener(MatchList<?> matchList) {
        this.fragmentActivity = null;
        this.matchList = matchList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragmentActivity != null) {
            fragmentActivity.navigateTo(position);
        } else {
            // As in navigateTo, a choice from the drawer shows the member knows it.
            PreferenceManager.getDefaultSharedPreferences(matchList).edit().putBoolean("navigation_drawer_learned", true).apply();
            matchList.finishWithResult(position);
        }
    }
}
