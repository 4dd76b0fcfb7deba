/*
 * Gathers the shadow image, the message text and the create-profile button of the
 * incomplete-profile state into fields once the layout is inflated. It returns them through
 * getters so the owning screen can set text and click handling. Until onFinishInflate runs, every
 * getter returns null.
 */
package com.zentafen.android.reachmobile.view.dailymatches;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.android.reachmobile.R;

public class DailyMatchesProfileIncompleteLayout extends RelativeLayout{

    private Button createProfileButton;
    private ImageView shadowImage;
    private TextView profileIncompleteMessage;

    public DailyMatchesProfileIncompleteLayout(Context context) {
        this(context, null, 0);
    }

    public DailyMatchesProfileIncompleteLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DailyMatchesProfileIncompleteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup is independent of the others, so their order does not matter and a missing
        // id leaves only that field null.
        shadowImage = (ImageView) findViewById(R.id.shadow_image);
        profileIncompleteMessage = (TextView) findViewById(R.id.profile_incomplete_message);
        createProfileButton = (Button) findViewById(R.id.create_profile_button);
    }

    public ImageView getShadowImage() {
        return shadowImage;
    }

    public TextView getProfileIncompleteMessage() {
        return profileIncompleteMessage;
    }

    public Button getCreateProfileButton() {
        return createProfileButton;
    }
}
