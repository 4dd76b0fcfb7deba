/*
 * Loads threaded email conversations and either stores them locally or broadcasts one of them, and
 * also builds the form body for sending or drafting a message. For GET, doCall walks every
 * response object. With mForWear set, it broadcasts the first message of each non-empty payload.
 * Otherwise it clears the stored threaded messages once and saves each parsed message through
 * ProviderManager. For PUT, DELETE and POST the response is not parsed, and getHttpEntity builds
 * the same userid/toid/subject/message form whatever the method.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.dto.EmailThreadedMessage;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.ProviderManager;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.SiteCode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailThreadRequest extends RequestBase<Void>{
    private static final String TAG = ConversationUsersRequest.class.getSimpleName();

    private long mToId;
    private String mSubject;
    private String mMessage;
    private boolean mSaveToDrafts;
    private long mEmailHeaderId;
    private int mOriginType = 0;
    private long mParentEmailHeaderId;
    /**
     * Only the last constructor sets this. When it is true, doCall broadcasts messages instead of
     * saving them.
     */
    private boolean mForWear;

    /**
     * Leaves every form field at its default, so a body built from this request would carry toid
     * 0, a null subject and message, and origintype 0.
     */
    public EmailThreadRequest(Context context, Method method, String path) {

        super(context, method, path);
    }

    public EmailThreadRequest(Context context, Method method, String path, long toId, String subject, String message, boolean saveToDrafts, long headerId, int originType, long parentHeaderId, boolean specificNeedOfLogging) {
        super(context, method, path, specificNeedOfLogging);
        mToId = toId;
        mSubject = subject;
        mMessage = message;
        mSaveToDrafts = saveToDrafts;
        mEmailHeaderId = headerId;
        mOriginType = originType;
        mParentEmailHeaderId = parentHeaderId;
    }

    public EmailThreadRequest(Context context, Method method, String path, EmailThreadedMessage emailThreadedMessage, boolean specificNeedOfLogging) {
        super(context, method, path, specificNeedOfLogging);
    }

    public EmailThreadRequest(Context context, Method method, String path, boolean specificNeedOfLogging, boolean forWear) {
        super(context, method, path, specificNeedOfLogging);
        mForWear = forWear;
    }


    @Override
    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    @Override
    protected Void doCall(RequestImpl request) throws MatchException, ClassNotFoundException, InstantiationException, IllegalAccessException, JSONException {
        RequestImpl.ResponseIterator<JSONObject> responseJSON = request.getResponseJSON(mContext);
        if (this.getMethod() == Method.GET){
            // Tracks the one-time purge across all response objects, so messages saved from an
            // earlier object are not wiped by a later one.
            boolean purged = false;
            while(responseJSON.hasNext())
            {
                JSONObject json = responseJSON.next();
                JSONArray arr = null;
                Boolean bool = false;
                // A payload that is neither an array nor a Boolean leaves arr null, so that
                // response object is skipped in both modes.
                Object obj = json.get(JsonConstants.JSON_PAYLOAD);
                if (obj instanceof JSONArray)
                {
                    arr = (JSONArray) obj;
                }
                else if (obj instanceof Boolean)
                {
                    bool = (Boolean)obj;
                }
                if (mForWear) {
                    // An empty or missing array sends no broadcast.
                    if (arr != null && arr.length() > 0) {
                        // Re-reads the same "Payload" key that JSON_PAYLOAD names, which gives the
                        // array already held in arr.
                        arr = json.getJSONArray("Payload");
                        EmailThreadedMessage emailThreadedMessage = new EmailThreadedMessage();
                        emailThreadedMessage.restoreFromJson((JSONObject) arr.get(0));

                        Intent msgIntent = new Intent();
                        // Only the first message of the payload is broadcast. It travels as an
                        // intent extra, so EmailThreadedMessage must be Parcelable or Serializable
                        // for this putExtra call to compile.
                        msgIntent.setAction("com.zentafen.android.reachmobile.MESSAGE_RECEIVED");
                        msgIntent.putExtra("message", emailThreadedMessage);
                        mContext.sendBroadcast(msgIntent);
                    }
                    // Skips the storage branch, so wear requests never purge or save.
                    continue;
                }
                // An empty array still reaches the purge, so a first payload of [] clears the
                // stored threaded messages and saves nothing.
                if(arr != null)
                {
                    arr = json.getJSONArray("Payload");
                    EmailThreadedMessage emailThreadedMessage = new EmailThreadedMessage();
                    // All stored threaded messages are cleared once, before the first payload is saved.
                    if (!purged) {
                        // The new instance only tells purgeAll which kind of record to clear. The
                        // loop replaces it before anything is saved.
                        ProviderManager.purgeAll(getContext(),emailThreadedMessage);
                        purged = true;
                    }
                    for(int i = 0; i < arr.length(); i++)
                    {
                        JSONObject o = (JSONObject)arr.get(i);
                        emailThreadedMessage = new EmailThreadedMessage();
                        emailThreadedMessage.restoreFromJson(o);
                        ProviderManager.save(getContext(), emailThreadedMessage);
                    }
                }

            }
        }else if (this.getMethod() == Method.PUT || this.getMethod() == Method.DELETE || getMethod() == Method.POST){

            // nothing to parse for these methods
        } else {
            // Reached for any method other than GET, PUT, DELETE and POST, and nothing is parsed.
            MatchLog.Error(TAG, "Did not recognize request method");
        }
        return null;
    }

    @Override
    protected HttpEntity getHttpEntity() {
        // Unlike EmailRequest, the form is built whatever the HTTP method is, GET included.
        HttpEntity entity = null;
        try {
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
            // Site code 1 encodes the form with the library's default charset, while every other
            // site uses UTF-8. The choice matters for subjects and messages that contain non-ASCII
            // text.
            if(SiteCode.getSiteCode() == 1) {
                entity = new UrlEncodedFormEntity(values);
            } else {
                entity = new UrlEncodedFormEntity(values, org.apache.http.protocol.HTTP.UTF_8);
            }
        } catch (UnsupportedEncodingException e) {
            // If the encoding fails, the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return entity;
    }

}
