/*
 * Shows received winks on the home screen in two ways. WinkProfileAdapter binds the HomeFragment
 * list row by row from WinkProvider. A custom header holds a gallery, fed by WinkGalleryAdapter,
 * that shows up to four spotlight images loaded separately by loadWinks. The spotlight receiver is
 * registered in onResume and unregistered in onPause, and every resume restarts the spotlight
 * load. On each cursor reset or change, refreshLayout attaches the gallery adapter, picks the
 * subtitle by whether spotlight data exists, and adds the header to the content layout, while
 * gallery taps come back through onItemClick.
 */
package com.zentafen.android.reachmobile.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.WinkProfile;
import com.zentafen.android.matchcore.provider.SpotlightProvider;
import com.zentafen.android.matchcore.provider.WinkProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.utility.LruBitmapCache;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.SearchList;
import com.zentafen.android.reachmobile.activity.WinksList;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;
import com.zentafen.android.reachmobile.view.AsyncImageView;
import com.zentafen.android.reachmobile.view.BezelImageView2;
import com.zentafen.android.reachmobile.view.home.HomeRegWinksLayout;
import com.zentafen.android.reachmobile.view.home.WinkItemClickListener;

import java.text.DateFormat;
import java.util.concurrent.locks.ReentrantLock;

public class WinkFragment extends HomeFragment implements WinkItemClickListener {
    
    static final String TAG = WinkFragment.class.getSimpleName();
    
    WinkGalleryAdapter adapter;
    ReentrantLock lock = new ReentrantLock(true);
    /**
     * Holds the most recent spotlight loader; every loadWinks call replaces it.
     */
    CursorLoader loader;
    private HomeRegWinksLayout regWinksLayout;
    /**
     * Created with the fragment, but registered only between onResume and onPause.
     */
    public BroadcastReceiver receiver = new SpotlightReceiver(this);
    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // refreshLayout calls adapter.getCount() without a null check, so this adapter must exist
        // before the first cursor callback; it starts with no cursor.
        adapter = new WinkGalleryAdapter(getActivity(), null, this);
      
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // re-registering receiver for spotlight
        final IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.GET");
        intentFilter.addCategory("com.zentafen.intent.category.SPOTLIGHT_PROFILE");
        // This registration is paired with unregisterReceiver in onPause. Android throws when a
        // receiver is unregistered without being registered, so the two calls must stay balanced.
        getActivity().registerReceiver(receiver, intentFilter);
        
