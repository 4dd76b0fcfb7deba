/*
 * Dashboard for daily matches, with three buttons that open the they're-interested,
 * you're-interested and maybes lists, but only when the current profile is on and complete.
 * DailyMatchesCountTask loads the button counts on resume and on refresh. Counts can also arrive
 * through a COUNT broadcast receiver and a ContentObserver on the counts URI, and updateCounts
 * posts the button updates to the views. A result code from a child screen other than cancelled or
 * OK is passed up and closes this page, and the launcher, search and sign-out actions also finish
 * with a result code for the caller.
 */
package com.zentafen.android.reachmobile.activity.matches;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.DailyFiveCounts;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.provider.DailyFiveProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.HelpView;
import com.zentafen.android.reachmobile.activity.MatchFragmentActivity;
import com.zentafen.android.reachmobile.view.WrappingSlidingDrawer;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

public class DailyMatchesPage extends MatchFragmentActivity {
    private String logTag = getClass().getSimpleName();
    private Profile currentProfile;
    /**
     * Registered with the COUNT/DAILY_FIVE filter in onResume and unregistered in onPause.
     */
    public BroadcastReceiver countReceiver = new CountReceiver(this);
    Button theyreInterestedButton;
    Button youreInterestedButton;
    Button yourMaybesButton;

    /**
     * Last they're-interested count from updateCounts. It is passed to
     * startTheyreInterestedForTic, where it picks the request code.
     */
    private int theyAreInterestedCount;
    private WrappingSlidingDrawer drawer;

    Button matchesButton;
    private int matchesMenuId;

    private CountsObserver countsObserver;
    /**
     * Read by CountsObserver and closed in onDestroy. The observer applies counts only while this
     * cursor is open and has a last row.
     */
    Cursor countsCursor;
    /**
     * Created only for navigation type "A" and null otherwise, which onOptionsItemSelected checks.
     */
    private ActionBarDrawerToggle drawerToggle;

    static public void startDailyMatches(Activity activity)
    {
        Intent intent = new Intent(activity, DailyMatchesPage.class);
        activity.startActivityForResult(intent, 0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.daily_matches_page);
        hideProgress();

        // A toolbar is installed only when no action bar helper exists yet.
        if(getSupportActionBar() == null)
        {
            setSupportActionBar((Toolbar)findViewById(R.id.match_toolbar));
        }

        setTitle(R.string.title_matches);

        theyreInterestedButton = (Button) findViewById(R.id.theyre_interested_button);
        youreInterestedButton = (Button) findViewById(R.id.youre_interested_button);
        yourMaybesButton = (Button) findViewById(R.id.your_maybes_button);
        matchesMenuId = R.id.launcher_matches;
        drawer = (WrappingSlidingDrawer) findViewById(R.id.drawer);
        matchesButton = (Button) findViewById(R.id.launcher_matches);
        drawer.setOnDrawerOpenListener(new DrawerOpenListener(this));

        // The observer is built with a Handler on this UI thread, so onChange runs there, where the
        // cursor is also replaced and requeried; updateCounts still posts its work to the buttons.
        countsObserver = new CountsObserver();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

       String type = getResources().getString(R.string.NAVIGATION_TYPE);

        // Navigation type "A" (case ignored) uses a DrawerLayout with a DrawerToggle and disables
        // the home button; any other type enables the home button.
        if(type.equalsIgnoreCase("A")){
            getSupportActionBar().setHomeButtonEnabled(false);
            drawerLayout = (DrawerLayout)findViewById(R.id.my_drawer_layout);
            drawerToggle = new DrawerToggle(
                    this,
                    this,
                    drawerLayout,
                    toolbar2,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);

            drawerLayout.setDrawerListener(drawerToggle);
            // Syncs the toggle's indicator with the drawer's current open or closed state after
            // the listener is attached.
            drawerToggle.syncState();
        }else{
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        drawerList.setItemChecked(Constants.NAVIGATION.Matches.ordinal(), true);
        drawerList.smoothScrollToPosition(Constants.NAVIGATION.Matches.ordinal());

        // The profile is reloaded on every resume, and the open* methods read it to decide access.
        currentProfile = ProfileProvider.getCurrentUserProfile(getApplicationContext());

        // All three buttons are reset to gray on each resume before counts load.
        yourMaybesButton.setTextColor(getResources().getColor(R.color.gray));
        theyreInterestedButton.setTextColor(getResources().getColor(R.color.gray));
        youreInterestedButton.setTextColor(getResources().getColor(R.color.gray));

        registerReceiver(countReceiver, buildCountFilter());
        // The observer is notified for the counts URI and the URIs under it, since
        // notifyForDescendants is true.
        getApplicationContext().getContentResolver().registerContentObserver(DailyFiveProvider.COUNTS_CONTENT_URI, true, countsObserver);

        loadCounts();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(countReceiver);

        getApplicationContext().getContentResolver().unregisterContentObserver(countsObserver);

        // When the page is paused without finishing, LoginActivity records the daily-matches
        // launch action.
        if (!isFinishing())
            LoginActivity.setLaunchHomeAction("com.zentafen.intent.action.ACTION_LAUNCH_DAILY_MATCHES");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countsCursor != null) {
            countsCursor.close();
        }
    }

