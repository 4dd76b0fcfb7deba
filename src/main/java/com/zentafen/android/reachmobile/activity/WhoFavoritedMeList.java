/*
 * Lists the profiles of users who favorited the current user, built on MatchList with WFM content
 * URIs and broadcast filters. Both launchers go through SubscriptionView.launchForResult with
 * request code 110, and an optional fromWFM extra decides which result is returned when leaving by
 * back. On resume the list refreshes when RefreshTimer allows, and a delete receiver is registered
 * until pause. Deleting a row shows a loading indicator and sends the id to SearchService. The
 * toggle buttons and drawer menu leave the screen by finishing with a result code for the caller.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ToggleButton;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.IdHandle;
import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.WhoFavoritedMeProfile;
import com.zentafen.android.matchcore.provider.SearchProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.SearchService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.RefreshTimer;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;

public class WhoFavoritedMeList extends MatchList<WhoFavoritedMeProfile> {
  private static final String TAG = WhoFavoritedMeList.class.getSimpleName();

  private ToggleButton whoFavoritedMeButton;
  private ToggleButton favoriteButton;
  /**
   * Updated in onDataChanged from the first cursor row's mNumberOfResults; it keeps its previous
   * value when the cursor is empty.
   */
  int resultCount = 0;

  /**
   * Read from the "fromWFM" extra; it decides the result code onBackPressed returns.
   */
  private boolean fromWhoFavoritedMe = false;

  public static void start(Activity activity) {
    Intent intent = new Intent(activity, WhoFavoritedMeList.class);
    SubscriptionView.launchForResult(activity, intent, 110, "SubWall:WFMPV", "SubWall:WFMSubscribe", 7);
  }

  public static void startWithFromWfm(Activity activity, boolean fromWhoFavoritedMe) {
    Intent intent = new Intent(activity, WhoFavoritedMeList.class);
    intent.putExtra("fromWFM", fromWhoFavoritedMe);
    SubscriptionView.launchForResult(activity, intent, 110, "SubWall:WFMPV", "SubWall:WFMSubscribe", 7);
  }

  // ----------------------------------------------------------
  /**
   * Called when the activity is first created. This is where you should do all
   * of your normal static set up: create views, bind data to lists, and so on.
   * This method is passed a Bundle object containing the activity's previous
   * state, if that state was captured.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The content view is set before super.onCreate, so the views already exist when the base
    // setup runs.
    setContentView(R.layout.who_favorited_me_list);
    super.onCreate(savedInstanceState);

    setTitle(getString(R.string.FAVORITES));

    Intent i = getIntent();
    if (i!=null) {
      fromWhoFavoritedMe = i.getBooleanExtra("fromWFM", false);
    }

    // handleMenu compares clicked ids against this to decide between closing the drawer and
    // leaving the screen.
    drawerHandleId = R.id.launcher_favorited_me;

    whoFavoritedMeButton = (ToggleButton) findViewById(R.id.whos_favorited_me_nav_button);
    favoriteButton =(ToggleButton) findViewById(R.id.favorite_nav_button);
    // The screen always opens with the who-favorited-me toggle checked.
    whoFavoritedMeButton.setChecked(true);

    // The page-view event name is built from getAnalyticsPage(), giving "WFMPV".
    AnalyticsService.sendAnalytics(this, new AnalyticsData(getAnalyticsPage() + "PV"));

  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      try {
        View itemView = info.targetView;
        // Rows carry an IdHandle tag; a missing or wrong tag throws and is caught below, leaving
        // the menu without a header title.
        IdHandle idHandle = (IdHandle) itemView.getTag();
        long id = Long.valueOf(idHandle.mId);
        MiniProfileBase profile = SearchProvider.getWFMProfileById(this, id);
        if (profile != null && profile.mHandle != null) {
          menu.setHeaderTitle(profile.mHandle + "");
        }
      } catch (Exception e) {
        e.printStackTrace();
        MatchLog.e(TAG, "MatchList: ex: " + e.getMessage());
      }

    }
  }

  @Override
  public void onProfileDelete(View v) {
    // 0 stands for "no tag", and only positive ids start a delete, so an untagged view does
    // nothing.
    long id = 0;
    if (v.getTag() != null) {
      id = ((IdHandle) v.getTag()).mId;
    }
    if (id > 0) {
      AnalyticsService.sendAnalytics(this, new AnalyticsData("DeleteWFM"));
      showLoadingIndicator();
      SearchService.deleteFromWFM(this,id, 0);
    }
  }

  public void onToggleFavorites(View view){
    MatchLog.e(TAG, "v.ID: " + view.getId());
    MatchLog.e(TAG, "mWhoFavoritedMeButton.ID: " + whoFavoritedMeButton.getId());
    MatchLog.e(TAG, "mFavoriteButton.ID: " + favoriteButton.getId());


    // Dispatches on the clicked view's id.
    onToggleFavorites(view.getId());
  }
  public void onToggleFavorites(int whichOne){
    switch(whichOne) {
      case R.id.favorite_nav_button:
        // Choosing favorites finishes with result R.id.launcher_favorited_me;
        // overridePendingTransition(0, 0) right after finish removes the exit animation.
        whoFavoritedMeButton.setChecked(false);
        favoriteButton.setChecked(true);
        setResult(R.id.launcher_favorited_me);
        finish();
        overridePendingTransition(0, 0);
        break;

      case R.id.whos_favorited_me_nav_button:
        whoFavoritedMeButton.setChecked(true);
        favoriteButton.setChecked(false);
        break;
      default:
        break;
    }

  }

  @Override
  public void onBackPressed() {
    // When opened with fromWFM true, the result is R.id.launcher_favorited_me; otherwise it is 4.
    // Either way the exit animation is suppressed.
    if (fromWhoFavoritedMe) {
      setResult(R.id.launcher_favorited_me);
    } else {
      setResult(4);
    }
    finish();
    overridePendingTransition(0, 0);
  }


  public void onNoDataButtonClick(View view) {
    openSearch();
  }

  @Override
  protected Class<WhoFavoritedMeProfile> getProfileClass() {
    return WhoFavoritedMeProfile.class;
  }

  @Override
  protected void setLoading(boolean bLoading) {
      // contentUri is rebuilt from the base URI on each call, so parameters never pile up; with
      // pagesLoaded 2 and loading true it ends in ?Page=2&Flags=8, and with loading false in
      // Flags=0.
      contentUri = SearchProvider.WFM_CONTENT_URI;
      contentUri = contentUri.buildUpon().appendQueryParameter("Page", pagesLoaded + "").
          appendQueryParameter("Flags", (bLoading) ? "8" : "0").build();
  }
  @Override
  protected Uri getContentUri() {
    return SearchProvider.WFM_CONTENT_URI;
  }

  @Override
  protected IntentFilter getReceiverFilter() {
    IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
    filter.addCategory("com.zentafen.intent.category.WHOS_FAVORITED_ME");
    return filter;
  }

  @Override
  protected int getButtonResId() {
    return R.id.launcher_favorited_me;
  }



  @Override
  protected void onDataChanged() {
    super.onDataChanged();
    // Checks that the cursor exists and has rows before moveToFirst; the first row's
    // mNumberOfResults holds the total count.
    if (listAdapter.getCursor() != null && listAdapter.getCursor().getCount() > 0) {
        if (listAdapter.getCursor().moveToFirst()) {
          WhoFavoritedMeProfile profile = SearchProvider.getWhoFavoritedMeProfile(listAdapter.getCursor());
          resultCount = profile.mNumberOfResults;
        }
    }
  }

  @Override
  protected boolean isHeaderEnabled() {
    return true;
  }

  @Override
  protected void onListUpdated() {
    AnalyticsData data = new AnalyticsData(getAnalyticsPage() + "NoDataPV");
    AnalyticsService.sendAnalytics(getApplicationContext(), data);
  }

  // ----------------------------------------------------------
  /**
   * Called when this activity's user has just returned to the home screen, or
   * when another activity has performed a sequence of actions that should cause
   * this activity to refresh its contents.
   */
  @Override
  public void onResume() {
    super.onResume();
    // Refreshes only when RefreshTimer allows for this TAG; otherwise the current rows stay as
    // they are.
    if (RefreshTimer.canRefresh(TAG)) {
      MatchLog.Info(TAG, "Refresh allowed.");
      refresh();
    } else{
      MatchLog.Info(TAG, "Don't Refresh.");
    }

    // Paired with the unregister call in onPause; each resume registers the receiver again.
    registerReceiver(deleteReceiver, getDeleteFilter());

  }

  private IntentFilter getDeleteFilter() {
    IntentFilter filter = new IntentFilter("com.zentafen.intent.action.DELETE");
    filter.addCategory("com.zentafen.intent.category.WHOS_FAVORITED_ME");
    return filter;
  }

  public BroadcastReceiver deleteReceiver = new DeleteReceiver(this);


  /**
   * Called as part of the activity lifecycle when an activity is about to go
   * into the background as the result of user choice. For example, when the
   * user presses the Home key, onUserLeaveHint() will be called. You should
   * finish any long-running operations that shouldn't happen while an activity
   * isn't being used.
   */
  @Override
  public void onPause() {
    super.onPause();
    unregisterReceiver(deleteReceiver);
    // When the screen goes to the background without finishing, for example after Home, the
    // launch-home action is set to this list's action.
    if (!isFinishing()) {
      LoginActivity.setLaunchHomeAction("com.zentafen.intent.action.ACTION_LAUNCH_WFM");
    }
  }

  @Override
  protected String getAnalyticsPage() {
    return "WFM";
  }

  @Override
  protected String getSessionPageName() {
    return "WhoFavoritedMe";
  }

  @Override
  public void handleMenu(View v) {
    // The drawer handle only closes the drawer; any other menu view finishes the screen with its
    // own id as the result code.
    if (v.getId() == drawerHandleId){ //toggle favorite button
      slidingDrawer.animateClose();
    }else{
      setResult(v.getId());
      finish();
    }
  }
}
