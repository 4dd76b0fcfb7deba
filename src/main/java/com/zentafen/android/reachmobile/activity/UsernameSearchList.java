/*
 * Shows username search results as a list of profile rows. onCreate creates an empty profile list
 * and binds it to ProfileAdapter, and addProfiles appends results to that same list and then
 * refreshes the list view on the UI thread. A broadcast receiver for the username-search GET
 * intent is registered only while the activity is resumed. Tapping a row opens that profile.
 * Leaving by back returns the current row count to the caller with result 99999.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.UsernameSearchProfile;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;
import com.zentafen.android.reachmobile.view.BezelImageView2;

import java.util.ArrayList;

/**
 * This is the search results list activity class.
 *
 */
public class UsernameSearchList extends MatchListActivity {
  private static final String TAG = UsernameSearchList.class.getSimpleName();

  // ----------------------------------------------------------
  private ImageLoader imageLoader;
  /**
   * The same instance is handed to ProfileAdapter, so anything added here is what the adapter
   * counts and binds after the next refresh.
   */
  ArrayList<UsernameSearchProfile> profiles = null;
  ProfileAdapter adapter;
  private ListView listView2;
  /**
   * Default used until the first row is bound; getView then replaces it once with the headline
   * view's own text size, guarded by headlineSizeCaptured.
   */
  private float headlineTextSize = 28;
  private boolean headlineSizeCaptured = false;


  /**
   * Add the profiles to the adapter and refresh the list UI.
   *
   * @param profiles
   *            the array list containing the profiles.
   */
  private void addProfiles(ArrayList<UsernameSearchProfile> profiles) {
    // Profiles that arrive before onCreate has created the list are dropped, but the refresh below
    // still runs.
    if (this.profiles != null) {
      for (UsernameSearchProfile profile : profiles) {
        this.profiles.add(profile);
      }
    }

    // The list is changed first, then the redraw is posted through runOnUiThread so the list view
    // is only touched on the UI thread.
    runOnUiThread(new ListRefreshRunnable(this));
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
    super.onCreate(savedInstanceState);
    setContentView(R.layout.username_search_list);

    Toolbar toolbar = (Toolbar) findViewById(R.id.match_toolbar);
    setSupportActionBar(toolbar);
    setTitle(R.string.btn_username_search);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    // attach to the image loader
    imageLoader = MatchApplication.getInstance().getImageLoader();

    // create the container list and its adapter
    profiles = new ArrayList<UsernameSearchProfile>();
    adapter = new ProfileAdapter(this, R.layout.cell_middle,
        profiles);
    listView2 = getListView();
    // Rows are made non-focusable so a tap on a row is delivered to onListItemClick rather than to
    // a child view.
    listView2.setItemsCanFocus(false);
    listView2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listView2.setFocusable(false);
    listView2.setAnimationCacheEnabled(false);
    listView2.setScrollingCacheEnabled(false);
    listView2.setOverScrollMode(View.OVER_SCROLL_NEVER);

    LayoutInflater inflater = LayoutInflater.from(this);
    View footer = inflater.inflate(R.layout.footer, null);
    // The footer is added before setAdapter and marked not selectable, so tapping it never reaches
    // onListItemClick.
    listView2.addFooterView(footer, null, false);

    listView2.setAdapter(adapter);

  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // Reading through l.getAdapter() uses the list's own adapter, which knows about the footer;
    // Long.valueOf below requires mUserId to be a decimal number.
    UsernameSearchProfile profile = (UsernameSearchProfile) l.getAdapter().getItem(position);
    String userProfileId = profile.mUserId;
    MatchLog.v(TAG, "User ID:  " + userProfileId);
    ProfileNavigator
        .openProfile(this, Long.valueOf(userProfileId), 9998);
  }

  public static void start(Activity activity) {
    Intent intent = new Intent(activity, UsernameSearchList.class);
    activity.startActivityForResult(intent, 0);
  }


  @Override
  public void onResume() {
    super.onResume();
    // Registered here and unregistered in onPause, so broadcasts sent while paused are not
    // received; the pair must stay matched, since unregisterReceiver throws for a receiver that is
    // not registered.
    registerReceiver(searchReceiver, createSearchFilter());
  }


  @Override
  protected String getSessionPageName() {
    return TAG;
  }

  @Override
  public void onPause() {
    super.onPause();
    unregisterReceiver(searchReceiver);
  }



