/*
 * Sends a PUT to the given path and, when the single response read back holds a Payload, logs it;
 * nothing is stored or returned. It also declares that a token is needed on every call.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NoThanksRequest extends RequestBase<Void> {
    private static final String TAG = NoThanksRequest.class.getSimpleName();
    String mUserId = null;
    String mReasonCode = null;

    public NoThanksRequest(Context context, Method method, String path) {
        super(context, method, path);
        MatchLog.Verbose(TAG, "Path=" + path);
    }

    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    @Override
    protected Void doCall(RequestImpl connection) throws MatchException,
            ClassNotFoundException, InstantiationException, IllegalAccessException, JSONException {
        RequestImpl.ResponseIterator<JSONObject> responses = connection.getResponseJSON(mContext);
        switch (getMethod()) {
            case PUT: {
                // Only one response is read, and next() is called without a hasNext() check.
                Object result = responses.next();
                if (result instanceof JSONObject && ((JSONObject) result).has("Payload")) {
                    MatchLog.Info(TAG, "PUT response: " + result + " for request " + mPath);
                }
                break;
            }
            // Any method other than PUT, including GET, is only logged and returns null without
            // reading any response.
            default:
                MatchLog.Error(TAG, "Did not recognize request method");
                break;
        }
        return null;
    }

    @Override
    protected boolean requiresToken() {
        return true;
    }
}
