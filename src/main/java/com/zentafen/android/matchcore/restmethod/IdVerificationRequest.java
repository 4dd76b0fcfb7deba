/*
 * Uploads an identity-verification document for a user as a streamed POST body and returns the
 * Boolean payload the server sends back. The three constructors all end at the InputStream one,
 * which fixes the method to POST and puts the user id into PATH.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.net.Uri;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class IdVerificationRequest extends RequestBase<Boolean> {
    private static final String TAG = IdVerificationRequest.class.getSimpleName();
    /**
     * The %d receives the user's id. Formatting with Locale.US keeps the digits ASCII whatever the
     * device locale is.
     */
    private static final String PATH = "/certification/userid=%d/certificationType=6";

    private final InputStream inputStream;

    public IdVerificationRequest(Context context, User user, String inputStreamUri) throws FileNotFoundException {
        this(context, user, Uri.parse(inputStreamUri));
    }

    public IdVerificationRequest(Context context, User user, Uri uri) throws FileNotFoundException {
        // openInputStream throws FileNotFoundException when the content resolver cannot open the
        // uri, and both of these constructors pass it on.
        this(context, user, context.getContentResolver().openInputStream(uri));
    }

    public IdVerificationRequest(Context context, User user, InputStream inputStream) {
        super(context, Method.POST, String.format(Locale.US, PATH, user.mUserId));
        this.inputStream = inputStream;
    }

    @Override
    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    @Override
    protected HttpEntity getHttpEntity() {
        // A length of -1 marks the stream length as unknown, so chunked transfer encoding is
        // turned on to send it without a Content-Length.
        final InputStreamEntity entity = new InputStreamEntity(inputStream, -1);
        entity.setChunked(true);
        return entity;
    }

    @Override
    protected Boolean doCall(RequestImpl request) throws MatchException, IllegalAccessException, InstantiationException, ClassNotFoundException, JSONException {
        switch(getMethod()) {
            case POST:
                RequestImpl.ResponseIterator<JSONObject> responseJSON = request.getResponseJSON(mContext);
                while(responseJSON.hasNext()) {
                    final JSONObject json = responseJSON.next();
                    // Only the first response object counts. optBoolean gives false when Payload
                    // is absent or cannot be read as a boolean.
                    return json.optBoolean(JsonConstants.JSON_PAYLOAD);
                }
                MatchLog.Error(TAG, "There was no response to parse");
                break;

            default:
                MatchLog.Error(TAG, "Could not recognize request method");
                break;
        }

        // Reached when there is no response or the method is not POST, and both cases report
        // false.
        return false;
    }

}
