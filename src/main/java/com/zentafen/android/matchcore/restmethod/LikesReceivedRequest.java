/*
 * Builds an HTTP request against the API host for a caller-supplied path and, for a GET, turns the
 * JSON array in the response into a list of LikesReceivedProfile2 objects held in memory rather
 * than stored. doCreateHttpRequest picks the request class from the method given at construction,
 * doCall parses the response, and getResults hands the list to callers. As a result, getResults
 * reflects server data only after doCall has run for a GET.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.google.gson.Gson;
import com.zentafen.android.matchcore.dto.LikesReceivedProfile2;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikesReceivedRequest extends RequestBase<Void> {
    private static final String TAG = LikesReceivedRequest.class.getSimpleName();

    /**
     * Stays null until a GET response is parsed. getResults replaces null with an empty list.
     */
    private ArrayList<LikesReceivedProfile2> mResults;

    public LikesReceivedRequest(Context context, Method method, String path) {
        super(context, method, path);
        MatchLog.Verbose(LikesReceivedRequest.TAG, "Path=" + path);
    }

    @Override
    protected HttpUriRequest doCreateHttpRequest() {
        HttpUriRequest httpRequest = null;
        // The full URL is the API hostname followed by mPath exactly as given; no separator is
        // inserted between them.
        String path = ServerData.getHostnameAPI() + mPath;

        MatchLog.Info(TAG, "Request path: " + path);
        switch (getMethod()) {
            case GET:
                httpRequest = new HttpGet(path);
                break;
            case PUT:
                httpRequest = new HttpPut(path);
                // A body is attached only when getHttpEntity returns one; otherwise the PUT, like
                // the POST below, goes out with no entity.
                HttpEntity entity = getHttpEntity();
                if (entity != null) {
                    ((HttpPut) httpRequest).setEntity(entity);
                }
                break;
            case POST:
                httpRequest = new HttpPost(path);
                entity = getHttpEntity();
                if (entity != null) {
                    ((HttpPost) httpRequest).setEntity(entity);
                }
                break;
            case DELETE:
                httpRequest = new HttpDelete(path);
                break;
            // An unmatched method only logs, so null is returned as the request.
            default:
                MatchLog.Error(TAG, "Could not recognize request method");
                break;
        }
        return httpRequest;
    }

    /**
     * Returns true, where the other requests shown all return false.
     */
    protected boolean getUseNewMatchApiFlag() {
        return true;
    }

    @Override
    protected Void doCall(RequestImpl connection) throws MatchException, IllegalAccessException,
            InstantiationException, ClassNotFoundException, JSONException {
        // Responses here are read as JSON arrays, not JSON objects.
        RequestImpl.ResponseIterator<JSONArray> responses = connection.getResponseJSONArray(mContext);
        JSONArray jsonResult;
        switch (getMethod()) {
            case GET: {
                // Only the first response is consumed, and any further ones are left unread. With
                // no response at all, mResults keeps whatever value it had.
                if (responses.hasNext()) {
                    ArrayList<LikesReceivedProfile2> results = new ArrayList<>();
                    jsonResult = responses.next();
                    for (int i = 0; i < jsonResult.length(); i++) {
                        LikesReceivedProfile2 result = new LikesReceivedProfile2();

                        Gson gson = new Gson();
                        // Each element must be a JSON object, or the cast throws
                        // ClassCastException.
                        JSONObject jsonObject = (JSONObject) jsonResult.get(i);
                        String jsonString;
                        if (!(jsonObject instanceof JSONObject)) {
                            jsonString = jsonObject.toString();
                        } else {
                            // The element is turned back into a JSON string so that Gson can map
                            // its fields onto LikesReceivedProfile2.
                            jsonString = JSONObjectInstrumentation.toString((JSONObject) jsonObject);
                        }

                        if (!(gson instanceof Gson)) {
                            result = gson.fromJson(jsonString, LikesReceivedProfile2.class);
                        } else {
                            result = GsonInstrumentation.fromJson(gson, jsonString, LikesReceivedProfile2.class);
                        }
                        results.add(result);
                    }
                    // The new list replaces mResults whole, so an empty array yields an empty list
                    // rather than keeping older results.
                    mResults = results;
                }
                break;
            }
            default:
                break;
        }

        // Always returns null; parsed data is reached through getResults.
        return null;
    }
	
    /**
     * Creates an empty list on first use so callers never get null. The same list instance is
     * returned on later calls until a GET replaces it.
     */
    public ArrayList<LikesReceivedProfile2> getResults() {
        if(mResults == null) {
            mResults = new ArrayList<>();
        }
        return mResults;
    }
}
