/*
 * Gives request types a response cache: each constructor passes its arguments up to RequestBase
 * and keeps the cache, and execute sends the request through a CachedRequestImpl built on that
 * cache.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.cache.HttpCache;
import com.zentafen.android.matchcore.exceptions.MatchCommException;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class CachedRequestBase<T> extends RequestBase<T> {
    private final HttpCache mCache;

    public CachedRequestBase(HttpCache cache, Context context, Method method) {
        super(context, method);
        mCache = cache;
    }

    public CachedRequestBase(HttpCache cache, Context context, Method method, String path) {
        super(context, method, path);
        mCache = cache;
    }

    public CachedRequestBase(HttpCache cache, Context context, Method method, String path,
            boolean usePageCode) {
        super(context, method, path, usePageCode);
        mCache = cache;
    }

    /**
     * A new CachedRequestImpl is made for every execution, so no cache lookup state carries over
     * between calls; with a null cache every call goes to the network.
     */
    @Override
    protected RequestImpl execute(HttpUriRequest req) throws MatchCommException {
        RequestImpl impl = new CachedRequestImpl(mCache);
        impl.execute(req);
        return impl;
    }
}
