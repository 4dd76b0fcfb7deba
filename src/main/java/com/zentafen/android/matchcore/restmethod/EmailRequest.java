/*
 * Sends or fetches email data for the current user in one REST call and keeps the parsed outcome
 * for the caller to read afterwards. The Type given to the constructor decides how doCall reads
 * the response payload. For POST, getHttpEntity builds a UTF-8 form from the stored recipient,
 * subject, message, origin and parent header fields. getEmailResults and getSuccessResult only
 * return what doCall stored, so read them after the call has completed.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.EmailMessage;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileProvider;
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

public class EmailRequest extends RequestBase<Void> {
    /**
     * Selects which branch of doCall handles the payload, and so which result fields get filled.
     */
    public enum Type {
        /**
         * Results hold a {@link List} of {@link EmailMessage}s
         */
        MESSAGES,
        /**
         * Results hold the single {@link EmailMessage}
         */
        MESSAGE,
        /**
         * Only the success result is set
         */
        MOVE,
        /**
         * Results are not set
         */
        SEND,
        /**
         * Results hold a {@link List} of {@link EmailMessage}s with their platinum status set
         */
        THREAD,
        /**
         * Results are not set
         */
        UNIQUE
    }

    private static final String TAG = EmailRequest.class.getSimpleName();

    /**
     * Holds the messages parsed by doCall. It stays null until a MESSAGE, THREAD or MESSAGES
     * response is handled, and a MOVE response sets it back to null.
     */
    private List<EmailMessage> mResults;
    private Type mRequestType;
    /**
     * MOVE sets this from the Boolean payload, and MESSAGE, THREAD and MESSAGES set it from
     * whether parsing ran. SEND and UNIQUE never touch it, so on a fresh request it stays false.
     */
    private boolean mSuccessResult;
    private long mToId;
    private String mSubject;
    private String mMessage;
    /**
     * When true, the POST form also carries folderId 4 and mEmailHeaderId.
     */
    private boolean mSaveToDrafts;
    private long mEmailHeaderId;
    private int mOriginType = 0;
    private long mParentEmailHeaderId;

    public EmailRequest(Context context, Method method, String path, Type type, long toId, String subject, String message, boolean saveToDrafts, long headerId, int originType, long parentHeaderId, boolean specificNeedOfLogging) {
        super(context, method, path, specificNeedOfLogging);
        mRequestType = type;
        mToId = toId;
        mSubject = subject;
        mMessage = message;
        mSaveToDrafts = saveToDrafts;
        mEmailHeaderId = headerId;
        mOriginType = originType;
        mParentEmailHeaderId = parentHeaderId;
    }

    /**
     * Same as the other constructor but without an origin type, so mOriginType keeps its initial 0
     * and the form sends origintype=0.
     */
    public EmailRequest(Context context, Method method, String path, Type type, long toId, String subject, String message, boolean saveToDrafts, long headerId, long parentHeaderId, boolean specificNeedOfLogging) {
        super(context, method, path, specificNeedOfLogging);
        mRequestType = type;
        mToId = toId;
        mSubject = subject;
        mMessage = message;
        mSaveToDrafts = saveToDrafts;
        mEmailHeaderId = headerId;
        mParentEmailHeaderId = parentHeaderId;
    }

    @Override
    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    @Override
    protected HttpEntity getHttpEntity() {
        // This stays null for any method other than POST, so only POST gets a body from this
        // method.
        HttpEntity entity = null;
        switch(getMethod()) {
            case POST:
                try {
                    // Without a current profile there is no user id to send, so no body is built.
                    Profile p = ProfileProvider.getCurrentUserProfile(getContext());
                    if(p == null) {
                        return null;
                    }
                    ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
                    values.add(new BasicNameValuePair("userid", "" + p.mUserId));
                    values.add(new BasicNameValuePair("toid", "" + mToId));
                    values.add(new BasicNameValuePair("subject", mSubject));
                    values.add(new BasicNameValuePair("message", mMessage));
                    values.add(new BasicNameValuePair("origintype", "" + mOriginType));
                    values.add(new BasicNameValuePair("parentheaderid", "" + mParentEmailHeaderId));

                    if (mSaveToDrafts) {
                        MatchLog.Debug(TAG, "mMessage " + mMessage);
                        values.add(new BasicNameValuePair("folderId", "4"));
                        values.add(new BasicNameValuePair("emailheaderid", "" + mEmailHeaderId));
                    }

                    // If the encoding is not supported, the failure is logged, entity stays null
                    // and null is returned.
                    entity = new UrlEncodedFormEntity(values, org.apache.http.protocol.HTTP.UTF_8);
                } catch (UnsupportedEncodingException ex) {
                    MatchLog.Debug(TAG, "Failed to prepare encoded entity", ex);
                }
                break;
        }
        return entity;
    }

    @Override
    protected Void doCall(RequestImpl request) throws MatchException, IllegalAccessException, InstantiationException, ClassNotFoundException, JSONException {
        MatchLog.Debug(TAG, "EmailRequest::doCall()");

        // Only the first response object is examined, and any further ones are ignored.
        RequestImpl.ResponseIterator<JSONObject> responseJSON = request.getResponseJSON(mContext);
        if(responseJSON.hasNext()) {
            JSONObject json = responseJSON.next();
            JSONArray arr = null;
            Boolean bool = false;
            // The payload is expected to be a JSONArray or a Boolean. Any other type leaves arr
            // null and bool false, so a MOVE whose payload is a string ends with mSuccessResult
            // false.
            Object obj = json.get(JsonConstants.JSON_PAYLOAD);
            if(obj instanceof JSONArray) {
                arr = (JSONArray) obj;
            } else if(obj instanceof Boolean) {
                bool = (Boolean)obj;
            }

            ArrayList<EmailMessage> results = new ArrayList<EmailMessage>();
            // UNIQUE has no branch here, so for it neither result field changes.
            switch (mRequestType) {
            case SEND :
                if(bool) {
                    MatchLog.Info(TAG, "Email message sent.");
                }
                break;

            case MOVE :
                // For example, a payload of true gives mSuccessResult true and drops any earlier
                // mResults.
                mSuccessResult = bool;
                mResults = null;
                break;

            case MESSAGE : {
                // Only the first element of the array is parsed, and further elements are ignored.
                JSONObject o = (JSONObject)arr.get(0);
                EmailMessage message = new EmailMessage();
                message.restoreFromJson(o);
                results.add(message);
                mSuccessResult = true;
                mResults = results;
                break;
            }

            case THREAD:
            case MESSAGES:
                if(arr != null) {
                    for (int i = 0; i < arr.length(); i++)
                    {
                        JSONObject o = (JSONObject)arr.get(i);
                        EmailMessage message = new EmailMessage();
                        message.restoreFromJson(o);
                        if(mRequestType == Type.THREAD) {
                            // platinum status is derived from the folder id of the thread payload
                            int folderId = message.getFolderId();
                            // For example, folder 2 gives platinum true and folder 4 gives false.
                            message.setPlatinum(folderId == 2);
                            message.setFolderId(folderId);
                        }
                        results.add(message);
                    }
                    mSuccessResult = true;
                }
                else {
                    // A Boolean or other non-array payload counts as failure, and mResults becomes
                    // an empty list rather than null.
                    mSuccessResult = false;
                }
                mResults = results;
                break;
            }
        }
        // Results reach the caller through the fields, not the return value, because the generic
        // type is Void.
        return null;
    }

    public List<EmailMessage> getEmailResults() {
        return mResults;
    }

    /**
     * Result returned from calling/executing Request
     * @return boolean
     */
    public boolean getSuccessResult()
    {
        return mSuccessResult;
    }
}
