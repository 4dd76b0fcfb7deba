/*
 * Binds the title, subtitle, message and action button of a home panel after inflation and returns
 * them through getters. It resolves the same reg_ ids as HomeRegLayout, so both classes can sit on
 * layout files that share those ids.
 */
package com.zentafen.android.reachmobile.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.android.reachmobile.R;

public class HomeRffLayout extends RelativeLayout {

    private TextView title;
    private TextView subTitle;
    private TextView message;
    private Button actionButton;

    public HomeRffLayout(Context context) {
        this(context, null, 0);
    }

    public HomeRffLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeRffLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // Only the context and the attributes are forwarded, so the defStyleAttr argument has no
        // effect on styling.
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Any of these fields stays null if the inflated children lack its id.
        title = (TextView) findViewById(R.id.reg_title);
        subTitle = (TextView) findViewById(R.id.reg_sub_title);
        message = (TextView) findViewById(R.id.reg_message);
        actionButton = (Button) findViewById(R.id.reg_subscribe_now_button);
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getSubTitle() {
        return subTitle;
    }

    public TextView getMessage() {
        return message;
    }

    public Button getActionButton() {
        return actionButton;
    }
}
