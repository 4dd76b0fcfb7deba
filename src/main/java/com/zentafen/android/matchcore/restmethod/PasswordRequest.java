package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import org.json.JSONObject;

/**
 * Password request to make a request to forgotpassword end-point
 * This class can be used to make GET request to the forgotpassword
 * end point.
 */
public class PasswordRequest extends RequestBase<Void> {

    private static final String TAG = PasswordRequest.class.getSimpleName();


    public PasswordRequest(Context context, Method method, String path) {
        super(context, method, path);
    }

    /**
     * Lets the forgotten-password call go out without a session token, since the user is not
     * signed in.
     */
    @Override
    protected boolean requiresToken()
    {
        return false;
    }
    @Override
    protected boolean getUseNewMatchApiFlag() {
        return false;
    }


    @Override
    @SuppressWarnings("unchecked")
    protected Void doCall(RequestImpl request) throws MatchException {

        RequestImpl.ResponseIterator<JSONObject> resultIterator = request.getResponseJSON(mContext);

        // Determine behavior based on REST verb
        switch (this.getMethod()) {


            case GET:
                // Every response is drained; one carrying "Payload" is logged as success, and a
                // response without it fails silently.
                while (resultIterator.hasNext()) {
                    JSONObject response = resultIterator.next();

                    // Check for payload response
                    if (response instanceof JSONObject && response.has("Payload")) {
                        MatchLog.Info(TAG, "Password reset successful");
                    }
                }
                break;

            // Any verb other than GET is only logged, not thrown, and still returns null.
            default:
                MatchLog.Error(TAG, "Did not recognize request method");

        }

        return null;
    }

}
