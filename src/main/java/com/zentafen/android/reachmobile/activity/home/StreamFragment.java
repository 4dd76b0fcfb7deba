/*
 * Shows a scrollable stream of member profiles with photos, where the user can like a photo, type
 * and send an inline comment, or open the member's gallery or profile. onViewCreated asks
 * StreamService for data; the answer comes back as a broadcast that StreamReceiver handles only
 * between onResume and onPause. Each batch replaces mProfiles, resets the per-row liked and sent
 * flags, and builds a fresh StreamAdapter. StreamAdapter binds recycled rows through ViewHolder
 * and keeps unsent comment text in mDrafts, keyed by photo guid, so drafts outlive adapter
 * rebuilds. RefreshTimer, keyed by TAG, decides whether a resume triggers a new request.
 */
package com.zentafen.android.reachmobile.activity.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileStatus;
import com.zentafen.android.matchcore.dto.StreamProfile;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.PhotoCommentService;
import com.zentafen.android.matchcore.sync.PhotoLikeService;
import com.zentafen.android.matchcore.sync.StreamService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.RefreshTimer;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchFragmentActivity;
import com.zentafen.android.reachmobile.activity.MatchListFragment;
import com.zentafen.android.reachmobile.activity.SubscriptionView;
import com.zentafen.android.reachmobile.activity.photogallery.PhotoGallery;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;
import com.zentafen.android.reachmobile.view.AsyncImageView;
import com.zentafen.android.reachmobile.view.BezelImageView2;

import java.util.ArrayList;
import java.util.HashMap;

