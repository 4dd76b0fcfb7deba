/*
 * For a GET, stores every entry of each response's Payload array as a NewsFeed row through
 * ProviderManager, optionally purging the stored feed first. Any other method only logs an error.
 * The four-argument constructor delegates with checkPageCode set to true, and that flag is passed
 * on to the superclass.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.NewsFeed;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProviderManager;
import com.zentafen.android.matchcore.utility.MatchLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedRequest extends RequestBase<Void> {
    private static final String TAG = NewsFeedRequest.class.getSimpleName();

    /**
     * Decides whether stored NewsFeed rows are purged before the first response is saved.
     */
    private boolean mClearCache;

    public NewsFeedRequest(Context context, Method method, String path, boolean clearCache) {
        this(context, method, path, clearCache, true);
    }

    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    public NewsFeedRequest(Context context, Method method, String path, boolean clearCache, boolean checkPageCode) {
        super(context, method, path, checkPageCode);

        mClearCache = clearCache;
    }

    @Override
    protected Void doCall(RequestImpl connection) throws MatchException,
            ClassNotFoundException, InstantiationException, IllegalAccessException, JSONException {
        RequestImpl.ResponseIterator<JSONObject> responses = connection.getResponseJSON(mContext);
        JSONObject jsonResult;
        switch (getMethod()) {
            case GET: {
                boolean purged = false;
                while (responses.hasNext()) {
                    jsonResult = responses.next();
                    // Payload must be a JSON array, and each of its elements must be a JSON
                    // object, or the cast in the loop throws.
                    JSONArray payLoadArray = (JSONArray) jsonResult.get("Payload");
                    // The purge runs only once, before the first response's items are saved,
                    // so with clearCache set the items from every response remain.
                    if (mClearCache && !purged) {
                        NewsFeed newsFeed = new NewsFeed();
                        ProviderManager.purgeAll(getContext(), newsFeed);
                        purged = true;
                    }
                    for (int i = 0; i < payLoadArray.length(); i++) {
                        NewsFeed newsFeed = new NewsFeed();
                        newsFeed.restoreFromJson((JSONObject) payLoadArray.get(i));
                        // Each item is saved as soon as it is parsed, so a parse failure partway
                        // through the array leaves the earlier items of the same response stored.
                        ProviderManager.save(getContext(), newsFeed);
                    }
                }
                break;
            }
            default:
                MatchLog.Error(TAG, "Did not recognize request method");
                break;
        }
        return null;
    }
}
