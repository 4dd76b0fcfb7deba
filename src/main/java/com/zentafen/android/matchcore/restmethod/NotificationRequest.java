package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.text.TextUtils;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.NotificationType;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification request to make a request to notifications end-point
 * This class can be used to make GET and POST request to the notifications
 * end point.
 */
public class NotificationRequest extends RequestBase<Void>{

    private static final String TAG = NotificationRequest.class.getSimpleName();
    /**
     * Marks the mask as unset; getParamsArray omits the "n" parameter while the mask still holds
     * this value, so a real mask of 99999 could never be sent.
     */
    private static final int SENTINEL = 99999;

    private Context mContext;
    private List<NotificationType> mResults;
    String appVersion="";
    //Default value for mMaskValue is a SENTINEL else it will be set to a valid value
    int mMaskValue = SENTINEL;
    private String mExternalId = null;


    public NotificationRequest(Context context, Method method, String path) {
        super(context, method, path);
        mContext = context;
        MatchLog.Verbose(TAG, "Path=" + path);
    }

    /**
     * Sets the mask and external id that getParamsArray sends in the POST body; pass SENTINEL as
     * the mask to leave "n" out.
     */
    public NotificationRequest (Context context, Method method, String path, int notificationMaskValue, String externalId) {
        super(context, method, path);
        mContext=context;
        mExternalId = externalId;
        this.mMaskValue = notificationMaskValue;
        MatchLog.Verbose(TAG, "Path=" + path);

    }

    @Override
    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    @Override
    protected HttpEntity getHttpEntity () {
        //default case
        HttpEntity entity = null;

        // Only POST gets a form body; every other method sends no entity and returns null.
        switch (getMethod()) {
            case POST:
                try {
                    entity = new UrlEncodedFormEntity(getParamsArray(), "UTF-8");
                }
                catch (UnsupportedEncodingException exception) {
                    // On an encoding failure the error is only logged and a null entity is
                    // returned, so the request goes out without parameters.
                    MatchLog.Debug(TAG, "Failed to prepare encoded entity", exception);
                }
                break;
        }
        return entity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Void doCall(RequestImpl request) throws MatchException, ClassNotFoundException, InstantiationException,
            IllegalAccessException, JSONException {

        RequestImpl.ResponseIterator<JSONObject> resultIterator = request.getResponseJSON(mContext);

        // Determine behavior based on REST verb
        switch (this.getMethod()) {
            //POST -- to update the notification settings
            case POST:
                JSONObject response = resultIterator.next();

                // Check for payload response
                if (response instanceof JSONObject && response.has("Payload")) {
                    MatchLog.Info(TAG, "PUT response: " + response + " for request " + mPath);
                }
                break;
            //GET - To retrive the masked tag value
            case GET:
                // Each response can carry either a list of types or a single mask object;
                // whichever arrives last wins for its field.
                while (resultIterator.hasNext()) {

                    Object payload = resultIterator.next().get("Payload");
                    if (payload instanceof JSONArray) {
                        JSONArray resultsArray = (JSONArray) payload;

                        ArrayList<NotificationType> resultList = new ArrayList<NotificationType>();
                        for (int i = 0; i < resultsArray.length(); i++) {
                            JSONObject currentObject = resultsArray.getJSONObject(i);
                            NotificationType current = new NotificationType();
                            current.restoreFromJson(currentObject);
                            resultList.add(current);
                        }
                        // Replaces, not appends: with several responses, only the last array's
                        // types are kept.
                        mResults = resultList;
                    }
                    else if (payload instanceof JSONObject) {
                        JSONObject jsonObject =  (JSONObject) payload;
                        // Overwrites the SENTINEL default, so a later POST from this same instance
                        // would then include "n".
                        mMaskValue = jsonObject.getInt("notificationmask");
                    }
                }
        }
        return null;

    }

    /***
     * Returns the list of NotificationType. Populated only when a request is made with
     * HTTP GET.
     * @return the notification types, or null if none were loaded
     */
    public List<NotificationType> getResults() { return mResults; }

    /***
     * Returns the mask value from the NotificationType. Populated only when a request is made with
     * HTTP GET.
     * @return the notification mask
     */
    public int getNotificationmask() {return mMaskValue;}
    public final ArrayList<NameValuePair> getParamsArray(){

        // Read on every call, so the "t" value follows the current registration id rather than one
        // captured at construction.
        String gcmId = Genetics.getInstance(mContext).getGCMRegistrationId();
        ArrayList<NameValuePair> ParamsArray = new ArrayList<NameValuePair>();
        //VERSION API
        ParamsArray.add(new BasicNameValuePair("c", "3.1.7"));
        //n - notification mask, only sent when set
        if (getNotificationmask() != SENTINEL) {
            // Example: a mask of 5 is sent as n=5; the SENTINEL default sends no "n" at all.
            ParamsArray.add(new BasicNameValuePair("n", Integer.toString(getNotificationmask())));
        }
        //t - Externaltoken or GCM registration id
        ParamsArray.add(new BasicNameValuePair("t",gcmId));
        ParamsArray.add(new BasicNameValuePair("vendorid","1"));
        if(mExternalId!=null) {
            // Both a null and an empty external id leave the "externalid" parameter out.
            if(!TextUtils.isEmpty(mExternalId))
            ParamsArray.add(new BasicNameValuePair("externalid",mExternalId));
        }
        return ParamsArray;
     }
}
