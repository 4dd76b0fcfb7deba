/*
 * Exposes the pager, the check-back text and the three buttons of the daily matches gallery, so
 * outside code can fill the pager and attach click handlers without searching the view tree
 * itself. References are resolved once, in onFinishInflate. Each getter returns null before that
 * call, or when the inflated children hold no view with the matching id.
 */
package com.zentafen.android.reachmobile.view.dailymatches;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.android.reachmobile.R;

public class DailyMatchesGalleryLayout extends RelativeLayout {

    private ViewPager matchesGallery;
    private TextView checkBackView;
    private Button rateThemNowButton;
    private Button prevMatchesButton;
    private Button nextMatchesButton;

    /**
     * Each shorter constructor delegates to the three-argument one with null attributes and a zero
     * default style attribute, so all setup stays in one place.
     */
    public DailyMatchesGalleryLayout(Context context) {
        this(context, null, 0);
    }

    public DailyMatchesGalleryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DailyMatchesGalleryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        matchesGallery = (ViewPager) findViewById(R.id.matches_gallery);
        rateThemNowButton = (Button) findViewById(R.id.rate_them_now_button);
        prevMatchesButton = (Button) findViewById(R.id.prev_matches);
        nextMatchesButton = (Button) findViewById(R.id.next_matches);
        checkBackView = (TextView) findViewById(R.id.check_back_for_more_matches);
    }

    public ViewPager getMatchesGallery() {
        return matchesGallery;
    }

    public Button getRateThemNowButton() {
        return rateThemNowButton;
    }

    public Button getPrevMatchesButton() {
        return prevMatchesButton;
    }

    public Button getNextMatchesButton() {
        return nextMatchesButton;
    }

    public TextView getCheckBackView() {
        return checkBackView;
    }
}
