/*
 * Fetches profiles with GET and uploads the current user's profile with PUT. For GET, doCall turns
 * each Payload entry into a Profile, saves it locally and may broadcast it as a wink. It then
 * sends one broadcast to the app's own package listing the profiles it collected. For PUT,
 * getHttpEntity form-encodes the locally stored current profile, and doCall returns that profile
 * reloaded after the server answers.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.ProviderManager;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Profile request to make a GET request to retrieve the profile or PUT request to update the profile.
 *
 *  This class can be used to make GET / PUT request to the profile end point
 *
 *  See RestMethod for more details about making request to the server.
 */
public class ProfileRequest extends RequestBase<Profile> {

    private static final String TAG = ProfileRequest.class.getSimpleName();
    /**
     * Set only by the boolean forNotification constructor; when true, every profile saved during
     * GET is also broadcast on its own.
     */
    Boolean forNotificationFlag = false;
    /**
     * Chooses the wear broadcast action; it stays empty unless the String type constructor is
     * used, and when empty neither "dm" nor "search" matches.
     */
    String type="";

    /**
     * Fallback encrypted id copied into parsed profiles whose own id is null or empty; it is null
     * unless the encryptedUserId constructor is used.
     */
    String mEncryptedUserId;

    public ProfileRequest(Context context, Method method, String path, boolean logPageCode) {
        super(context, method, path, logPageCode);
    }

    public ProfileRequest(Context context, Method method, String path, boolean logPageCode, String encryptedUserId) {
        super(context, method, path, logPageCode);
        this.mEncryptedUserId=encryptedUserId;
    }

    public ProfileRequest(Context context, Method method, String path, boolean logPageCode, boolean forNotification) {
        super(context, method, path, logPageCode);
        forNotificationFlag = forNotification;
    }

    /**
     * Only constructor that does not pass logPageCode to the base class.
     */
    public ProfileRequest(Context context, Method method, String path, String mType) {
        super(context, method, path);
        type = mType;
    }

    @Override
    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    @Override
    protected HttpEntity getHttpEntity () {

        // Determine what type of HttpEntity to return
        switch (getMethod()) {

            // Update entity
            case PUT:
                try {

                    // Get Profile object
                    Profile profile = ProfileProvider.getCurrentUserProfile(getContext());

                    // With no stored profile the switch breaks and null is returned, so the PUT
                    // carries no body.
                    if (profile != null) {
                        return new UrlEncodedFormEntity(profile.toParamsArray(), "UTF-8");
                    }

                }
                catch (UnsupportedEncodingException exception) {
                    MatchLog.Debug(TAG, "Failed to prepare encoded entity", exception);
                }
                break;
        }

        //default case
        return null;
    }

    @Override
    protected Profile doCall(RequestImpl request) throws MatchException, JSONException {
        // Stays null for GET; only the PUT branch assigns it.
        Profile profile = null;
        RequestImpl.ResponseIterator<JSONObject> resultIterator = request.getResponseJSON(mContext);
        switch (getMethod()) {

            // GET profile
            case GET:
                while (resultIterator.hasNext()) {

                    JSONObject responseJSON = resultIterator.next();
                    JSONArray payloadArray = responseJSON.getJSONArray("Payload");

                    // The index restarts for each response object, so the ten-profile cap below
                    // applies to each Payload array, not to the whole GET.
                    for (int profileIteratorCounter = 0; profileIteratorCounter < payloadArray.length(); profileIteratorCounter++) {
                        Profile dto = new Profile();
                        dto.restoreFromJson((JSONObject)payloadArray.get(profileIteratorCounter));

                        if(dto.mEncryptedUserId == null || TextUtils.isEmpty(dto.mEncryptedUserId)) {
                            dto.mEncryptedUserId = mEncryptedUserId;
                        }
                        // Every parsed entry is saved locally, whatever the flags.
                        ProviderManager.save(getContext(), dto);
                        if(forNotificationFlag){
                            Intent winkIntent = new Intent();
                            winkIntent.putExtra("profile", dto);
                            winkIntent.setAction("com.zentafen.android.reachmobile.WINK_RECEIVED");
                            winkIntent.setPackage(getContext().getPackageName());
                            getContext().sendBroadcast(winkIntent);
                        }

                        // Only the first 10 profiles are forwarded to the wear broadcast
                        if(profileIteratorCounter < 10) {
                            profileArrayList.add(dto);
                        }

                    }
                }

                // Sent once after all responses are read; profileArrayList is a field, so entries
                // from an earlier call on this instance are included.
                if(profileArrayList.size() >0) {
                    Intent intent = new Intent();
                    // "dm" is checked first, so a type such as "dm_search" gives DAILY_MATCHES; a
                    // type matching neither leaves the intent without an action, but it is still
                    // sent.
                    if (type.contains("dm")) {
                        intent.setAction("com.zentafen.android.reachmobile.wear.DAILY_MATCHES");
                    } else if (type.contains("search")) {
                        intent.setAction("com.zentafen.android.reachmobile.wear.SEARCH");
                    }

                    intent.setPackage(getContext().getPackageName());
                    intent.putParcelableArrayListExtra("array", profileArrayList);
                    getContext().sendBroadcast(intent);
                }

                break;
            // PUT profile
            case PUT:
                while (resultIterator.hasNext()) {

                    // Get server response
                    Object result = resultIterator.next();

                    // The returned profile is reread from the local provider, not parsed from the
                    // response; if no response has a Payload it stays null.
                    if (result instanceof JSONObject && ((JSONObject) result).has("Payload")) {

                        // Pull updated profile
                        profile = ProfileProvider.getCurrentUserProfile(getContext());
                    }
                }
                break;

            default:
                MatchLog.Error(TAG, "Could not recognize request method");
        }

        //Default case
        return profile;
    }

    /**
     * Created once per instance and never cleared in doCall.
     */
    private ArrayList<Profile> profileArrayList = new ArrayList<>();

    @Override
    protected boolean requiresToken()
    {
        // Any path containing "spotlight", such as "/spotlight/list", is sent without a token.
        if(mPath.contains("spotlight"))
        {
            return false;
        }

        return true;
    }
}
