/*
 * For a GET, replaces the stored MixerProfile rows with those in each response's Payload array.
 * For a POST, it only logs a response that carries a Payload. Unlike the other cached lists here,
 * the purge is unconditional, so every GET clears earlier mixer data before saving.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.MixerProfile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProviderManager;
import com.zentafen.android.matchcore.utility.MatchLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MixerRequest extends RequestBase<Void> {
    private static final String TAG = MixerRequest.class.getSimpleName();

    /**
     * Hides the inherited context field of the same name, so doCall reads responses through this
     * one.
     */
    private Context mContext;

    public MixerRequest(Context context, Method method, String path) {
        super(context, method, path);
        this.mContext = context;
    }

    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    @Override
    protected Void doCall(RequestImpl connection) throws MatchException,
            ClassNotFoundException, InstantiationException, IllegalAccessException, JSONException {
        RequestImpl.ResponseIterator<JSONObject> responses = connection.getResponseJSON(mContext);
        switch (getMethod()) {
            case GET: {
                boolean purged = false;
                while (responses.hasNext()) {
                    JSONObject jsonResult = responses.next();
                    // Here Payload is itself the array, unlike the Payload.Results nesting used
                    // for sent likes.
                    JSONArray payLoadArray = jsonResult.getJSONArray("Payload");
                    MixerProfile mixerProfile = new MixerProfile();
                    // Purging runs once, before the first response's profiles are saved.
                    if (!purged) {
                        ProviderManager.purgeAll(getContext(), mixerProfile);
                        purged = true;
                    }
                    for (int i = 0; i < payLoadArray.length(); i++) {
                        mixerProfile = new MixerProfile();
                        mixerProfile.restoreFromJson((JSONObject) payLoadArray.get(i));
                        ProviderManager.save(getContext(), mixerProfile);
                    }
                }
            }
            break;
            case POST: {
                // POST reads exactly one response, and next() is called without a hasNext() check.
                Object result = responses.next();
                if (result instanceof JSONObject && ((JSONObject) result).has("Payload")) {
                    MatchLog.Info(TAG, "PUT response: " + result + " for request " + mPath);
                }
            }
            break;
            // PUT and DELETE fall through to here and only log.
            default:
                MatchLog.Error(TAG, "Did not recognize request method");
                break;
        }
        return null;
    }
}
