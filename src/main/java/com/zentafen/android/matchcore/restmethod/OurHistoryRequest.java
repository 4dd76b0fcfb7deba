/*
 * Sends a request to the history end-point through RequestBase, using the new API flag and no
 * path. The response body is not read, and doCall returns null for every method.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.exceptions.MatchException;

import org.json.JSONException;

/**
 * A History request to request to history end-point
 */
public class OurHistoryRequest extends RequestBase<Void>{

    /**
     * Uses the two-argument base constructor, so no path is passed here.
     */
    public OurHistoryRequest(Context context, Method method) {
        super(context, method);
    }

    @Override
    protected boolean getUseNewMatchApiFlag() {
        return true;
    }

    @Override
    protected Void doCall(RequestImpl request) throws MatchException, IllegalAccessException, InstantiationException,
            ClassNotFoundException, JSONException {

        // Determine behavior based on REST verb
        switch (this.getMethod()) {

            default:
                    break;
        }
        return null;
    }

}
