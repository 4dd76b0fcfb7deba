/*
 * Passes wear-related broadcasts on to other services, chosen by the intent action. Every
 * broadcast first starts WearService, and then SEARCH and DAILY_MATCHES forward their parcelable
 * "array" list to WearSearchIntentService, tagged with a "type" extra.
 */
package com.zentafen.android.reachmobile.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.notifications.WearSearchIntentService;

import java.util.ArrayList;

/**
 * Receives wear broadcasts and forwards search and daily match results to the WearSearchIntentService
 */
public class NotificationIntentReceiver extends BroadcastReceiver {
	private static final String tag = NotificationIntentReceiver.class.getSimpleName();
	private boolean isPending = false;
	private boolean isEnabled = true;
	
	final String groupKeyEmails = "group_key_emails";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		MatchLog.v(tag, "NotificationIntentReceiver onReceive");
		
		// The "WearService" action is what makes WearService.onStartCommand return START_STICKY,
		// so it keeps running after this receiver returns.
		Intent wService = new Intent(context, WearService.class);
		wService.setAction("WearService");
		context.startService(wService);
		
		// The incoming intent must carry an action, because each branch calls equals on it
		// directly.
		if (intent.getAction().equals("com.zentafen.android.reachmobile.wear.SEARCH")) {	
			ArrayList memberSearchResults = intent.getParcelableArrayListExtra("array");
			Intent searchIntentService = new Intent(context, WearSearchIntentService.class);
			// The "type" value tells WearSearchIntentService which list it got: "search" here,
			// "dm" for daily matches. The list itself is passed on unchanged under the same
			// "array" key.
			searchIntentService.putExtra("type", "search");
			searchIntentService.putParcelableArrayListExtra("array", memberSearchResults);
			context.startService(searchIntentService);
		} else if (intent.getAction().equals("com.zentafen.android.reachmobile.wear.DAILY_MATCHES")) {
			ArrayList dailyMatches = intent.getParcelableArrayListExtra("array");
			Intent dailyMatchIntentService = new Intent(context, WearSearchIntentService.class);
			dailyMatchIntentService.putExtra("type", "dm");
			dailyMatchIntentService.putParcelableArrayListExtra("array", dailyMatches);
			context.startService(dailyMatchIntentService);
		} else if (intent.getAction().equals("com.zentafen.android.reachmobile.wear.EMAIL")) {
			// The EMAIL action only shows a short toast and starts no further work.
			Toast.makeText(context, "EMAIL", Toast.LENGTH_SHORT).show();
		}
	}
}
