/*
 * Hosts the Likes Sent and Likes Received lists as fragments swapped into one container by two
 * toggle buttons, opening on the tab the starting intent asks for. The Received tab is gated: a
 * member with a submitted profile and no subscription gets a subscription wall instead. If the
 * received-likes count is not yet known, the wall waits until LikesCountReceiver gets it from
 * LikesReceivedService. Many actions set a result code and finish so the launching activity acts
 * on it, and onActivityResult passes codes 4 and 1 on the same way. Navigation uses a drawer
 * toggle when NAVIGATION_TYPE is "A" and the up button otherwise.
 */
package com.zentafen.android.reachmobile.activity.photolikeslist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SlidingDrawer;
import android.widget.ToggleButton;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.LikesReceivedProfile2;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileStatus;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.LikesReceivedService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.HelpView;
import com.zentafen.android.reachmobile.activity.MatchFragmentActivity;
import com.zentafen.android.reachmobile.activity.SubscriptionView;
import com.zentafen.android.reachmobile.activity.photogallery.PhotoGallery;
import com.zentafen.android.reachmobile.view.WrappingSlidingDrawer;

public class PhotoLikesList extends MatchFragmentActivity{

    protected static final String TAG = PhotoLikesList.class.getSimpleName();

    ToggleButton receivedTabButton;
    ToggleButton sentTabButton;

    LikesSentFragment sentFragment;
    LikesReceivedFragment receivedFragment;
    boolean receivedTabShown = false;
    /**
     * Received-likes count, taken from the likes_count extra or a LikesCountReceiver broadcast. It
     * is meaningful only while likesCountKnown is true.
     */
    int likesCount = 0;
    boolean likesCountKnown = false;
    /**
     * Set while the Received tab is waiting for the count before it opens the subscription wall.
     */
    boolean subscribeAfterCount = false;
    /**
     * Decides whether back from the Received tab shows Sent, and showing the Sent tab sets it true
     * again.
     */
    boolean backToSentAllowed = true;

    protected WrappingSlidingDrawer drawer;
    /**
     * handleMenu closes the drawer for a view with this id.
     */
    protected int drawerButtonId;
    Button launcherButton;
    private ActionBarDrawerToggle drawerToggle;


    public static void launch(Activity activity) {
        // Started with request code 25, so the results this screen sets reach the caller's
        // onActivityResult.
        activity.startActivityForResult(new Intent(activity, PhotoLikesList.class), 25);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.photo_likes_list);

        super.onCreate(savedInstanceState);

