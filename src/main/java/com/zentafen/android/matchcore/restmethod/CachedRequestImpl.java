/*
 * Wraps RequestImpl so a response can come from an HttpCache. execute serves an unexpired cached
 * entry without going to the network and otherwise runs the real request. handleResponse writes
 * what comes back into the cache. mCacheResponse carries any expired entry that execute found over
 * to handleResponse, which then refreshes that entry instead of adding a new one.
 */
package com.zentafen.android.matchcore.restmethod;

import com.zentafen.android.matchcore.cache.HttpCache;
import com.zentafen.android.matchcore.exceptions.MatchCommException;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class CachedRequestImpl extends RequestImpl {
    private static final String TAG = CachedRequestImpl.class.getSimpleName();

    private final HttpCache mCache;
    /**
     * Entry found for the current request, expired or not; null when there is none or when there
     * is no cache.
     */
    private HttpCache.Response mCacheResponse;

    public CachedRequestImpl(HttpCache cache) {
        mCache = cache;
    }

    @Override
    public void execute(HttpUriRequest req) throws MatchCommException {
        mCacheResponse = mCache == null ? null : mCache.get(req);
        if (mCacheResponse != null && !mCacheResponse.isExpired()) {
            setResponseData(mCacheResponse.getBody().getResponseData());
        } else {
            if (mCacheResponse != null)
                MatchLog.v(TAG, "cached request expired: %s", req.getURI().toString());
            try {
                super.execute(req);
            } catch (Exception e) {
                if (mCacheResponse == null) {
                    if (e instanceof MatchCommException)
                        throw (MatchCommException) e;
                    else
                        throw new MatchCommException(e);
                } else {
                    // Return with the cache anyways if we couldn't update it.
                    MatchLog.e(TAG, "Error downloading. Returning cached response", e);
                    setResponseData(mCacheResponse.getBody().getResponseData());
                }
            }
        }
    }

    @Override
    protected ResponseData handleResponse(HttpUriRequest req, HttpResponse response)
            throws IOException, MatchCommException {
        ResponseData data = super.handleResponse(req, response);
        if (mCache != null) {
            // After the update the field is set to null, so a later handleResponse call on this
            // instance takes the put branch.
            if (mCacheResponse != null) {
                data = mCache.update(mCacheResponse, response, data);
                mCacheResponse = null;
            } else {
                data = mCache.put(req, response, data);
            }
        }
        return data;
    }
}
