/*
 * Shows one of three lists of daily-five profiles, picked by a one-letter pick type ("Y", "Z" or
 * "M") that the static start methods put in the DAILY_FIVE intent extra. The pick type is read
 * once and cached in pickType. It then sets the layout, title, content URI, analytics page names
 * and the way a profile is opened. onCreate queries the chosen provider URI and binds a
 * PhotoCountAdapter. onResume registers a load receiver and a delete receiver and refreshes when
 * RefreshTimer allows, and onPause unregisters both. A load broadcast whose pick type matches the
 * cached one reloads data through the parent list, and delete requests go to DailyFiveService.
 */
package com.zentafen.android.reachmobile.activity.matches;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.DailyFiveProfile;
import com.zentafen.android.matchcore.dto.IdHandle;
import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.DailyFiveProvider;
import com.zentafen.android.matchcore.provider.MiniProfileProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.DailyFiveService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.RefreshTimer;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.DeleteReceiver;
import com.zentafen.android.reachmobile.activity.MatchCursorAdapter;
import com.zentafen.android.reachmobile.activity.MatchList;
import com.zentafen.android.reachmobile.activity.ProfileView;
import com.zentafen.android.reachmobile.activity.SearchList;
import com.zentafen.android.reachmobile.activity.SubscriptionView;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;

/**
 * generic graphic interest (youre interested, maybes, theyre interested) list.
 */
public class DailyMatchesInterestList extends MatchList<DailyFiveProfile> {

    private static final String logTag = DailyMatchesInterestList.class.getSimpleName();
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it must exist
     * before the first onResume.
     */
    private BroadcastReceiver loadReceiver;
    /**
     * Cached pick type. It is null until getPickType first reads it from the launching
     * intent, and that value is then kept for the activity's lifetime.
     */
    private String pickType;
    /**
     * Registered with the filter from buildDeleteFilter in onResume and unregistered in onPause.
     * DeleteReceiver is given this activity.
     */
    public BroadcastReceiver deleteReceiver = new DeleteReceiver(this);

    /**
     * Opens the "Y" list directly, with no subscription wall, using request code 15.
     */
    static public void startYoureInterested(Activity context) {
        final Intent intent = new Intent(context, DailyMatchesInterestList.class);
        intent.putExtra("com.zentafen.intent.extra.DAILY_FIVE", "Y");
        context.startActivityForResult(intent, 15);
    }


    /**
     * Opens the "Z" list through SubscriptionView.launchForResult. That call gets the target
     * intent, request code 112, two analytics page names and the value 14.
     */
    static public void startTheyreInterested(Activity context) {
        final Intent intent = new Intent(context, DailyMatchesInterestList.class);
        intent.putExtra("com.zentafen.intent.extra.DAILY_FIVE", "Z");
        SubscriptionView.launchForResult(context, intent, 112,
                                         "SubWall:DailyMatchesTheyreInterestedPV", "SubWall:DailyMatchesTheyreInterestedSubscribe", 14);
    }

    /**
     * Like startTheyreInterested, but it also puts the unviewed count in the "TIC" extra and picks
     * request code 113 when numUnviewed is above zero, else 112. For example, 3 unviewed gives 113
     * and 0 gives 112.
     */
    static public void  startTheyreInterestedForTic(Activity context, int numUnviewed) {
        final Intent intent = new Intent(context, DailyMatchesInterestList.class);
        intent.putExtra("com.zentafen.intent.extra.DAILY_FIVE", "Z");
        intent.putExtra("TIC", numUnviewed);
        int reqiestCode = (numUnviewed > 0 ?
                113 :
                112);
        SubscriptionView.launchForResult(context, intent, reqiestCode,  "SubWall:DailyMatchesTheyreInterestedPV", "SubWall:DailyMatchesTheyreInterestedSubscribe",14);

    }

    /**
     * Opens the "M" list directly with request code 16.
     */
    static public void startYourMaybes(Activity context) {
        final Intent intent = new Intent(context, DailyMatchesInterestList.class);
        intent.putExtra("com.zentafen.intent.extra.DAILY_FIVE", "M");
        context.startActivityForResult(intent, 16);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. getLayoutForPickType reads the pick type and throws
        // IllegalArgumentException for any value other than M, Z or Y (case ignored), so creation
        // stops here for any other type.
        setContentView(getLayoutForPickType());
        super.onCreate(savedInstanceState);

        setTitle(getTitleForPickType());

        loadReceiver = new StatusReceiver();

        drawerHandleId = R.id.launcher_matches;

        sendPageViewAnalytics();

        // Uses the projection from getProjection, sorted oldest first by CreateTimestamp.
        // contentUri is a MatchList field; setLoading below builds it from getContentUri plus Page
        // and Flags parameters.
        final Cursor cursor = managedQuery(contentUri, getProjection(), null, null, "CreateTimestamp ASC");
        // A null cursor installs no adapter here and only logs an error.
        if (cursor != null) {
            listAdapter = new PhotoCountAdapter(this, cursor);
            setListAdapter(listAdapter);
        }
        else
            MatchLog.Error(logTag, "Cursor is null");

    }

