/*
 * Fills in HomeFragment's hooks for the who-favorited-me section of the home screen: its texts,
 * the SearchProvider URI, projection and sort order, the broadcast filter, the layout and the row
 * adapter. The rows come from a cursor, and SearchProvider turns each row into a
 * WhoFavoritedMeProfile both for binding and for the result count.
 */
package com.zentafen.android.reachmobile.activity.home;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.WhoFavoritedMeProfile;
import com.zentafen.android.matchcore.provider.SearchProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.WhoFavoritedMeList;
import com.zentafen.android.reachmobile.view.BezelImageView2;

public class WFMFragment extends HomeFragment {

    /**
     * The count header is turned off, though getCountTitle still formats a title from the result
     * count.
     */
    @Override
    protected boolean showCountHeader() {
        return false;
    }

    @Override
    protected String getCountTitle() {
        return getString(R.string.label_wfm_count, getResultCount());
    }

    @Override
    protected String getEmptyTitle() {
        return getString(R.string.label_wfm_no_data_title, getNoDataTitleArg());
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.label_wfm_no_data_message);
    }

    @Override
    protected String getRegSubTitle() {
        return getString(R.string.label_wfm_reg_sub_title);
    }

    @Override
    protected String getRegMessage() {
        return getString(R.string.label_wfm_reg_message);
    }

    @Override
    protected Uri getContentUri() {
        // Every load uses the same fixed query parameters, so page 0 is always requested.
        return SearchProvider.WFM_CONTENT_URI.buildUpon()
                .appendQueryParameter(
                        "Page",
                        "0")
                .appendQueryParameter(
                        "logpagecode", "false")
                .appendQueryParameter(
                        "Flags",
                        "8").build();
    }

    @Override
    protected String[] getProjection() {
        return WhoFavoritedMeProfile.getContentProjection();
    }

    @Override
    protected String getSortOrder() {
        // Oldest favorites first, ordered by CreateTimestamp.
        return "CreateTimestamp ASC";
    }

    @Override
    protected IntentFilter createFilter() {
        // Matches GET broadcasts in the WHOS_FAVORITED_ME category.
        IntentFilter filter = new IntentFilter(
                "com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.WHOS_FAVORITED_ME");
        return filter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_bottom_fragment;
    }

    @Override
    protected CursorAdapterBase createAdapter() {
        // The adapter starts with no cursor.
        return new WFMAdapter(getActivity(), null);
    }

    @Override
    protected void onHeaderClick(View view) {
        // Logs a header-selection analytics event, then opens the full who-favorited-me list.
        AnalyticsService.sendAnalytics(getActivity(), new AnalyticsData("Home:SelectWFMHeader"));
        WhoFavoritedMeList.start(getActivity());
    }

    @Override
    protected int getCount(Cursor cursor) {
        // The count is the total reported in the current cursor row, not the number of rows in the
        // cursor.
        return SearchProvider.getWhoFavoritedMeProfile(cursor).mNumberOfResults;
    }

    @Override
    protected void onItemClick(long userId) {
        // Only logs analytics; userId is not used here.
        AnalyticsService.sendAnalytics(getActivity(), new AnalyticsData("Home:SelectWFMProfile"));
    }

    @Override
    protected String getLoadingText() {
        return getString(R.string.label_loading_wfm);
    }

    public class WFMAdapter extends CursorAdapterBase {

        public WFMAdapter(Context context, Cursor c) {
            super(context, c, 10);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Builds the profile from the cursor's current row; a non-null image URL is rewritten
            // with type 2, while a null one is passed on as is, with no_img as the error image.
            WhoFavoritedMeProfile profile = SearchProvider.getWhoFavoritedMeProfile(cursor);

            BezelImageView2 profileImage = (BezelImageView2) view.findViewById(R.id.profile_image);

            String imgUrl = profile.mImageUrl;
            if (imgUrl != null) {
                imgUrl = ServerData.getImageUrlWithType(
                        imgUrl,
                        2);
            }
            profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            profileImage
                    .setImageUrl(imgUrl, MatchApplication.getInstance().getImageLoader());
            profileImage.setErrorImageResId(R.drawable.no_img);

            TextView handleText = (TextView) view.findViewById(R.id.handle);
            handleText.setText(profile.mHandle);
            TextView dateOrAgeLocation = (TextView) view
                    .findViewById(R.id.date_or_age_location);
            dateOrAgeLocation.setText(getString(R.string.label_date_location,
                    profile.mAge, profile.mLocation));
            TextView activityStatus = (TextView) view.findViewById(R.id.activity_status);
            // Only online members get orange bold status text; the status line shows mDaysAgo in
            // every case.
            if (profile.mOnlineNow) {
                activityStatus.setTextColor(getResources().getColor(R.color.orange));
                activityStatus.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            }
            activityStatus.setText(profile.mDaysAgo);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(profile.mHeadline);
        }
    }
}
