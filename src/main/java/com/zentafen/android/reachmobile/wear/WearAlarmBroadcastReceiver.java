/*
 * Starts a fresh load of search results or daily matches, chosen by the string "type" extra;
 * intents without that extra are ignored.
 */
package com.zentafen.android.reachmobile.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.sync.DailyFiveService;
import com.zentafen.android.matchcore.sync.SearchService;
import com.zentafen.android.matchcore.utility.MatchLog;

/**
 * Loads fresh search or daily match data for the wear device, depending on the "type" extra
 */
public class WearAlarmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		MatchLog.v("RECEIVE", "onReceive");

		if(intent.hasExtra("type")) {
			// This is a substring test, checked before "dm", so a type such as "search_dm" runs
			// the search load and never the daily-match one.
			if(intent.getStringExtra("type").contains("search")){
				SearchService.getMyMatches(context, 0, 7, 0, false);
			}else if(intent.getStringExtra("type").contains("dm")){
				DailyFiveService.loadDailyFiveMatchesForWear(context, "D", 0, 0, false);
			}
		}
	}
}
