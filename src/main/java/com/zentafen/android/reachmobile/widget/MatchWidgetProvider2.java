/*
 * Runs a second home-screen widget that shows either a sign-in layout or starts WidgetService,
 * depending on whether a user and that user's profile can be loaded. The login state is loaded
 * again on every received broadcast and every update. Custom sign-in and sign-out broadcasts
 * switch between the two states, and the service is stopped when the last widget instance is
 * disabled.
 */
package com.zentafen.android.reachmobile.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;

public class MatchWidgetProvider2 extends AppWidgetProvider {

    private final String tag = getClass().getSimpleName();
	
	private Profile profile = null;
	private User user = null;
	private boolean isLoggedIn = false;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// Load the current user and profile
		isLoggedIn = loadUserAndProfile(context);
		
		if(isLoggedIn){
			// isLoggedIn is true only when a user was loaded, so user is not null here.
			MatchLog.Info(tag, "USER LOGGED IN" + user.mHasProfile);
			startWidgetService(context);
		} else{
			showLoginWidget(context);
		}

	}
	
	/**
	 * Returns true only when both a user and the current profile load; a null context leaves the
	 * user null and gives false. profile is reassigned only when a user is found.
	 */
	private boolean loadUserAndProfile(Context context){
		boolean result = false;

		user = null;
		if(context != null){
			user = UserProvider.getUser(context);
		}
		
		if(user != null){
			if(context == null){
				MatchLog.Info(tag, "Context is null");
			}
			MatchLog.Info(tag, "currentUser.mUserId is " + user.mUserId);			
			profile = ProfileProvider.getCurrentUserProfile(context);
			
			if(profile == null){
				MatchLog.Error(tag, "Profile is null");
			}else{
				result = true;
			}
		} else{
			MatchLog.Error(tag, "LOGIN ERROR.");
		}
		
		return result;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		// Called when the last instance is removed, so the service is stopped only then.
		stopWidgetService(context);
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		//This method is called when the first instance of the widget is created
		//on the home screen
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MatchLog.Info(tag, "onReceive called with " + intent.getAction());
		
		// Reload the user and profile to check the login state
		isLoggedIn = loadUserAndProfile(context);
		
		// Broadcasts must carry an action, because equals is called on it directly.
		if(intent.getAction().equals("com.zentafen.widget.sign.in")){
			// A sign-in broadcast while no user or profile can be loaded leaves the widget
			// unchanged.
			if(isLoggedIn){
				MatchLog.Info(tag, " Setting up new view for Widget " + intent.getAction());

				startWidgetService(context);
			}
		} else if (intent.getAction().equals("com.zentafen.widget.sign.out")){
			// Sign-out shows the login layout without checking the loaded state.
			showLoginWidget(context);
		} 

		super.onReceive(context, intent);
	}
	
	private void showLoginWidget(Context context){
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		Intent launchIntent = new Intent(context, LoginActivity.class);
		launchIntent.putExtra("com.zentafen.intent.widget.ACTION", "signin");
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Both PendingIntents target LoginActivity and differ only in extras, which intent
		// matching ignores. Request codes 0 and 1 keep them apart, and FLAG_CANCEL_CURRENT
		// replaces any earlier one so the current extras apply.
		PendingIntent pLaunchIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT  | PendingIntent.FLAG_IMMUTABLE);

		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_login);
		
	      // Assign the pending intent to the login button
		views.setOnClickPendingIntent(R.id.sign_in, pLaunchIntent);
		
		Intent launchCreateIntent = new Intent(context, LoginActivity.class);
		launchCreateIntent.putExtra("com.zentafen.intent.widget.ACTION", "register");
		launchCreateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pLaunchCreateIntent = PendingIntent.getActivity(context, 1, launchCreateIntent, PendingIntent.FLAG_CANCEL_CURRENT  | PendingIntent.FLAG_IMMUTABLE);

		views.setOnClickPendingIntent(R.id.join_for_free, pLaunchCreateIntent);

	    ComponentName myWidget = new ComponentName(context, MatchWidgetProvider2.class);
	    // Updating by ComponentName applies the login layout to every instance of this widget at
	    // once.
	    appWidgetManager.updateAppWidget(myWidget, views);
	}
	
	private void stopWidgetService(Context context){
		
		Intent widgetService = new Intent(context, WidgetService.class);
		context.stopService(widgetService);
		
	}
	
	private void startWidgetService(Context context){
		Intent widgetService = new Intent(context, WidgetService.class);
		// Passes the "startService" refresh type to WidgetService.
		widgetService.putExtra("com.zentafen.widget.refresh.type", "startService");
		context.startService(widgetService);
	}


}