  /**
   * Static container class to hold references to search profile info. Recycling
   * these fields reduces calls to the resource system while scrolling, making
   * the list view very responsive.
   */
  public static class ViewHolder {
    TextView headlineView;
    TextView activityView;
    TextView ageLocationView;
    TextView photoView;
    TextView sheetView;
    TextView handleView;
    BezelImageView2 iconView;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.new_menu_help, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {

      case android.R.id.home:
        onHeaderClick();
        break;

      case R.id.help_menu_item:
        HelpView.start(this);
        break;

      case R.id.sign_out_menu_item:
        // The sign-out item sends a page-request analytics event, returns result 1 and closes the
        // screen.
        logSessionPage();
        break;

      default:
        break;
    }
    // Every item, including unknown ids, is reported as handled.
    return true;
  }


  @Override
  public void onBackPressed() {
    Intent returnIntent = new Intent();
    // The caller gets the adapter's row count under the "Search" extra with result 99999; an empty
    // search returns 0.
    returnIntent.putExtra("Search", adapter.getCount());
    setResult(99999, returnIntent);
    super.onBackPressed();

  }

  private void logSessionPage() {
    AnalyticsData data = new AnalyticsData(Analytics.PAGE_REQUESTS[40]);
    AnalyticsService.sendAnalytics(getApplicationContext(), data);
    setResult(1);
    finish();
  }


  /**
   * Row adapter over the activity's profile list; it inflates cell_middle rows and fills them from
   * one UsernameSearchProfile each.
   */
  public class ProfileAdapter extends ArrayAdapter<UsernameSearchProfile> {
    int layoutResId;
    Context context;
    ArrayList<UsernameSearchProfile> profiles = null;


    public ProfileAdapter(Context context, int layoutResourceId,
        ArrayList<UsernameSearchProfile> objects) {
      super(context, layoutResourceId, objects);
      this.layoutResId = layoutResourceId;
      this.context = context;
      this.profiles = objects;
      MatchLog.v(TAG, "FolderAdapter const: data: " + objects.size());
    }

    @Override
    public int getCount() {
      // Counts only the profiles; the footer is added by the list view, not by this adapter.
      return profiles.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      MatchLog.v(TAG, "username.getView(" + position + ")");

      View rowView = convertView;
      ViewHolder viewHolder = null;

      // A fresh row is inflated and its child views cached in a ViewHolder set as its tag; a
      // recycled row reuses that holder instead of looking the views up again.
      if (rowView == null) {
        LayoutInflater inflater = LayoutInflater.from(this.context);

        rowView = inflater.inflate(R.layout.cell_middle, parent, false);

        viewHolder = new ViewHolder();
        viewHolder.headlineView = (TextView) rowView
            .findViewById(R.id.textHeadline);
        viewHolder.activityView = (TextView) rowView
            .findViewById(R.id.textActivity);
        viewHolder.ageLocationView = (TextView) rowView
            .findViewById(R.id.textAgeLocation);
        viewHolder.photoView = (TextView) rowView.findViewById(R.id.textPhoto);
        viewHolder.sheetView = (TextView) rowView.findViewById(R.id.textSheet);
        viewHolder.handleView = (TextView) rowView
            .findViewById(R.id.textHandle);
        viewHolder.iconView = (BezelImageView2) rowView
            .findViewById(R.id.imageIcon);

        viewHolder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        rowView.setTag(viewHolder);

      } else {
        viewHolder = (ViewHolder) rowView.getTag();

        // clear the image left over from the recycled row
        viewHolder.iconView.setImageDrawable(null);
        viewHolder.iconView.setImageUrl(null, imageLoader);
      }

      // fill data
      UsernameSearchProfile profile = profiles.get(position);

      MatchLog.v(TAG, "image URL : " + profile.mImageUrl);
      // The size is read once from the first bound row, before setTextSize below changes any
      // headline, so the layout's original value is captured; later rows reuse it.
      if (!headlineSizeCaptured) {
        headlineTextSize = viewHolder.headlineView.getTextSize();
        headlineSizeCaptured = true;
      }

      float textSizeDisplayName = headlineTextSize;
      String displayName = profile.mHeadline;
      float textSizeActivityStatus = viewHolder.activityView.getTextSize();
      // Both optional views are reset to visible on every bind; layouts without them skip this
      // step.
      if (viewHolder.photoView != null){
        viewHolder.photoView.setVisibility(View.VISIBLE);
      }
      if (viewHolder.sheetView != null){
        viewHolder.sheetView.setVisibility(View.VISIBLE);
      }
      // The headline is drawn in pixels at the captured headline size.
      viewHolder.headlineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDisplayName);
      viewHolder.headlineView.setText(displayName);

