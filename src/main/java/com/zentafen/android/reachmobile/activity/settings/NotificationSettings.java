package com.zentafen.android.reachmobile.activity.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.NotificationType;
import com.zentafen.android.matchcore.sync.NotificationService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchActivity;
import com.zentafen.android.reachmobile.utility.AppVersionHelper;

import java.util.List;

public class NotificationSettings
        extends MatchActivity
{
    public BroadcastReceiver maskReceiver = new NotificationMaskReceiver(this);

    public BroadcastReceiver typesReceiver = new NotificationTypesReceiver(this);

    int originalMask;

    int savedMaskIndex;

    NotificationMask notificationMask;

    List<NotificationType> notificationTypes;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_list);
        a((Toolbar)findViewById(R.id.match_toolbar));
        requestNotificationSettings();

        setTitle(R.string.notification_settings_title);
        if(b() != null)
        {
            b().a(false);
            b().c(false);
        }

    }


    private void requestNotificationSettings()
    {
        String clientId = new Genetics(getApplicationContext()).getGCMRegistrationId();
        String versionString = AppVersionHelper.getAppVersion(this);
        String channelId = com.urbanairship.UAirship.shared().m().t();
        NotificationService.getNotificationMask(this, versionString, clientId,channelId);
        NotificationService.getNotificationTypes(this, versionString, clientId);
    }


    @Override
    protected String getPageName()
    {
        return "NotificationSettings";
    }


    private IntentFilter getNotificationsFilter()
    {
        IntentFilter intentFilter = new IntentFilter("com.zentafen.intent.action.GET");
        intentFilter.addCategory("com.zentafen.intent.category.CATEGORY_NOTIFICATIONS");
        return intentFilter;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        registerReceiver(maskReceiver, getNotificationsFilter());
        registerReceiver(typesReceiver, getNotificationsFilter());
    }


    @Override
    public void onPause()
    {
        super.onPause();
        unregisterReceiver(maskReceiver);
        unregisterReceiver(typesReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        menu.add(0, 0, 1, getResources().getString(R.string.DONE)).setTitle(getResources().getString(R.string.DONE)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                try
                {
                    if(originalMask != notificationMask.value)
                    {
                        showDiscardChangesDialog();
                        return true;
                    }
                    finish();
                    return false;
                }
                catch(NullPointerException e)
                {
                    MatchLog.e("maskValue", "stale data in notification settings");
                    Toast.makeText(getApplicationContext(), "We couldn't load your settings. Try again.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 0:
                save();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void save()
    {
        String clientId = new Genetics(getApplicationContext()).getGCMRegistrationId();

        try
        {
            NotificationService.postNotificationMask(this, "3.1.7", notificationMask.value, clientId);
        }
        catch(NullPointerException e)
        {
            MatchLog.e("maskValue", "stale data in notification settings");
            Toast.makeText(getApplicationContext(), "We couldn't load your settings. Try again.", Toast.LENGTH_SHORT).show();
        }
        finally
        {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try
        {
            if((keyCode == KeyEvent.KEYCODE_BACK) && (originalMask != notificationMask.value))
            {
                showDiscardChangesDialog();
                return true;
            }
            else
            {
                finish();
            }
        }
        catch(NullPointerException e)
        {
            MatchLog.e("maskValue", "stale data in notification settings");
            Toast.makeText(getApplicationContext(), "We couldn't load your settings. Try again.", Toast.LENGTH_SHORT).show();
            finish();
        }
        return false;
    }


    private void showDiscardChangesDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.text_alert_save_dialog_txt));

        builder.setPositiveButton(getString(R.string.DISCARD), new DiscardChangesListener(this));

        builder.setNegativeButton(getString(R.string.CANCEL), new CancelDialogListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