    @Override
    public void onResume() {
        super.onResume();

        String page;

        page = DailyMatchesInterestList.class.getSimpleName();

        getSupportActionBar().setHomeButtonEnabled(true);

        // The RefreshTimer key follows the pick type, and a type other than D, M, Z or Y keeps the
        // class name. For example, "m" maps to DailyFiveYourMaybes because case is ignored.
        if( getPickType().equalsIgnoreCase("D") ) {
            page = "DailyFiveTodaysMatches";
        }
        else if( getPickType().equalsIgnoreCase("M") ) {
            page = "DailyFiveYourMaybes";
        }
        else if( getPickType().equalsIgnoreCase("Z") ) {
            page = "DailyFiveTheyreIntrested";
        }
        else if( getPickType().equalsIgnoreCase("Y") ) {
            page = "DailyFiveYoureInterested";
        }
        // buildLoadFilter returns the LOAD filter in the DAILY_FIVE category, not a sign-out action. The
        // load receiver is registered before the refresh below starts.
        registerReceiver(loadReceiver, buildLoadFilter());

        // Refresh only when the refresh timer allows it
        if (RefreshTimer.canRefresh(page)) {
            MatchLog.Info(logTag, "Refresh allowed.");
            refresh();
        } else {
            MatchLog.Info(logTag, "Don't Refresh.");
        }

        // Each onResume registers both receivers, so each must be paired with the unregister calls
        // in onPause.
        registerReceiver(deleteReceiver, buildDeleteFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(deleteReceiver);
        unregisterReceiver(loadReceiver);
    }

    @Override
    public void handleMenu(View view) {
        // Both branches return the tapped view's id as the result and finish. Tapping the matches
        // launcher also closes the sliding drawer first.
        if (view.getId() == drawerHandleId) {
            setResult(view.getId());
            slidingDrawer.animateClose();
            finish();
        } else {
            setResult(view.getId());
            finish();
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        try{
            // Only list rows supply AdapterContextMenuInfo, and their views carry an IdHandle tag
            // holding the member id.
            if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {

                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

                IdHandle profileKey = (IdHandle)info.targetView.getTag();
                Long mMemberId = profileKey.mId;

                String pickType = getPickType();
                // A missing or empty pick type falls back to "Z".
                if( pickType == null || pickType.length() <= 0 )
                    pickType = "Z";

                // Maps the pick type to a DailyFiveProvider table id: Z gives 5, Y gives 4, M
                // gives 3, and anything else, such as D, gives 5. The comparison here is
                // case-sensitive.
                int tableID = 0;

                if( pickType.equals("Z") )
                    tableID = 5;
                else if( pickType.equals("Y") )
                    tableID = 4;
                else if( pickType.equals("M") )
                    tableID = 3;
                else // Default to Who interested
                    tableID = 5;

                // The header shows the member's handle only when that profile is found in the
                // chosen table.
                MiniProfileBase p = DailyFiveProvider.getProfileByIdAndType(this, mMemberId, tableID);
                if (p != null && p.mHandle != null)
                    menu.setHeaderTitle(p.mHandle + "");

            }
        }catch(Exception e){
            e.printStackTrace();
            MatchLog.e(logTag, "MatchList: ex: "+e.getMessage());
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this class adds no options menu items.
        return true;
    }


    @Override
    public void onProfileDelete(View view) {
        // Send the request to delete
        long id = 0;
        // A view with no IdHandle tag leaves id at 0, and ids that are not positive cause no
        // delete.
        if (view.getTag() != null)
            id = ((IdHandle)view.getTag()).mId;

        if (id > 0) {
            sendDeleteAnalytics();
            showLoadingIndicator();

            // Sends the delete for the current pick type, with 0 as the last argument.
            DailyFiveService.deleteDailyFiveMatch(this, id, getPickType(), 0);
        }
    }

    @Override
    protected void onProfileSelected(long id) {
        // A row tap opens the profile by the same path as the show button, but does not reset the
        // adapter's pending state.
        showProfile( id );
    }

    @Override
    public void onProfileShow(View view) {
        long id = 0;
        if (view.getTag() != null)
            id = ((IdHandle)view.getTag()).mId;

        if (id > 0) {
            // Clears the adapter's pending state before opening the profile.
            listAdapter.getPendingState().reset();
            showProfile( id );
        }
    }

    public void onNoDataButtonClick(View view) {
        SearchList.startSearch(this);
    }

    @Override
    protected void setLoading( boolean loading ) {
        // Set the contentUri to the current location, and add the page to query.
        contentUri = getContentUri();

        // Flags is 8 while loading and 0 otherwise. For example, pagesLoaded 2 while loading gives
        // the pick-type URI with Page=2 and Flags=8 appended.
        int flags = loading ? 8 : 0;

        contentUri = contentUri.buildUpon().appendQueryParameter("Page", pagesLoaded+"")
                .appendQueryParameter("Flags", Integer.toString(flags)).build();
    }

    @Override
    protected Class<DailyFiveProfile> getProfileClass() {
        return DailyFiveProfile.class;
    }

    @Override
    protected String[] getProjection() {
        return DailyFiveProvider.PROFILE_CONTENT_PROJECTION;
    }

    @Override
    protected Uri getContentUri() {
        // Starts from PROFILE_CONTENT_URI, which stays in use for any pick type other than D, M, Z
        // or Y (case ignored).
        Uri contentUri = DailyFiveProvider.PROFILE_CONTENT_URI;

        String pickType = getPickType();
        if ( pickType.equalsIgnoreCase("D") ) {
            contentUri = DailyFiveProvider.TODAYS_MATCHES_URI;
        }
        else if ( pickType.equalsIgnoreCase("M") ) {
            contentUri = DailyFiveProvider.YOUR_MAYBES_URI;
        }
        else if ( pickType.equalsIgnoreCase("Z") ) {
            contentUri = DailyFiveProvider.THEYRE_INTERESTED_URI;
        }
        else if ( pickType.equalsIgnoreCase("Y") ) {
            contentUri = DailyFiveProvider.YOURE_INTERESTED_URI;
        }

        return contentUri;
    }


    @Override
    protected IntentFilter getReceiverFilter() {
        // Returns an empty filter with no actions.
        return new IntentFilter();
    }

    protected IntentFilter buildLoadFilter() {
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.LOAD");
        filter.addCategory("com.zentafen.intent.category.DAILY_FIVE");

        return filter;
    }


    @Override
    protected int getButtonResId() {
        return R.id.launcher_matches;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected void onListUpdated() {
        // Sends the page's "NoDataPV" analytics event each time the parent reports a list update.
        sendNoDataAnalytics();
    }
    /**
     * Handles LOAD broadcasts. An ERROR extra goes to onError, otherwise a DAILY_FIVE extra goes
     * to onPickTypeChanged, and a broadcast with neither is ignored.
     */
    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
                onError(error);
            } else {
                if(intent.getStringExtra("com.zentafen.intent.extra.DAILY_FIVE") != null)
                    onPickTypeChanged(intent.getStringExtra("com.zentafen.intent.extra.DAILY_FIVE"));
            }
        }
    }

    /**
     * Reloads only when the broadcast's pick type equals the cached one, ignoring case. A load for
     * another list, such as "Y" while "Z" is shown, does nothing.
     */
    protected void onPickTypeChanged(String newPickType) {
        String currentPickType = pickType;

        if (newPickType.equalsIgnoreCase(currentPickType)) {
            super.onDataChanged();
        }
    }

    /**
     * Reads the pick type from the launching intent on the first call and caches it, so every
     * mapping method sees the same value. It returns null when the extra is absent.
     */
    private String getPickType() {
        if (pickType == null)
            pickType = getIntent().getStringExtra("com.zentafen.intent.extra.DAILY_FIVE");
        return pickType;
    }

    private void sendHelpAnalytics() {
        // The event name is the page name plus "Help"; for "Z" that is
        // DailyMatchesTheyreInterestedHelp.
        AnalyticsService.sendAnalytics(this, new AnalyticsData(getAnalyticsPage() + "Help"));
    }

    private void sendDeleteAnalytics() {
        // The page name has "Delete" in front; for "M" that is DeleteDailyMatchesYourMaybes.
        AnalyticsService.sendAnalytics(this, new AnalyticsData("Delete" + getAnalyticsPage()));
    }

    private void sendPageViewAnalytics() {
        AnalyticsService.sendAnalytics(this, new AnalyticsData(getAnalyticsPage() + "PV"));
    }

    private void sendNoDataAnalytics() {
        AnalyticsService.sendAnalytics(this, new AnalyticsData(getAnalyticsPage() + "NoDataPV"));
    }

    private int getLayoutForPickType() {
        // The starting value is always replaced unless the method throws, so D and unknown types
        // are rejected here, as they are in getTitleForPickType.
        int index = R.layout.matches_your_maybes_list;

        if ( getPickType().equalsIgnoreCase("M") ) {
            index = R.layout.matches_your_maybes_list;
        }
        else if ( getPickType().equalsIgnoreCase("Z") ) {
            index = R.layout.matches_theyre_interested_list;
        }
        else if ( getPickType().equalsIgnoreCase("Y") ) {
            index = R.layout.matches_youre_interested_list;
        }
        else {
            throw new IllegalArgumentException("Illegal pick type");
        }

        return index;
    }

    private String getTitleForPickType() {
        String title = "";
        if ( getPickType().equalsIgnoreCase("M") ) {
            title = getString(R.string.title_your_maybes);
        }
        else if ( getPickType().equalsIgnoreCase("Z") ) {
            title = getString(R.string.title_theyre_interested);
        }
        else if ( getPickType().equalsIgnoreCase("Y") ) {
            title = getString(R.string.title_youre_interested);
        }
        else {
            throw new IllegalArgumentException("Illegal pick type");
        }

        return title;
    }

    @Override
    protected String getAnalyticsPage() {
        // An unknown type gives an empty name, so the analytics events become just their suffix,
        // such as "PV".
        String page = "";
        if ( getPickType().equalsIgnoreCase("M") ) {
            page = "DailyMatchesYourMaybes";
        }
        else if ( getPickType().equalsIgnoreCase("Z") ) {
            page = "DailyMatchesTheyreInterested";
        }
        else if ( getPickType().equalsIgnoreCase("Y") ) {
            page = "DailyMatchesYoureInterested";
        }
        return page;
    }

    @Override
    protected String getSessionPageName() {
        // Uses the same mapping as getAnalyticsPage.
        String page = "";
        if ( getPickType().equalsIgnoreCase("M") ) {
            page = "DailyMatchesYourMaybes";
        }
        else if ( getPickType().equalsIgnoreCase("Z") ) {
            page = "DailyMatchesTheyreInterested";
        }
        else if ( getPickType().equalsIgnoreCase("Y") ) {
            page = "DailyMatchesYoureInterested";
        }
        return page;
    }

    /**
     * Adds each row's photo count, in dark blue, after the parent has bound the row.
     */
    public class PhotoCountAdapter extends MatchCursorAdapter {
        public PhotoCountAdapter(MatchList<? extends MiniProfileBase> parent, Cursor cursor) {
            super(parent, cursor);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);


            MiniProfileBase base = MiniProfileProvider.getMiniProfileBase(cursor);
            TextView countText = (TextView)view.findViewById(R.id.textActivity);
            // The text is set only when the cursor row yields a MiniProfileBase, but the colour is
            // set every time. A reused view whose row yields no profile therefore keeps its
            // earlier text.
            if (base != null)
                countText.setText(getString(R.string.num_Photos, base.mPhotoCount));
            countText.setTextColor(view.getResources().getColor(R.color.dark_blue));


        }
    }

