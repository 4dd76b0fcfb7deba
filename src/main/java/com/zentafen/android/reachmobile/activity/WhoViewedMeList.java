/*
 * Shows the members who viewed the user's profile as a paged list, and above it a TopSpot panel
 * whose content follows the latest TopSpot status. Rows are loaded through the MatchList base from
 * a content URI that setLoading builds. From onResume to onPause, one receiver gets both delete
 * results and TopSpot status broadcasts. Each non-null status is stored in topSpotStatus and
 * redraws either the list header or, when the list has no rows, the empty-state panel. Both views
 * pick one of four states in the same order: running, run within 24 hours, free or bought TopSpots
 * left, or buy. While a TopSpot runs, a countdown ticks once a second into the time view, and when
 * it ends it asks for the status again, which starts the cycle anew.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.IdHandle;
import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileStatus;
import com.zentafen.android.matchcore.dto.TopSpotStatus;
import com.zentafen.android.matchcore.dto.WhoViewedMeProfile;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.SearchProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.SearchService;
import com.zentafen.android.matchcore.sync.SessionLoggingService;
import com.zentafen.android.matchcore.sync.TopSpotStatusService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.RefreshTimer;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.myprofile.MyProfileNavigator;

import java.util.Date;

public class WhoViewedMeList extends MatchList<WhoViewedMeProfile> {
    /**
     * Also the key under which RefreshTimer decides whether onResume may refresh, and which
     * resetAndOpenMyProfile clears.
     */
    static final String logTag = WhoViewedMeList.class.getSimpleName();

    /**
     * Total size of the result set, read from the first row in onDataChanged and shown in the
     * title.
     */
    int numberOfResults = 0;
    /**
     * Stays 0 in the shown flows, so the recent-TopSpot views fall back to the count saved for the
     * latest activation's end date.
     */
    int cachedViewCount = 0;
    /**
     * Static, so the timer outlives this instance; startCountdown cancels any old one before it
     * starts a new one, and onPause cancels it.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Seconds part of the time shown, set by setRemainingTime and lowered by tickCountdown.
     */
    int remainingSeconds;
    int remainingMinutes;
    /**
     * Taken when a countdown starts; it picks the text format for that whole run.
     */
    private boolean listWasEmpty = false;

    /**
     * Empty-state panels, one per TopSpot state; hideNoDataLayouts hides all four before one is
     * shown.
     */
    private LinearLayout topSpotNoDataLayout;
    private LinearLayout topSpotNoDataCountLayout;
    private LinearLayout topSpotActiveNoDataLayout;
    private LinearLayout topSpotRecentNoDataLayout;
    /**
     * List headers, one per TopSpot state; hideListHeaders hides all four before one is shown.
     */
    private RelativeLayout topSpotListHeaderLayout;
    private RelativeLayout topSpotListHeaderCountLayout;
    private RelativeLayout topSpotActiveListHeaderLayout;
    private RelativeLayout topSpotRecentListHeaderLayout;
    /**
     * Points at the time view of whichever active panel was shown last, so the countdown writes
     * into the visible one.
     */
    private TextView timeRemainingView;
    private TextView numberOfViewsView;
    /**
     * Latest status from the receiver; while it is null, the TopSpot button does nothing.
     */
    TopSpotStatus topSpotStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.who_viewed_me_list);
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_viewed_me);
        drawerHandleId = R.id.launcher_viewed_me;

        //Grab views from top spot layout
        topSpotNoDataLayout = (LinearLayout) findViewById(R.id.top_spot_no_data_layout);
        topSpotNoDataCountLayout = (LinearLayout) findViewById(R.id.top_spot_no_data_count_layout);
        topSpotActiveNoDataLayout = (LinearLayout) findViewById(R.id.top_spot_active_no_data_layout);
        topSpotRecentNoDataLayout = (LinearLayout) findViewById(R.id.top_spot_recent_no_data_layout);
        topSpotListHeaderLayout = (RelativeLayout) findViewById(R.id.top_spot_list_header_layout);
        topSpotListHeaderCountLayout = (RelativeLayout) findViewById(R.id.top_spot_list_header_count_layout);
        topSpotActiveListHeaderLayout = (RelativeLayout) findViewById(R.id.top_spot_active_list_header_layout);
        topSpotRecentListHeaderLayout = (RelativeLayout) findViewById(R.id.top_spot_recent_list_header_layout);
        timeRemainingView = (TextView) findViewById(R.id.time_remaining);

        // With page "WVM" this sends "WVMPV".
        AnalyticsService.sendAnalytics(this, new AnalyticsData(getAnalyticsPage() + "PV"));
    }


    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, WhoViewedMeList.class);
        // Opens through SubscriptionView instead of starting the activity directly, passing its
        // request code, the two analytics labels and the last argument.
        SubscriptionView.launchForResult(activity, intent, 108, "SubWall:WVMPV", "SubWall:WVMSubscribe", 6);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code, so any child that returns 13, 26 or
        // 27 triggers these screens.
        switch (resultCode) {
            case 13:
                // Starts a TopSpot before the live screen opens, as the "go again" branch of
                // onTopSpotButtonClick does.
                TopSpotStatusService.startTopSpot(this, true);
                TopSpotLive.launch(this);
                break;
            case 26:
                TopSpotPostPurchase.launch(this);
                break;
            case 27:
                TopSpotLive.launch(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // The row's tag holds its IdHandle; any exception here is logged and the menu
                // opens with no title.
                IdHandle idHandle = (IdHandle) info.targetView.getTag();
                MiniProfileBase profile = SearchProvider.getWVMProfileById(
                        this,
                        idHandle.mId
                );
                if (profile != null && profile.mHandle != null) {
                    menu.setHeaderTitle(profile.mHandle + "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MatchLog.e(logTag, "MatchList: ex: " + ex.getMessage());
        }
    }


    @Override
    public void onProfileDelete(View v) {
        // Stays 0 when the view has no tag, and then no delete is sent.
        long memberId = 0;
        if (null != v.getTag()) {
            IdHandle idHandle = (IdHandle) v.getTag();
            memberId = idHandle.mId;
        }
        if (memberId > 0) {
            AnalyticsService.sendAnalytics(WhoViewedMeList.this, new AnalyticsData("DeleteWVM"));
            showLoadingIndicator();
            // Runs asynchronously; its answer comes back to updateReceiver through the DELETE
            // filter and leads to onDataChanged.
            SearchService.deleteFromWVM(this, memberId, 0);
        }
        // Checked right after the request is sent, so this sees the list as it stood before the
        // delete finished.
        if (isListEmpty()) {
            updateNoResults();
        }
    }

    // Callback for "No Data Button"
    public void onNoDataButtonClick(View view) {
        openSearch();
    }
    // ----- Events ----------------------------------------------------------------------------------------

    // ----- on click - launch redeem topspot activity
    public void onTopSpotButtonClick(View v) {
        // A null profile leaves the click with no effect.
        Profile profile = ProfileProvider.getCurrentUserProfileRefreshedWithin5Min(this);
        if (profile != null) {
            ProfileStatus profileStatus = ProfileStatus.getProfileStatus(profile);
            if (profileStatus.isApproved) {
                if (topSpotStatus != null) {
                    // Same order of checks as updateHeader, so the button acts on the state the
                    // header shows.
                    if (isTopSpotRunning()) { // TopSpot is running
                        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/ViewsTopSpotRedeeming"));
                        TopSpotLive.launch(WhoViewedMeList.this);
                    } else if (isRedeemedWithin24Hours()) { //TopSpot has recent results
                        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/ViewsSeeTopSpotResults"));
                        TopSpotPostPurchase.launch(WhoViewedMeList.this);
                    } else if (topSpotStatus.getRemainingFree() + topSpotStatus.getRemainingPurchased() > 0) { //Check for Free or Purchased
                        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/ViewsTopSpotGoAgain"));
                        TopSpotStatusService.startTopSpot(this, true);
                        TopSpotLive.launch(WhoViewedMeList.this);
                    } else {
                        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/ViewsTopSpotBuy"));
                        TopSpotPurchaseView.start(WhoViewedMeList.this);
                    }
                }
            } else if (profileStatus.isFirstTimeSubmittedAndPending) {
                // A profile sent for the first time and still pending gets an info dialog only.
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.you_can_purchase_topspot_after_profile_approved))
                        .setPositiveButton(
                                "OK",
                                new ProfileApprovalOkListener(this)
                        )
                        .show();
            } else {
                // Any other unapproved profile is offered the profile editor now or later.
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.topspot_you_need_profile))
                        .setPositiveButton(
                                getString(R.string.topspot_you_need_profile_ok),
                                new NeedProfileOkListener(this)
                        )
                        .setNegativeButton(
                                getString(R.string.topspot_you_need_profile_later),
                                new NeedProfileLaterListener(this)
                        )
                        .show();
            }
        }
    }

    // ----- Events ----------------------------------------------------------------------------------------

    // ----- User Actions ----------------------------------------------------------------------------------

    final void resetAndOpenMyProfile() {
        // Clears the same RefreshTimer key that onResume checks, then opens the profile screen
        // with request code 9.
        RefreshTimer.removeTagFromMap(logTag);
        MyProfileNavigator.launch(this, 9);
    }

    // ----- User Actions ----------------------------------------------------------------------------------

    @Override
    protected Class<WhoViewedMeProfile> getProfileClass() {
        return WhoViewedMeProfile.class;
    }

    @Override
    protected int getButtonResId() {
        return R.id.launcher_viewed_me;
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // Every row carries the full count, so the first row is enough; for example
        // mNumberOfResults 42 puts 42 in the title.
        if (listAdapter.getCursor() != null && listAdapter.getCursor().getCount() > 0) {
            // Need at least one record to get full resultset count
            if (listAdapter.getCursor().moveToFirst()) {
                WhoViewedMeProfile whoViewedMeProfile = SearchProvider.getWhoViewedMeProfile(listAdapter.getCursor());
                numberOfResults = whoViewedMeProfile.mNumberOfResults;
                setTitle(getString(R.string.title_viewed_me_count, numberOfResults));
            }
        }
    }

    @Override
    protected String getAnalyticsPage() {
        return "WVM";
    }

    @Override
    protected String getSessionPageName() {
        return "WhoViewedMe";
    }

    @Override
    protected void setLoading(final boolean cacheBust) {
        // Rebuilt on each call from the bare URI, so query parameters never pile up; page 2 with
        // cacheBust gives "?Page=2&Flags=8".
        contentUri = SearchProvider.WVM_CONTENT_URI;
        contentUri = contentUri.buildUpon()
                .appendQueryParameter("Page", "" + pagesLoaded)
                .appendQueryParameter("Flags", "" + (cacheBust ? 8 : 0))
                .build();
    }

    @Override
    protected Uri getContentUri() {
        // The bare URI, without the Page and Flags parameters that setLoading adds.
        return SearchProvider.WVM_CONTENT_URI;
    }

    @Override
    protected IntentFilter getReceiverFilter() {
        // GET answers in the who-viewed-me category; delete answers use getDeleteFilter instead.
        IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.GET");
        intentFilter.addCategory("com.zentafen.intent.category.WHOS_VIEWED_ME");
        return intentFilter;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected void onListUpdated() {
        // With page "WVM" this sends "WVMNoDataPV".
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(getAnalyticsPage() + "NoDataPV"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks the Views entry in the drawer and scrolls it toward the Settings entry.
        drawerList.setItemChecked(Constants.NAVIGATION.Views.ordinal(), true);
        drawerList.smoothScrollToPosition(Constants.NAVIGATION.Settings.ordinal());

        // The list is reloaded only when RefreshTimer allows it for this key; otherwise the rows
        // on screen are kept.
        if (RefreshTimer.canRefresh(logTag)) {
            MatchLog.Info(logTag, "Refresh allowed.");
            refresh();
        } else {
            MatchLog.Info(logTag, "Don't Refresh.");
        }
        // One receiver is registered with two filters, and the single unregisterReceiver in
        // onPause removes both.
        registerReceiver(updateReceiver, getDeleteFilter());
        registerReceiver(updateReceiver, TopSpotStatusService.getTSStatusIntentFilter());
        // Asks for the TopSpot status; the answer reaches updateReceiver and draws the header or
        // the empty panel.
        TopSpotStatusService.getStatus(getApplicationContext(), true);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideLoadingIndicator();
        // The static timer is null until a countdown has started once.
        if(null != countDownTimer) {
            countDownTimer.cancel();
        }
        unregisterReceiver(updateReceiver);
        // Only when the screen is paused and not finishing does it record this screen's launch
        // action with LoginActivity.
        if (!isFinishing()) {
            LoginActivity.setLaunchHomeAction("com.zentafen.intent.action.ACTION_LAUNCH_WVM");
        }
    }

    private IntentFilter getDeleteFilter() {
        IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.DELETE");
        intentFilter.addCategory("com.zentafen.intent.category.WHOS_VIEWED_ME");
        return intentFilter;
    }

    /**
     * Handles the delete answers, the status broadcasts and errors from both.
     */
    public BroadcastReceiver updateReceiver = new WhoViewedMeDeleteReceiver(this);

    /**
     * True only for an activation that both lies within 24 hours and has run.
     */
    final boolean isRedeemedWithin24Hours() {
        return (topSpotStatus !=null && topSpotStatus.getMostRecentActivation() != null && topSpotStatus.getMostRecentActivation().isWithin24Hours() && topSpotStatus.getMostRecentActivation().hasRun());
    }

    private boolean isTopSpotRunning(){
        return (topSpotStatus != null && topSpotStatus.getMostRecentActivation() != null && topSpotStatus.getMostRecentActivation().isRunning());
    }

    /**
     * A null adapter counts as not empty.
     */
    final boolean isListEmpty() {
        return (getListAdapter() != null && getListAdapter().getCount() == 0);
    }

    private void hideListHeaders() {
        topSpotActiveListHeaderLayout.setVisibility(View.GONE);
        topSpotListHeaderLayout.setVisibility(View.GONE);
        topSpotListHeaderCountLayout.setVisibility(View.GONE);
        topSpotRecentListHeaderLayout.setVisibility(View.GONE);
    }

    private void hideNoDataLayouts() {
        topSpotNoDataLayout.setVisibility(View.GONE);
        topSpotNoDataCountLayout.setVisibility(View.GONE);
        topSpotActiveNoDataLayout.setVisibility(View.GONE);
        topSpotRecentNoDataLayout.setVisibility(View.GONE);
    }

    /**
     * Needs topSpotStatus to be set, since the remaining count is read from it first. For example,
     * when not running and not recent, 1 free plus 2 bought gives remaining 3, so
     * showHeaderCount(3) runs and "redeemAgain" is logged.
     */
    final void updateHeader() {
        final int remaining = topSpotStatus.getRemainingFree() + topSpotStatus.getRemainingPurchased();
        hideListHeaders();
        if (isTopSpotRunning()) {
            showActiveHeader();
            // Counts down to the activation's end date, in the header's time view that
            // showActiveHeader bound.
            startCountdown(topSpotStatus.getMostRecentActivation().getEndDate());
            SessionLoggingService.sendPageSession(this, "/views/TopSpot/list/redeeming");
        } else if (isRedeemedWithin24Hours()) {
            // showRecentHeader swaps a 0 here for the saved count.
            showRecentHeader(cachedViewCount);
            SessionLoggingService.sendPageSession(this, "/views/TopSpot/list/redeemed24hrs");
        } else if (remaining > 0) {
            showHeaderCount(remaining);
            SessionLoggingService.sendPageSession(this, "/views/TopSpot/list/redeemAgain");
        } else {
            showBuyHeader();
            SessionLoggingService.sendPageSession(this, "/views/TopSpot/list/buy");
        }
    }

    private void showBuyHeader() {
        topSpotListHeaderLayout.setVisibility(View.VISIBLE);
    }

    private void showHeaderCount(int remaining) {
        topSpotListHeaderCountLayout.setVisibility(View.VISIBLE);
        // The text is set on each redraw, so it follows the latest remaining count.
        TextView noDataHeaderCountText = (TextView) findViewById(R.id.top_spot_list_header_count_text);
        noDataHeaderCountText.setText(getString(R.string.top_spot_list_header_count_v1, remaining));
    }

    private void showActiveHeader() {
        topSpotActiveListHeaderLayout.setVisibility(View.VISIBLE);
        // Points the countdown at the header's time view, not the empty panel's.
        timeRemainingView = (TextView) findViewById(R.id.time_remaining);
    }

    private void showRecentHeader(int numberOfViews) {
        int cachedViewCountFromPrefs = getSavedViewCount();
        MatchLog.i(logTag, "imp=" + numberOfViews + ", count from prefs=" + cachedViewCountFromPrefs);

        // Only a count of 0 is replaced; for example 0 with 17 saved shows 17, while 5 with 17
        // saved shows 5.
        if (numberOfViews == 0 && cachedViewCountFromPrefs != 0) {
            numberOfViews = cachedViewCountFromPrefs;
        }

        topSpotRecentListHeaderLayout.setVisibility(View.VISIBLE);
        numberOfViewsView = (TextView) findViewById(R.id.top_spot_list_header_number_of_views);
        // Above 0 it uses the formatted count string, otherwise the zero-results string.
        if (numberOfViews > 0) {
            numberOfViewsView.setText(getString(R.string.top_spot_list_header_view_results, numberOfViews));
        } else {
            numberOfViewsView.setText(getString(R.string.top_spot_list_header_view_results_zero_v1));
        }
    }

    private void updateNumberOfViews(boolean isNoDataView) {
        final int cachedViewCountFromPrefs = getSavedViewCount();
        if (cachedViewCount == 0 && cachedViewCountFromPrefs != 0) {
            cachedViewCount = cachedViewCountFromPrefs;
        }

        if (isNoDataView) {
            numberOfViewsView = (TextView) findViewById(R.id.top_spot_no_data_number_of_views);
            numberOfViewsView.setText("" + cachedViewCount);
            if (cachedViewCount > 0) {
                ((TextView) findViewById(R.id.no_data_title)).setText(getString(R.string.top_spot_results_are_in));
            }
        } else {
            numberOfViewsView = (TextView) findViewById(R.id.top_spot_list_header_number_of_views);
            if (cachedViewCount > 0) {
                numberOfViewsView.setText(getString(R.string.top_spot_list_header_view_results, cachedViewCount));
            } else {
                numberOfViewsView.setText(getString(R.string.top_spot_list_header_view_results_zero_v1));
            }
        }
    }

    /**
     * Same state order as updateHeader, and it likewise needs topSpotStatus to be set. The running
     * and recent states also hide the generic empty text and search button.
     */
    final void updateNoResults() {
        final int remaining = topSpotStatus.getRemainingFree() + topSpotStatus.getRemainingPurchased();
        hideNoDataLayouts();
        if (isTopSpotRunning()) {
            hideNoDataText();
            showActiveNoData();
            SessionLoggingService.sendPageSession(this, "/views/TopSpot/noResults/redeeming");
            startCountdown(topSpotStatus.getMostRecentActivation().getEndDate());
        } else if (isRedeemedWithin24Hours()) {
            showRecentNoData(cachedViewCount);
            hideNoDataText();
            SessionLoggingService.sendPageSession(this, "/views/TopSpot/noResults/redeemed24hrs");
        } else if (remaining > 0) {
            showNoDataCount(remaining);
            SessionLoggingService.sendPageSession(this, "/views/TopSpot/noResults/redeemAgain");
        } else {
            showBuyNoData();
            SessionLoggingService.sendPageSession(this, "/views/TopSpot/noResults/buy");
        }
    }

    private void hideNoDataText() {
        TextView mNoDataTextView = (TextView) findViewById(R.id.no_data_text);
        Button mNoDataButton = (Button) findViewById(R.id.search_button);
        mNoDataTextView.setVisibility(View.GONE);
        mNoDataButton.setVisibility(View.GONE);
    }

    private void showBuyNoData() {
        topSpotNoDataLayout.setVisibility(View.VISIBLE);
    }

    private void showNoDataCount(int remaining) {
        topSpotNoDataCountLayout.setVisibility(View.VISIBLE);
        TextView noDataCountText = (TextView) findViewById(R.id.top_spot_no_data_count_text);
        noDataCountText.setText(getString(R.string.top_spot_empty_state_count_line1, remaining));
    }

    private void showActiveNoData() {
        topSpotActiveNoDataLayout.setVisibility(View.VISIBLE);
        // Points the countdown at the empty panel's time view.
        timeRemainingView = (TextView) findViewById(R.id.no_data_time_remaining);
    }

    private void showRecentNoData(int numberOfViews) {
        topSpotRecentNoDataLayout.setVisibility(View.VISIBLE);

        int cachedViewCountFromPrefs = getSavedViewCount();
        MatchLog.i(logTag, "imp=" + numberOfViews + ", count from prefs=" + cachedViewCountFromPrefs);

        if (numberOfViews == 0 && cachedViewCountFromPrefs != 0) {
            numberOfViews = cachedViewCountFromPrefs;
        }

        numberOfViewsView = (TextView) findViewById(R.id.top_spot_no_data_number_of_views);
        // Shows the bare number, unlike the header, which uses a formatted string.
        numberOfViewsView.setText("" + numberOfViews);
    }

    /**
     * Returns 0 when there is no status, no activation or no end date string; otherwise Genetics
     * looks up the count saved under that end date string.
     */
    int getSavedViewCount() {
        //check Prefs
        int cachedViewCountFromPrefs = 0;

        if (topSpotStatus != null && topSpotStatus.getMostRecentActivation() != null && topSpotStatus.getMostRecentActivation().getEndDateString() != null) {
            cachedViewCountFromPrefs = Genetics.getInstance(this).getTopSpotLastKnownCount(topSpotStatus.getMostRecentActivation().getEndDateString());

        }
        return cachedViewCountFromPrefs;
    }

    /**
     * A null end date starts no timer, and the time view keeps its old text.
     */
    private void startCountdown(Date endDate) {
        if(null != endDate ) {
            final Date currentDate = new Date();
            // Whole seconds left, split into minutes and seconds; for example 125 s gives 2 min 5
            // s.
            long t = (endDate.getTime() - currentDate.getTime()) / 1000;
            int minutes = (int) (t / 60);
            int seconds = (int) (t % 60);
            // Caps the start value at one hour, e.g. 95 min 10 s becomes 60:00, so the timer runs
            // at most 60 min.
            if(minutes >= 60) { //just set it to the top if over an hour
                minutes = 60;
                seconds = 0;
            }
            // Cancels the old timer first so that two timers never tick into the same fields.
            if(null != countDownTimer) {
                countDownTimer.cancel();
            }
            setRemainingTime(minutes, seconds);
            listWasEmpty = isListEmpty();
            // Converts back to milliseconds; 2 min 5 s gives 125000 ms with a 1000 ms tick.
            countDownTimer = new TopSpotCountDownTimer(this, ((minutes * 60) * 1000) + (seconds * 1000), 1000);
            countDownTimer.start();
        }
    }

    private String padTwoDigits(int num) {
        // Pads single digits only; 7 gives "07" and 12 stays "12".
        return (num < 10 ? "0" : "") + num;
    }

    /**
     * Counts down one second with a borrow: 3:00 becomes 2:59. Minutes below 0 wrap to 59.
     */
    final void tickCountdown() {
        remainingSeconds--;
        if (remainingSeconds < 0) {
            remainingSeconds = 59;
            remainingMinutes--;
        }
        if (remainingMinutes < 0) {
            remainingMinutes = 59;
        }
    }

    private void updateTimerText(int minutes, int seconds) {
        // Shows at most 59 minutes, since a countdown can start at 60:00.
        if(minutes > 59) {
            minutes = 59;
        }
        // A countdown started on an empty list shows plain "04:09"; otherwise it shows "(04:09)".
        if(listWasEmpty) {
            timeRemainingView.setText(padTwoDigits(minutes) + ":" + padTwoDigits(seconds));
        } else {
            timeRemainingView.setText("(" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds) + ")");
        }
    }

    private void setRemainingTime(int minutes, int seconds) {
        remainingMinutes = minutes;
        remainingSeconds = seconds;
    }

    /**
     * Gets both the delete answers and the TopSpot status: a status redraws the header, or the
     * empty-state panel when the list has no rows; a delete updates the list.
     */
    static class WhoViewedMeDeleteReceiver extends BroadcastReceiver {
        /**
         * Holds the activity to call its package-private drawing methods and to set topSpotStatus.
         */
        private final WhoViewedMeList activity;

        WhoViewedMeDeleteReceiver(WhoViewedMeList activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The error extra is checked first, so an error broadcast never reaches the status or
            // delete branches.
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                activity.onError(error);
            } else if (intent.hasCategory("com.zentafen.intent.category.TOPSPOT_STATUS")) {
                TopSpotStatus status = intent.getParcelableExtra("com.zentafen.android.topspot.status");
                // A broadcast with no status leaves the previous status and the panel unchanged.
                if (status != null) {
                    activity.topSpotStatus = status;
                    if (activity.isListEmpty()) {
                        activity.updateNoResults();
                    } else {
                        activity.updateHeader();
                    }
                }
            } else {
                // Any other broadcast, such as a delete answer, re-reads the count from the
                // cursor.
                activity.onDataChanged();
            }
        }
    }

    /**
     * Counts the running TopSpot down once a second and asks for the status again when it ends.
     */
    static class TopSpotCountDownTimer extends CountDownTimer {
        private final WhoViewedMeList activity;

        TopSpotCountDownTimer(WhoViewedMeList activity, long millisInFuture, long countDownInterval) {
            // startCountdown passes 1000 ms, so onTick runs about once a second.
            super(millisInFuture, countDownInterval);
            this.activity = activity;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The tick happens before the text is set, so the first onTick already shows one
            // second less than the start.
            activity.tickCountdown();
            activity.updateTimerText(activity.remainingMinutes, activity.remainingSeconds);
        }

        @Override
        public void onFinish() {
            // The status that comes back redraws the panel, and so shows the state after the run.
            TopSpotStatusService.getStatus(activity.getApplicationContext(), true);
        }
    }

    /**
     * Only closes the dialog; the activity argument is not kept.
     */
    static class ProfileApprovalOkListener implements DialogInterface.OnClickListener {
        ProfileApprovalOkListener(WhoViewedMeList activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * The member agreed to finish the profile first: the profile editor opens.
     */
    static class NeedProfileOkListener implements DialogInterface.OnClickListener {
        private final WhoViewedMeList activity;

        NeedProfileOkListener(WhoViewedMeList activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.resetAndOpenMyProfile();
        }
    }

    /**
     * The "later" choice only closes the dialog and opens nothing.
     */
    static class NeedProfileLaterListener implements DialogInterface.OnClickListener {
        NeedProfileLaterListener(WhoViewedMeList activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
