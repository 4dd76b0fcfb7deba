/*
 * Fetches a user's mail folders and turns each element of the response payload into a Folder,
 * keeping the list for getResults. The request needs a token, and the list exists only after
 * doCall has run.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.Folder;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderRequest extends RequestBase<Void> {
    private static final String TAG = FolderRequest.class.getSimpleName();

    private List<Folder> mResults;
    private long mUserId;

    public FolderRequest(Context context, Method method, long id, String path) {
        super(context, method, path);
        mUserId = id;
    }

    @Override
    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    @Override
    protected Void doCall(RequestImpl request) throws MatchException, JSONException {
        RequestImpl.ResponseIterator<JSONObject> responseJSON = request.getResponseJSON(mContext);
        MatchLog.v(TAG, "Folder Response=" + responseJSON.toString());

        // Each response object replaces mResults, so with several objects only the last one's
        // folders remain. With no response objects, mResults stays null.
        while(responseJSON.hasNext()) {
            JSONObject json = responseJSON.next();
            // The payload is cast straight to JSONArray, so a Boolean or other payload throws
            // ClassCastException.
            JSONArray arr = (JSONArray)json.get(JsonConstants.JSON_PAYLOAD);
            // Logs the whole response object pretty-printed with an indent of 3.
            MatchLog.i(TAG, "folder" + (json instanceof JSONObject?JSONObjectInstrumentation.toString((JSONObject)json, 3):json.toString(3)));
            ArrayList<Folder> results = new ArrayList<Folder>();
            for(int i = 0; i < arr.length(); i++) {
                JSONObject o = (JSONObject)arr.get(i);
                Folder aFolder = new Folder();
                aFolder.restoreFromJson(o);
                results.add(aFolder);
            }
            mResults = results;
        }
        return null;
    }

    @Override
    protected boolean requiresToken() {
        return true;
    }

    /**
     * Parsed results returned from calling/executing request
     * @return the parsed folders
     */
    public List<Folder> getResults()
    {
        return mResults;
    }
}
