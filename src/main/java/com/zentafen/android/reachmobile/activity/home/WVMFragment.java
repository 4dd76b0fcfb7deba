/*
 * Shows who-viewed-me profiles as a section of the home screen. The HomeFragment overrides supply
 * the labels, the provider URI and projection, an ascending CreateTimestamp sort order and the
 * broadcast filter. WhoViewedMeAdapter turns each cursor row into a profile card. Clicks on the
 * header and on profiles are logged to analytics, and a header click also opens the full list
 * behind a subscription check.
 */
package com.zentafen.android.reachmobile.activity.home;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.WhoViewedMeProfile;
import com.zentafen.android.matchcore.provider.SearchProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.WhoViewedMeList;
import com.zentafen.android.reachmobile.view.BezelImageView2;

public class WVMFragment extends HomeFragment {

	@Override
	protected String getCountText() {
		// The result count is passed as the single format argument of label_wvm_count.
		Object[] formatArgs =  new Object[]{getResultCount()};
		return getString(R.string.label_wvm_count, formatArgs);
	}

	@Override
	protected boolean shouldShowHeader() {
		return false;
	}

	@Override
	protected String getNoDataTitle() {
		final Object[] formatArgs =  new Object[]{getNoDataTitleArgument()};
		return getString(R.string.label_wvm_no_data_title, formatArgs);
	}

	@Override
	protected String getNoDataMessage() {
		return getString(R.string.label_wvm_no_data_message);
	}

	@Override
	protected String getRegSubTitle() {
		return getString(R.string.label_wvm_reg_sub_title);
	}

	@Override
	protected String getRegMessage() {
		return getString(R.string.label_wvm_reg_message);
	}

	@Override
	protected Uri getContentUri() {
		// Requests page 0 with page-code logging turned off; WinkFragment sends the same three
		// query parameters to its own provider.
		return SearchProvider.WVM_CONTENT_URI.buildUpon()
				.appendQueryParameter("Page", "0")
				.appendQueryParameter("logpagecode", "false")
				.appendQueryParameter("Flags", "8")
				.build();
	}

	@Override
	protected String[] getProjection() {
		return WhoViewedMeProfile.getContentProjection();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected String getSortOrder() {
		return "CreateTimestamp ASC";
	}

	@Override
	protected IntentFilter createIntentFilter() {
		// Matches only broadcasts that carry the GET action together with the who-viewed-me
		// category.
		final IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.GET");
		intentFilter.addCategory("com.zentafen.intent.category.WHOS_VIEWED_ME");
		return intentFilter;
	}

	@Override
	protected CursorAdapterBase createAdapter() {
		return new WhoViewedMeAdapter(getActivity(), null);
	}

	@Override
	protected void onHeaderClick(View view) {
        // Logs the header selection before opening the list.
        AnalyticsService.sendAnalytics(getActivity(), new AnalyticsData("Home:SelectWVMHeader"));
		WhoViewedMeList.launch(getActivity());
	}

	@Override
	protected int getTotalCount(Cursor cursor) {
		// The total is read from the mNumberOfResults field of the cursor's current row, not from
		// the cursor's row count.
		return SearchProvider.getWhoViewedMeProfile(cursor).mNumberOfResults;
	}
	
	@Override
    protected void onProfileClick(long targetMemberId){
		// Only records analytics; this override opens no screen itself.
		AnalyticsService.sendAnalytics(getActivity(), new AnalyticsData("Home:SelectWVMProfile"));
    }

	@Override
	protected String getLoadingText() {
		return getString(R.string.label_loading_wvm);
	}

	public class WhoViewedMeAdapter extends CursorAdapterBase{

		public WhoViewedMeAdapter(Context context, Cursor c) {
			super(context, c, 10);
		}
		
		@Override
		public void bindView2(View view, Context context, Cursor cursor) {
			// Each row becomes a WhoViewedMeProfile, and its image, handle, age and location,
			// activity status and headline are written into the card's views.
			WhoViewedMeProfile wvmProfile = SearchProvider.getWhoViewedMeProfile(cursor);
			
			BezelImageView2 imageView = (BezelImageView2) view.findViewById(R.id.profile_image);
			String url = wvmProfile.mImageUrl;
			// Only a present URL is rewritten to image type 2; a null URL is passed to setImageUrl
			// as it is.
			if (url != null)
			{
				url = ServerData.getImageUrlWithType(wvmProfile.mImageUrl, 2);
			}
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Uses the application's shared image loader, whereas WinkProfileAdapter builds its
			// own.
			imageView.setImageUrl(url, ((MatchApplication)getActivity().getApplication()).getImageLoader());
            imageView.setErrorImageResId(R.drawable.no_img);
			
            TextView textView = (TextView) view.findViewById(R.id.handle);
            textView.setText(wvmProfile.mHandle);
			
			textView = (TextView) view.findViewById(R.id.date_or_age_location);
			textView.setText(getString(R.string.label_date_location, wvmProfile.mAge, wvmProfile.mLocation));
			
			textView = (TextView) view.findViewById(R.id.activity_status);
			// Online members get orange bold status text; the text shown is always mDaysAgo.
			if (wvmProfile.mOnlineNow)
			{
				textView.setTextColor(getResources().getColor(R.color.orange));
				textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			}
			textView.setText(wvmProfile.mDaysAgo);
			
			textView = (TextView) view.findViewById(R.id.title);
			textView.setText(wvmProfile.mHeadline);
		}
	}
}
