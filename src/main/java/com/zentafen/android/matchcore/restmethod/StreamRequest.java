/*
 * For a GET, reads every JSON response page, turns each element of each page's Payload array into
 * a StreamProfile, replaces the stored stream profiles with that list and broadcasts it within
 * this app. Any other method only logs an error, stores nothing and sends nothing.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.dto.StreamProfile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProviderManager;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the photo stream, replaces the cached stream profiles with it and hands the batch to
 * the stream screen in a broadcast.
 */
public class StreamRequest extends RequestBase<Void> {
    private static final String TAG = StreamRequest.class.getSimpleName();

    public static final String ACTION_STREAM_DATA = "com.zentafen.android.reachmobile.intent.action.STREAM_DATA";
    public static final String CATEGORY_STREAM = "com.zentafen.intent.category.STREAM";
    public static final String EXTRA_STREAM_DATA = "com.zentafen.android.reachmobile.intent.extra.STREAM_DATA";

    public StreamRequest(Context context, Method method, String path, boolean logPageCode) {
        super(context, method, path, logPageCode);
    }

    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    @Override
    protected Void doCall(RequestImpl connection) throws MatchException,
            ClassNotFoundException, InstantiationException, IllegalAccessException, JSONException {
        RequestImpl.ResponseIterator<JSONObject> responses = connection.getResponseJSON(mContext);
        // Only GET does any work; every branch returns null, so results reach the screen only
        // through the cache and the broadcast.
        switch (getMethod()) {
            case GET: {
                ArrayList<StreamProfile> profiles = new ArrayList<StreamProfile>();
                while (responses.hasNext()) {
                    JSONObject jsonResult = responses.next();
                    // A page without a Payload array, or with an element that is not an object,
                    // throws JSONException and ends the call before anything is purged.
                    JSONArray payLoadArray = jsonResult.getJSONArray("Payload");
                    for (int i = 0; i < payLoadArray.length(); i++) {
                        profiles.add(StreamProfile.fromJSON(payLoadArray.getJSONObject(i)));
                    }
                }

                // The cache is replaced only once the whole stream has been read without error.
                ProviderManager.purgeAll(getContext(), new StreamProfile());
                // Profiles are saved in the order they arrived, page by page and element by
                // element.
                for (StreamProfile streamProfile : profiles) {
                    ProviderManager.save(getContext(), streamProfile);
                }

                Intent intent = new Intent(ACTION_STREAM_DATA);
                intent.addCategory(CATEGORY_STREAM);
                // Setting the package limits delivery to receivers inside this app.
                intent.setPackage(getContext().getPackageName());
                // The list goes as Parcelables, so the receiver gets the same profiles that were
                // just saved, in the same order.
                intent.putParcelableArrayListExtra(EXTRA_STREAM_DATA, profiles);
                getContext().sendBroadcast(intent);
            }
            break;
            default:
                MatchLog.Error(TAG, "Did not recognize request method");
                break;
        }
        return null;
    }
}
