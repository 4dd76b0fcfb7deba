package com.zentafen.android.reachmobile.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.UserService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.R;

/**
 * Fills the signed-in home-screen widget (MatchWidgetProvider2): the member, the inbox and wink
 * counts and the favorited-you and viewed-you counts. Each start shows the stored user at once and
 * asks UserService for a fresh one from the server; the widget is filled again when that arrives.
 * The refresh type extra only says who asked. Without a stored user nothing is shown and the
 * service stops, as the provider then shows its sign-in layout.
 */
public class WidgetService extends Service {

    private static final String TAG = WidgetService.class.getSimpleName();

    private final BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWidget();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.USER_PROFILE");
        registerReceiver(userReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String refreshType = intent == null ? null : intent.getStringExtra("com.zentafen.widget.refresh.type");
        MatchLog.v(TAG, "refresh: " + refreshType);
        if (updateWidget()) {
            UserService.getProfileByUserId(this, 0);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(userReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * @return false when no user is stored; the service then stops
     */
    boolean updateWidget() {
        User user = UserProvider.getUser(this);
        if (user == null) {
            stopSelf();
            return false;
        }

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
        views.setTextViewText(R.id.textInboxWidget, user.mNewMailCount > 0
                ? getString(R.string.widget_inbox_new, user.mInboxCount, user.mNewMailCount)
                : getString(R.string.widget_inbox, user.mInboxCount));
        views.setTextViewText(R.id.textWinksWidget, user.mNewWinks > 0
                ? getString(R.string.widget_winks_new, user.mReceivedWink, user.mNewWinks)
                : getString(R.string.widget_winks, user.mReceivedWink));
        views.setTextViewText(R.id.textNews1, getString(R.string.widget_member, user.mHandle));
        views.setTextViewText(R.id.textNews2, getString(R.string.widget_favorited, user.mFavCount));
        views.setTextViewText(R.id.textNews3, getString(R.string.widget_viewed, user.mWhoViewedMe));

        Intent launchIntent = new Intent(this, LoginActivity.class);
        views.setOnClickPendingIntent(R.id.relativeWidget, PendingIntent.getActivity(this, 2, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        AppWidgetManager.getInstance(this).updateAppWidget(new ComponentName(this, MatchWidgetProvider2.class), views);
        return true;
    }
}
