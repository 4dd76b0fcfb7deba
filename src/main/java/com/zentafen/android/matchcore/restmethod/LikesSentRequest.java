/*
 * For a GET, reads paged JSON responses of sent likes and stores each result as a LikesSentProfile
 * through ProviderManager, optionally clearing the stored set first. The page number and size
 * given at construction stamp each saved row with its page and a running position across pages.
 * Other methods read nothing and return null.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.enums.LikesSentProfile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProviderManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikesSentRequest extends RequestBase<Void> {
    private static final String TAG = LikesSentRequest.class.getSimpleName();

    /**
     * When true, stored LikesSentProfile rows are purged before the first save of this call.
     */
    private boolean mClearCache;
    /**
     * Copied onto each saved profile, and multiplied by mPageSize to offset positions.
     */
    private int mPageNumber;
    private int mPageSize;

    public LikesSentRequest(Context context, Method method, String path, boolean clearCache, int pageNumber, int pageSize) {
        super(context, method, path);

        mClearCache = clearCache;
        mPageNumber = pageNumber;
        mPageSize = pageSize;
    }

    @Override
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
                    // Each response must hold Payload.Results as an array; a missing key throws
                    // JSONException and ends the call.
                    JSONArray payLoadArray = jsonResult.getJSONObject("Payload").getJSONArray("Results");
                    // With clearCache set the purge runs once, before the first response is saved.
                    if (mClearCache && !purged) {
                        LikesSentProfile likesSentProfile = new LikesSentProfile();
                        ProviderManager.purgeAll(getContext(), likesSentProfile);
                        purged = true;
                    }
                    for (int i = 0; i < payLoadArray.length(); i++) {
                        LikesSentProfile likesSentProfile = new LikesSentProfile();
                        // Each result's Likes array is passed to restoreFromJson alongside the
                        // result object itself.
                        JSONArray arrayLike = ((JSONObject) payLoadArray.get(i)).getJSONArray("Likes");
                        likesSentProfile.restoreFromJson((JSONObject) payLoadArray.get(i), arrayLike);
                        likesSentProfile.mPageNumber = mPageNumber;
                        // Position across pages: with page 2 and page size 20, the item at index 3
                        // gets 2*20+3 = 43. The index restarts at 0 for each response, so several
                        // responses in one call can repeat values.
                        likesSentProfile.mCreateTimestamp = (mPageNumber * mPageSize) + i;
                        ProviderManager.save(getContext(), likesSentProfile);
                    }
                }
                break;
            }
        }
        return null;
    }
}
