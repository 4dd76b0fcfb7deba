package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.Photo;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo request to make a GET request to photo as the photo profile,
 * make a POST request to request to post a photo to the server,
 * make a PUT request to update the photo on the server and
 * make a DELETE request to remove a photo from the server.
 * This class can be used to make GET ,POST, PUT and DELETE request to the photos
 * end point.
 */
public class PhotoRequest extends RequestBase<Void> {

    private static final String TAG = PhotoRequest.class.getSimpleName();

    private FileInputStream mFileStream = null;
    private int mPhotoId;
    private String mPhotoGUID;
    private String mCaptionText;
    private List<Photo> mResults;
    private long mUserId;
    /**
     * Set only from a POST response; getSubmittedPhotoID returns 0 until an upload succeeds.
     */
    private int photoID;
    public PhotoRequest(Context context, Method method, long userID, String path) {
        super(context, method, path);
        mUserId = userID;
    }

    //PUT method
    public PhotoRequest(Context context, Method method, long userID, String Path, int photoId, String captionText) {
        super(context, method, Path);
        mUserId = userID;
        mCaptionText = captionText;
        mPhotoId = photoId;
    }

    public PhotoRequest(Context context, Method method, long userID, String Path, String photoGuid, String captionText) {
        super(context, method, Path);
        mUserId = userID;
        mCaptionText = captionText;
        mPhotoGUID = photoGuid;
    }


    //POST method
    public PhotoRequest(Context context, Method method, String Path, FileInputStream fileStream) {
        super(context, method, Path);
        mFileStream = fileStream;
    }

    @Override
    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    @Override
    protected HttpEntity getHttpEntity() {
        //default case
        HttpEntity entity = null;

        // Determine what type of HttpEntity to return
        switch (getMethod()) {
            // Create entity
            case POST:
                try {
                    //Set the file stream entity
                    entity = new InputStreamEntity(mFileStream, mFileStream.available());
                }
                catch (UnsupportedEncodingException exception) {
                    MatchLog.Debug(TAG, "Failed to prepare encoded entity", exception);
                } catch (IOException e) {
                    // An I/O failure is only printed, and the POST then goes out with no body.
                    e.printStackTrace();
                }
                break;
            // Update entity
            case PUT:
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    // Get Photoinfo object
                    if (mPhotoId >= 0) {
                        // mPhotoId defaults to 0, so PhotoId=0 is still sent by the GUID
                        // constructor; only a negative id leaves it out.
                        nameValuePairs.add(new BasicNameValuePair("PhotoId", "" + mPhotoId));
                    }
                    // A null or empty GUID or caption leaves that field out, so only the values
                    // given are updated.
                    if (!TextUtils.isEmpty(mPhotoGUID)) {
                        nameValuePairs.add(new BasicNameValuePair("photoGuid", "" + mPhotoGUID));
                    }
                    if (!TextUtils.isEmpty(mCaptionText)) {
                        nameValuePairs.add(new BasicNameValuePair("caption",""+mCaptionText));
                    }
                    entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                }
                catch (UnsupportedEncodingException exception) {
                    MatchLog.Debug(TAG, "Failed to prepare encoded entity", exception);
                }
                break;
        }

        return entity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Void doCall(RequestImpl request) throws MatchException, JSONException {

        JSONObject response;

        RequestImpl.ResponseIterator<JSONObject> resultIterator = request.getResponseJSON(mContext);

        // Determine behavior based on REST verb
        switch (this.getMethod()) {

            //PUT -- to update
            case PUT:
                while (resultIterator.hasNext()) {

                    response = resultIterator.next();

                    // Check for payload response
                    if (response instanceof JSONObject && response.has("Payload")) {
                     }
                }
                break;

            //POST -- Collect the picture guid from the server
            case POST:
                while (resultIterator.hasNext()) {
                    response = resultIterator.next();
                    if (response instanceof JSONObject) {
                        Object payload = response.get("Payload");
                        // Only the first element of the payload array is read; an empty array
                        // throws JSONException.
                        JSONObject jsonObject = (JSONObject) (((JSONArray) payload).get(0));

                        mPhotoGUID = StringUtil.getJsonString(jsonObject, "PhotoImageId");
                        // Overwrites the id given to the constructor with the owner the server
                        // reports for the uploaded photo.
                        mUserId = jsonObject.getLong("UserId");
                        photoID=jsonObject.getInt("PhotoId");
                        MatchLog.v(TAG, "PhotoGUID="+mPhotoGUID);
                    }
                }
                break;

            //GET -- Collect the async pictures from the server
            case GET:
                while(resultIterator.hasNext()){

                    JSONObject jsonObject = resultIterator.next();

                    // Get payload from server response
                    JSONArray resultsArray = (JSONArray) jsonObject.get("Payload");

                    ArrayList<Photo> resultList = new  ArrayList<Photo>();
                    for(int i = 0; i < resultsArray.length(); i++) {
                        Photo photo = new Photo();
                        photo.restoreFromJson((JSONObject) resultsArray.get(i));
                        // Photos with a user id get a local fetch time, so the timestamp shows
                        // when they were loaded, not when they were created.
                        if(photo.mUserId != 0) {
                            photo.mCreateTimestamp = System.currentTimeMillis();
                        }
                        resultList.add(photo);

                    }
                    // Each response replaces the list, so with several responses only the last one
                    // is kept.
                    mResults = resultList;
                }
                break;

            // DELETE -- remove a photo on the server side
            case DELETE:
                while (resultIterator.hasNext()) {

                    response = resultIterator.next();

                    // Check for payload response
                    if (response instanceof JSONObject && response.has("Payload")) {
                    }
                }
                break;
            default:
                MatchLog.Error(TAG, "Could not recognize request method");
        }

        //Default response
        return null;
        }

    @Override
    protected boolean requiresToken()
    {
        return true;
    }

    public String getSubmittedPhotoGUID() {
        return mPhotoGUID;
    }

    public int getSubmittedPhotoID() {
        return photoID;
    }

    public long getSubmittedPhotoUserID() {
        return mUserId;
    }

    public List<Photo> getResults() { return mResults; }
}
