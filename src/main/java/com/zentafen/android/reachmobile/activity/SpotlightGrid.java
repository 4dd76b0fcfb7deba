/*
 * Shows a grid of spotlight member photos on the entry screen and routes the user into
 * registration, sign-in or a member profile. onCreate sends two requests at once: one for the
 * spotlight id list and one for the CMS profile bundles. The handler asks for the first cycleSize
 * images only after both replies are in, whichever arrives second. Each returned image is stored
 * by profile index in drawables, and the adapter then redraws. Some results from the screens it
 * opens are passed up to the caller in onActivityResult, after which the activity finishes, while
 * the static getNextImage and resetLists rotate spotlight ids through a queue and three lists that
 * every instance shares.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.network.NetworkConnection;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.SessionService;
import com.zentafen.android.matchcore.sync.SpotlightService;
import com.zentafen.android.matchcore.sync.TrackingService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.view.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * onItemClick serves the grid cells, and onClick maps the sign-in and start-now button ids.
 */
public class SpotlightGrid extends MatchActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

    GridView gridView;
    /**
     * Number of cells the adapter reports. It must not exceed the length of drawables, because
     * getView indexes that array by position, and cells past the loaded images stay blank.
     */
    int itemCount = 24;
    int loadedCount = 0;
    /**
     * CMS profile bundles in server order, null until the bundle reply arrives. They are read by
     * the "UserId", "ImageUrl" and "Username" keys, and cell i shows the image of profiles[i].
     */
    Bundle[] profiles;
    /**
     * Loaded images by profile index; a null entry draws as an empty cell.
     */
    Drawable[] drawables;
    /**
     * Static, so the queue and pools are shared by every instance and survive activity recreation
     * within the process. queue holds ids not yet picked.
     */
    static ArrayList<Integer> queue = new ArrayList<Integer>();
    static ArrayList<Integer> firstPool = new ArrayList<Integer>();
    static ArrayList<Integer> secondPool = new ArrayList<Integer>();
    static ArrayList<Integer> usedIds = new ArrayList<Integer>();
    /**
     * Cells per row; it also sets the cell width and how many images are requested at first.
     */
    static int cycleSize = 4;
    static int batchSize = 8;
    /**
     * Picks since the last resetLists; it decides which batch a queue pick belongs to.
     */
    static int pickCount = 0;
    int spacing;
    int imageSize;
    int pageIndex = 0;

    /**
     * Grid position last clicked, restored in onResume so the grid returns to that cell.
     */
    private int selectedPosition = 0;

    /**
     * Set when the spotlight list arrives; together with profiles being non-null, it lets the
     * second of the two replies start the image requests.
     */
    private boolean spotlightListLoaded = false;

    /**
     * Starts this screen for result with request code 35, passing the registration flow that
     * onCreate forwards to RegisterViewStep1.
     */
    public static void launch(final Activity activity, final int flow)
    {
        final Intent profileIntent = new Intent(activity, SpotlightGrid.class);
        profileIntent.putExtra("com.registration.screen.flow", flow);
        activity.startActivityForResult(profileIntent, 35);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        setContentView(R.layout.spotlight_grid);
        super.onCreate(savedInstanceState);

        SessionService.startSession(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.match_toolbar);
        setSupportActionBar(toolbar);
        MatchLog.Verbose("STACK", "SpotlightGrid onCreate");
        // Initialize a custom actionbar style
        getSupportActionBar().setTitle("");

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setIcon(getResources().getDrawable(android.R.color.transparent));
        // get the action icon
        final Drawable actionIconHistory = getResources().getDrawable(R.drawable.match_heart_header);

        getSupportActionBar().setLogo(actionIconHistory);


        // Sized to match itemCount so every adapter position has a slot.
        drawables = new Drawable[24];
        loadedCount = 0;
        gridView = (GridView) findViewById(R.id.gridviewSplash);
        // Square cells, cycleSize to a row.
        imageSize = getResources().getDisplayMetrics().widthPixels / cycleSize;
        final ImageAdapter adapter = new ImageAdapter(this.getApplicationContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setClickable(false);
        gridView.setDrawSelectorOnTop(false);

        final Genetics g = new Genetics(getApplication());
        g.setFirstLogIn(true);
        trackLaunch();

        // The same Genetics instance supplies the last known location sent with the spotlight
        // request.
        final Location loc = g.getLastKnownLocation(this);
        showProgress();
        // Both requests go out together and may reply in either order; the handler cases wait for
        // both before asking for images.
        NetworkConnection.getSpotlight(handler, loc);
        SpotlightService.getSpotlightCmsProfiles(this, 0);
        // If no response arrives within 15 seconds, the progress indicator stops and a time-out
        // toast is shown. The task is removed once the spotlight list arrives, and in onDestroy.
        handler.postDelayed(timeoutTask, 15000);

        // Send tracking info
        TrackingService.sendTrackingInfo(getApplicationContext());

        if (android.os.Build.MODEL.equals("Kindle Fire")){
            // Nothing special is done for Kindle Fire devices.
        }
        // Registration opens only on a fresh create, not when the activity is rebuilt from saved
        // state, using the flow from the launch extra or 75 when none was given.
        if (savedInstanceState == null) {
        if(getIntent().hasExtra("com.registration.screen.flow")){
            openRegistration(getIntent().getIntExtra("com.registration.screen.flow", 191));
        }else {
            openRegistration(75);
        }
        }
    }

    /**
     * Any exception from these calls, including a failed cast of the application context, is
     * caught and ignored, so onCreate continues.
     */
    private void trackLaunch(){
        try {

            ((MatchApplication)getApplicationContext()).getLaunchTracker().onLaunch();

            com.AdX.tag.AdXConnect.getAdXConnectEventInstance(getApplicationContext(), "launch"
                    ,"", "");
            ((MatchApplication)getApplicationContext()).trackEvent("open");

        }catch (Exception e){

        }

    }

    @Override
    protected void onPause()
    {
        MatchLog.Verbose("STACK", "SpotlightGrid onPause");
        super.onPause();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Sent on every start, so coming back from another screen records the page again.
        AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(Analytics.PAGE_REQUESTS[63]));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        MatchLog.Verbose("STACK", "SpotlightGrid onResume");
        restoreSelection();
        gridView.post(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

    @Override
    protected String getPageName()
    {
        return "Spotlight";
    }

    /**
     * Draws one square RoundedImageView per cell. Items carry no data object or id, so clicks are
     * resolved by position against profiles.
     */
    class ImageAdapter extends BaseAdapter
    {
        private Context context;

        public ImageAdapter(final Context c)
        {
            this.context = c;
        }

        @Override
        public int getCount()
        {
            MatchLog.v("NUM", " adapter count - " + itemCount);
            return itemCount;
        }

        @Override
        public Object getItem(final int position)
        {
            return null;
        }

        @Override
        public long getItemId(final int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            RoundedImageView imageView;
            // New views get a fixed imageSize square and crop to fill it; recycled views already
            // carry these settings.
            if (convertView == null)
            {  
                imageView = new RoundedImageView(this.context);
                imageView.setLayoutParams(new GridView.LayoutParams(imageSize, imageSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            else
            {
                imageView = (RoundedImageView) convertView;
            }
            
            // Cells without a loaded drawable are cleared.
            if (drawables[position] != null) {
                imageView.setImageDrawable(drawables[position]);
            } else {
                // Clearing matters for recycled views, which would otherwise keep the image of the
                // cell they last showed.
                imageView.setImageDrawable(null);
            }
              
            imageView.setClickable(false);
            return imageView;
        }

    }

    /**
     * The isFinishing check keeps the toast from showing while the activity is closing;
     * toast_y_offset lifts it above the bottom edge.
     */
    final Runnable timeoutTask = new Runnable()
    {

        @Override
        public void run()
        {
            if (!isFinishing())
            {
                hideProgress();
                Toast toast = Toast.makeText(SpotlightGrid.this, R.string.reach_alert_time_out_message, Toast.LENGTH_LONG);
                int toastOffset = (int) getResources().getDimension(R.dimen.toast_y_offset);
                toast.setGravity(Gravity.BOTTOM, 0, toastOffset);
                toast.show();
            }
        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The pending timeout is dropped so it cannot run after destruction. The second call
        // clears only callbacks and messages whose token is this activity.
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacksAndMessages(SpotlightGrid.this);
    }

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the activity.
     * Replies arrive by what, with their payload in obj and, for images, the profile index in
     * arg1.
     */
    public final Handler handler = new Handler()
    {

        @Override
        public void handleMessage(final Message msg)
        {
            switch (msg.what)
            {
                // retrieved list from server
                case NetworkConnection.GET_SPOTLIGHT_SUCCESS:
                    MatchLog.v("GET", "spotlight success.");
                    // Only the list reply cancels the timeout; a profile-bundle reply alone does
                    // not.
                    removeCallbacks(timeoutTask);
                    hideProgress();
                    // The queue is replaced with the server list before resetLists runs. The old
                    // pool contents are therefore merged in behind the new ids.
                    queue = (ArrayList<Integer>) msg.obj;
                    // resetLists appends the old firstPool and usedIds and sorts, so the queue
                    // ends in ascending order; for example, server ids [7, 3] with usedIds [5]
                    // give [3, 5, 7]. Any ids in secondPool are dropped.
                    resetLists();
                    // Only the first cycleSize images (fewer with fewer spotlight members) are
                    // requested here once the CMS profile bundles are stored; otherwise they are
                    // requested when the bundles arrive.
                    spotlightListLoaded = true;
                    if (profiles != null)
                    {
                        for (int i = 0; i < Math.min(cycleSize, profiles.length); i++)
                        {
                            requestImage(i);
                        }
                    }
                    break;
                case NetworkConnection.GET_SPOTLIGHT_FAIL:
                case NetworkConnection.GET_SPOTLIGHT_CMS_PROFILES_FAIL:
                case NetworkConnection.GET_SPOTLIGHT_IMAGE_FAIL:
                    // Failures are only logged. Nothing here hides the progress indicator or
                    // cancels the timeout.
                    MatchLog.e("SpotlightGrid", "Failed to load data");
                    break;
                case NetworkConnection.GET_SPOTLIGHT_IMAGE_SUCCESS:
                    final int cachedLocation = msg.arg1;
                    // arg1 is the profile index the image was asked for; obj carries the image.
                    drawables[cachedLocation] = new BitmapDrawable(getResources(), (Bitmap) msg.obj);
                    ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
                    break;
                case NetworkConnection.GET_SPOTLIGHT_CMS_PROFILES_SUCCESS:
                    final Bundle[] bundles = (Bundle[]) msg.obj;
                    for (final Bundle bundle : bundles)
                    {
                        MatchLog.v("SpotlightGrid", "bundle name : " + bundle.getString("Username"));
                    }
                    // Replaces any earlier bundles. onItemClick and requestImage read from this
                    // array.
                    profiles = bundles;
                    if (spotlightListLoaded)
                    {
                        // Mirrors the list case: whichever reply comes second triggers the
                        // requests, so they are made once for each pair of replies.
                        for (int i = 0; i < Math.min(cycleSize, profiles.length); i++)
                        {
                            requestImage(i);
                        }
                    }
                    break;

            }

        }
    };

    @Override
    public void onClick(final View view)
    {
        switch (view.getId())
        {
            case R.id.buttonMemberSignIn:
                finishToSignIn();
                break;

            case R.id.buttonStartNow:
                openRegistration(75);
                break;

            default:
                break;
        }
    }

    @Override
    public void onHeaderClick(final View view)
    {
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {

        // Result 107 or 2 from any request, request 19 included, is passed up as 107. It carries
        // the email and profile id (0 if absent) when an intent came back, and the activity
        // finishes.
        if (resultCode == 107 || resultCode == 2)
        {
            if (intent != null)
            {
                final Intent data = new Intent();
                final long userId = intent.getLongExtra("com.zentafen.intent.extra.user.PROFILE", 0);
                data.putExtra("com.zentafen.intent.extra.EMAIL", intent.getStringExtra("com.zentafen.intent.extra.EMAIL"));
                data.putExtra("com.zentafen.intent.extra.user.PROFILE", userId);
                setResult(107, data);
            }
            else
            {
                setResult(107);
            }
            finish();
        }
        else if (requestCode == 19)
        {
            if (resultCode == 107)
            {
                if (intent != null)
                {
                    final Intent data = new Intent();
                    data.putExtra("com.zentafen.intent.extra.user.PROFILE", intent.getLongExtra("com.zentafen.intent.extra.user.PROFILE", 0));
                    setResult(107, data);
                    finish();
                }
                else
                {
                    finishToSignIn();
                }
            }
            else if (resultCode == 108)
            {
                // Sign-in credentials from request 19 are passed up as 108 without a profile id.
                final Intent data = new Intent();
                data.putExtra("Handle", intent.getStringExtra("Handle"));
                data.putExtra("Password", intent.getStringExtra("Password"));
                setResult(108, data);
                finish();
            }
        }
        else if (resultCode == 108)
        {
            // For any other request, 108 also carries the profile id, which is 0 if absent.
            final Intent data = new Intent();
            data.putExtra("Handle", intent.getStringExtra("Handle"));
            data.putExtra("Password", intent.getStringExtra("Password"));
            data.putExtra("com.zentafen.intent.extra.user.PROFILE", intent.getLongExtra("com.zentafen.intent.extra.user.PROFILE", 0));
            setResult(108, data);
            finish();
        }
        else if (resultCode == 110)
        {
            // 110 is passed up unchanged; any result not matched here leaves this screen open.
            setResult(110);
            finish();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        // Clicks are ignored until bundles are stored. The position is kept so that onResume can
        // restore it.
        if (profiles != null && profiles[position] != null)
        {
            selectedPosition = position;
        openProfile(profiles[position].getInt("UserId"));
        }
    }

    /**
     * Retrieve user's profile for the selected image
     * 
     * @param userId
     */
    private void openProfile(final int userId)
    {
        com.zentafen.android.reachmobile.utility.ProfileLauncher.openProfile(this, userId, 6, 15);
    }

    /**
     * signal back to the calling activity to open signin page
     */
    final void finishToSignIn()
    {
        // Result 107 with no data intent, unlike the 107 results from onActivityResult, which may
        // carry a profile id.
        setResult(107);
        finish();
    }

    private void openRegistration(final int flow)
    {
            RegisterViewStep1.start(SpotlightGrid.this, flow);
    }

    /**
     * Calls network request to get image from the server @ specific index of
     * map
     * 
     * @param position
     */
    final void requestImage(final int position)
    {
        // The position travels with the request and comes back as arg1, so the image lands in
        // drawables[position].
        final String imagePath = profiles[position].getString("ImageUrl");
        NetworkConnection.getImage(handler, imagePath, position, 2);
    }

    private void restoreSelection()
    {
        gridView.setSelection(selectedPosition);
        gridView.requestFocusFromTouch();
        // The selection is set again after the focus request so the grid ends on selectedPosition
        // even if taking focus moved it.
        gridView.setSelection(selectedPosition);
    }
    
    /**
     *  Used to display images in false randomization
     *  This implementation takes images from one queue that holds the world of possible images to display,
     *  and uses array lists to hold on to the images not being displayed currently.
     * @param currentPosition position of the cell in the row
     * @return the next image index to display
     */
    static int getNextImage(final int currentPosition ) {
       
        pickCount++;
        // Edge cells are the first and last of a row: positions 0 and 3 when cycleSize is 4.
        boolean placedInMainPopulation = (currentPosition == 0) || (currentPosition == (cycleSize -1 ));
        int nextPosition;// this is the index of the image to serve up

       // When the queue is empty, edge cells prefer secondPool and middle cells prefer firstPool,
       // each falling back to the other. The picked id goes back to the end of firstPool so it can
       // be shown again.
       if (queue.isEmpty() )
       {
           // take the first image from either secondPool or firstPool.
           final ArrayList<Integer> pool = placedInMainPopulation ? (secondPool.isEmpty() ? firstPool : secondPool) : (firstPool.isEmpty() ? secondPool : firstPool);
           // This throws if both pools are empty. That cannot happen while resetLists refills the
           // queue whenever secondPool and the queue are both empty.
           nextPosition    = pool.remove(0);
           firstPool.add(nextPosition);
       }
       else {
           // queue is not empty. Just get the next image
           nextPosition = queue.remove(0);

           // Batches follow pickCount with cycleSize 4. Picks 1 to 4 all go to usedIds, and picks
           // 5 to 8 send edges to usedIds and middles to secondPool. Later picks send edges to
           // firstPool and middles to secondPool.
           if (pickCount <= cycleSize * 1) // first batch, everything goes to the used list.
               usedIds.add(nextPosition);
           else if (pickCount > cycleSize && (pickCount <= cycleSize * 2)) { // second batch

               if (placedInMainPopulation)
                   usedIds.add(nextPosition);
               else // all non edge elements go to the second pool.
                   secondPool.add(nextPosition);


           } else { // later batches

               if (placedInMainPopulation) { // edge elements go to the first pool.

                   firstPool.add(nextPosition);

               } else { // everything else goes to the second pool.
                   secondPool.add(nextPosition);


               }
           }
       }

        // For example, start with queue [1..6] and cells 0, 1, 2, 3 in turn. Picks 1 to 4 put ids
        // 1 to 4 in usedIds. Pick 5 (cell 0) adds 5 to usedIds, and pick 6 (cell 1) puts 6 in
        // secondPool. Pick 7 (cell 2) finds the queue empty and moves 6 from secondPool to
        // firstPool. With secondPool and the queue both empty, resetLists then rebuilds the queue
        // as [1, 2, 3, 4, 5, 6].
        if (secondPool.isEmpty() && queue.isEmpty()) {

            MatchLog.v("SpotlightGrid", "spot : getNextImage: resetLists()");
            resetLists();

        }
   
        return nextPosition;
    }
    
    /**
     * Refills the queue from firstPool and usedIds, sorts it in ascending order and clears every
     * list. Ids in secondPool are not carried over; that list is already empty when getNextImage
     * makes this call. Resetting pickCount makes the next picks count as the first batch again.
     */
    static void resetLists() {

		queue.addAll(firstPool);
		queue.addAll(usedIds);
		Collections.sort(queue);

		secondPool.clear();
		firstPool.clear();
		usedIds.clear();
		pickCount = 0;
    }

}
