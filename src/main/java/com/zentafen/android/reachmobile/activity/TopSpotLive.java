/*
 * Shows a live Top Spot session: a countdown to the activation's end date, and a grid that reveals
 * incoming impressions a few at a time, newest first. Status and impression broadcasts reach the
 * activity through statusReceiver, which is registered in onResume and removed in onPause. Status
 * updates start or resync the countdown, or finish the activity with a result, while impression
 * lists are queued in pendingImpressions. Each countdown tick moves the clock, polls for
 * impressions newer than lastUpdateDate on every tenth count, and drains the queue into the grid
 * on odd counts. The countdown timer and the last-viewed timestamp are static, so they outlive a
 * single instance of the activity.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.TopSpotImpression;
import com.zentafen.android.matchcore.dto.TopSpotStatus;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.TopSpotImpressionProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.ProfileService;
import com.zentafen.android.matchcore.sync.ProfileVisibilityManager;
import com.zentafen.android.matchcore.sync.ProfileVisibilityService;
import com.zentafen.android.matchcore.sync.TopSpotImpressionService;
import com.zentafen.android.matchcore.sync.TopSpotStatusService;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;
import com.zentafen.android.reachmobile.utility.ProgressSpinnerDialog;
import com.zentafen.android.reachmobile.view.BezelImageView2;

import java.util.ArrayList;
import java.util.Date;

public class TopSpotLive extends MatchBaseActivity {
	public static String TAG = TopSpotLive.class.getSimpleName();
	
	private Toolbar toolbar;
	/**
	 * Static, so a timer started by one instance can still be cancelled or replaced by the next;
	 * startCountdown always cancels the previous timer before assigning a new one.
	 */
	private static CountDownTimer countdownTimer;
	static boolean sInitialized = false;
	/**
	 * Time of the last initial impression load, in epoch millis. Long.MIN_VALUE is lower than any
	 * activation start, so after a clear the next initial load queues every impression instead of
	 * showing a screenful at once.
	 */
	static long sLastTimeLiveTopSpotViewed = Long.MIN_VALUE;
	AlertDialog endedDialog;
	TopSpotStatus status;
	Profile profile;
	/**
	 * Number of impressions revealed through the pending queue; showNextImpression increments it
	 * and saveLastKnownCount persists it against the activation's end date.
	 */
	int shownCount;
	GridLayout gridContainer;
	Date lastUpdateDate, lastPollDate;
	TextView viewCountText;
	TextView timeRemainingText;
	int countdownHours, countdownMinutes, countdownSeconds;
	int cellWidth, cellHeight,gridPadding = 6;
	int	screenWidth;
	int columnCount = 5;
	int rowCount = 6;
	boolean initialLoadDone = false;
	/**
	 * Impressions waiting to be revealed, oldest first; showNextImpression always takes index 0.
	 */
	ArrayList<TopSpotImpression> pendingImpressions = new ArrayList<TopSpotImpression>();
	/**
	 * Counts tick calls. It is restarted at 8, so the first poll (a multiple of 10) falls on the
	 * second call and reveals land on odd counts.
	 */
	int tickCount = 8;
	private boolean countdownRunning = false;
	/**
	 * Spacer views that pad the newest grid row until it holds columnCount impressions; they are
	 * built once and reused for every row.
	 */
	ArrayList<Space> placeholderSpaces = new ArrayList<Space>(columnCount);
	/**
	 * How many placeholders currently sit in the first row; 0 means the next impression starts a
	 * new row.
	 */
	int placeholderIndex = 0;
	private Dialog progressDialog;
	/**
	 * True until the first impression list of a load arrives; it gates the spinner so it is shown
	 * and hidden once per load.
	 */
	boolean progressPending = true;
	int pendingCount = 0;

	/**
	 * Started for a result with request code 27, the same value TopSpotPostPurchase returns when
	 * an activation is running.
	 */
	public static void launch(Activity from) {
		Intent intent = new Intent(from, TopSpotLive.class);
		from.startActivityForResult(intent, 27);
	}

	@Override
	protected String getPageName() {
		return "/TopSpot/redeeming";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topspot_live);
		if( getSupportActionBar() == null){
			toolbar = (Toolbar) findViewById(R.id.match_toolbar);
			setSupportActionBar(toolbar);
		}
		setTitle("Top Spot");
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		
		viewCountText = (TextView)findViewById(R.id.how_many_views);
		timeRemainingText = (TextView)findViewById(R.id.time_remaining);
		gridContainer = (GridLayout)findViewById(R.id.gridContainer);
		// Empties the impression provider before onResume requests any impressions.
		TopSpotImpressionProvider.purgeAll(getApplicationContext());

		shownCount = 0;
		pendingImpressions.clear();
		countdownRunning = false;
		
		// Five columns share the width left after eight padding gaps. Example: a 1080 px screen
		// gives (1080 - 48) / 5 = 206 px per cell and (int)(206 * 1.1) = 226 px height.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		cellWidth = ((screenWidth - (gridPadding * 8)) / columnCount);
		cellHeight = (int)(cellWidth  * 1.1);

		gridContainer.setColumnCount(columnCount);
		gridContainer.setRowCount(rowCount);
		
		// Placeholders are built only when the list is empty, and only after cellWidth and
		// cellHeight are known, since createPlaceholder copies those sizes.
		if (placeholderSpaces.size() == 0) {
			placeholderIndex = 0;
			for (int i=0; i<columnCount; i++) {
				placeholderSpaces.add(createPlaceholder());
			}
		}
		
		// Sent once per creation, not on every resume.
		AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/TopSpotRedeemingPV"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// All six conditions must hold. On the first resume initialLoadDone is still false, so the
		// registering branch always runs before this one can.
		if (initialLoadDone && 
			status != null && 
			status.getMostRecentActivation() != null && 
			status.getMostRecentActivation().isRunning() == false &&
			countdownTimer != null &&
			countdownRunning == true) {
			//The countdown ran out while we were away: show the ended dialog
			resetForNewTopSpot();
		} else {
			// One receiver serves all four filters, so the single unregisterReceiver in onPause
			// removes it for all of them.
			registerReceiver(statusReceiver, TopSpotStatusService.getTSStatusIntentFilter());
			registerReceiver(statusReceiver, TopSpotStatusService.getTSStatusStartIntentFilter());
			registerReceiver(statusReceiver, TopSpotImpressionService.getTSImpressionsIntentFilter());
			registerReceiver(statusReceiver, getProfileUpdateIntentFilter());
			
			// Restarting the tick counter makes the poll and reveal timing the same after every
			// resume.
			tickCount = 8;
			TopSpotStatusService.getStatus(getApplicationContext(), true);
			
			// The full impression list and the spinner are requested once per load; later resumes
			// only refresh status, and reset() clears initialLoadDone to repeat this.
			if (!initialLoadDone) {
				initialLoadDone = true;
				TopSpotImpressionService.getImpressions(getApplicationContext(), false, true);
				if (progressPending)
					showProgress();
			}
			
			// Checked on every resume, so a hidden profile prompts again each time the user
			// returns.
			profile = ProfileProvider.getCurrentUserProfile(this);
			if (profile != null && !profile.mProfileOn) {
				showUnhideProfileDialog();
			}
		}
	}
	
	private IntentFilter getProfileUpdateIntentFilter() {
		IntentFilter filter = new IntentFilter("com.zentafen.intent.action.UPDATE");
        filter.addCategory("com.zentafen.intent.category.PROFILE");
        return filter;
    }
 
    @Override
    protected void onPause() {
    	super.onPause();
    	// The timer is cancelled but the field is kept, so onResume can still see it while
    	// countdownRunning stays true.
    	if (countdownTimer != null) {
    		countdownTimer.cancel();
		}
    	if (endedDialog != null) {
    		try {
    			endedDialog.dismiss();
    		} catch (Exception x) {}
    	}
    	// Persisted on every pause, so the count survives even if the activity is never resumed.
    	saveLastKnownCount();
    	//The receiver is not registered when onResume went straight to the ended dialog
    	try {
    		unregisterReceiver(statusReceiver);
    	} catch (IllegalArgumentException x) {}
    }
    
    @Override
    protected void onDestroy() {
    	if (progressDialog != null) {
    		progressDialog.dismiss();
    	}
    	super.onDestroy();
    }
    
    //----------------------
    //Title text
    private void updateViewCount(int pShownCount) {
    	// Counts below 1 leave the text as it is, for example the loading message set by reset().
    	if (pShownCount >= 1) {
    		String titleString = this.getResources().getQuantityString(
        			R.plurals.numberOfPeople_v2, pShownCount, pShownCount);
        	viewCountText.setText(titleString);
    	}
    }
    
    /**
     * Skips saving when there is no end date string to key the count by, or when nothing has been
     * revealed.
     */
    void saveLastKnownCount() {
    	if (status != null &&
    		status.getMostRecentActivation() != null &&
    		status.getMostRecentActivation().getEndDateString() != null &&
    		shownCount > 0) {
    		Genetics.getInstance(getApplicationContext())
    			.setTopSpotLastKnownCount(status.getMostRecentActivation().getEndDateString(),
    					shownCount);
    	}
    }
    
    //----------------------
	//Countdown    
    private String padTwoDigits(int num) {
    	// Example: 7 becomes "07", while 12 stays "12".
    	return (num < 10 ? "0" : "") + num;
    }
    
    /**
     * Borrows across fields: 0:10:00 becomes 0:09:59. Hours are clamped at zero, so from 0:00:00
     * one call gives 0:59:59.
     */
    final void tick() {
		//Update current
		countdownSeconds--;
		if(countdownSeconds < 0){
			countdownSeconds = 59;
			countdownMinutes--;
		}
		if(countdownMinutes < 0){
			countdownMinutes = 59;
			countdownHours--;
		}
		if(countdownHours < 0){
			countdownHours = 0;
			countdownMinutes = 59;
		}
		
		//Do anything else each second
		tickCount++;
		
    	// Asks only for impressions newer than lastUpdateDate, which onInitialImpressionsUpdate
    	// sets and each poll's answer moves to lastPollDate, when the request went out.
    	if (tickCount % 10 == 0) { //Do this only every so often
    		lastPollDate = new Date();
    		TopSpotImpressionService.getImpressionsSince(getApplicationContext(), lastUpdateDate, true);
    	}
    	
    	// With tickCount restarted at 8, reveals happen on counts 9, 11, 13 and so on. Example:
    	// with 7 pending and 5 columns, one reveal shows 5, and the remaining 2 then come one per
    	// reveal.
    	if (tickCount % 2 != 0) {
    		//Show a whole row when enough impressions are pending, otherwise just one
    		int iters = pendingImpressions.size() >= columnCount ? columnCount : 1;
    		for (int i=0; i<iters; i++) {
    			showNextImpression();
    		}
    	}
	}
    
    /**
     * Also restarts tickCount, so each new countdown begins the poll and reveal cycle afresh.
     */
    private void setCountdown(int hours, int minutes, int seconds){
    	countdownHours = hours;
		countdownMinutes = minutes;
		countdownSeconds = seconds;
		tickCount = 8;
    }
    
    void showNextImpression() {
    	// With an empty queue the count stays the same, but the text is still refreshed.
    	if (pendingImpressions.size() > 0) {
    		addImpressionView(pendingImpressions.remove(0));
    		shownCount++;
    	} 
    	updateViewCount(shownCount);
    }
    
    /**
     * Remaining time is truncated to whole seconds and shown as at most 59 minutes. Example: an
     * end 25 min 30 s away gives 25 and 30, which makes a 1,530,000 ms timer. An exact minute
     * boundary such as 10:00 keeps seconds at 0 and gives 600,000 ms; only a capped time turns
     * seconds 0 into 59. A null end date leaves any running timer untouched.
     */
    void startCountdown(Date pEndDate) {
    	MatchLog.v(TAG, "updateOrStartCountdown()");
		if (pEndDate != null) {
			Date now = new Date();
			long time_left = (pEndDate.getTime() - now.getTime()) / 1000;
			
			int total_minutes = (int)(time_left / 60);
			int total_seconds = (int)(time_left % 60);
	
			if(total_minutes > 59){
				total_minutes = 59;
			}
			
			if(total_seconds == 0 && time_left > 59 * 60){
				total_seconds = 59;
			}
	    	
	    	//Replace any timer that is already running
	    	if (countdownTimer != null)
	    		countdownTimer.cancel();
			setCountdown(0, total_minutes, total_seconds);
	    	//Set the counter to the total time remaining
			
			int delta = total_minutes * 60 * 1000 + (total_seconds * 1000);
    		// Ticks every 1000 ms over delta milliseconds and is handed this activity.
    		countdownTimer = new SpotCountdownTimer(this, delta, 1000);
			countdownTimer.start();
    		
			// Read by onResume to tell that the timer was still counting when the activation
			// stopped.
			countdownRunning = true;
		}
    }
    
    void setTimeText(int pMinutes, int pSeconds) {
		timeRemainingText.setText(padTwoDigits(pMinutes) + ":" + padTwoDigits(pSeconds));
    }
    
    //----------------------
    //Receiver    
	public BroadcastReceiver statusReceiver = new StatusBroadcastReceiver(this);
  
	//----------------------
	//Form Events
    public void onStatusUpdate() {
    	// Picks one of four outcomes from the current status. No activation ignores the update. A
    	// stopped activation older than 24 hours shows a toast and finishes. A stopped one within
    	// 24 hours finishes with result 26, the request code TopSpotPostPurchase.launch uses. A
    	// running one restarts the countdown from its end date, so every status update resyncs the
    	// clock.
    	MatchLog.v(TAG, "1 onStatusUpdate: " + this.status);
		if (status == null || 
			status.getMostRecentActivation() == null) {
			return;
		} else {
			if (status == null || 
				status.getMostRecentActivation() == null || 
				status.getMostRecentActivation().isRunning() == false) {
				if (status == null || 
					status.getMostRecentActivation() == null || 
					status.getMostRecentActivation().isWithin24Hours() == false) {
					//Show toast and finish
					Toast.makeText(this, getString(R.string.topspot_not_active_within), Toast.LENGTH_SHORT).show();
					MatchLog.i(TAG, "status returned null, finishing...");
					finish();
				} else { //Within 24 hours
					setResult(26);
					MatchLog.i(TAG, "not in an active topspot, finishing...");
					finish();
				}
			} else {
				// If here, you are officially in the running for a Top Spot ...
				if (status != null &&
					status.getMostRecentActivation() != null) {
						startCountdown(status.getMostRecentActivation().getEndDate());
				}
				
				// Warn if the server's end date is implausibly far from the device time
				Date ts_end_date_server = status.getMostRecentActivation().getEndDate();
		    	Date now = new Date();
		    	
				// Example: an end date two hours away differs by 7,200,000 ms, which is over the
				// 5,400,000 ms limit, so the toast appears even though the countdown is capped at
				// 59 minutes.
				long diff = Math.abs(ts_end_date_server.getTime() - now.getTime());
				
				if (diff > (90 * 60 * 1000)) { //90 minutes in millis
					showInvalidTimeToast();
				}
			} 
		}
    }
    
    /**
     * Handles the first full impression list. The passed list is consumed, since entries are
     * removed from it as they are shown. The lastUpdateDate set here becomes the lower bound for
     * the polls made in tick.
     */
    void onInitialImpressionsUpdate(ArrayList<TopSpotImpression> pImpressions) {
    	MatchLog.v(TAG, "onInitialImpressionsUpdate: got back " + pImpressions.size() + ", sLastTimeLiveTopSpotViewed=" + sLastTimeLiveTopSpotViewed);
    	pendingImpressions.clear();
    	int initialCount = pImpressions.size();
    	lastUpdateDate = new Date();
    	
    	// Hides the spinner only for the first load after creation or reset.
    	if (progressPending) {
    		progressPending = false;
    		hideProgress();
    	}
    	
    	if (status != null && 
    		status.getMostRecentActivation() != null) {
    		Date startDate = status.getMostRecentActivation().getStartDate();
    		//If this activation was already viewed before, show a starting set at once
    		if (startDate != null) {
    			long startTimeMillis = startDate.getTime();
    			
    			// Example: if the last view came after this activation started, 45 impressions put
    			// the first 30 (5 × 6) straight into the grid and queue the other 15; with 12, all
    			// of them are shown at once.
    			if (sLastTimeLiveTopSpotViewed > startTimeMillis) {
    				int startingUpCount = columnCount * rowCount;
    				//Show a bunch at once!  Then add more to pending
    				if (pImpressions.size() > startingUpCount) {
    					
    					for (int i=0; i<startingUpCount; i++) 
        					addImpressionView(pImpressions.remove(0));
    				
    					pendingImpressions.addAll(pImpressions);
    				} else {
    					int pSize = pImpressions.size();
    					for (int i=0; i<pSize; i++) {
	    					addImpressionView(pImpressions.remove(0));
    					}
    				}
    					
				} else {
					// A first view of this activation queues everything, so tick reveals it
					// gradually.
					pendingImpressions.addAll(pImpressions);
				}
    		}
    	} else {
    		// Without a status yet, everything is queued as on a first view.
    		pendingImpressions.addAll(pImpressions);
    	}
    	
    	// Recorded after the comparison above, so a later initial load within the same activation
    	// takes the show-at-once path.
    	sLastTimeLiveTopSpotViewed = lastUpdateDate.getTime();
    	shownCount = (shownCount + (initialCount - pImpressions.size()));
    	updateViewCount(shownCount);
    }
    
    void onImpressionsUpdate(ArrayList<TopSpotImpression> pImpressions) {
    	MatchLog.v(TAG, "onImpressionsUpdate: got back " + pImpressions.size());
    	lastUpdateDate = lastPollDate;
    	// Polled results only join the queue; tick reveals them.
    	pendingImpressions.addAll(pImpressions);
    }

    void resetForNewTopSpot() {
    	// Clearing the timestamp makes the next activation's first load reveal impressions
    	// gradually.
    	sLastTimeLiveTopSpotViewed = Long.MIN_VALUE;
    	setTimeText(0,0);
    	showEndedDialog();
    }
    
	DialogInterface.OnClickListener endedDialogListener = new EndDialogPositiveListener(this);
    void showEndedDialog() {
		// A new dialog is built only when none is showing, so repeated calls don't stack dialogs;
		// both buttons share endedDialogListener.
		if (endedDialog == null || endedDialog.isShowing() == false) {
	    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    	alertDialog.setTitle(getString(R.string.top_spot_has_ended));
	    	alertDialog.setMessage(getString(R.string.what_would_you_like_to_do_next));
	    	alertDialog.setPositiveButton(getString(R.string.go_again), endedDialogListener);
	    	alertDialog.setNegativeButton(getString(R.string.review_results), endedDialogListener);
	    	alertDialog.setOnCancelListener(new EndDialogCancelListener(this));
		    endedDialog = alertDialog.create();
		    // Failures from show are printed rather than thrown, so the activity keeps running.
		    try {
		    	endedDialog.show();
		    } catch (Exception ex) {
		    	ex.printStackTrace();
		    }
		}
    }
    
    void showInvalidTimeToast() {
    	Toast.makeText(this, getString(R.string.topspot_invalid_time_v1), Toast.LENGTH_LONG).show();
    }
	
    //----------------------
    //Unhide or hide
    DialogInterface.OnClickListener hiddenProfileListener = new HiddenProfilePositiveListener(this);
    /**
     * Built fresh on every call, with only a positive button and a cancel listener.
     */
    void showUnhideProfileDialog() {
    	// Std Alert
    	AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);
    	alertDialog2.setTitle(getString(R.string.you_must_be_visible_to_be_seen_in_search));
    	alertDialog2.setMessage(getString(R.string.unhide_your_profile_to_maximize_your_top_spot_purchase));
    	alertDialog2.setPositiveButton(getString(R.string.unhide_profile), hiddenProfileListener);
    	alertDialog2.setOnCancelListener(new HiddenProfileCancelListener(this));
    	try {
    		alertDialog2.show();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Returns the screen to its pre-load state. Clearing initialLoadDone makes the next onResume
     * refetch impressions, and the static timestamp is cleared as in resetForNewTopSpot.
     */
    void reset() {
    	if (countdownTimer != null)
    		countdownTimer.cancel();
    	setTimeText(0,0);
    	shownCount = 0;
    	viewCountText.setText(getString(R.string.topspot_loading_you_in_v1));
    	TopSpotImpressionProvider.purgeAll(getApplicationContext());
    	pendingImpressions.clear();
    	sLastTimeLiveTopSpotViewed = Long.MIN_VALUE;
    	initialLoadDone = false;
    	
    	placeholderIndex = 0;
    	
    	//Have to show progress again on a reset call, since you're stuck looking at this again
    	progressPending = true;
    	
    	countdownRunning = false;
    	
    	// Emptying the grid also detaches the reusable placeholders. They must have no parent
    	// before addImpressionView adds them again once placeholderIndex is 0.
    	if (gridContainer != null) {
    		while(gridContainer.getChildCount() > 0) {
    			//default to removing the last one - kind of like FIFO, but not using this for queue so fine
    			gridContainer.removeViewAt(gridContainer.getChildCount() - 1);
    		}
    	}
    }
    
    void finishFromPurchase(){
    	// Same result code as the within-24-hours path of onStatusUpdate.
    	setResult(26);
		finish();
    }
    
	public void showProgress() {
		// Created lazily and kept, so later calls reuse the same dialog; failures from show are
		// printed, not thrown.
		if (progressDialog == null) {
			progressDialog = createProgressDialog();
		}

		try {
			MatchLog.v(TAG, "about to show progress bar... " + progressDialog);
			progressDialog.show();
			MatchLog.v(TAG, "Ok, showed progress bar.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideProgress() {
		// hide keeps the instance in progressDialog for the next showProgress.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.hide();
	}
	
	public Dialog createProgressDialog() {
		ProgressSpinnerDialog progress = new ProgressSpinnerDialog(this, 3);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelable, so the user can dismiss the spinner before the list arrives.
		progress.setCancelable(true);
		return progress;
	}

	/**
	 * Sized from cellWidth and cellHeight, so it must run after onCreate computes them.
	 */
	Space createPlaceholder() {
		Space placeholder = new Space(getApplicationContext());
		placeholder.setMinimumWidth(cellWidth);
		placeholder.setMinimumHeight(cellHeight);
		return placeholder;
	}
	
    //----------------------
    //Purchase
    void openPurchase() {
    	TopSpotPurchaseView.start(this);
    }
    
	/**
	 * Every impression is inserted at grid index 0, so the newest always appears top-left.
	 */
	void addImpressionView(TopSpotImpression pImpression) {
    	View topspotItem = getLayoutInflater().inflate(R.layout.topspot_impression, null);
    	
    	BezelImageView2 bezelImageView = (BezelImageView2) topspotItem.findViewById(R.id.profile_image);
		bezelImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bezelImageView.setMinimumWidth(cellWidth);
		bezelImageView.setMinimumHeight(cellHeight);
		
		String photoUrl = pImpression.getPhotoUrl();
		if (photoUrl != null) {
			photoUrl = ServerData.getImageUrlWithType(photoUrl, 2);
		}
	
		bezelImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bezelImageView.setImageUrl(photoUrl, MatchApplication.getInstance().getImageLoader());
		bezelImageView.setErrorImageResId(R.drawable.no_img);
		bezelImageView.setOnClickListener(new ImpressionClickListener(this, pImpression));

		// Trace with 5 columns: the first impression goes in at 0, followed by 4 placeholders, and
		// placeholderIndex becomes 4. Each of the next four removes the child at index 4, the last
		// placeholder still in the first row, and inserts at 0. After five impressions the first
		// row holds only impressions and placeholderIndex is 0, so the next impression starts a
		// fresh row and pushes earlier rows down intact.
		if (placeholderIndex > 0) {
			//Remove last placeholder in the first row
			gridContainer.removeViewAt(columnCount - 1);
			gridContainer.addView(topspotItem, 0);
			placeholderIndex--;
		} else { //Placeholder index is zero
			gridContainer.addView(topspotItem, 0);	
			for (int i=1; i<columnCount; i++) {
				gridContainer.addView(placeholderSpaces.get(i-1), i);
			}
			placeholderIndex = columnCount -1;
		}
		
		
		//Clean up if there are too many
		while (gridContainer.getChildCount() > gridContainer.getColumnCount()*gridContainer.getRowCount()) {
			// The loop trims children beyond columnCount × rowCount, 30 here, from the end, where
			// the oldest impressions sit.
			try {
				gridContainer.getChildAt(gridContainer.getChildCount() - 1);
			} catch (Exception x) {}
			//default to removing the last one
			gridContainer.removeViewAt(gridContainer.getChildCount() - 1);
		}
	}
    
    //----------------------
    //Form results
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 13 from the purchase screen restarts this screen: everything is reset and fresh
		// status is requested. Because onResume follows onActivityResult, impressions are then
		// reloaded with the spinner.
		switch(resultCode) {
		case 13:
			reset();
			TopSpotStatusService.getStatus(getApplicationContext(), true);
			break;
		}
	}
    
    //----------------------
    //Menu
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		// The toolbar's home button behaves like back.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Counts the live Top Spot down once a second; at the end the ended dialog comes up.
	 */
	static class SpotCountdownTimer extends CountDownTimer {
		private final TopSpotLive activity;

		SpotCountdownTimer(TopSpotLive activity, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			activity.tick();
			activity.setTimeText(activity.countdownMinutes, activity.countdownSeconds);
		}

		@Override
		public void onFinish() {
			activity.resetForNewTopSpot();
		}
	}

	/**
	 * Hands the Top Spot status, the impression lists and profile changes to the screen.
	 */
	static class StatusBroadcastReceiver extends BroadcastReceiver {
		private final TopSpotLive activity;

		StatusBroadcastReceiver(TopSpotLive activity) {
			this.activity = activity;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasCategory("com.zentafen.intent.category.TOPSPOT_STATUS")
					|| intent.hasCategory("com.zentafen.intent.category.TOPSPOT_START")) {
				if (intent.hasExtra("com.zentafen.android.topspot.status")) {
					activity.status = intent.getParcelableExtra("com.zentafen.android.topspot.status");
					activity.onStatusUpdate();
				}
			} else if (intent.hasCategory("com.zentafen.intent.category.TOPSPOT_IMPRESSION")) {
				Object impressions = intent.getExtras() == null ? null
						: intent.getExtras().get("com.zentafen.android.topspot.impressions");
				if (impressions instanceof ArrayList) {
					if (intent.hasExtra("com.zentafen.android.topspot.since_date")) {
						activity.onImpressionsUpdate((ArrayList<TopSpotImpression>) impressions);
					} else {
						activity.onInitialImpressionsUpdate((ArrayList<TopSpotImpression>) impressions);
					}
				} else if (activity.progressPending) {
					activity.progressPending = false;
					activity.hideProgress();
				}
			} else if (intent.hasCategory("com.zentafen.intent.category.PROFILE")) {
				activity.profile = ProfileProvider.getCurrentUserProfile(activity);
			}
		}
	}

	/**
	 * Buttons of the ended dialog: going again opens the purchase, reviewing the results closes
	 * this screen for the results screen.
	 */
	static class EndDialogPositiveListener implements DialogInterface.OnClickListener {
		private final TopSpotLive activity;

		EndDialogPositiveListener(TopSpotLive activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				activity.openPurchase();
			} else {
				activity.finishFromPurchase();
			}
		}
	}

	/**
	 * Backing out of the ended dialog leaves the screen.
	 */
	static class EndDialogCancelListener implements DialogInterface.OnCancelListener {
		private final TopSpotLive activity;

		EndDialogCancelListener(TopSpotLive activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			activity.finish();
		}
	}

	/**
	 * Makes the hidden profile visible again, on the server and in the stored visibility state.
	 */
	static class HiddenProfilePositiveListener implements DialogInterface.OnClickListener {
		private final TopSpotLive activity;

		HiddenProfilePositiveListener(TopSpotLive activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			new ProfileVisibilityManager(activity).setState(0, true);
			ProfileVisibilityService.updateVisibility(activity.getApplicationContext(), "Visible");
			if (activity.profile != null) {
				activity.profile.mProfileOn = true;
			}
		}
	}

	/**
	 * A member who keeps the profile hidden is not seen in the Top Spot, so the screen closes.
	 */
	static class HiddenProfileCancelListener implements DialogInterface.OnCancelListener {
		private final TopSpotLive activity;

		HiddenProfileCancelListener(TopSpotLive activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			activity.finish();
		}
	}

	/**
	 * Opens the profile of the member behind an impression. Impressions name the member by the
	 * encrypted id only, so the profile is fetched first and opened by its user id once stored.
	 */
	static class ImpressionClickListener implements View.OnClickListener {
		private final Activity activity;
		private final TopSpotImpression impression;

		ImpressionClickListener(Activity activity, TopSpotImpression impression) {
			this.activity = activity;
			this.impression = impression;
		}

		@Override
		public void onClick(View view) {
			final String encryptedUserId = impression.getEncryptedUserId();
			final ProgressDialog progress = ProgressDialog.show(activity, null, activity.getString(R.string.LOADING), true, true);
			IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
			filter.addCategory("com.zentafen.intent.category.PROFILE");
			final BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Profile found = null;
					Cursor cursor = activity.getContentResolver().query(ProfileProvider.PROFILE_CONTENT_URI,
							ProfileProvider.CONTENT_PROJECTION, "EncryptedUserId = ?", new String[] {encryptedUserId}, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							found = ProfileProvider.getProfile(activity, cursor);
						}
						cursor.close();
					}
					if (found == null && !intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
						return; // another profile arrived first
					}
					activity.unregisterReceiver(this);
					progress.dismiss();
					if (found != null) {
						ProfileNavigator.openProfile(activity, found.mUserId, 9998);
					} else {
						MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
						ErrorHandler.showErrorDialog(activity, ErrorHandler.getErrorMessage(activity, error), null);
					}
				}
			};
			progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try {
						activity.unregisterReceiver(receiver);
					} catch (IllegalArgumentException x) {}
				}
			});
			activity.registerReceiver(receiver, filter);
			ProfileService.getProfileByEncryptedUserId(activity.getApplicationContext(), encryptedUserId, 0, true);
		}
	}
}
