/*
 * Lets the member turn each kind of push notification on or off, with the choices held as one
 * integer bitmask that has one bit per notification type. onCreate sends two requests through
 * NotificationService, one for the member's mask and one for the list of types. Two receivers pick
 * up the replies from broadcasts matching one shared filter, and each recognises its own reply by
 * the extra it carries. The replies may come in either order: each reply calls showTypes, which
 * builds the checkbox list only once the types are known and enables the list only once the mask
 * is known. Taps edit notificationMask in place, while originalMask keeps the value received. Back
 * or home compares the two to offer discarding the changes, and DONE posts the mask and closes the
 * screen.
 */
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
    /**
     * Registered in onResume and unregistered in onPause. A reply that arrives while the screen is
     * paused is not seen.
     */
    public BroadcastReceiver maskReceiver = new NotificationMaskReceiver(this);

    public BroadcastReceiver typesReceiver = new NotificationTypesReceiver(this);

    /**
     * The mask exactly as received. Taps never change it, so it differs from
     * notificationMask.value only when there are unsaved edits. It stays 0 until the mask reply
     * comes in.
     */
    int originalMask;

    int savedMaskIndex;

    /**
     * Null until the mask reply arrives. Each method that reads it here either checks for null
     * first or catches the NullPointerException.
     */
    NotificationMask notificationMask;

    /**
     * Null until the types reply arrives. While it is null, showTypes draws nothing.
     */
    List<NotificationType> notificationTypes;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_list);
        setSupportActionBar((Toolbar)findViewById(R.id.match_toolbar));
        requestNotificationSettings();

        setTitle(R.string.notification_settings_title);
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }

    }


    private void requestNotificationSettings()
    {
        // The mask request needs the registration id from Genetics and the channel id from the
        // shared UAirship instance. The types request needs only the registration id.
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
        // Both receivers use this same filter, so each one gets both replies and ignores the one
        // without its own extra.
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

        // Item id 0, group 0, order 1. Id 0 is the value that onOptionsItemSelected matches as
        // case 0 to save.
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
                    // Example: the server mask is 5 and the member unticks bit 4, so the value
                    // becomes 1. The values differ, so the discard dialog is shown and the event
                    // is consumed. If the mask never arrived, reading .value throws and the catch
                    // below runs.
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
                    // The mask is missing. The member is told the settings could not be loaded and
                    // the screen closes.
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
        // Reached after the error path, after DONE, and for any other item.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts the current value even when nothing changed. Because finish is in finally, the screen
     * closes whether the post call returned or threw.
     */
    private void save()
    {
        String clientId = new Genetics(getApplicationContext()).getGCMRegistrationId();

        try
        {
            // If the mask reply never came, notificationMask is null and this throws before
            // anything is posted.
            NotificationService.postNotificationMask(this, AppVersionHelper.getAppVersion(this), notificationMask.value, clientId);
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
            // Back with pending edits shows the dialog and consumes the key. Other keys go to the
            // base class. Back with no edits closes the screen.
            if((keyCode == KeyEvent.KEYCODE_BACK) && (originalMask != notificationMask.value))
            {
                showDiscardChangesDialog();
                return true;
            }
            else if(keyCode != KeyEvent.KEYCODE_BACK)
            {
                return super.onKeyDown(keyCode, event);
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
        // DISCARD closes the screen without posting. CANCEL only dismisses the dialog, so the
        // edits stay.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.text_alert_save_dialog_txt));

        builder.setPositiveButton(getString(R.string.DISCARD), new DiscardChangesListener(this));

        builder.setNegativeButton(getString(R.string.CANCEL), new CancelDialogListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The notification mask being edited: one bit per notification type.
     */
    static class NotificationMask
    {
        /**
         * Each set bit is one enabled type. The bit values come from
         * NotificationType.mobileNotificationBitval.
         */
        int value;

        NotificationMask(int value)
        {
            this.value = value;
        }

        boolean isOn(int bit)
        {
            // Example: value 5 is binary 101, so isOn(4) gives 5&4=4, which is true, and isOn(2)
            // gives 0, which is false. A bit argument holding several bits counts as on if any one
            // of them is set.
            return (value & bit) != 0;
        }

        void set(int bit, boolean on)
        {
            // Example: starting from 5, set(4,false) gives 5&~4=1, and then set(2,true) gives
            // 1|2=3. Only the given bits change.
            value = on ? (value | bit) : (value & ~bit);
        }
    }

    /**
     * The member's mask from the server: it is the mask the screen starts from and compares with.
     */
    static class NotificationMaskReceiver extends BroadcastReceiver
    {
        private final NotificationSettings activity;

        NotificationMaskReceiver(NotificationSettings activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent)
        {
            // Only the mask reply carries this extra, so the types reply that comes through the
            // same filter is skipped here.
            if (intent.hasExtra("com.zentafen.intent.extra.EXTRA_NOTIFICATION_MASK"))
            {
                int mask = intent.getIntExtra("com.zentafen.intent.extra.EXTRA_NOTIFICATION_MASK", 0);
                // The kept copy and the working copy start from the same value, so a fresh mask
                // drops any earlier edits and the screen shows no pending changes.
                activity.originalMask = mask;
                activity.notificationMask = new NotificationMask(mask);
                // This redraws the list with the ticks and enables it. If the types have not
                // arrived yet, nothing happens.
                NotificationTypesReceiver.showTypes(activity);
            }
        }
    }

    /**
     * The notification types from the server, listed with a box each, ticked when the mask holds
     * the type's bit; a tap sets or clears the bit.
     */
    static class NotificationTypesReceiver extends BroadcastReceiver
    {
        private final NotificationSettings activity;

        NotificationTypesReceiver(NotificationSettings activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent)
        {
            List<NotificationType> types = intent.getParcelableArrayListExtra("com.zentafen.intent.extra.EXTRA_NOTIFICATION_TYPES");
            // This is null for the mask reply, which has no types extra, so that reply is ignored
            // here.
            if (types != null)
            {
                activity.notificationTypes = types;
                showTypes(activity);
            }
        }

        static void showTypes(final NotificationSettings activity)
        {
            if (activity.notificationTypes == null)
            {
                return;
            }
            java.util.ArrayList<String> labels = new java.util.ArrayList<String>();
            for (NotificationType type : activity.notificationTypes)
            {
                labels.add(type.descr);
            }
            // The list must be the view in the layout with the id android.R.id.list.
            android.widget.ListView list = (android.widget.ListView) activity.findViewById(android.R.id.list);
            list.setChoiceMode(android.widget.ListView.CHOICE_MODE_MULTIPLE);
            list.setAdapter(new android.widget.ArrayAdapter<String>(activity,
                    android.R.layout.simple_list_item_multiple_choice, labels));
            // Row i shows labels.get(i), which came from notificationTypes.get(i), so row
            // positions and type positions line up. The row is ticked when the mask holds that
            // type's bit, and left unticked while the mask is missing.
            for (int i = 0; i < activity.notificationTypes.size(); i++)
            {
                list.setItemChecked(i, activity.notificationMask != null
                        && activity.notificationMask.isOn(activity.notificationTypes.get(i).mobileNotificationBitval));
            }
            // With no mask yet, the list cannot be tapped, so no edits are made against a null
            // mask.
            list.setEnabled(activity.notificationMask != null);
            list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id)
                {
                    if (activity.notificationMask != null)
                    {
                        android.widget.ListView listView = (android.widget.ListView) parent;
                        // In multiple-choice mode the ListView has already flipped the row's
                        // checked state before this listener runs. isItemChecked therefore gives
                        // the new state, which is copied into the mask bit.
                        activity.notificationMask.set(activity.notificationTypes.get(position).mobileNotificationBitval,
                                listView.isItemChecked(position));
                    }
                }
            });
        }
    }

    /**
     * Leaving without saving the changes.
     */
    static class DiscardChangesListener implements android.content.DialogInterface.OnClickListener
    {
        private final NotificationSettings activity;

        DiscardChangesListener(NotificationSettings activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which)
        {
            // Closes without posting, so the edits in notificationMask are lost with the activity.
            activity.finish();
        }
    }

    /**
     * Staying to go on editing.
     */
    static class CancelDialogListener implements android.content.DialogInterface.OnClickListener
    {
        CancelDialogListener(NotificationSettings activity)
        {
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which)
        {
            // Only the dialog closes. The screen and its edits stay.
            dialog.dismiss();
        }
    }
}
