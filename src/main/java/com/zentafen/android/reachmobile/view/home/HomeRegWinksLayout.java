/*
 * Collects the title, subtitle, OneItemScrollingGallery and search button of a home panel built on
 * LinearLayout. Each is looked up by id when inflation finishes, so callers can reach them through
 * getters. Each getter returns null before onFinishInflate or when its id is absent.
 */
package com.zentafen.android.reachmobile.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.view.OneItemScrollingGallery;

public class HomeRegWinksLayout extends LinearLayout {

    private TextView title;
    private TextView subTitle;
    private OneItemScrollingGallery gallery;
    private Button searchButton;

    public HomeRegWinksLayout(Context context) {
        this(context, null, 0);
    }

    public HomeRegWinksLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeRegWinksLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // The given defStyleAttr is not forwarded; only the context and the attributes reach the
        // superclass.
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        title = (TextView) findViewById(R.id.reg_winks_title);
        subTitle = (TextView) findViewById(R.id.reg_winks_sub_title);
        // The view with this id must be a OneItemScrollingGallery or a subclass, or a
        // ClassCastException is thrown here.
        gallery = (OneItemScrollingGallery) findViewById(R.id.wink_profile_gallery);
        searchButton = (Button) findViewById(R.id.search_button);
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getSubTitle() {
        return subTitle;
    }

    public OneItemScrollingGallery getGallery() {
        return gallery;
    }

    public Button getSearchButton() {
        return searchButton;
    }
}