    private IntentFilter buildDeleteFilter() {
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.DELETE");
        filter.addCategory("com.zentafen.intent.category.DAILY_FIVE");
        return filter;
    }

    private void showProfile(long memberId) {
        // Picks the open parameters by pick type. D gives source 2 and page 11, M gives 3 and 10,
        // Z gives 1 and 9, Y gives 1 and 8, and any other type keeps 1 and 0.
        boolean nonReach = false;
        int sourceType = 1;
        int pageType = 0;

        if( getPickType().equalsIgnoreCase("D") ) {
            pageType = 11;
            sourceType = 2;
        }
        else if( getPickType().equalsIgnoreCase("M") ) {
            sourceType = 3;
            pageType = 10;
            nonReach = true;
        }
        else if( getPickType().equalsIgnoreCase("Z") ) {
            pageType = 9;
            sourceType = 1;
        }
        else if( getPickType().equalsIgnoreCase("Y") ) {
            pageType = 8;
            sourceType = 1;
        }

        // Only the maybes list opens ProfileView directly; the others go through ProfileNavigator,
        // and both use request code 9998.
        if(nonReach) {
            ProfileView.start(this, memberId, 9998, sourceType, pageType);
        }
        else {
            ProfileNavigator.open(this, memberId, 9998, sourceType, pageType);
        }
    }

    private void signOut()
    {
        // Sends the analytics entry at PAGE_REQUESTS[40], then finishes with result 1 so the
        // caller can react.
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(Analytics.PAGE_REQUESTS[40]));
        setResult(1);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh, help and sign-out are handled here, and every item, handled or not, is still
        // passed to super, whose value is returned.
        switch (item.getItemId()) {


            case R.id.refresh_menu_item:
                refresh();
                break;

            case R.id.help_menu_item:
                sendHelpAnalytics();
                break;

            case R.id.sign_out_menu_item:
                signOut();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
