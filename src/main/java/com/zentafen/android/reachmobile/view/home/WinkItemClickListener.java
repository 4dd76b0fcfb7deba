package com.zentafen.android.reachmobile.view.home;

import android.view.View;

/**
 * Told when a profile picture of the home winks gallery is tapped; id is the member's user id, or
 * 0 when the picture stands for no member.
 */
public interface WinkItemClickListener {
    public void onItemClick(View v, int position, long id);
}
