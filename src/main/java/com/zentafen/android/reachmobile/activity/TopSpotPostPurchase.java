/*
 * Shows the results of a finished Top Spot activation: a grid of impressions read from the
 * impression provider through a CursorLoader, and a button to buy or redeem another activation.
 * statusReceiver is registered in onResume and unregistered in onPause. handleStatus turns the
 * current status into one of three outcomes: finish with result 27 when an activation is running,
 * finish when the last one is more than 24 hours old, or otherwise label the buy button with the
 * remaining count. A result 13 from the purchase screen starts a new activation and also finishes
 * with result 27.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.TopSpotImpression;
import com.zentafen.android.matchcore.dto.TopSpotStatus;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.network.NetworkConnection;
import com.zentafen.android.matchcore.provider.TopSpotImpressionProvider;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.SessionLoggingService;
import com.zentafen.android.matchcore.sync.TopSpotImpressionService;
import com.zentafen.android.matchcore.sync.TopSpotStatusService;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.ProgressSpinnerDialog;
import com.zentafen.android.reachmobile.view.CircleTransformation;
import com.squareup.picasso.Picasso;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it to
 * Cursor.
 */
public class TopSpotPostPurchase extends MatchBaseActivity implements LoaderManager.LoaderCallbacks {
	public static String TAG = TopSpotPostPurchase.class.getSimpleName();
	
	private Toolbar toolbar;
	TopSpotStatus status;
	Button buyMoreButton;
	GridView gridView;
	int columnCount = 5;
	int rowCount = 6;
	int gridPadding = 8;
	int cellWidth, cellHeight,gridSpacing;
	boolean initialLoadDone = false;
	TextView viewCountText;
	private Dialog progressDialog;
	int	screenWidth;
	
	public static void launch(Activity from) {
		Intent intent = new Intent(from, TopSpotPostPurchase.class);
		// Request code 26, the value TopSpotLive returns when an activation stopped within the
		// last 24 hours.
		from.startActivityForResult(intent, 26);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topspot);
		if( getSupportActionBar() == null){
			toolbar = (Toolbar) findViewById(R.id.match_toolbar);
			setSupportActionBar(toolbar);
		}
		
		setTitle("Top Spot");
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	

		viewCountText = (TextView)findViewById(R.id.how_many_views);
		buyMoreButton = (Button)findViewById(R.id.buy_more_btn);
        gridView = (GridView) findViewById(R.id.gridview);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		gridView.setNumColumns(columnCount);
		// Example: a 1080 px screen gives 216 px columns; cellWidth is (1080 - 64) / 5 = 203 and
		// cellHeight is (int)(203 * 1.1) = 223.
		gridView.setColumnWidth(screenWidth / columnCount);
		cellWidth = (screenWidth - (gridPadding * 8)) / columnCount;
		cellHeight = (int)(cellWidth  * 1.1);
		
		buyMoreButton.setOnClickListener(new BuyMoreClickListener(this));
		
		// Empties the provider before onResume requests a fresh impression list.
		TopSpotImpressionProvider.purgeAll(getApplicationContext());

		AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData("/TopSpotRedeemedPV"));
	}
	
	private void updateBuyButton(int pBuysLeft) {
    	// Purchased and free redemptions count together. Example: 1 purchased plus 2 free gives 3,
    	// which is formatted into the n-left text and logged as the redeem-again page; 0 uses the
    	// zero-left text and logs the buy page. A page session is sent on every status handled.
    	if(pBuysLeft > 0){        		
    		buyMoreButton.setText(String.format(getResources().getText(R.string.topspot_buy_more_n_left_v1).toString(), pBuysLeft));
    		SessionLoggingService.sendPageSession(this, "/TopSpot/redeemed/redeemAgain");
    	} else {    		
    		buyMoreButton.setText(getResources().getText(R.string.topspot_buy_more_zero_left_v2).toString());
    		SessionLoggingService.sendPageSession(this, "/TopSpot/redeemed/buy");
    	}
    }

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Registered for three filters; the single unregisterReceiver in onPause removes all of
		// them, which requires every onResume to register it again.
		registerReceiver(statusReceiver, TopSpotImpressionService.getTSImpressionsIntentFilter());
		registerReceiver(statusReceiver, TopSpotStatusService.getTSStatusIntentFilter());
		registerReceiver(statusReceiver, TopSpotStatusService.getTSStatusStartIntentFilter());
		
		// The spinner and the full impression request happen once per instance, while status is
		// refreshed on every resume.
		if (!initialLoadDone) {
			initialLoadDone = true;
			showProgress();
			TopSpotImpressionService.getImpressions(this, true, true);
		}
		
		TopSpotStatusService.getStatus(this, true);
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	unregisterReceiver(statusReceiver);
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
	final void updateViewCount(int pShownCount) {
    		// Unlike TopSpotLive, there is no lower bound: getQuantityString picks the plural form
    		// for any count, including 0.
    		String titleString = this.getResources().getQuantityString(
        			R.plurals.numberOfPeoplePast_v1, pShownCount, pShownCount);
        viewCountText.setText(titleString);
    }
	
	//----------------------
	//Form events
	public void handleStatus() {
		// No status or no activation leaves the screen unchanged. A running activation returns
		// result 27, the request code TopSpotLive.launch uses.
		if (status == null || 
			status.getMostRecentActivation() == null) {
			return;
		} else {
			if (status != null && status.getMostRecentActivation() != null && status.getMostRecentActivation().isRunning() == true) {
				// If here, you are officially in the running for a Top Spot ...
				finishWithResult();
			} else {
				if (status == null || 
					status.getMostRecentActivation() == null || 
					status.getMostRecentActivation().isWithin24Hours() == false) {
					//Show toast and finish
					Toast.makeText(this, "TopSpot not active within 24 Hours", Toast.LENGTH_SHORT).show();
					finish();
				} else { //Within 24 hours
					int buysLeft = status.getRemainingPurchased() + status.getRemainingFree();
					updateBuyButton(buysLeft);
					MatchLog.v(TAG, "got back status... " + buysLeft);
				}
			}
		}
	}
	public void finishWithResult() {
		setResult(27);
		finish();
	}
	
	//----------------------
	//Buy
    void openPurchase() {
    	// Tells the purchase screen whether the last activation was within 24 hours; with no
    	// status or no activation that is false.
    	if (status == null || 
			status.getMostRecentActivation() == null) {
    		TopSpotPurchaseView.startWithOver24Hours(this, false);
    		return;
    	}
    	
    	if (status != null && status.getMostRecentActivation() != null && status.getMostRecentActivation().isWithin24Hours() == true) {
    		TopSpotPurchaseView.startWithOver24Hours(this, true);
    	} else {
    		TopSpotPurchaseView.startWithOver24Hours(this, false);
    	}
	}
    
    //----------------------
    //Form results
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 13 starts the new activation right away and returns 27, the same result
		// handleStatus gives for a running activation.
		switch(resultCode) {
		case 13:
			TopSpotStatusService.startTopSpot(this, true);
			setResult(27);
			finish();
			break;
		}
	}
	
    //----------------------
	//Receivers
    public BroadcastReceiver statusReceiver = new PostPurchaseStatusReceiver(this);
 
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		MatchLog.v(TAG, "onCreateLoader()");
		// Queries every row of the impression provider, with no projection, selection or sort
		// order.
		return new CursorLoader(this, TopSpotImpressionProvider.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The raw callback type delivers an Object; it is the Cursor from the loader created
		// above.
		onCursorLoaded(loader, (Cursor) data);
	} 	
					
	@Override
	public void onLoaderReset(Loader loader) {
		MatchLog.v(TAG, "onLoaderReset()");
	}
    
	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
    	MatchLog.i(TAG, "onLoadFinished.. cursor.count=" + (cursor != null ? cursor.getCount() : 0));
		// Each load replaces the adapter with a new one over the new cursor; a null cursor leaves
		// the current adapter in place.
		if (cursor != null) {
			ImpressionAdapter adapter = new ImpressionAdapter(getApplicationContext(), cursor);
			gridView.setAdapter(adapter);
		}
	}
    
    public class ImpressionAdapter extends CursorAdapter {

        private Context context;

        public ImpressionAdapter(Context context, Cursor cursor) {
            // The third argument turns on autoRequery, so the adapter requeries its cursor when
            // the content changes.
            super(context, cursor, true);
            this.context = context;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without a parent; bindView fills it in.
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.topspot_item, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        	int placeholder_id = R.drawable.circle;
    		int error_id;
    		TopSpotImpression impression = TopSpotImpressionProvider.getImpression(cursor); 
			
        	if (view == null) {
        		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		view = inflater.inflate(R.layout.topspot_item, null);
        	}
        	
        	// The ImageView lookup is cached in a ViewHolder on the view's tag, so recycled views
        	// skip findViewById.
        	ViewHolder holder;
        	if (view.getTag() != null) {
        		holder = (ViewHolder)view.getTag();
        	} else {
        		holder = new ViewHolder();
        		view.setTag(holder);
        		holder.image = (ImageView)view.findViewById(R.id.image);
        	}
        	
        	// Placeholder and error drawables depend on the environment value; with 0, both are
        	// the circle drawable.
        	if(NetworkConnection.getEnvironment() != 0){
        		placeholder_id = R.drawable.m_heart_white;
        		error_id = R.drawable.image_alert_rejected;
        	} else {
        		error_id = R.drawable.circle;
        	}
    		
        	// The ids chosen above and a CircleTransformation go into this request, which ends by
        	// loading into holder.image.
        	Picasso
    		.with(getApplicationContext())
    		.load(impression.getPhotoUrl())
    		.placeholder(placeholder_id)
            .error(error_id)
            .fit()
            .centerCrop()
            .noFade()
            .transform(new CircleTransformation())
    		.into(holder.image);
        	
        	// A new listener is set on every bind and tied to this row's impression, so a recycled
        	// view never keeps an old impression.
        	holder.image.setOnClickListener(new AdapterImpressionClickListener(this, impression));
        }
    }
    
    private class ViewHolder {
    	ImageView image;
    }
    
    //----------------------
	//Progress
	public void showProgress() {
		// Created lazily and reused on later calls; failures from show are printed, not thrown.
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
		// hide keeps the instance for reuse by showProgress.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.hide();
	}
	
	public Dialog createProgressDialog() {
		ProgressSpinnerDialog progress = new ProgressSpinnerDialog(this, 3);
		// Cancelable, so the spinner can be dismissed before the impressions load.
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setCancelable(true);
		return progress;
	}
    
    //----------------------
    //Menu
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		// The toolbar's home button acts as back.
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
	 * Hands the Top Spot status to the screen; an impression answer shows the count and loads the
	 * stored impressions into the grid.
	 */
	static class PostPurchaseStatusReceiver extends BroadcastReceiver {
		private final TopSpotPostPurchase activity;

		PostPurchaseStatusReceiver(TopSpotPostPurchase activity) {
			this.activity = activity;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasCategory("com.zentafen.intent.category.TOPSPOT_IMPRESSION")) {
				activity.hideProgress();
				if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
					MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
					ErrorHandler.handleError(activity, error, null);
				} else if (intent.hasExtra("com.zentafen.android.topspot.impression_count")) {
					activity.updateViewCount(intent.getIntExtra("com.zentafen.android.topspot.impression_count", 0));
					activity.getLoaderManager().initLoader(0, null, activity);
				}
			} else if (intent.hasExtra("com.zentafen.android.topspot.status")) {
				activity.status = intent.getParcelableExtra("com.zentafen.android.topspot.status");
				activity.handleStatus();
			}
		}
	}

	/**
	 * Buys or redeems another Top Spot.
	 */
	static class BuyMoreClickListener implements View.OnClickListener {
		private final TopSpotPostPurchase activity;

		BuyMoreClickListener(TopSpotPostPurchase activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			activity.openPurchase();
		}
	}

	/**
	 * Opens the profile behind an impression of the grid.
	 */
	class AdapterImpressionClickListener extends TopSpotLive.ImpressionClickListener {
		AdapterImpressionClickListener(ImpressionAdapter adapter, TopSpotImpression impression) {
			super(TopSpotPostPurchase.this, impression);
		}
	}
}
