/*
 * Receives data-layer and message events from a connected peer and rebroadcasts each one inside
 * the app through LocalBroadcastManager. It also turns a changed list of profiles into a
 * notification card. onCreate must run before any handler, because it creates the broadcast
 * manager that they all send through. For a changed data item, onDataChanged inflates each profile
 * map into a MicroProfile and gathers them in the shared microProfileArrayList. It then hands that
 * list to pushDmReadyCard or pushSearchReadyCard, which place it in an activity intent behind a
 * notification action. A message on the start-activity path opens WearPager directly.
 */
package com.zentafen.android.reachmobile;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DataLayerListenerService extends WearableListenerService{
    private static final String TAG = "DataLayerLS";

    /**
     * Message path that, matched exactly in onMessageReceived, starts WearPager; a message on any
     * other path is only rebroadcast.
     */
    private static final String START_ACTIVITY_PATH = "/start-activity";
    /**
     * Actions of the local broadcasts; nothing is sent system-wide, so a receiver must register
     * with the same LocalBroadcastManager to get them.
     */
    static final String ACTION_DATA_CHANGED =
            "com.example.android.wearable.datalayer.ACTION_DATA_CHANGED";
    static final String ACTION_DATA_DELETED =
            "com.example.android.wearable.datalayer.ACTION_DATA_DELETED";
    static final String ACTION_RPC_RECEIVED =
            "com.example.android.wearable.datalayer.ACTION_RPC_RECEIVED";
    /**
     * Extra key that carries the data item URI for data events, or the message event's string form
     * for messages.
     */
    static final String EVENT_KEY =
            "event";

    /**
     * Set in onCreate and used by every handler, so no handler may run before onCreate.
     */
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Profiles of the most recent changed event; onDataChanged clears and refills this same list
     * object, then passes it to the card builders.
     */
    public ArrayList<MicroProfile> microProfileArrayList;

    @Override
    public void onCreate() {
        super.onCreate();
        mBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        microProfileArrayList = new ArrayList<>();
    }

    /**
     * Only delegates, so the superclass decides the restart behaviour.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.v(TAG, "onDataChanged: " + dataEvents);

        // Freezing copies the events out of the buffer, so they stay usable for the whole loop
        // even though the buffer is only valid during this call.
        final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        // The list is cleared for each changed event, so each card carries only the profiles of
        // that event.
        if (microProfileArrayList == null) microProfileArrayList = new ArrayList<MicroProfile>();
        for (DataEvent event : events) {
            // A fresh intent for each event; its action is set only for changed or deleted types,
            // so an event of any other type is broadcast with no action.
            Intent intent = new Intent();
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                intent.setAction(ACTION_DATA_CHANGED);
                microProfileArrayList.clear();
                DataItem dataItem = event.getDataItem();
                DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                DataMap dataMap = dataMapItem.getDataMap();
                // profileList holds one DataMap per profile, and the loop keeps them in the same
                // order, so index 0 here becomes the first profile in the list.
                ArrayList<DataMap> dataMapArrayList = dataMap.getDataMapArrayList("profileList");
                for (int dataMapIterator = 0; dataMapIterator < dataMapArrayList.size(); dataMapIterator++) {
                    DataMap dataProfile = dataMapArrayList.get(dataMapIterator);
                    if (dataProfile != null) {
                        // inflate reads every field by key, including the picture bytes, into a
                        // new MicroProfile.
                        MicroProfile microProfile = MicroProfile.inflate(dataProfile);
                        Bitmap bitmapProfile = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.yes_icon);
                        Asset profileAsset = Asset.createFromBytes(toByteArray(bitmapProfile));
                        MatchLog.v("DataLayerLS", "profile -> " + microProfile.mHandle);
                        microProfileArrayList.add(microProfile);
                    }
                }
                // This send happens before the card is posted and before the URI extra is set; the
                // send at the end of the loop repeats the action with the extra.
                mBroadcastManager.sendBroadcast(intent);
                // The card type follows the first profile in the list. A type
                // containing "dm" gives the matches card, and anything else gives the search card.
                if (microProfileArrayList.isEmpty()) {
                    // With no profiles, no card is posted or changed.
                    Log.v(TAG, "no profiles in data event");
                } else if (microProfileArrayList.get(0).mType.contains("dm")) {
                    pushDmReadyCard(microProfileArrayList);
                } else {
                    pushSearchReadyCard(microProfileArrayList);
                }
                intent.putExtra(EVENT_KEY, event.getDataItem().getUri());

            } else if (event.getType() == DataEvent.TYPE_DELETED) {
                // For a deletion only the URI is sent; the profile list and the cards are left as
                // they were.
                intent.setAction(ACTION_DATA_DELETED);
                intent.putExtra(EVENT_KEY, event.getDataItem().getUri());
            }
            // Reached for every event, whatever its type.
            mBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Posts the search card, whose one action opens SearchPager with the given profiles in the
     * profilelist extra.
     */
    private void pushSearchReadyCard(ArrayList<MicroProfile> microProfileArrayList) {
        Intent showSearchResultsIntent = new Intent(this, SearchPager.class);
        showSearchResultsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The profiles travel as Parcelables written by MicroProfile.writeToParcel, so each one
        // carries its picture bytes into the intent.
        showSearchResultsIntent.putParcelableArrayListExtra("profilelist", microProfileArrayList);
        PendingIntent showSearchResultsPendingIntent = PendingIntent.getActivity(this, 0, showSearchResultsIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        Bitmap bitmapSearch = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.search_bg);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.search_complete))
                .setContentText(getString(R.string.view_singles_near_you))
                .setLargeIcon(bitmapSearch)
                .setSmallIcon(R.drawable.icon)
                .addAction(R.drawable.geopin, getString(R.string.view_singles),
                        showSearchResultsPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        Notification notificationDM = notificationBuilder.build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // The id is fixed for search cards and differs from the matches card's 67, so a new search
        // card replaces the previous search card and leaves a matches card alone.
        notificationManagerCompat.notify(66, notificationDM);
    }

    /**
     * Builds the matches card in the same way as the search card, but it opens WearPager and uses
     * its own background, texts and action icon.
     */
    private void pushDmReadyCard(ArrayList<MicroProfile> microProfileArrayList) {
        Intent showDmResultsIntent = new Intent(this, WearPager.class);
        showDmResultsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showDmResultsIntent.putParcelableArrayListExtra("profilelist", microProfileArrayList);
        PendingIntent showDmResultsPendingIntent = PendingIntent.getActivity(this, 0, showDmResultsIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        Bitmap bitmapDM = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.dm_bg);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.new_matches_caps))
                .setContentText(getString(R.string.your_matches_are_ready))
                .setLargeIcon(bitmapDM)
                .setSmallIcon(R.drawable.icon)
                .addAction(R.drawable.icon_dm, getString(R.string.view_matches),
                        showDmResultsPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        Notification notificationDM = notificationBuilder.build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // Fixed id 67, so each new matches card replaces the last one.
        notificationManagerCompat.notify(67, notificationDM);
    }

    /**
     * Every message is rebroadcast, with its string form under EVENT_KEY, before the path is
     * checked, so receivers also see start-activity messages.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onMessageReceived: " + messageEvent);
        }

        Intent intent = new Intent(ACTION_RPC_RECEIVED);
        intent.putExtra(EVENT_KEY, messageEvent.toString());
        mBroadcastManager.sendBroadcast(intent);
        if (messageEvent.getPath().equals(START_ACTIVITY_PATH)) {
            // NEW_TASK is needed because a service has no task of its own to start an activity in.
            Intent startIntent = new Intent(this, WearPager.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        }
    }

    /**
     * Only logs, and only when debug logging is enabled for the tag.
     */
    @Override
    public void onPeerConnected(Node peer) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onPeerConnected: " + peer);
        }
    }

    /**
     * Only logs, and only when debug logging is enabled for the tag.
     */
    @Override
    public void onPeerDisconnected(Node peer) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onPeerDisconnected: " + peer);
        }
    }

    /**
     * Encodes the bitmap as PNG and returns all of the encoded bytes; the quality value 100 has no
     * effect because PNG is lossless.
     */
    private static byte[] toByteArray(Bitmap bitmap) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
}
