/*
 * Posts the user's credentials as a URL-encoded form to the login endpoint and turns the JSON
 * response into a User carrying an auth token. doCreateHttpRequest first looks up the device
 * advertising ID and writes it onto the credentials, so the ID is set before the form parameters
 * are built from them. doCall rejects any response without a token.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.Credentials;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends RequestBase<User> {

    /**
     * The caller's object is held by reference and changed here: doCreateHttpRequest sets its
     * advertiser ID.
     */
    private final Credentials mCredentials;

    public LoginRequest(Context context, Credentials credentials) {
        // No path is passed; the URL is built from the login endpoint in doCreateHttpRequest.
        super(context,  Method.POST);
        mCredentials =  credentials;
    }
    @Override
    protected HttpUriRequest doCreateHttpRequest() {
        String path = addSiteCodeToUrl(ServerData.getLogin());
        HttpPost httpRequest = new HttpPost(path);
        AdvertisingIdClient.Info adInfo = null;
        try {
            // This is a blocking Play services lookup. If Play services are unavailable or an I/O
            // error occurs, adInfo stays null and the ID falls back to an empty string.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.getContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException | GooglePlayServicesNotAvailableException e) {

        }
        String advertisingId = "";
        advertisingId = adInfo == null ? advertisingId : adInfo.getId();
        if(mCredentials !=null) {
            mCredentials.mAdvertiserId = advertisingId;
            MatchLog.Verbose("NOW", advertisingId);
        }
        try {
            // The form body is attached only when both the handle and the password are non-empty.
            // Otherwise the POST is sent with no body.
            if(mCredentials !=null && !TextUtils.isEmpty(mCredentials.mHandle) && !TextUtils.isEmpty(mCredentials.mPassword)) {
                MatchLog.Debug("LoginRequest", "doCreateHttpRequest u " + mCredentials.mHandle);
                HttpEntity entity = new UrlEncodedFormEntity(mCredentials.toParamsArray(), "UTF-8");
                httpRequest.setEntity(entity);
            } else {
                MatchLog.Debug("LoginRequest", "Credentials not populated.");
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception is treated as impossible.
            throw new AssertionError(e);
        }
        return httpRequest;
    }

    @Override
    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    @Override
    protected User doCall(RequestImpl connection) throws MatchException, JSONException {
        RequestImpl.ResponseIterator<JSONObject> responses = connection.getResponseJSON(mContext);
        // restoreFromJson is given the whole response iterator, not a single object.
        User result = new User();
        // The response is required to carry a token; without one a JSONException is thrown.
        result.restoreFromJson(responses);
        if (TextUtils.isEmpty(result.mAuthToken)) {
            throw new JSONException("No token in response.");
        }
        return result;
    }

    @Override
    protected boolean requiresToken() {
        return Genetics.sAuthToken != null;
    }
}
