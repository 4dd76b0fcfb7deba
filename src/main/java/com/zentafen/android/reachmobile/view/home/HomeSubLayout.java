/*
 * Gives the owning screen access to two sets of views in one home panel: a title, a new-count
 * button and a OneItemScrollingGallery, plus a second title, message and action button whose ids
 * carry the no_data prefix. All six are found by id once inflation ends and returned unchanged by
 * the getters. Showing or hiding either set is left to the caller.
 */
package com.zentafen.android.reachmobile.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.view.OneItemScrollingGallery;

public class HomeSubLayout extends RelativeLayout {

    private TextView title;
    private Button newCountButton;
    private OneItemScrollingGallery miniProfileGallery;
    private TextView noDataTitle;
    private TextView noDataMessage;
    private Button noDataActionButton;

    public HomeSubLayout(Context context) {
        this(context, null, 0);
    }

    public HomeSubLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeSubLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // This constructor forwards defStyleAttr, so a style attribute given by the caller is
        // applied.
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        title = (TextView) findViewById(R.id.sub_title);
        newCountButton = (Button) findViewById(R.id.sub_new_count_button);
        miniProfileGallery = (OneItemScrollingGallery) findViewById(R.id.sub_mini_profile_gallery);
        // The no-data views are looked up independently of the gallery, so either set can be
        // present in the layout without the other; missing ones remain null.
        noDataTitle = (TextView) findViewById(R.id.sub_no_data_title);
        noDataMessage = (TextView) findViewById(R.id.sub_no_data_message);
        noDataActionButton = (Button) findViewById(R.id.sub_no_data_action_button);
    }

    public TextView getTitle() {
        return title;
    }

    public Button getNewCountButton() {
        return newCountButton;
    }

    public OneItemScrollingGallery getMiniProfileGallery() {
        return miniProfileGallery;
    }

    public TextView getNoDataTitle() {
        return noDataTitle;
    }

    public TextView getNoDataMessage() {
        return noDataMessage;
    }

    public Button getNoDataActionButton() {
        return noDataActionButton;
    }
}