      viewHolder.iconView.setErrorImageResId(R.drawable.no_img);

      String photoUrl = profile.mImageUrl;
      String gender = profile.mGender;

      // A photo URL wins; otherwise a gender of 1 or 2 picks a placeholder image; otherwise only
      // the error drawable is set. Any other gender number leaves the icon without a URL.
      if (photoUrl != null && !TextUtils.isEmpty(photoUrl)) {
        String updateURL = ServerData.getImageUrlWithType( (photoUrl), 2);

        viewHolder.iconView.setImageUrl(updateURL, imageLoader);
        MatchLog.v(TAG," photoUrl" + updateURL);

      } else if (gender != null && !TextUtils.isEmpty(gender)) {
        // Integer.parseInt throws for a non-numeric gender string.
        int g = Integer.parseInt(gender);
        if (g == 1) {  // 1 implies male
          viewHolder.iconView.setImageUrl("http://images.example/mobile/nophoto/p-man.png", imageLoader );
        }
        if (g == 2) {  // 2 implies female
          viewHolder.iconView.setImageUrl("http://images.example/mobile/nophoto/p-woman.png", imageLoader );
        }
        MatchLog.v(TAG, " Gender value " + g + ", Gender : " + gender);

      } else {
        viewHolder.iconView.setErrorImageResId(R.drawable.no_img);
      }

      viewHolder.handleView.setText(profile.mHandle);


      // For example, age 30, city Austin, state TX and country US show as "30 - Austin, TX, US"; a
      // null part appears as the text null.
      viewHolder.ageLocationView.setText(profile.mAge + " - "
          + profile.mCityName + ", " + profile.mStateAbv + ", "
          + profile.mCountryAbv);

      viewHolder.activityView.setText(profile.mActivityStatus);

      // Only the status "Online now!", in any letter case, is shown bold orange; every other
      // status is plain green, and both branches set the colour and typeface so recycled rows
      // don't keep the old style.
      if (profile.mActivityStatus.equalsIgnoreCase("Online now!")) {

        viewHolder.activityView.setTextColor(rowView.getResources()
            .getColor(R.color.orange));
        viewHolder.activityView.setTypeface(Typeface.DEFAULT_BOLD);

      } else {
        viewHolder.activityView.setTextColor(rowView.getResources()
            .getColor(R.color.green));
        viewHolder.activityView.setTypeface(Typeface.DEFAULT);
      }

      return rowView;
    }
  }

  private IntentFilter createSearchFilter() {
    // The action and category must both match the broadcast for searchReceiver to receive it.
    IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
    filter.addCategory("com.zentafen.intent.category.USERNAME_SEARCH");
    return filter;
  }

  /**
   * Created together with the activity and registered only between onResume and onPause.
   */
  public BroadcastReceiver searchReceiver = new SearchReceiver(this);


  /**
   * Callback method which launches the Refine Username Search when 'No Results' view
   * is displayed after a Empty Username Search.
   *
   * @param view
   *          the view responsible for invoking this method
   */
  public void onNoDataButtonClick(View view) {
    // Request code 9999 identifies the refine-search result.
    RefineSearchView.launch(this, 9999);
  }

  /**
   * Redraws the list from the profiles added so far.
   */
  static class ListRefreshRunnable implements Runnable {
    private final UsernameSearchList activity;

    ListRefreshRunnable(UsernameSearchList activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      activity.adapter.notifyDataSetChanged();
    }
  }

  /**
   * Takes the profiles a username search broadcasts and adds them to the list; an error is shown
   * through the error handler instead.
   */
  static class SearchReceiver extends BroadcastReceiver {
    private final UsernameSearchList activity;

    SearchReceiver(UsernameSearchList activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
        MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
        ErrorHandler.handleError(activity, error, null);
      } else {
        ArrayList<UsernameSearchProfile> results = intent.getParcelableArrayListExtra("USERNAME_SEARCH_PROFILES");
        if (results != null) {
          activity.addProfiles(results);
        }
      }
    }
  }
}
