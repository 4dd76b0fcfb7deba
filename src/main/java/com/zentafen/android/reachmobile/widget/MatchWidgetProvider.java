/*
 * Runs the match home-screen widget. For each system update broadcast it schedules a repeating
 * alarm per widget, and each alarm re-sends the update broadcast with a "match_widget" data URI.
 * onUpdate builds a RemoteViews whose tap opens LoginActivity. updateViews fills it from the
 * static inbox, wink and news values, or from error text when not logged in, and pushes it to the
 * AppWidgetManager. updateViews relies on views, appWidgetManager and the widget ids having been
 * set on the same instance first.
 */
package com.zentafen.android.reachmobile.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.zentafen.android.matchcore.MatchBase64SharedPreferences;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;

public class MatchWidgetProvider extends AppWidgetProvider {

	private int widgetId;
	private int[] widgetIds;
	private AppWidgetManager appWidgetManager;
	private RemoteViews views;

	/**
	 * These counts are static, so all instances share them; updateViews reads them.
	 */
	static int inboxCount = 0;
	static int newInboxCount = 0;
	static int winkCount = 0;
	static int newWinkCount = 0;
	static int refreshCount = 0;
	public final Handler handler = new WidgetHandler(this);

	/**
	 * setNewsRow reads slots 0 to 2, taking each Bundle's "NewsText" string.
	 */
	static Bundle newsItems[]; // NEWSLIMIT
	private String errorText;
	static int newsLimit = 3;
	boolean hasUpdated;
	boolean isLoggedIn;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		this.appWidgetManager = appWidgetManager;
		this.widgetIds = appWidgetIds;

		int N = appWidgetIds.length;
		// Perform this loop procedure for each App Widget that belongs to this Provider
		for (int i = 0; i < N; i++) {
			// After the loop, widgetId holds the last id, and views with its click intent is built
			// only on the first pass.
			widgetId = appWidgetIds[i];
			Intent launchIntent = new Intent(context, LoginActivity.class);
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
			if(views == null) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget);
				views.setOnClickPendingIntent(R.id.relativeWidget, pIntent);
			}
			hasUpdated = true;
		}

	}

	public void onDisabled(Context context) {
		// Enter relevant functionality for when the last widget is disabled
	}

	public void onEnabled(Context context) {
	}

	public void onReceive(Context context, Intent intent) {

		if(this.errorText == null) {
			// Loaded from resources only once per instance; updateViews shows it when not logged
			// in.
			this.errorText = context.getString(R.string.ERROR_WIDGET_TEXT);
		}
		final String action = intent.getAction();
		final String schemeToCheck = intent.getScheme();
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			// Deletion broadcasts are ignored
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {

			
			// The alarms' own broadcasts carry the "match_widget" scheme, so they pass straight to
			// super without scheduling more alarms. Only system update broadcasts schedule them.
			if (!"match_widget".equals(schemeToCheck)) {

				Bundle extras = intent.getExtras();

				// The broadcast must carry EXTRA_APPWIDGET_IDS; the extras and the array are used
				// without a null check.
				int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				for (int appWidgetId : appWidgetIds) {

					// Schedule a repeating update broadcast for this widget
					Intent cint = new Intent();

					cint.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					cint.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
					widgetId = appWidgetId;
					Uri data = Uri.withAppendedPath(Uri.parse("match_widget" + "://widget/id/"), String.valueOf(appWidgetId));

					cint.setData(data);

					PendingIntent invokedIntent = PendingIntent.getBroadcast(context, 0, cint, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

					// Minutes to milliseconds: the default of 1 gives 60000. The product is
					// computed in int before widening, so settings above 35791 minutes wrap
					// around.
					long frequencyInMillis = (getUpdateFrequency(context) * 60) * 1000; // cycle time in millisecond
					// The first broadcast is due right away. ELAPSED_REALTIME does not wake a
					// sleeping device, so alarms wait until it is awake.
					alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), frequencyInMillis, invokedIntent);
				}

			}
			// The superclass passes update broadcasts on to onUpdate.
			super.onReceive(context, intent);

		} else
			super.onReceive(context, intent);

	}

	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	void updateViews() {
		

		StringBuffer sbInbox = new StringBuffer();


		// When logged out, the inbox line shows the error text and the wink and news rows are
		// hidden.
		if (!isLoggedIn) {
			sbInbox.append(errorText);
			views.setTextViewText(R.id.textInboxWidget, sbInbox.toString());
			views.setViewVisibility(R.id.textWinksWidget, View.GONE);
			views.setViewVisibility(R.id.textNews1, View.GONE);
			views.setViewVisibility(R.id.textNews2, View.GONE);
			views.setViewVisibility(R.id.textNews3, View.GONE);
		} else {
			if (newInboxCount > 0) {
				// For example, 12 messages with 3 new gives "Inbox (12), New (3)", and with none
				// new just "Inbox (12)".
				sbInbox.append("Inbox (" + MatchWidgetProvider.inboxCount + "), New (" + MatchWidgetProvider.newInboxCount + ")");
			} else {
				sbInbox.append("Inbox (" + MatchWidgetProvider.inboxCount + ")");
			}
			views.setTextViewText(R.id.textInboxWidget, sbInbox.toString());

			StringBuffer sbWinks = new StringBuffer();
			if (newWinkCount > 0) {
				sbWinks.append("Winks (" + MatchWidgetProvider.winkCount + "), New (" + MatchWidgetProvider.newWinkCount + ")");
			} else {
				sbWinks.append("Winks (" + MatchWidgetProvider.winkCount + ")");
			}
			views.setViewVisibility(R.id.textWinksWidget, View.VISIBLE);
			views.setTextViewText(R.id.textWinksWidget, sbWinks.toString());

			// Up to three news rows are filled. Rows without an item are hidden.
			if (newsItems != null) {
				try {
					setNewsRow(R.id.textNews1, 0);
					setNewsRow(R.id.textNews2, 1);
					setNewsRow(R.id.textNews3, 2);

				} catch (Exception e) {

				}
			}
		}
			// Instruct the widget manager to update the widget
			if (appWidgetManager != null) {
				// The id array from onUpdate is preferred; otherwise the single widgetId from the
				// last alarm scheduling is updated.
				if (widgetIds != null) {
					appWidgetManager.updateAppWidget(widgetIds, views);
				} else {
					appWidgetManager.updateAppWidget(widgetId, views);
				}
			}

		

	}
	
	private void setNewsRow(int viewId, int index) {
		// A slot past the array's end or holding null hides its row.
		if (index < newsItems.length && newsItems[index] != null) {
			views.setViewVisibility(viewId, View.VISIBLE);
			views.setTextViewText(viewId, newsItems[index].getString("NewsText"));
		} else {
			views.setViewVisibility(viewId, View.GONE);
		}
	}

	public int getUpdateFrequency(Context context){
		SharedPreferences settings = MatchBase64SharedPreferences.getBase64EncodedSharedPreferences(context);
		// The setting is in minutes, defaulting to 1, and is read through the base64-encoded
		// preferences wrapper.
		return settings.getInt("com.zentafen.widget.update.frequency", 1); 
	}

}