        // The gallery adapter is notified only when the base cursor exists, is open and is empty;
        // isClosed is checked first so getCount is never called on a closed cursor.
        if(cursorHolder != null && cursorHolder.getCurrentCursor() != null && !cursorHolder.getCurrentCursor().isClosed() && cursorHolder.getCurrentCursor().getCount() == 0 && adapter != null)
        {        
            adapter.notifyDataSetChanged();
        }
        // Every resume starts a fresh spotlight load, so the gallery is refreshed on each return
        // to the fragment.
        loadWinks();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    public class WinkProfileAdapter extends CursorAdapterBase{
        
        private ImageLoader imageLoader ;
        
        public WinkProfileAdapter(Context context, Cursor c) {
            super(context, c, 10);
            // Each adapter instance builds its own ImageLoader with a new LruBitmapCache, so its
            // cached bitmaps are not shared with other adapters.
            imageLoader = new ImageLoader(MatchApplication.getInstance().getRequestQueue(), new LruBitmapCache());
        }
        
        @Override
        public void bindView2(View view, Context context, Cursor cursor) {
            // Each row becomes a WinkProfile whose image, handle, age and location, activity
            // status and received date fill the card.
            WinkProfile winkProfile = WinkProvider.getWinkProfile(cursor);
            
            //set profile image
            BezelImageView2 imageView = (BezelImageView2) view.findViewById(R.id.profile_image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageUrl(ServerData.getImageUrlWithType(winkProfile.mImageUrl, 2), imageLoader);
            imageView.setErrorImageResId(R.drawable.no_img);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            
            //set handle to label
            TextView textView = (TextView) view.findViewById(R.id.handle);
            textView.setText(winkProfile.mHandle);
            
            //set age and location
            textView = (TextView) view.findViewById(R.id.date_or_age_location);
            textView.setText(getString(R.string.label_date_location, winkProfile.mAge, winkProfile.mLocation));
            
            //set activity status
            textView = (TextView) view.findViewById(R.id.activity_status);
            // Online members get orange bold status text; the text shown is always mDaysAgo.
            if (winkProfile.mOnlineNow)
            {
                textView.setTextColor(getResources().getColor(R.color.orange));
                textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            }
            textView.setText(winkProfile.mDaysAgo);
            
            //set wink date
            textView = (TextView) view.findViewById(R.id.title);
            // The received date is formatted in the default locale's medium date style and follows
            // the txt_prefix_received text and a space.
            DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
            textView.setText(getString(R.string.txt_prefix_received) + " "+ format.format(winkProfile.mWinkReceivedDate ));
        }
    }
    
    /**
     * Turns the spotlight cursor into one gallery item showing up to four images. getCount reports
     * 1 whenever the cursor has any rows, and bindView reads the current row and then advances the
     * cursor itself to fill slots two to four. Every image shares one GalleryImageClickListener.
     */
    public static class WinkGalleryAdapter extends CursorAdapter {

        WinkItemClickListener listener;
        
        private View.OnClickListener itemClickListener = new GalleryImageClickListener(this);
        
        public WinkGalleryAdapter(Context context, Cursor c, WinkItemClickListener listener) {
            // The true argument turns on auto-requery for the cursor.
            super(context, c, true);
            this.listener = listener;
        }
        
        @Override
        public void bindView(View convertView, Context context, Cursor cursor) { 
            //set first profile
            MiniProfileBase miniProfile = SpotlightProvider.getMiniProfileBase(cursor);
            AsyncImageView imageView;
            imageView = (AsyncImageView) convertView.findViewById(R.id.profile_image_1);
            imageView.setOnClickListener(itemClickListener);
            imageView.setImageUrl(miniProfile.mImageUrl, 2);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            
            //set second profile if exists
            if (cursor.moveToNext()) {
                MiniProfileBase wink = SpotlightProvider.getMiniProfileBase(cursor);

                imageView = (AsyncImageView) convertView.findViewById(R.id.profile_image_2);
                imageView.setOnClickListener(itemClickListener);
                imageView.setImageUrl(wink.mImageUrl, 2);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } 
            
            //set third profile if exists
            if (cursor.moveToNext()) {
                MiniProfileBase wink = SpotlightProvider.getMiniProfileBase(cursor);

                imageView = (AsyncImageView) convertView.findViewById(R.id.profile_image_3);
                imageView.setOnClickListener(itemClickListener);
                imageView.setImageUrl(wink.mImageUrl, 2);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } 
            
            //set fourth profile if exists
            if (cursor.moveToNext()) {
                MiniProfileBase wink = SpotlightProvider.getMiniProfileBase(cursor);

                imageView = (AsyncImageView) convertView.findViewById(R.id.profile_image_4);
                imageView.setOnClickListener(itemClickListener);
                imageView.setImageUrl(wink.mImageUrl, 2);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } 
        }
        
        @Override
        public int getCount() {
            // For example, 3 spotlight rows give 1 and 0 rows give 0; refreshLayout uses this
            // value to choose the subtitle.
            return super.getCount() > 0 ? 1 : 0;
        }
        
        @Override
        public long getItemId(int position) {
            // Returns column 0 of the row at position as a long, or 0 when there is no cursor or
            // the position cannot be reached; onItemClick treats 0 as meaning no profile.
            return (getCursor() != null && getCursor().moveToPosition(position)) ? getCursor().getLong(0) : 0;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Because the parent is null, the root's XML layout parameters are not applied at
            // inflation.
            return inflater.inflate(R.layout.home_wink_gallery_item, null); 
        }
        
    }
    
    @Override
    protected String getCountText() {
        Object[] formatArgs =  new Object[]{getResultCount()};
        return getString(R.string.label_winks_count, formatArgs);
    }

	@Override
	protected boolean shouldShowHeader() {
		return false;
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
    protected String getTitleOverride() {
        return null;
    }

    @Override
    protected Uri getContentUri() {
        // Uses the same page, flag and logging parameters as WVMFragment, but against
        // WinkProvider.
        return WinkProvider.CONTENT_URI.buildUpon()
                .appendQueryParameter("Page", "0")
                .appendQueryParameter("Flags", "8")
                .appendQueryParameter("logpagecode", "false")
                .build();
    }

    @Override
    protected String[] getProjection() {
        return WinkProfile.getContentProjection();
    }

    @Override
    protected String getSortOrder() {
      return "CreateTimestamp ASC";    
    }

    @Override
    protected IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.GET");
        intentFilter.addCategory("com.zentafen.intent.category.WINK");
        return intentFilter;
    }
    
    @Override
    protected void onCursorReset() {
        // A reset and a change both rebuild the header in the same way.
        refreshLayout();
    }

    @Override
    protected void onCursorChanged() {
        refreshLayout();
    }

	@Override
	protected CursorAdapterBase createAdapter() {
		return new WinkProfileAdapter(getActivity(), null);
	}

    /**
     * Lazily inflates the registered-user winks layout (home_reg_winks).
     * 
     * @return the registered-user winks layout
     */
    private HomeRegWinksLayout getRegWinksLayout() {

        if (regWinksLayout == null) {
            // Because the parent is null, the root's XML layout parameters stay unused until the
            // view is added somewhere, which is why refreshLayout may set parameters explicitly.
            regWinksLayout = (HomeRegWinksLayout) getActivity().getLayoutInflater().inflate(R.layout.home_reg_winks, null);
        }
        return regWinksLayout;
    }
    
    @Override
    protected boolean hasCustomHeader() {
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.refresh_menu_item:
                // The refresh item restarts the spotlight load and then still falls through to the
                // superclass.
                loadWinks();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadWinks(){
        final WinkLoaderCallbacks loaderCallbacks = new WinkLoaderCallbacks(this);
        if (loader != null) {
            loader.reset();
        }
        // Each call builds a new CursorLoader and WinkLoaderCallbacks and stores the loader in the
        // field. A PageSize of 4 matches the four image slots of the single gallery item.
        loader = new CursorLoader(getActivity(), SpotlightProvider.WINKS_NODATA_SPOTLIGHT_CONTENT_URI.buildUpon()
                .appendQueryParameter("Page", "0")
                .appendQueryParameter("PageSize", "4")
                .appendQueryParameter("logpagecode", "false")
                .appendQueryParameter("Flags", "8")
                .build(), 
                SpotlightProvider.SPOTLIGHT_CONTENT_PROJECTION, 
                null, 
                null, 
                "CreateTimestamp ASC");
        
        // The callbacks are registered with id 0 before startLoading, so the first result reaches
        // them.
        loader.registerListener(0, loaderCallbacks);
        loader.startLoading();
    }
    
    private void refreshLayout() {
        // The no-data action button is always hidden, and the title shows the member's wink count.
        getNoDataLayout().getNoDataActionButton().setVisibility(View.GONE);
        getRegWinksLayout().getTitle().setText(getString(R.string.label_winks_count, getResultCount()));
        // The gallery adapter is attached only while the gallery has none, so repeated refreshes
        // keep the same adapter.
        if (getRegWinksLayout().getGallery().getAdapter() == null) {
            getRegWinksLayout().getGallery().setAdapter(adapter);
        }
        // If adapter.getCount() is 1 (any spotlight rows), the with-data subtitle is shown. If it
        // is 0, the no-data subtitle is shown and the header gets full width with wrapped height.
        if (adapter.getCount() > 0) {
            getRegWinksLayout().getSubTitle().setText(getString(R.string.label_winks_reg_sub_title));
        } else {
            
            getRegWinksLayout().getSubTitle().setText(getString(R.string.label_winks_reg_sub_title_no_data));
            
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            getRegWinksLayout().setLayoutParams(layoutParams);
        }

        getContentLayout().addView(getRegWinksLayout());        
    }

    @Override
    public void onItemClick(View v, int position, long id) {
        // An id of 0 means no spotlight profile, so a search opens instead; any other id opens
        // that member's profile.
        if (id != 0) {
            ProfileNavigator.openProfile(getActivity(), id, 2);
        } else {
            SearchList.startSearch(getActivity());
        }
    }

    @Override
    protected void onHeaderClick(View view){
        AnalyticsService.sendAnalytics(getActivity(), new AnalyticsData("Home:SelectWinksHeader"));
        WinksList.launch(getActivity());
    }
    
    @Override
    protected int getTotalCount(Cursor cursor) {
        return WinkProvider.getWinkProfile(cursor).mNumberOfResults;
    }
    
    @Override
    protected String getNewItemsLabel(){
        // For example, loaded data with 5 results and mNewWinks of 3 gives btn_new_items formatted
        // with 3. If any check fails, including null new-item counts, the label is an empty
        // string.
        if (isDataLoaded() && getResultCount() > 0
                && getNewItemCounts() != null
                && getNewItemCounts().mNewWinks > 0)
        {
        	Object[] formatArgs =  new Object[]{getNewItemCounts().mNewWinks};
            return getString(R.string.btn_new_items, formatArgs);
        }
        else {
        	return "";
        }
    }
    
    @Override
    protected void onProfileClick(long targetMemberId){
    	// Only records analytics; opening the profile is not done here.
    	AnalyticsService.sendAnalytics(getActivity(), new AnalyticsData("Home:SelectWinksProfile"));
    }

	@Override
	protected String getLoadingText() {
		return getString(R.string.label_loading_winks);
	}


    /**
     * Shared by the four gallery pictures: picture n stands for row n-1 of the spotlight cursor.
     */
    static class GalleryImageClickListener implements View.OnClickListener {
        private final WinkGalleryAdapter adapter;

        GalleryImageClickListener(WinkGalleryAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            int position;
            if (v.getId() == R.id.profile_image_2) {
                position = 1;
            } else if (v.getId() == R.id.profile_image_3) {
                position = 2;
            } else if (v.getId() == R.id.profile_image_4) {
                position = 3;
            } else {
                position = 0;
            }
            adapter.listener.onItemClick(v, position, adapter.getItemId(position));
        }
    }

    /**
     * Told when the spotlight service has answered; on an error the spotlight load is stopped, so
     * the gallery keeps what it shows.
     */
    static class SpotlightReceiver extends BroadcastReceiver {
        private final WinkFragment fragment;

        SpotlightReceiver(WinkFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchLog.e(TAG, "Spotlight load failed");
                if (fragment.loader != null) {
                    fragment.loader.stopLoading();
                }
            } else if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hands each spotlight cursor to the gallery adapter and rebuilds the header. As in the list
     * panels, the second delivery (the server's answer) stops the loader; deliveries of a loader
     * replaced by a later loadWinks are dropped.
     */
    static class WinkLoaderCallbacks implements Loader.OnLoadCompleteListener<Cursor> {
        private final WinkFragment fragment;
        private int deliveries;

        WinkLoaderCallbacks(WinkFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
            if (loader != fragment.loader) {
                loader.stopLoading();
                return;
            }
            if (++deliveries >= 2) {
                loader.stopLoading();
            }
            fragment.adapter.swapCursor(data);
            ViewGroup content = fragment.getContentLayout();
            if (fragment.isAdded() && content != null) {
                // The header is rebuilt in place, above the wink rows.
                int index = content.indexOfChild(fragment.getRegWinksLayout());
                content.removeView(fragment.getRegWinksLayout());
                fragment.refreshLayout();
                if (index >= 0) {
                    content.removeView(fragment.getRegWinksLayout());
                    content.addView(fragment.getRegWinksLayout(), index);
                }
            }
        }
    }
}
