package com.zentafen.android.reachmobile.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.dto.Image;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileList;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.ImageRequest;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Hands the search ("search") or daily match ("dm") profiles that NotificationIntentReceiver
 * forwards under "array" to the watch through the Wearable data layer, as one data item whose
 * "profileList" holds a DataMap per profile with its thumbnail's bytes. Nothing is posted on the
 * phone. Without Play services the connection fails, and without a watch none is connected: the
 * profiles then stay on the phone.
 */
public class WearSearchIntentService extends IntentService {

    static final String logTag = WearSearchIntentService.class.getSimpleName();

    public WearSearchIntentService() {
        super("WearSearchIntentService");
    }

    @Override protected void onHandleIntent(Intent intent) {
        ArrayList<Profile> profiles = intent.getParcelableArrayListExtra("array");
        try {
            if (Tasks.await(Wearable.getNodeClient(this).getConnectedNodes(), 30, TimeUnit.SECONDS).isEmpty()) {
                MatchLog.v(logTag, "No watch connected; the profiles stay on the phone");
                return;
            }
            ArrayList<DataMap> dataMaps = new ArrayList<DataMap>();
            for (Profile profile : profiles) {
                profile.mWearNotificationType = intent.getStringExtra("type");
                profile.mProfilePicAsset = Asset.createFromBytes(thumbnail(profile.mImageUrl));
                dataMaps.add(profile.toPutDataMapRequest().getDataMap());
            }
            Tasks.await(Wearable.getDataClient(this).putDataItem(
                    new ProfileList(dataMaps).toPutDataMapRequest().asPutDataRequest()), 30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // no Play services: the connection fails
            MatchLog.v(logTag, "Profiles not handed to the watch: " + e.getMessage());
        } catch (InterruptedException | TimeoutException e) {
            MatchLog.e(logTag, "Profiles not handed to the watch: " + e.getMessage());
        }
    }

    /** The bytes of a member's thumbnail, or none when there is no picture or it cannot be fetched. */
    private byte[] thumbnail(String imageUrl) {
        Image image = null;
        try {
            image = TextUtils.isEmpty(imageUrl) ? null : new ImageRequest(this, imageUrl, Constants.PICTURE_THUMB).call();
        } catch (MatchException e) {
            MatchLog.e(logTag, "Picture not loaded: " + e.getMessage());
        }
        return image == null ? new byte[0] : image.mImageBytes;
    }
}
