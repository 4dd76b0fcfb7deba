/*
 * Lists the user's photos that received likes: each row shows the photo, like count, caption and
 * last-liked date, plus a nested HorizontalListView of the senders' pictures. onResume requests
 * data when the last request is older than ten minutes, and a swipe refresh requests it again. The
 * answer arrives as a broadcast caught by LikesBroadcastReceiver, which is registered in
 * onViewCreated and unregistered in onDestroyView. The receiver stores the list and either builds
 * a new LikesReceivedAdapter or shows the empty state. The empty state's button leads to search or
 * to profile editing, depending on the profile status.
 */
package com.zentafen.android.reachmobile.activity.photolikeslist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zentafen.android.matchcore.dto.LikeReceived;
import com.zentafen.android.matchcore.dto.LikesReceivedProfile2;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileStatus;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.sync.LikesReceivedService;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.RefreshTimer;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchListFragment;
import com.zentafen.android.reachmobile.activity.myprofile.MyProfileNavigator;
import com.zentafen.android.reachmobile.view.BezelImageView2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LikesReceivedFragment extends MatchListFragment {
    protected static final String TAG = LikesReceivedFragment.class
            .getSimpleName();

    /**
     * Null until the first broadcast arrives; onResume treats null and empty alike.
     */
    ArrayList<LikesReceivedProfile2> likes;

    public BroadcastReceiver receiver = new LikesBroadcastReceiver(this);

    /**
     * Formats last-liked dates as an abbreviated month followed by a two-digit day.
     */
    final static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
    /**
     * Used only when useSampleData is set; one entry is empty, so a row can still end up with a
     * blank caption.
     */
    final static String[] sampleCaptions = {
            "Now is the time for all good men to come to the aid of all man kind",
            "My trip to Europe", "",
            "Having a great time in the Bahamas", "Wishing you were here!",
            "Taking a walk on the boulevard... the dirty boulevard",
            "This is a super long text line that is wayyyy over the text limit. We don't even allow captions this long"};
    
    static boolean useSampleData = false;

    /**
     * Relative image paths cycled through by sampleIndex in both adapters when useSampleData is
     * set.
     */
    static final String[] samplePhotoUrls = {
        "/63/00/176196300Z.jpeg", 
        "/69/65/164056965Z.jpeg",
        "/63/57/151916357Z.jpeg", 
        "/25/02/165852502Z.jpeg", 
        "/36/13/70873613X.jpeg", 
        "/14/30/94541430A.jpeg", 
        "/62/70/165866270Z.jpeg", 
        "/19/14/176481914Z.jpeg", 
        "/04/24/155700424V.jpeg", 
        "/60/76/158786076A.jpeg", 
        "/30/10/46343010U.jpeg", 
        "/37/82/168603782X.jpeg", 
        "/08/86/158920886S.jpeg",
        };
    
    
    private LikesReceivedAdapter adapter;

    /**
     * Starting at 0 makes the first onResume see the data as stale and request it.
     */
    long lastRefreshTime = 0;
    
    private boolean showSearch;
    Profile currentProfile;

    private TextView noDataTitle;
    private TextView noDataText;
    private Button searchButton;
	/**
	 * Shared by the row adapter and the nested photo adapter, so both advance the same counter.
	 */
	int sampleIndex = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.likes_received_frag_layout,
                container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        MatchLog.i(TAG, "onViewCreated");

        // The inherited swipeRefreshLayout wraps the list; startRefresh runs when the user pulls
        // it.
        swipeRefreshLayout = (SwipeRefreshLayout) v
                .findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Registration failures are ignored; the matching unregister happens in onDestroyView.
        try {
            getActivity().registerReceiver(receiver,
                    buildReceiverFilter());
        } catch (Exception e1) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The empty state is shown while likes is still unset, even if a request has just been
        // sent; the receiver replaces it once data arrives.
        if (isStale()) {
            requestLikes();
        }

        if (likes == null || likes.size() == 0) {
            showNoDataView();
        } 
    }
    
    /**
     * Uses a threshold of 600,000 ms: a request made 9 minutes ago is fresh, and one made 11
     * minutes ago is stale.
     */
    boolean isStale(){
        long now = new Date().getTime();
        long delta = now - lastRefreshTime;
        
        // Stale if > 10 minutes
        return (delta > (10 * 60 * 1000));
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        MatchLog.v(TAG, "LikeReceivedFrag::onListItemClick... position="
                + position);
    }

    /**
     * Builds a fresh adapter over likes on every answer; likes must already be set, which the
     * receiver does before calling here.
     */
    final void onPhotosLoaded(){
        MatchLog.v(TAG, "Photos loaded successfully! Received "
                + likes.size() + " photos.");
        
        adapter = new LikesReceivedAdapter(getActivity(),
                R.id.plr_photo_caption, likes);
        setListAdapter(adapter);
        
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void requestLikes(){
        // The time is recorded when the request is sent, not when the answer arrives, so the
        // ten-minute window counts from the request.
        lastRefreshTime = new Date().getTime();
        LikesReceivedService.getReceivedPhotosLikes(getActivity());
    }
    
    /**
     * Binds one row and reuses convertView with its ViewHolder tag when given; reused rows have
     * their texts cleared before new values are set.
     */
    protected View getItemView(int position, View convertView, ViewGroup parent,
            ArrayList<LikesReceivedProfile2> likes, Context context) {

        final LikesReceivedProfile2 profile = likes.get(position);
        ViewHolder h;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.likes_received_vert_item, parent, false);

            h = new ViewHolder();
            h.photoGallery = (HorizontalListView) convertView
                    .findViewById(R.id.subListview);
            h.likesCountText = (TextView) convertView
                    .findViewById(R.id.plr_number_of_likes);
            h.captionText = (TextView) convertView
                    .findViewById(R.id.plr_photo_caption);
            h.lastLikedText = (TextView) convertView
                    .findViewById(R.id.plr_last_like_date);
            h.photoImage = (BezelImageView2) convertView
                    .findViewById(R.id.plr_profile_image);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
            if (h != null){
                h.clearTexts();
            }
        }

        if (h.photoGallery != null) {
            // connect the nested list
            HorizontalPhotoAdapter photoAdapter = new HorizontalPhotoAdapter(context,
                    R.id.plr_gallery_pic_horz, profile.getLikes());
            h.photoGallery.setAdapter(photoAdapter);
            h.photoGallery
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            MatchLog.v(TAG, "onCreateView::onItemClick pos="
                                    + position);
                            LikesReceivedFragment.this.onListItemClick(null, view, position,
                                    id);
                        }
                    });
        }

        int nLikes = profile.getLikes().size();
        // Only counts above 1 use the plural string, so 1 reads singular while 0 and 2 read
        // plural.
        int resId = nLikes > 1 ? R.string.likes_count_plural_v1 : R.string.likes_count_singular_v1; 
        String likesStr = "" + nLikes + " "
                + getResources().getString(resId) ;
        h.likesCountText.setText(likesStr);
        
        String photoCaption = profile.getPhotoCaption();
        // A missing or empty caption becomes "", or a random sample caption when sample data is
        // on.
        if (photoCaption == null || photoCaption.length()==0){
            photoCaption = "";
            if (useSampleData){
                photoCaption = randomCaption();
            }
        }
        if (photoCaption != null && photoCaption.length() > 0){
            h.captionText.setText(photoCaption);
        } else {
            // remove the previous value (if necessary)
            if (h != null && h.captionText != null){
                h.captionText.setText("");
            }
        }
        
        
        Date lastLikedDate = profile.getLastLikedDate();
        // A row without a last-liked date gets an empty label.
        String likedDateStr = lastLikedDate == null ? "" : context.getString(R.string.last_liked) + " " + dateFormat.format(lastLikedDate);
        h.lastLikedText.setText(likedDateStr);

        String photoUrl = profile.getPhotoUrl();
        MatchLog.v(TAG, TAG + "::getView() photoCaption="
                + photoCaption + ", likedPhotoUrl=" + photoUrl);

        String imageUrl = null;
        // The index advances before it is read, so the first sample used is index 1; with 13
        // paths, index 12 steps to 13 and wraps to 0.
        if (useSampleData) {
            sampleIndex++;
            if (sampleIndex >= samplePhotoUrls.length){
                sampleIndex = 0;
            }
            imageUrl = samplePhotoUrls[sampleIndex]; 
        } else {
            // Otherwise the profile's photo path is appended to a fixed base address before type 2
            // is applied by getImageUrlWithType.
            imageUrl = "http://pictures.example/photos400/" + photoUrl;
        }

        h.photoImage.setImageUrl(
            ServerData.getImageUrlWithType(imageUrl, 2),
            MatchApplication.getInstance().getImageLoader());
        h.photoImage.setErrorImageResId(R.drawable.no_img);
        h.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        
        // Tapping the row casts the host activity to PhotoLikesList and passes the profile and its
        // image view for the detail screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoLikesList) getActivity()).openPhotoDetail(profile,
                        v.findViewById(R.id.plr_profile_image));
            }
        });

        return convertView;
    }

    /**
     * Delegates each row to getItemView and counts from its own list, which is the same list
     * handed to ArrayAdapter.
     */
    public class LikesReceivedAdapter extends ArrayAdapter<LikesReceivedProfile2> {
        Context context;
        ArrayList<LikesReceivedProfile2> likes = null;
        int resourceId;

        public LikesReceivedAdapter(Context context, int resourceId,
                ArrayList<LikesReceivedProfile2> likes) {

            super(context, resourceId, likes);
            this.resourceId = resourceId;
            this.context = context;
            this.likes = likes;
        }

        @Override
        public void setNotifyOnChange(boolean notifyOnChanges){
            super.setNotifyOnChange(notifyOnChanges);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent, likes, context);
        }
        
        @Override
        public int getCount(){
            return likes.size();
        }
    }

    /**
     * Caches the row's child views in the row's tag so a reused row skips the findViewById
     * lookups.
     */
    public class ViewHolder {
        HorizontalListView photoGallery;
        BezelImageView2 photoImage;
        TextView likesCountText;
        TextView captionText;
        TextView lastLikedText;

        /**
         * Blanks all three labels of a reused row so no old value shows through; any exception
         * while doing so is swallowed.
         */
        void clearTexts(){
            try {
            if (likesCountText != null){
                likesCountText.setText("");
            }
            if (captionText != null){
                captionText.setText("");
            }
            if (lastLikedText != null){
                lastLikedText.setText("");
            }
            } catch (Exception ex){
            }
        }
    }

    @Override
    protected void startRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        requestLikes();
    }
    
    public void onNoDataButtonClick(){
        // showSearch is set to true by showNoDataView and set back to false by
        // showCreateProfileState.
        if (showSearch){
            openSearch();
        } else {
            openEditProfile();
        }
    }

    final void showNoDataView() {

        // Looks the views up from the fragment root on every call. showSearch starts as true, so
        // if there is no current profile the button opens search and the labels keep their layout
        // text.
        View v = getView();

        noDataText = (TextView) v.findViewById(R.id.no_data_text);
        noDataTitle = (TextView) v.findViewById(R.id.no_data_title);
        searchButton = (Button) v.findViewById(R.id.search_button);
        showSearch = true;

        
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoDataButtonClick();
            }
        });
        
        ProfileStatus profileStatus = ProfileStatus
                .getProfileStatus(getActivity());
        MatchLog.i(TAG, "Method: displayNoDataView()");
        currentProfile = ProfileProvider
                .getCurrentUserProfileRefreshedWithin5Min(getActivity());
        
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoDataButtonClick();
            }
        });
        
        // An unsubmitted profile gets the create-profile state; a submitted one gets the search
        // button.
        if (currentProfile != null) {
            if (!profileStatus.isSubmitted) {
                showCreateProfileState();
            } else {
                showSearchButton();
            }
        }

        // Hiding the swipe layout hides the list too; the receiver makes it visible again when
        // data arrives.
        if (swipeRefreshLayout != null){
            swipeRefreshLayout.setVisibility(View.GONE);
        }
        
        v.setVisibility(View.VISIBLE);
    }

    private void showSearchButton() {
        MatchLog.i(TAG, "setting search button");
        showSearch = true;
        noDataTitle.setText(R.string.title_likesreceived_no_data_v2);
        noDataText.setText(R.string.txt_likesreceived_no_data);
        searchButton.setBackgroundResource(R.drawable.button_blue);
        searchButton.setText(R.string.btn_search);
        
    }

    public void showCreateProfileState() {
        MatchLog.i(TAG, "Method: setEditProfileType()");
        showSearch = false;
        noDataTitle.setText(R.string.title_likesreceived_no_data_v2);
        noDataText.setText(R.string.txt_likesreceived_empty_state);

        // A profile with answered questions gets a finish-profile button; otherwise it gets a
        // create-profile button.
        if (currentProfile.mHasProfileQuestionsAnswered) {
            searchButton.setText(R.string.btn_finish_profile);
            searchButton.setBackgroundResource(R.drawable.button_orange);
            MatchLog.i(TAG, "setting finish button");
        } else {
            searchButton
                    .setBackgroundResource(R.drawable.button_green_no_white_border);
            searchButton.setText(R.string.btn_create_profile);
            MatchLog.i(TAG, "setting create button");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unregistering a receiver that was never registered, for example because registration
            // failed above, throws; the exception is only printed.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception illegalArg) {
            illegalArg.printStackTrace();
        }
    }
    
    private void openEditProfile() {
        // Removes this fragment's tag from RefreshTimer before opening the profile screen with 9.
        RefreshTimer.removeTagFromMap(TAG);
        MyProfileNavigator.open(getActivity(), 9);
    }

    public void openSearch() {
        FragmentActivity activity = getActivity();
        if (activity instanceof PhotoLikesList){
            PhotoLikesList likesActivity = (PhotoLikesList) activity;
            likesActivity.openSearch(getView());
        }
    }

    /**
     * A broadcast matches only if it has this action and carries no category other than this one.
     */
    public static IntentFilter buildReceiverFilter() {

        IntentFilter filter = new IntentFilter(
                "com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES_RECEIVED");

        return filter;
    }

    public static String randomCaption(){
		// Math.random() * 100 lies in [0, 100), and the modulo maps it to 0..6. For example, 0.53
		// gives 53, and 53 % 7 is 4, which selects "Wishing you were here!".
		int i = (int) (Math.random() * 100 % (sampleCaptions.length));

		return sampleCaptions[i];
    }
    

    /**
     * Supplies the senders' pictures for the nested strip, inflating a new item view on every call
     * instead of using convertView.
     */
    private class HorizontalPhotoAdapter extends ArrayAdapter<LikeReceived> {
        private ArrayList<LikeReceived> likes = null;
        private Context context;

        public HorizontalPhotoAdapter(Context context, int resourceId,
                ArrayList<LikeReceived> likes) {

            super(context, resourceId, likes);
            this.context = context;
            this.likes = likes;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MatchLog.v(TAG, "HorzAdapter::getView(" + position + ", convView="
                    + convertView + ", parent=" + parent);
            View rowView = LayoutInflater.from(context).inflate(R.layout.likes_received_horz_item, parent, false);

            LikeReceived item = likes.get(position);
            NetworkImageView imageView = (NetworkImageView) rowView
                    .findViewById(R.id.plr_gallery_pic_horz);

            String imageUrl;
            // A missing item or sender URL leaves the URL null, and null is passed unchanged
            // instead of going through getImageUrlWithType.
            if (item != null && item.getSenderPhotoUrl() != null) {
                imageUrl = item.getSenderPhotoUrl();
            } else {
                imageUrl = null;
            }
            MatchLog.v(TAG, TAG + "::getHorzView() photoSenderUrl"
                    + imageUrl);

            // In sample mode a sample path replaces the sender's URL, even when that URL is null.
            if (useSampleData) {
                sampleIndex++;
                if (sampleIndex >= samplePhotoUrls.length){
                    sampleIndex = 0;
                }
                imageUrl = samplePhotoUrls[sampleIndex]; 
            } 
                    
            imageView.setImageUrl(imageUrl!=null ? ServerData.getImageUrlWithType(imageUrl, 3) : imageUrl,
                MatchApplication.getInstance().getImageLoader());
            imageView.setErrorImageResId(R.drawable.no_img);

            return rowView;
        }

    }

    /**
     * Takes the liked photos LikesReceivedService answers with: the list is shown, or the empty
     * state when there are none.
     */
    static class LikesBroadcastReceiver extends BroadcastReceiver {
        private final LikesReceivedFragment fragment;

        LikesBroadcastReceiver(LikesReceivedFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Answers that arrive after the fragment is detached, or before it has a view, are
            // dropped, because showNoDataView reads from getView.
            if (!fragment.isAdded() || fragment.getView() == null) {
                return;
            }
            if (fragment.swipeRefreshLayout != null) {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
            // On an error, the handler is shown and the method returns, leaving the previous likes
            // and screen unchanged.
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                ErrorHandler.handleError(fragment.getActivity(), error, null);
                return;
            }
            ArrayList<LikesReceivedProfile2> likes = intent.getParcelableArrayListExtra("photolike");
            // A missing list is treated as empty, so the empty state is shown.
            fragment.likes = likes != null ? likes : new ArrayList<LikesReceivedProfile2>();
            if (fragment.likes.isEmpty()) {
                fragment.showNoDataView();
            } else {
                // Undoes the hiding done by showNoDataView so the list becomes visible again.
                if (fragment.swipeRefreshLayout != null) {
                    fragment.swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
                fragment.onPhotosLoaded();
            }
        }
    }
}
