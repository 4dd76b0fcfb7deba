/*
 * Root of the app's activities. It holds the drawer and toolbar fields, logs each resumed page
 * through SessionLoggingService under the subclass's getPageName, and reports start and stop to
 * the New Relic ApplicationStateMonitor. It also turns drawer selections into navigation in two
 * ways: HomeView starts the chosen screen itself, while any other screen finishes with a result
 * code naming the page, leaving its starter to open it. Back handles an open drawer before leaving
 * the screen.
 */
package com.zentafen.android.reachmobile.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;

import com.zentafen.android.matchcore.sync.SessionLoggingService;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.home.HomeView;
import com.zentafen.android.reachmobile.activity.matches.DailyMatchesInterestList;
import com.zentafen.android.reachmobile.activity.matches.DailyMatchesPage;
import com.zentafen.android.reachmobile.activity.message.MessageActivityLauncher;
import com.zentafen.android.reachmobile.activity.myprofile.MyProfileNavigator;
import com.zentafen.android.reachmobile.activity.photolikeslist.PhotoLikesList;
import com.zentafen.android.reachmobile.activity.settings.Settings;
import com.zentafen.android.reachmobile.notifications.WearNotificationIntentService;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public abstract class MatchBaseActivity extends ActionBarActivity implements TraceFieldInterface {

    /**
     * This field is public and is set either here or by MatchFragmentActivity.onPostCreate; it can
     * stay null, which is why onBackPressed checks it.
     */
    public DrawerLayout drawerLayout;
    protected Toolbar toolbar2;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // This is the PersistableBundle form of onCreate, separate from the one-argument form that
        // MatchActivity and MatchFragmentActivity override.
        super.onCreate(savedInstanceState, persistentState);

        toolbar2 = (Toolbar) findViewById(R.id.match_toolbar);
        setSupportActionBar(toolbar2);

        drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout);

        drawerLayout.setDrawerLockMode(0, Gravity.LEFT);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, and sends a page session named by getPageName.
        logSessionPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Holds the return value rather than a dispatch decision: it is true for the menu key and
        // otherwise whatever super returns.
        boolean shouldDispatchToSuper = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                // The menu key is consumed.
                shouldDispatchToSuper = true;
                break;
            default:
                shouldDispatchToSuper = super.onKeyDown(keyCode, event);
                break;
        }
        return shouldDispatchToSuper;
    }

    protected abstract String getPageName();


    /**
     * Handles a navigation drawer selection. The home screen opens the page
     * itself; other screens finish with a result naming the page.
     *
     * @param position
     */
    public void navigateTo(int position) {
        // Records in the default shared preferences that the drawer has been used; this happens
        // for every position, even one that matches no case.
        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        sp.edit().putBoolean("navigation_drawer_learned", true).apply();

        // The instanceof check chooses the path: HomeView starts the chosen activity itself, and
        // any other screen finishes with a result code for its caller to act on. Positions outside
        // 0 to 12 do nothing on either path.
        if (this instanceof HomeView)
        {
            switch (position) {
                // Home is already the current screen on this path, and openHome does nothing in
                // this class.
                case 0:
                    // Home
                    openHome();
                    break;
                case 1:
                    // Matches
                    openDailyMatches();
                    break;
                case 2:
                    // Search
                    openSearch();
                    break;
                case 3:
                    // Mutual
                    openMutualMatches();
                    break;
                case 4:
                    // Reverse
                    openReverseMatches();
                    break;
                case 5:
                    // Emails
                    openMessages();
                    break;
                case 6:
                    // Winks
                    openWinks();
                    break;
                case 7:
                    // Likes
                    openPhotoLikes();
                    break;
                case 8:
                    // Faves
                    openFavorites();
                    break;
                case 9:
                    // Connections
                    openConnections();
                    break;
                case 10:
                    // Views
                    openWhoViewedMe();
                    break;
                case 11:
                    // My Profile
                    openMyProfile();
                    break;
                case 12:
                    // Settings
                    openSettings();
                    break;
            }
        }
        else
        {
            switch (position) {
                // Home returns result code 4, the same code onHeaderClick uses; Settings returns
                // 10, and every other page returns its launcher view id as the code.
                case 0:
                    // Home
                    setResult(4);
                    finish();
                    break;
                case 1:
                    // Matches
                    setResult(R.id.launcher_matches);
                    finish();
                    break;
                case 2:
                    // Search
                    setResult(R.id.launcher_search);
                    finish();
                    break;
                case 3:
                    // Mutual
                    setResult(R.id.launcher_mutual_matches);
                    finish();
                    break;
                case 4:
                    // Reverse
                    setResult(R.id.launcher_reverse_matches);
                    finish();
                    break;
                case 5:
                    // Emails
                    setResult(R.id.launcher_emails);
                    finish();
                    break;
                case 6:
                    // Winks
                    setResult(R.id.launcher_winks);
                    finish();
                    break;
                case 7:
                    // Likes
                    setResult(R.id.launcher_likes);
                    finish();
                    break;
                case 8:
                    // Faves
                    setResult(R.id.launcher_favorited_me);
                    finish();
                    break;
                case 9:
                    // Connections
                    setResult(R.id.launcher_connections);
                    finish();
                    break;
                case 10:
                    // Views
                    setResult(R.id.launcher_viewed_me);
                    finish();
                    break;
                case 11:
                    // My Profile
                    setResult(R.id.launcher_profile);
                    finish();
                    break;
                case 12:
                    // Settings
                    setResult(10);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // If the drawer reports that it is open at the start edge, Back goes to the drawer layout
        // and the activity stays; otherwise the default Back handling runs.
        if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    // Side Menu scenes
    private void openSearch() {
        // These helpers open the target directly with this activity as the caller, and navigateTo
        // reaches them only from its HomeView branch.
        SearchList.startSearch(this);
    }

    /**
     * It is protected and empty so that a subclass can supply its own behaviour; this class does
     * nothing for Home.
     */
    protected void openHome() {
        // no op
    }

    private void openMutualMatches() {
        MutualMatchesList.launch(this);
    }


    private void openReverseMatches() {
        ReverseMatchesList.launch(this);
    }

    private void openDailyMatches() {
        DailyMatchesPage.startDailyMatches(this);
    }

    private void openTheyreInterested() {
        // When rateYesCount is above 1 it is passed on, so a count of 3 opens the list with 3; a
        // count of 0 or 1 uses the default start.
        int messageCount = WearNotificationIntentService.rateYesCount;
        if (messageCount > 1) {
            DailyMatchesInterestList.startTheyreInterestedForTic(this, messageCount);
        }
        else {
            DailyMatchesInterestList.startTheyreInterested(this);
        }
    }

    private void openWhoViewedMe() {
        WhoViewedMeList.launch(this);
    }

    private void openConnections() {
        ConnectionsList.launch(this);
    }

    private void openFavorites() {
        FavoritesList.launch(this);
    }

    private void openPhotoLikes() {
        PhotoLikesList.launch(this);
    }

    private void openMessages() {
        MessageActivityLauncher.start(this);
    }

    private void openWinks() {
        WinksList.launch(this);
    }

    private void openMyProfile() {
        MyProfileNavigator.start(this, 9);
    }

    private void openSettings() {
        Settings.start(this);
    }

    private void logSessionPage() {
        SessionLoggingService.sendPageSession(this, getPageName());
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Called once per start, paired one-to-one with activityStopped in onStop.
        ApplicationStateMonitor.getInstance().activityStarted();
    }
    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

}