    public void onMenuButtonClick(View view) {
        openOptionsMenu();
    }

    @Override
    protected String getPageName() {
        return "DailyMatches";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.new_menu, menu);

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Note, we don't finish when 0 or RESULT_OK are returned.
        if (resultCode != Activity.RESULT_CANCELED && resultCode != Activity.RESULT_OK) {
            // Any other code, such as a launcher id from a list's handleMenu or 1 from sign-out,
            // is passed up and this page closes.
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh_menu_item:
                loadCounts();
                break;

            case R.id.help_menu_item:
                HelpView.start(this);
                AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("DailyMatchesDashboardHelp"));
                break;

            case R.id.sign_out_menu_item:
                signOut();
                break;

            default:
                break;
        }

        // The toggle only exists for the drawer navigation type
        if(drawerToggle != null && drawerToggle.onOptionsItemSelected(item) == true)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void signOut()
    {
        // Sends the analytics entry at PAGE_REQUESTS[40] and finishes with result 1, like the
        // list's sign-out.
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(Analytics.PAGE_REQUESTS[40]));
        setResult(1);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // The search key finishes this page with the search launcher id as the result instead of
        // the default key handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            finishToSearch();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    public void onSearchButtonClick(View view) {
        finishToSearch();
    }

   public void handleMenu(View view) {
        // Tapping the matches launcher only closes the drawer; any other launcher id becomes the
        // result and closes the page.
        if (view.getId() == matchesMenuId) {
            drawer.animateClose();
        } else {
            setResult(view.getId());
            finish();
        }
    }

    public void openTheyreInterested(View view) {
        // currentProfile is set in onResume, so these buttons rely on a resume having run. A
        // profile that is off or incomplete gets a long toast instead.
        if (currentProfile.mProfileOn && currentProfile.isComplete()) {

            DailyMatchesInterestList.startTheyreInterestedForTic(this, theyAreInterestedCount);

        } else {
            showAccessError();
        }
    }

    public void openYoureInterested(View view) {
        if (currentProfile.mProfileOn && currentProfile.isComplete()) {
            DailyMatchesInterestList.startYoureInterested(this);
        } else {
            showAccessError();
        }
    }

    public void openYourMaybes(View view) {
        if (currentProfile.mProfileOn && currentProfile.isComplete()) {
            DailyMatchesInterestList.startYourMaybes(this);
        } else {
            showAccessError();
        }
    }

    private IntentFilter buildCountFilter() {
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.COUNT");
        filter.addCategory("com.zentafen.intent.category.DAILY_FIVE");
        return filter;
    }

    private void updateCounts(DailyFiveCounts counts) {
        // A null counts object makes all three counts 0. The two boxed counts are unboxed with
        // intValue, so they must be non-null whenever counts is.
        int theyAreInterestedCount = (counts != null ? counts.mTheyAreInterestedCount : 0);
        int youAreInterestedCount = (counts != null ? counts.mYouAreInterestedCount.intValue() : 0);
        int yourMaybesCount = (counts != null ? counts.mMaybeCount.intValue() : 0);

        this.theyAreInterestedCount = theyAreInterestedCount;

        // Each update is posted to its button, so it runs on the UI thread after the current pass.
        theyreInterestedButton.post(new TheyreInterestedUpdater(this, theyAreInterestedCount));
        youreInterestedButton.post(new YoureInterestedUpdater(this, youAreInterestedCount));
        yourMaybesButton.post(new YourMaybesUpdater(this, yourMaybesCount));
    }

    private void loadCounts() {
        showProgress();
        try {
            DailyMatchesCountTask task = new DailyMatchesCountTask(this);
            // Any AsyncTask goes through AsyncTaskInstrumentation.execute, and only a task that is
            // not an AsyncTask would call execute directly. Exceptions while starting the task are
            // logged, not rethrown.
            if (!(task instanceof AsyncTask<?, ?, ?>)) {
                task.execute();
            } else {
                AsyncTaskInstrumentation.execute(task, new Void[] {});
            }
        } catch (Exception ex) {
            MatchLog.Error(logTag, "Error in DailyMatchesCountTask.", ex);
            ex.printStackTrace();
        }
    }

    private void showAccessError() {
        Toast.makeText(this, getString(R.string.txt_error_intrest_list_access), Toast.LENGTH_LONG).show();
    }

    private void finishToSearch() {
        setResult(R.id.launcher_search);
        finish();
    }

    private class CountsObserver extends ContentObserver {

        public CountsObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Takes the cursor's last row as the current counts; a missing, closed or empty cursor
            // is ignored.
            if( countsCursor != null && !countsCursor.isClosed() && countsCursor.requery() && countsCursor.moveToLast() ) {
                DailyFiveCounts counts = DailyFiveProvider.getDailyFiveCounts(countsCursor);
                updateCounts(counts);
            }
        }
    }

    /**
     * Reads the counts the COUNT broadcast announces: the counts cursor is read again from the
     * table and the buttons are updated; an error only ends the progress.
     */
    static class CountReceiver extends BroadcastReceiver {
        private final DailyMatchesPage page;

        CountReceiver(DailyMatchesPage page) {
            this.page = page;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            page.hideProgress();
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                MatchLog.Error(page.logTag, "Daily matches counts failed");
            } else if (page.countsCursor != null && !page.countsCursor.isClosed()
                    && page.countsCursor.requery() && page.countsCursor.moveToLast()) {
                page.updateCounts(DailyFiveProvider.getDailyFiveCounts(page.countsCursor));
            }
        }
    }

    /**
     * Queries the counts: the provider asks DailyFiveService for fresh ones (announced by the
     * COUNT broadcast) and returns the stored ones, shown right away.
     */
    static class DailyMatchesCountTask extends AsyncTask<Void, Void, Cursor> {
        private final DailyMatchesPage page;

        DailyMatchesCountTask(DailyMatchesPage page) {
            this.page = page;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            return page.getContentResolver().query(DailyFiveProvider.COUNTS_CONTENT_URI.buildUpon()
                            .appendQueryParameter("Flags", "8")
                            .appendQueryParameter("logpagecode", "false").build(),
                    DailyFiveProvider.COUNTS_CONTENT_PROJECTION, null, null, null);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            page.hideProgress();
            if (page.countsCursor != null && page.countsCursor != cursor) {
                page.countsCursor.close();
            }
            page.countsCursor = cursor;
            if (cursor != null && cursor.moveToLast()) {
                page.updateCounts(DailyFiveProvider.getDailyFiveCounts(cursor));
            }
        }
    }

    /**
     * Marks this page's launcher item in the sliding drawer when the drawer opens.
     */
    static class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
        private final DailyMatchesPage page;

        DrawerOpenListener(DailyMatchesPage page) {
            this.page = page;
        }

        @Override
        public void onDrawerOpened() {
            if (page.matchesButton != null) {
                page.matchesButton.setSelected(true);
            }
        }
    }

    /**
     * Drawer toggle of navigation type "A"; the menu is rebuilt whenever the drawer opens or
     * closes.
     */
    static class DrawerToggle extends ActionBarDrawerToggle {
        private final DailyMatchesPage page;

        DrawerToggle(DailyMatchesPage page, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                     int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
            this.page = page;
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            page.invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            page.invalidateOptionsMenu();
        }
    }

    /**
     * Shows a count on one of the three list buttons, orange when there is something to see.
     */
    static void showCount(DailyMatchesPage page, Button button, int titleResId, int count) {
        button.setText(page.getString(titleResId) + " (" + count + ")");
        button.setTextColor(page.getResources().getColor(count > 0 ? R.color.orange : R.color.gray));
    }

    static class TheyreInterestedUpdater implements Runnable {
        private final DailyMatchesPage page;
        private final int count;

        TheyreInterestedUpdater(DailyMatchesPage page, int count) {
            this.page = page;
            this.count = count;
        }

        @Override
        public void run() {
            showCount(page, page.theyreInterestedButton, R.string.title_theyre_interested, count);
        }
    }

    static class YoureInterestedUpdater implements Runnable {
        private final DailyMatchesPage page;
        private final int count;

        YoureInterestedUpdater(DailyMatchesPage page, int count) {
            this.page = page;
            this.count = count;
        }

        @Override
        public void run() {
            showCount(page, page.youreInterestedButton, R.string.title_youre_interested, count);
        }
    }

    static class YourMaybesUpdater implements Runnable {
        private final DailyMatchesPage page;
        private final int count;

        YourMaybesUpdater(DailyMatchesPage page, int count) {
            this.page = page;
            this.count = count;
        }

        @Override
        public void run() {
            showCount(page, page.yourMaybesButton, R.string.title_your_maybes, count);
        }
    }
}
