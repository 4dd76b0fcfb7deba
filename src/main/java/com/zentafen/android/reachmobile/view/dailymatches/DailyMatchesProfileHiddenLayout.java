/*
 * Holds the message text and the unhide button for the hidden-profile state of the daily matches
 * screen. They are found by id after inflation and handed out through getters for the caller to
 * fill and wire.
 */
package com.zentafen.android.reachmobile.view.dailymatches;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.android.reachmobile.R;

public class DailyMatchesProfileHiddenLayout extends RelativeLayout{

    private TextView profileHiddenMessage;
    private Button unhideYourProfileButton;

    public DailyMatchesProfileHiddenLayout(Context context) {
        this(context, null, 0);
    }

    public DailyMatchesProfileHiddenLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DailyMatchesProfileHiddenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups wait until inflation has attached the children; a view whose type differs from
        // the cast throws ClassCastException here.
        profileHiddenMessage = (TextView) findViewById(R.id.profile_hidden_message);
        unhideYourProfileButton = (Button) findViewById(R.id.unhide_your_profile_button);
    }

    public TextView getProfileHiddenMessage() {
        return profileHiddenMessage;
    }

    public Button getUnhideYourProfileButton() {
        return unhideYourProfileButton;
    }
}
