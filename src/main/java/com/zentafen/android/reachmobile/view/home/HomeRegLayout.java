/*
 * Binds the title, subtitle, message and action button of a home panel by id after inflation. It
 * exposes them through getters for the code that fills in text and click handling; all four stay
 * null until onFinishInflate.
 */
package com.zentafen.android.reachmobile.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.android.reachmobile.R;

public class HomeRegLayout extends RelativeLayout {

    private TextView title;
    private TextView subTitle;
    private TextView message;
    private Button actionButton;

    public HomeRegLayout(Context context) {
        this(context, null, 0);
    }

    public HomeRegLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeRegLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is accepted but not passed on: the two-argument superclass constructor is
        // used, so the given style attribute has no effect.
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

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