public class StreamFragment extends MatchListFragment implements
        AsyncImageView.ImageListener {

    /**
     * Used both as the log tag and as the key this screen uses with RefreshTimer.
     */
    public static String TAG = StreamFragment.class.getSimpleName();
    /**
     * These three static fields are filled by sendComment when a non-subscriber tries to comment,
     * just before the subscription screen opens, so they outlive this fragment instance.
     */
    private static String pendingComment;
    private static String pendingPhotoGuid;
    private static Long pendingUserId;
    /**
     * Read and cleared in onResume, so the pending-submit branch there runs at most once per set.
     */
    private static boolean pendingSubmit = false;
    /**
     * Row index recorded when a send did not go through; onResume reads it when pendingSubmit is
     * set.
     */
    private static int commentPosition = 0;
    private static String sentMessage;
    private ListView mListView;

    private Drawable mDefaultImage;
    private String mPronoun;
    private View mOverlayView;
    private BroadcastReceiver receiver;
    private User mUser;
    private Profile mProfile;
    /**
     * False until the first onResume finishes; every later resume rebuilds the list adapter.
     */
    boolean mHasResumed;
    private int mCurrentPage = 1;
    private int mLoadCount = 0;
    /**
     * The current batch, replaced as a whole by each broadcast; the adapter's getCount reads this
     * field directly.
     */
    ArrayList<StreamProfile> mProfiles = new ArrayList<StreamProfile>();
    /**
     * mLikedStates and mSentStates are indexed by row position and sized to the batch, so like and
     * sent marks are lost when a new batch arrives.
     */
    boolean[] mLikedStates;
    boolean[] mSentStates;
    /**
     * Unsent comment text keyed by photo guid; the adapter holds this same map, so text survives
     * setupListView creating a new adapter.
     */
    HashMap<String, String> mDrafts = new HashMap<String, String>();

    long mLastRefresh = 0;
    ImageLoader mImageLoader;
    /**
     * mScrollPos follows the first visible row while scrolling; onPause copies it here and
     * onResume restores from it.
     */
    protected int mSavedScrollPos;
    protected int mScrollPos;
    protected StreamAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One receiver per fragment, registered in onResume and unregistered in onPause.
        receiver = new StreamReceiver();
        RefreshTimer.canRefresh(TAG);
        mHasResumed = false;
        mImageLoader = MatchApplication.getInstance().getImageLoader();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.stream_list, null);
        mOverlayView = view.findViewById(R.id.overlay);
        // The overlay covers the list until StreamReceiver gets a batch; the error path leaves it
        // showing.
        mOverlayView.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = getListView();
        // The request goes out before onResume registers the receiver; its reply is only handled
        // if it arrives while the fragment is resumed.
        loadInitialStream();
        sentMessage = getResources().getString(R.string.msg_sent);
        mUser = UserProvider.getUser(getActivity());
        // The footer is added before setupListView sets the adapter.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer, null);
        getListView().addFooterView(footerView);
        // Case-insensitive, so "Female" or "FEMALE" picks the woman defaults; a null user or any
        // other value gets the man defaults and the "him" pronoun.
        if (mUser != null && mUser.mSeekingGender.toLowerCase().equalsIgnoreCase("female")) {
            //If user is seeking female
            mDefaultImage = getResources().getDrawable(R.drawable.default_woman_medium);
            mPronoun = getResources().getString(R.string.txt_her_lowercase);
        } else {
            //If user is seeking male
            mDefaultImage = getResources().getDrawable(R.drawable.default_man_medium);
            mPronoun = getResources().getString(R.string.txt_him_lowercase);
        }
    }

    public void onNoDataButtonClick(View view) {
        goBackToSearch();
    }

    private void goBackToSearch() {
        // Passes the launcher_search resource id as the result code, then closes the hosting
        // activity.
        getActivity().setResult(R.id.launcher_search);
        getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MatchLog.v(TAG, "onResume");
        // Reloaded on every resume; sendLike checks this profile's submitted status.
        mProfile = ProfileProvider.getCurrentUserProfile(getActivity());
        mUser = UserProvider.getUser(getActivity());

        IntentFilter filter = new IntentFilter("com.zentafen.android.reachmobile.intent.action.STREAM_DATA");
        filter.addCategory("com.zentafen.intent.category.STREAM");
        // Broadcasts sent while the fragment is paused are not delivered to this receiver.
        getActivity().registerReceiver(receiver, filter);

        if (RefreshTimer.canRefresh(TAG)) {
            MatchLog.Info(TAG, "Refresh allowed.");
            refreshStream();
        } else {
            MatchLog.Info(TAG, "Don't Refresh.");
        }
        // On resumes after the first, the adapter is dropped and rebuilt so rows are bound again
        // from mProfiles and the flag arrays.
        if (mHasResumed && mListView != null){
            mListView.setAdapter(null);
            setupListView();
        }

        // Looks up the row at commentPosition through the adapter and writes into its comment box,
        // then clears the flag.
        if (pendingSubmit) {
            if (getView() != null) {
                MatchLog.i(TAG, "Sub and Send TRUE; getView() not null");
                MatchLog.i(TAG, "Comment Position = " + commentPosition);
                Object obj = mAdapter.getItem(commentPosition);
                if (obj != null && obj instanceof View) {
                    MatchLog.i(TAG, "Obj not null and is View");
                    EditText inline_comment_txt = (EditText) ((View) obj)
                            .findViewById(R.id.inline_comment_txt);
                    if (inline_comment_txt != null) {
                        MatchLog.i(TAG, "Edittext is not null");
                        inline_comment_txt.setText("Test Sub and Send");
                    }
                }
            }
            pendingSubmit = false;
        }
        mHasResumed = true;

        // A saved position of 0 scrolls to the top; any other value selects that row, e.g. 4 puts
        // row 4 at the top.
        mScrollPos = mSavedScrollPos;
        if (mScrollPos != 0) {
            getListView().setSelection(mScrollPos);
        } else {
            getListView().scrollTo(0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MatchLog.d(TAG, "onPause");

        // The timer entry for TAG is removed only when the list is empty or has no adapter; a
        // populated list keeps it.
        if (mAdapter != null && mAdapter.getCount() > 0) {

        } else {
            RefreshTimer.removeTagFromMap(TAG);
        }

        mSavedScrollPos = mScrollPos;
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onStop() {
        super.onStop();

        System.gc();
        System.gc();
        System.gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears this screen's timer entry and drops the batch when the fragment is destroyed.
        RefreshTimer.removeTagFromMap(TAG);
        mProfiles = null;
    }

    /**
     * Asks StreamService for the stream; the reply reaches a resumed stream tab by broadcast.
     */
    public static void startStream(Context context, boolean refresh) {
        StreamService.getStreamData(context, refresh);
    }

    /**
     * refreshStream and loadInitialStream send the same request with refresh set to true; only the
     * log text differs.
     */
    protected void refreshStream() {
        MatchLog.v(TAG, "Refreshing stream");
        StreamService.getStreamData(getActivity(), true);
    }

    protected void loadInitialStream() {
        MatchLog.v(TAG, "Initial Load Stream");
        StreamService.getStreamData(getActivity(), true);
    }

    private void setupListView() {

        // Each call builds a new adapter over the current mProfiles list; drafts carry over
        // through the shared mDrafts map.
        mAdapter = new StreamAdapter(getActivity(), R.layout.stream_list_item, mProfiles);

        getListView().setDividerHeight(24);
        // With FOCUS_AFTER_DESCENDANTS and focusable items, the comment box and buttons inside a
        // row can take focus and touches.
        getListView().setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        getListView().setItemsCanFocus(true);
        // Placeholder listener; StreamAdapter.getView replaces it on every bind with one that
        // tracks mScrollPos.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        setListAdapter(mAdapter);
    }

    @Override
    protected void reloadStream(){
        // Overrides the parent's reload hook and sends the same refresh request that onResume
        // does.
        MatchLog.v(TAG, "Swipey, swipey...can we reload the stream?");
        refreshStream();
    }

    /**
     * An error extra takes priority; otherwise refresh indicators stop and, if a stream extra is
     * present, the batch is replaced and the list rebuilt.
     */
    private class StreamReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            MatchLog.d(TAG, "onReceive - stream");
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                onError(error);
            } else {
                // Runs even when the reply carries no stream extra, so the spinner also stops on
                // an empty reply.
                onDataReady();

                if (intent
                        .hasExtra("com.zentafen.android.reachmobile.intent.extra.STREAM_DATA")) {
                    MatchLog.v(TAG, "Loading stream batch");

                    mProfiles = intent
                            .getParcelableArrayListExtra("com.zentafen.android.reachmobile.intent.extra.STREAM_DATA");
                    // Both flag arrays are sized to the new batch, with every row starting unliked
                    // and unsent.
                    mLikedStates = new boolean[mProfiles.size()];
                    mSentStates = new boolean[mProfiles.size()];
                    for (int i = 0; i < mLikedStates.length; i++) {
                        mLikedStates[i] = false;
                        mSentStates[i] = false;
                    }

                    // Logs one page analytics event for each batch loaded.
                    AnalyticsService.sendAnalytics(getActivity(), new AnalyticsData(Analytics.PAGE_REQUESTS[77]));
                    setupListView();
                    // The overlay is hidden only after a batch has been bound.
                    mOverlayView.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Subscribers send at once, see a toast and get true; others get false after the comment, guid
     * and user id are stored in the static pending fields and the subscription screen opens for a
     * result.
     */
    private boolean sendComment(long userId, String photoGuid, String message) {
        boolean sent = false;
        User user = UserProvider.getUser(getActivity());
        if (user.isMobileSubscriber()) {
            PhotoCommentService.sendPhotoComment(getActivity(), userId, photoGuid, message, 31);
            Toast.makeText(getActivity(), getString(R.string.msg_sent), Toast.LENGTH_SHORT).show();
            sent = true;
        } else {
            RefreshTimer.reset(TAG);
            pendingComment = message;
            pendingPhotoGuid = photoGuid;
            pendingUserId = userId;
            SubscriptionView.startWithRateCardForResult(getActivity());
        }
        return sent;
    }

    /**
     * Liking needs a submitted profile: without one a dialog is shown and false is returned, and
     * with one the like is sent and true is returned, so the caller marks the badge only on true.
     */
    private boolean sendLike(String userId, String photoGuid) {
        boolean liked = false;

        if (!ProfileStatus.getProfileStatus(mProfile).isSubmitted) {
            // Warn that liking needs a submitted profile
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.who_is_liking_their_photo))
                    .setPositiveButton(getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The OK button only sets a fade transition on the activity;
                                    // it sends no like.
                                    getActivity()
                                            .overridePendingTransition(
                                                    R.anim.fade_in,
                                                    R.anim.fade_out);

                                }
                            })
                    .setNegativeButton(getString(android.R.string.cancel), null)
                    .show();

        } else {
            PhotoLikeService.sendPhotoLike(getActivity(), userId, photoGuid,
                    3);
            liked = true;
        }
        return liked;
    }

    private void showProfile(long id) {
        MatchLog.d(TAG, "Launching Profile View for " + id);
        ProfileNavigator.openProfile(getActivity(), id, 9998);
    }

    /**
     * Logs analytics, then opens the photo gallery in guest mode for this user, starting at the
     * given photo.
     */
    private void openGallery(long userId, String photoGuid) {
        AnalyticsService.sendAnalytics(getActivity().getApplicationContext(),
                new AnalyticsData(Analytics.PAGE_REQUESTS[16]));
        PhotoGallery.Mode mode = PhotoGallery.Mode.GUEST;
        MatchLog.d(TAG, "Launching Gallery View for " + userId);
        PhotoGallery.startForUserId(getActivity(), userId, false, mode, photoGuid);

    }

    protected void hideProgress() {
        if (getActivity() instanceof MatchFragmentActivity) {
            ((MatchFragmentActivity) getActivity()).hideProgress();
        }
    }

    /**
     * Hides the activity's progress only when the host is a MatchFragmentActivity, and stops the
     * swipe indicator only if the parent created one.
     */
    protected void stopRefreshing() {
        hideProgress();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Stops both progress indicators before handing the error to ErrorHandler.
     */
    protected void onError(MatchError error) {
        stopRefreshing();
        ErrorHandler.handleError(getActivity(), error, null);

    }

    protected void onDataReady() {
        stopRefreshing();
    }

    /**
     * Trims first, so whitespace-only text counts as empty; "  hi " has trimmed length 2 and
     * returns true.
     */
    public boolean hasText(EditText view){
        int length = view.getText().toString().trim().length();
        return length > 0;
    }

    /**
     * Caches a row's views so recycled rows skip findViewById; position and watcher are reset on
     * every bind.
     */
    class ViewHolder {

        RelativeLayout headerArea;
        LinearLayout commentArea;
        BezelImageView2 thumbNail;
        NetworkImageView profileImage;
        TextView handleLabel;
        TextView ageLocation;
        Button likeBadge;
        EditText inlineComment;
        TextView sendButton;
        TextWatcher watcher;
        int position;

        private ViewHolder() {}
    }

    /**
     * Adapter over one batch; rows are built in getView and indexed by position in the fragment's
     * flag arrays.
     */
    class StreamAdapter extends ArrayAdapter {

        /**
         * The list given at construction; getItem reads it while getCount reads the fragment's
         * field, and these match because the receiver rebuilds the adapter whenever it replaces
         * the list.
         */
        ArrayList<StreamProfile> mProfiles = null;
        /**
         * This refers to the fragment's mDrafts, so drafts survive the adapter being rebuilt.
         */
        HashMap<String, String> mDrafts = StreamFragment.this.mDrafts; // key is the photo guid
        /**
         * Holds the most recently created watcher; each row's own watcher is kept in its
         * ViewHolder.
         */
        TextWatcher mWatcher;

        public StreamAdapter(FragmentActivity context,
                             int resource, ArrayList<StreamProfile> profiles) {

            super(context, resource, profiles);
            this.mProfiles = profiles;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            final ViewHolder holder;

            // Inflates and looks up views only for a new row; recycled rows reuse the holder from
            // the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.stream_list_item, parent, false);
                holder = new ViewHolder();
                holder.headerArea = (RelativeLayout) row
                        .findViewById(R.id.header_area);
                holder.commentArea = (LinearLayout) row
                        .findViewById(R.id.comment_area);
                holder.thumbNail = (BezelImageView2) row
                        .findViewById(R.id.thumbNail);
                holder.profileImage = (NetworkImageView) row
                        .findViewById(R.id.profile_image);
                holder.handleLabel = (TextView) row
                        .findViewById(R.id.handle_label);
                holder.ageLocation = (TextView) row
                        .findViewById(R.id.age_loc);
                holder.likeBadge = (Button) row.findViewById(R.id.like_badge);
                holder.inlineComment = (EditText) row
                        .findViewById(R.id.inline_comment_txt);
                holder.sendButton = (TextView) row
                        .findViewById(R.id.send_button);
                holder.position = position;
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
                holder.position = position;
            }
            StreamProfile profile = mProfiles.get(position);
            String guid = "";
            String userId = "";
            logImpression(profile.userId);
            // Only rows with photoInfo get handle and age text; images load only when both photos
            // exist, otherwise both views show the gender default.
            if (profile != null && profile.photoInfo != null) {
                if (profile != null && profile.photoInfo != null && profile.photoInfo.primaryPhoto != null && profile.photoInfo.secondaryPhoto != null) {
                    if (profile.photoInfo.secondaryPhoto != null) {
                        holder.thumbNail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.profileImage.setImageUrl(profile.photoInfo.secondaryPhoto.photoUrl, mImageLoader);
                        holder.profileImage.setErrorImageResId(R.drawable.no_img);

                        String imgUrl = profile.photoInfo.primaryPhoto.photoUrl;
                        if (imgUrl != null) {
                            // The primary photo URL is rewritten with type 2 by ServerData for the
                            // thumbnail.
                            imgUrl = ServerData.getImageUrlWithType(imgUrl, 2);
                        }
                        holder.thumbNail.setImageUrl(imgUrl, mImageLoader);
                        holder.thumbNail.setErrorImageResId(R.drawable.no_img);
                    }
                    MatchLog.v("img", " " + profile.photoInfo.secondaryPhoto.photoUrl);
                    holder.profileImage.setImageUrl(profile.photoInfo.secondaryPhoto.photoUrl, mImageLoader);
                    holder.profileImage.setErrorImageResId(R.drawable.no_img);
                    // The secondary photo's guid opens the gallery, is sent with likes and
                    // comments, and keys the draft; it stays "" when photos are missing.
                    guid = profile.photoInfo.secondaryPhoto.photoGuid;

                } else {
                    holder.thumbNail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.thumbNail.setImageDrawable(mDefaultImage);
                    holder.profileImage.setImageDrawable(mDefaultImage);
                }
                userId = profile.userId;
                holder.handleLabel.setText(profile.handle);
                holder.ageLocation.setText(getString(R.string.label_short_about_brief, profile.age, profile.city, profile.state));
            }
            // Final copies are needed because the click listeners and watcher below capture them.
            final String f_userId = userId;

            final TextView fSendButton = holder.sendButton;
            final Button fLikeBadge = holder.likeBadge;
            // If userId is still "", for example when photoInfo is null, it is not parsed and 0 is
            // used instead.
            final long f_longUserId = userId.length() > 0 ? Long.valueOf(userId) : 0L;
            final String f_guid = guid;
            final LinearLayout f_commentArea = holder.commentArea;
            final EditText f_inlineComment = holder.inlineComment;

            // Restores like state from the per-position flag, since a recycled row still shows the
            // previous row's badge.
            if (mLikedStates[position]) {
                holder.likeBadge.setEnabled(false);
                holder.likeBadge.setSelected(true);
            } else {
                holder.likeBadge.setEnabled(true);
                holder.likeBadge.setSelected(false);
            }
            // Re-enabled on every bind; after that the watcher decides it from the sent flag and
            // text length.
            holder.sendButton.setEnabled(true);

            holder.profileImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    openGallery(f_longUserId, f_guid);

                }
            });

            holder.headerArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showProfile(f_longUserId);

                }
            });

            fLikeBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The badge is disabled and marked only when sendLike returns true; focus then
                    // moves to the comment area either way.
                    if (sendLike(f_userId, f_guid)) {
                        fLikeBadge.setEnabled(false);
                        fLikeBadge.setSelected(true);
                        mLikedStates[position] = true;
                    }
                    f_commentArea.requestFocus();
                }
            });

            // The hint uses the pronoun chosen from the seeking gender in onViewCreated.
            String emailHint = String.format(getString(R.string.stream_email_hint), mPronoun);
            holder.inlineComment.setHint(emailHint);
            // The comment box gets the photo guid as its tag and the row position as its view id.
            holder.inlineComment.setTag(f_guid);
            holder.inlineComment.setId(position);

            // The box's own old watcher, kept in the holder, is removed before setText so loading
            // a draft does not write back into mDrafts or enable the wrong row's button.
            holder.inlineComment.removeTextChangedListener(holder.watcher);
            // Rows with no draft are cleared so a recycled box does not show the previous row's
            // text.
            if (mDrafts.containsKey(f_guid)) {
                f_inlineComment.setText(mDrafts.get(f_guid));
            } else {
                f_inlineComment.setText("");
            }
            fSendButton.setClickable(true);

            // Send is enabled only for an unsent row with at least 3 characters, counted
            // untrimmed: "hey" enables it, "hi" does not; non-empty text is saved as the draft,
            // while an emptied box leaves the earlier draft in mDrafts.
            mWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    fSendButton
                            .setEnabled((!mSentStates[position] && s
                                    .length() >= 3));

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        mDrafts.put(f_guid, s.toString());
                    }
                }
            };

            // Attached after the draft is loaded, and kept in the holder so the next bind can
            // remove it.
            f_inlineComment.addTextChangedListener(mWatcher);
            holder.watcher = mWatcher;

            // Sends only non-blank trimmed text; on success the row is marked sent and the button
            // hidden, otherwise the position is kept for onResume; the button is disabled in both
            // cases.
            holder.sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (hasText(f_inlineComment)) {
                        boolean didSend = sendComment(f_longUserId, f_guid,
                                f_inlineComment.getText().toString().trim());
                        if (didSend) {
                            mSentStates[position] = true;
                            fSendButton.setVisibility(View.GONE);
                        } else {
                            commentPosition = position;
                        }
                        fSendButton.setEnabled(false);
                    }
                }
            });

            // This replaces the list scroll listener on every bind. The saved position is the
            // index of the first visible row; for example, firstVisibleItem 4 gives 4.
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    mScrollPos = firstVisibleItem;
                }
            });

            return row;
        }

        /**
         * Only writes a verbose log line; nothing is sent.
         */
        private void logImpression(String userId) {
            MatchLog.v("YeeHaw"," Impression logged for "+userId);
        }

        @Override
        public int getCount() {

            // Counts the fragment's current list rather than the adapter's own reference.
            return StreamFragment.this.mProfiles.size();
        }

        @Override
        public Object getItem(int i) {

            return mProfiles.get(i);
        }

        @Override
        public long getItemId(int i) {

            // Row position doubles as the item id.
            return i;
        }
    }

    /**
     * A null bitmap leaves the view's current image in place.
     */
    @Override
    public void onBitmapLoaded(AsyncImageView view, Bitmap b, String url) {
        if (b != null) {
            view.setImageBitmap(b);
        }

    }
    /**
     * A second listener with the same behaviour as the fragment's own onBitmapLoaded.
     */
    AsyncImageView.ImageListener imageListener = new AsyncImageView.ImageListener() {

        @Override
        public void onBitmapLoaded(AsyncImageView view,
                                   Bitmap b, String url) {
            if (b != null) {
                view.setImageBitmap(b);
            }

        }
    };
}
