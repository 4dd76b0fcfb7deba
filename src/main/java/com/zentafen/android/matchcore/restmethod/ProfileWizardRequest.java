/*
 * Sends a profile to the legacy match host as a URL-encoded form in a PUT, and the user's auth
 * token is required. The base class's call() builds the request, takes the body from
 * getHttpEntity, executes it and then passes the client to doCall.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileWizardRequest extends RequestBase<Profile> {
    private static final String TAG = ProfileWizardRequest.class.getSimpleName();

    /**
     * May be null, in which case a PUT goes out with no body.
     */
    private Profile profile;

    public ProfileWizardRequest(Context context, Method method, String path,
                                Profile profile, boolean logPageCode) {
        // The path is appended to the host, and passing logPageCode as false makes the base add
        // LogPageCode=false both to the URL and as a header.
        super(context, method, path, logPageCode);
        this.profile = profile;
    }

    @Override
    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    @Override
    protected HttpEntity getHttpEntity() {
        HttpEntity entity = null;

        switch (getMethod()) {
            case PUT:
                try {
                    if (profile != null)
                        entity = new UrlEncodedFormEntity(profile.toParamsArray(),
                                "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // On an encoding failure the entity stays null and the request is still sent,
                    // without a body.
                    MatchLog.Debug(TAG, "Failed to prepare encoded entity", e);
                }
                break;
        }
        return entity;
    }

    @Override
    protected Profile doCall(RequestImpl client) throws MatchException, JSONException {
        Profile p = null;

        RequestImpl.ResponseIterator<JSONObject> response = client.getResponseJSON(mContext);

        switch (getMethod()) {
            case PUT:
                while (response.hasNext()) {
                    Object o = response.next();
                    if (o instanceof JSONObject) {
                    }
                }

                break;
            default:
                // Any method other than PUT only logs an error and returns null.
                MatchLog.Error(TAG, "Could not recognize request method");
        }

        return p;
    }

    @Override
    protected boolean requiresToken() {
        return true;
    }
}
