/*
 * Submits a report about another user as a PUT to /report, with a URL-encoded form body and the
 * user's auth token. The response is fetched but its content is not used, so the caller only
 * learns of success or of a thrown MatchException.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.text.TextUtils;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class ReportRequest extends RequestBase<Void> {
    private static final String TAG              = ReportRequest.class.getSimpleName();
    private static final String PATH_TO_REPORT   = "/report";

    public static final String PARAM_KEY_USERNAME_ID     = "reportedID";
    public static final String PARAM_KEY_REASON_CODE     = "reasonID";
    public static final String PARAM_KEY_COMPLAINT_TEXT   = "complaintText";
    public static final String PARAM_KEY_IS_DETAILED_REPORT = "isDetailedReport";

    String mUserId = null;
    String mReasonCode = null;
    String mComplaintText = null;

    /**
     * Without complaint text the report goes out as a plain report, with no detailed flag.
     */
    public ReportRequest(Context context, String userId, String reasonCode) {
        super(context, Method.PUT, PATH_TO_REPORT);
        mUserId = userId;
        mReasonCode = reasonCode;
    }

    public ReportRequest(Context context, String userId, String reasonCode, String complaintText) {
        super(context, Method.PUT, PATH_TO_REPORT);
        mUserId = userId;
        mReasonCode = reasonCode;
        mComplaintText = complaintText;
    }

    /**
     * Empty or null fields are left out. For example, user "42", reason "3" and text "spam" give
     * reportedID=42, reasonID=3, complaintText=spam and isDetailedReport=1; with no text, only the
     * first two are sent.
     */
    private ArrayList <NameValuePair> getRequestParamsArray() {
        ArrayList <NameValuePair> params = new ArrayList<NameValuePair>();

        if (!TextUtils.isEmpty(mUserId)) {
            params.add(new BasicNameValuePair(PARAM_KEY_USERNAME_ID, mUserId));
        }

        if (!TextUtils.isEmpty(mReasonCode)) {
            params.add(new BasicNameValuePair(PARAM_KEY_REASON_CODE, mReasonCode));
        }

        // If complaint text is there then set is detailed report flag to true..
        if (!TextUtils.isEmpty(mComplaintText)) {
            params.add(new BasicNameValuePair(PARAM_KEY_COMPLAINT_TEXT, mComplaintText));
            params.add(new BasicNameValuePair(PARAM_KEY_IS_DETAILED_REPORT, "1"));
        } else {
            MatchLog.Error(TAG, "Null Pointer caught");
        }

        return params;
    }

    @Override
    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    @Override
    protected HttpEntity getHttpEntity() {
        HttpEntity entity = null;

        switch (getMethod()) {
            case PUT:
                try {
                    // If encoding fails, the entity stays null and the base sends the PUT without
                    // a body.
                    entity = new UrlEncodedFormEntity(getRequestParamsArray(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    MatchLog.Debug(TAG, "Failed to prepare encoded entity", e);
                }
                break;
        }

        return entity;
    }

    @Override
    protected Void doCall(RequestImpl client) throws MatchException {

        // The returned iterator is ignored, and any MatchException from this call propagates
        // through call().
        client.getResponseJSON(mContext);
        return null;

    }

    @Override
    protected boolean requiresToken() {
        return true;
    }

}
