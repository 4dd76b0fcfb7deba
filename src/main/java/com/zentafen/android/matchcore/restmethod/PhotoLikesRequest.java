package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.PhotoLikes;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo likes request to make a GET request to retrieve likes on the photo
 * and make a POST request to add a like on a photo.
 * This class can be used to make GET and POST request to the photo likes
 * end point.
 */

public class PhotoLikesRequest extends RequestBase<Void> {
    private static final String TAG = PhotoLikesRequest.class.getSimpleName();
    private List<PhotoLikes> mResults;
    public PhotoLikesRequest(Context context, Method method, String path) {
        super(context, method, path);
        MatchLog.Verbose(TAG, "Path=" + path);
    }

    @Override
    protected boolean requiresToken()
    {
        return true;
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
            //POST -- to add a like on a photo
            case POST:
                JSONObject response = resultIterator.next();

                // Check for payload response
                if (response instanceof JSONObject && response.has("Payload")) {
                    MatchLog.Info(TAG, "PUT response: " + response + " for request " + mPath);
                }
                break;
            //GET - To get the like for a photo
            case GET:

                    // Reads only the first response; a missing or non-array "Payload" throws
                    // rather than returning an empty list.
                    JSONArray resultsArray = (JSONArray) resultIterator.next().get("Payload");
                    ArrayList<PhotoLikes> resultList = new ArrayList<PhotoLikes>();
                    for (int i = 0; i < resultsArray.length(); i++) {
                        PhotoLikes photolike = new PhotoLikes();
                        photolike.restoreFromJson((JSONObject)resultsArray.get(i));
                        resultList.add(photolike);
                    }
                    mResults = resultList;
                    break;
            default:
                MatchLog.Error(TAG, "Did not recognize request method");
                }
        return null;

 }

    /**
     * Null until a GET call has succeeded.
     */
    public List<PhotoLikes> getResults() { return mResults; }
}
