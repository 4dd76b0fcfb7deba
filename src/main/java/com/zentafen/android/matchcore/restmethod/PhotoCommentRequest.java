package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo comment request to make a GET request to retrieve the comments on the photo
 * and make a POST request to add a comment on a photo.
 * This class can be used to make GET and POST request to the photo comments
 * end point.
 */

public class PhotoCommentRequest extends RequestBase<Void> {

    private static final String TAG = PhotoCommentRequest.class.getSimpleName();

    String mComment ="";
    String mOwnerUserId  ="";
    String mPhotoGuid    ="";
    /**
     * The fields default to empty strings and 0 so the POST body never carries a null value, even
     * when built from the short constructor.
     */
    int mOriginType = 0;

    public PhotoCommentRequest(Context context, Method method, String path) {
        super(context, method, path);
        MatchLog.Verbose(TAG, "Path=" + path);
    }
    public PhotoCommentRequest(Context context, Method method, String path,
                               String userid,
                               String photoid,
                               String comment, int originType) {
        super(context, method, path);
        MatchLog.Verbose(TAG, "Path=" + path);
        mComment = comment;
        mOwnerUserId = userid;
        mPhotoGuid = photoid;
        mOriginType = originType;
    }

    @Override
    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    @Override
    protected Void doCall(RequestImpl request) throws MatchException, ClassNotFoundException, InstantiationException,
            IllegalAccessException, JSONException {

        RequestImpl.ResponseIterator<JSONObject> resultIterator = request.getResponseJSON(mContext);

        // Determine behavior based on REST verb
        switch (this.getMethod()) {
            //POST -- to add a comment on a photo
            case POST:
                JSONObject response = resultIterator.next();

                // Check for payload response
                if (response instanceof JSONObject && response.has("Payload")) {
                    MatchLog.Info(TAG, "PUT response: " + response + " for request " + mPath);
                }
                break;
            //GET - To get the comments for a photo
            case GET:
                // The payload is cast but not kept, so a GET here stores no comments; the cast
                // throws ClassCastException if "Payload" is not an array.
                JSONArray payload = (JSONArray) resultIterator.next().get("Payload");
                break;
        }
        return null;
    }

    @Override
    protected HttpEntity getHttpEntity() {
        MatchLog.Info(TAG,"Entered GetHTTPEntity");
        //default case
        HttpEntity entity = null;

        // Determine what type of HttpEntity to return
        switch (getMethod()) {

            // Create entity
            case POST:
                try {
                    Profile p = ProfileProvider.getCurrentUserProfile(getContext());

                    // With no signed-in profile the POST is sent without a body.
                    if (p == null) {
                        entity = null;
                        break;
                    }

                    ArrayList<NameValuePair> arrayList = new ArrayList<NameValuePair>();
                    // The "" + concatenation turns the numeric id into a string; a null comment
                    // would likewise become the text "null".
                    arrayList.add(new BasicNameValuePair("userid", ""+p.mUserId));
                    arrayList.add(new BasicNameValuePair("comment", ""+mComment));
                    arrayList.add(new BasicNameValuePair("ownerUserId", mOwnerUserId));
                    arrayList.add(new BasicNameValuePair("photoGuid", mPhotoGuid));
                    arrayList.add(new BasicNameValuePair("originType", Integer.toString(mOriginType)));
                    entity =  new UrlEncodedFormEntity(arrayList, "UTF-8");

                }
                catch (UnsupportedEncodingException exception) {
                    MatchLog.Debug(TAG, "Failed to prepare encoded entity", exception);
                }
                break;
        }

        return entity;
    }

}