        // NAVIGATION_TYPE "A" uses the drawer toggle on toolbar2 instead of the up arrow.
        if (getResources().getString(R.string.NAVIGATION_TYPE).equalsIgnoreCase("A"))
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // Find our drawer view
            drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout);
            // Setup drawer view
            drawerToggle = new LikesDrawerToggle(this, this, drawerLayout, toolbar2, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.setDrawerListener(drawerToggle);
            // Aligns the toggle icon with the drawer's current open or closed state.
            drawerToggle.syncState();
        }
        else
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent i = this.getIntent();

        boolean showReceived = false;

        // See if we should load the Likes Received tab or the Likes Sent tab.
        if (i.getExtras() != null) {
            showReceived = i.getBooleanExtra("LoadLikesReceivedList", false);
            if (showReceived) {
                // Back leaves the screen instead of switching to the Sent tab
                backToSentAllowed = false;
            }
            // A count passed in the intent spares the first count request, because loadLikesCount
            // then returns it at once.
            if (i.hasExtra("likes_count")) {
                likesCount = i.getIntExtra("likes_count", 0);
                likesCountKnown = true;
            }

        }

        drawer = (WrappingSlidingDrawer) findViewById(R.id.drawer);
        launcherButton = (Button) findViewById(getLauncherButtonId());
        drawer.setOnDrawerOpenListener(new DrawerOpenListener(this));


        receivedTabButton = (ToggleButton) findViewById(R.id.received_tab);
        sentTabButton = (ToggleButton) findViewById(R.id.sent_tab);

        if (sentFragment == null) {
            sentFragment = new LikesSentFragment();
        }
        if (receivedFragment == null) {
            receivedFragment = new LikesReceivedFragment();
        }

        // The opening tab also goes through showTab, so the Received tab is gated here too.
        if (showReceived) {
            showTab(R.id.received_tab);
        } else {
            showTab(R.id.sent_tab);
        }
        setTitle(getString(R.string.ab_title_likes));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, hence the catch. The count is
        // marked unknown so the next onResume requests it again.
        if (likesCountReceiver != null) {
            try {
                unregisterReceiver(likesCountReceiver);
                likesCountKnown = false;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Only a pause that is not a finish records this screen's launch action with
        // LoginActivity.
        if (!isFinishing()) {
            LoginActivity.setLaunchHomeAction("com.zentafen.intent.action.ACTION_LAUNCH_LIKES_LIST");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks Likes in the navigation list and requests the received-likes count on each resume.
        drawerList.setItemChecked(Constants.NAVIGATION.Likes.ordinal(), true);
        loadLikesCount();
    }

    /**
     * Click handler for both tab buttons, where the clicked button's id selects the tab.
     */
    public void onToggleReceivedSentTabs(View view) {
        showTab(view.getId());
    }

    private void showTab(int viewId) {
        Profile currentProfile;
        ProfileStatus profileStatus;
        User currentUser;

        switch (viewId) {

            case R.id.received_tab: {
                currentProfile = ProfileProvider.getCurrentUserProfile(this);
                profileStatus = ProfileStatus.getProfileStatus(currentProfile);
                currentUser = UserProvider.getUser(this);

                // Submitted profile without a subscription
                if ((currentProfile != null) && (profileStatus.isSubmitted) && (!currentUser.mIsSubscribed)) {

                    // With the count unknown, the wall is deferred until LikesCountReceiver gets
                    // the count. Otherwise it opens now.
                    if (!likesCountKnown) {
                        subscribeAfterCount = true;
                        loadLikesCount();
                    } else {
                        openSubscriptionWall();
                    }

                    // Unchecking the Received button leaves the Sent tab in place.
                    receivedTabButton.setChecked(false);
                    break;
                }

                MatchLog.i(TAG, "Received Tab checked");
                receivedTabButton.setChecked(true);
                sentTabButton.setChecked(false);
                // A fragment that is already added is reloaded through onRefresh rather than
                // replaced.
                if (receivedFragment != null && !receivedFragment.isAdded()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.disallowAddToBackStack();
                    transaction.replace(R.id.pll_likes_fragment, receivedFragment).commit();
                } else {
                    receivedFragment.onRefresh();
                }
            }
            break;

            case R.id.sent_tab: {
                sentTabButton.setChecked(true);
                receivedTabButton.setChecked(false);
                backToSentAllowed = true;
                // Reselecting Sent while it is already added only updates the buttons.
                if (sentFragment != null && !sentFragment.isAdded()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.disallowAddToBackStack();
                    transaction.replace(R.id.pll_likes_fragment, sentFragment).commit();
                }
            }
            break;
        }
    }

    void openSubscriptionWall() {
        Intent intent = new Intent(this, PhotoLikesList.class);
        // TIC holds the cached count when it is known. Otherwise loadLikesCount starts a request
        // and returns likesCount as it currently stands.
        intent.putExtra("TIC", loadLikesCount());
        SubscriptionView.launchForResult(this, intent, 118, "SubWall:LikesReceivedPV", "SubWall:LikesReceivedSubscribe", 25);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 4 and 1 from a launched screen are passed to this screen's caller and end it, and
        // 1 is also the code signOut sets.
        if (resultCode == 4 || resultCode == 1) {
            setResult(resultCode);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // This path replaces the fragment without going through showTab, so backToSentAllowed
        // keeps its value.
        if (receivedTabButton.isChecked() && backToSentAllowed) {
            sentTabButton.setChecked(true);
            receivedTabButton.setChecked(false);
            getSupportFragmentManager().beginTransaction().replace(R.id.pll_likes_fragment, sentFragment).commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected String getPageName() {
        return "PhotoLikes";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.new_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.help_menu_item:
                HelpView.start(this);
                // The help view is logged with entry 57 of PAGE_REQUESTS followed by "Help".
                AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(Analytics.PAGE_REQUESTS[57] + "Help"));
                break;
            case R.id.sign_out_menu_item:
                signOut();
                // falls through
            default:
                // drawerToggle is only created in navigation type "A". In other modes it is
                // skipped.
                if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * A tap on the drawer button closes the drawer. Any other view's id becomes the result code,
     * and the screen finishes.
     */
    public void handleMenu(View view) {
        if (view.getId() == drawerButtonId) {
            drawer.animateClose();
        } else {
            setResult(view.getId());
            finish();
        }
    }


    protected int getLauncherButtonId() {
        return R.id.launcher_likes;
    }

    /**
     * Search happens in the caller, since this screen finishes with launcher_search as its result.
     */
    public void openSearch(View view) {
        setResult(R.id.launcher_search);
        finish();
    }

    BroadcastReceiver createLikesCountReceiver() { return new LikesCountReceiver(this);}

    /**
     * Created on first need and then reused. loadLikesCount registers it, and onPause unregisters
     * it.
     */
    public BroadcastReceiver likesCountReceiver = null;

    /**
     * Returns the cached count when it is known. Otherwise it registers the receiver, asks
     * LikesReceivedService for the count and returns likesCount unchanged, which the broadcast
     * updates later.
     */
    public int loadLikesCount() {
        MatchLog.v(TAG, TAG + "::getTotalLikesCount()");
        if (likesCountKnown) {
            return likesCount;
        }
        if (likesCountReceiver == null) likesCountReceiver = createLikesCountReceiver();
        this.registerReceiver(likesCountReceiver, likesCountFilter());
        LikesReceivedService.getReceivedPhotosLikesCount(getApplicationContext());
        return likesCount;
    }

    /**
     * Matches the broadcast that carries the received-likes count.
     */
    public static IntentFilter likesCountFilter() {
        final IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.CATEGORY_PHOTO_LIKES_RECEIVED_COUNT");
        return filter;
    }

    private void signOut() {
        // Logs the sign-out, then finishes with result 1 for the caller to act on.
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(Analytics.PAGE_REQUESTS[40]));
        setResult(1);
        finish();
    }

    /**
     * Opens the member's own gallery at the photo whose likes were tapped.
     */
    void openPhotoDetail(LikesReceivedProfile2 likedPhoto, View photoView) {
        Profile profile = ProfileProvider.getCurrentUserProfile(this);
        // Without a current profile, the tap does nothing.
        if (profile != null) {
            PhotoGallery.viewPhotosAtGuid(this, profile, false, PhotoGallery.Mode.SELF_PUBLIC, null,
                    likedPhoto.getPhotoGuid());
        }
    }

    /**
     * Keeps the received-likes count; when the Received tab waits for it, the subscription wall
     * opens now.
     */
    static class LikesCountReceiver extends BroadcastReceiver {
        private final PhotoLikesList list;

        LikesCountReceiver(PhotoLikesList list) {
            this.list = list;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
                // An error drops any waiting subscription wall, so a later count will not open it.
                list.subscribeAfterCount = false;
                return;
            }
            // A missing photolikescount extra counts as 0.
            list.likesCount = intent.getIntExtra("photolikescount", 0);
            list.likesCountKnown = true;
            if (list.subscribeAfterCount) {
                list.subscribeAfterCount = false;
                list.openSubscriptionWall();
            }
        }
    }

    /**
     * Marks this screen's launcher item in the sliding drawer when the drawer opens.
     */
    static class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
        private final PhotoLikesList list;

        DrawerOpenListener(PhotoLikesList list) {
            this.list = list;
        }

        @Override
        public void onDrawerOpened() {
            // launcherButton is null when the layout has no view with the launcher id.
            if (list.launcherButton != null) {
                list.launcherButton.setSelected(true);
            }
        }
    }

    /**
     * Drawer toggle of navigation type "A"; the menu is rebuilt whenever the drawer opens or
     * closes.
     */
    static class LikesDrawerToggle extends ActionBarDrawerToggle {
        private final PhotoLikesList list;

        LikesDrawerToggle(PhotoLikesList list, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                          int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
            this.list = list;
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            list.invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            list.invalidateOptionsMenu();
        }
    }
}
