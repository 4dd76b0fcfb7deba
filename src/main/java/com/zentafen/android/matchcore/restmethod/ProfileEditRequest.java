package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.dto.AnswerDictionary;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.ProfileSurvey;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 *  Edit profile request to make a GET request to retrieve the profile or PUT request to update the profile.
 *
 *  This class can be used to make GET / PUT request to the edit profile end point
 *
 *  See RestMethod for more details about making request to the server.
 */
public class ProfileEditRequest extends RequestBase<ProfileSurvey> {

    /**
     * Example: userId 42 and skipVm "false" give
     * /editprofilesurvey/userid=42/ByPassSessionCalls=false.
     */
    private static final String PATH =  "/editprofilesurvey/userid=%d/ByPassSessionCalls=%s";
    private static final String TAG = ProfileEditRequest.class.getSimpleName();

    private final Profile mProfile;

    public ProfileEditRequest(Context context, Method method, long userId, Profile profile) {
       // Defaults the ByPassSessionCalls segment to "false".
       this(context, method, userId, profile, "false");
    }

    public ProfileEditRequest(Context context, Method method, long userId, Profile profile, String skipVm) {
        super(context, method, String.format(Locale.US, PATH, userId, skipVm));
        mProfile = profile;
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
    protected ProfileSurvey doCall(RequestImpl request) throws MatchException, IllegalAccessException,
            InstantiationException, ClassNotFoundException, JSONException {
        JSONObject response;
        // Returned as an empty survey when the verb is not GET or when no response arrives.
        ProfileSurvey psDto = new ProfileSurvey();
        RequestImpl.ResponseIterator<JSONObject> resultIterator = request.getResponseJSON(mContext);

        switch (getMethod()) {
            // GET profile survey
            case GET:
                while (resultIterator.hasNext()) {

                    response = resultIterator.next();
                    JSONObject json = response.getJSONObject("Payload");

                    // The steps below run in this order: fill in missing answers first, then
                    // overlay the local pet values so those are not replaced by defaults.
                    psDto = ProfileSurvey.fromJSON(json);

                    // At this point,o all answers from the Survey response should have been saved ,
                    // now its a chance to add any missing survey answers to the Survey
                    psDto.addMissingProfileSurveyData(getContext());

                    //Now that all of those possible missing answers have been added, we need to set the
                    //user's pet values to be what is stored locally.
                    psDto.setUserPetValuesFromProfile(mProfile);

                    //Store the updated answer dictionary
                    Genetics.setAnswerDictionary(new AnswerDictionary(getContext(), psDto));

                }
                break;
            case PUT:
                while (resultIterator.hasNext()) {
                    response = resultIterator.next();
                    if (response instanceof JSONObject && response.has("Payload")) {                    }
                }
                break;
            default:
                // Log error
                MatchLog.Error(TAG, "Could not recognize request method");
        }

        // With several GET responses only the last survey is returned, though each one was stored
        // in turn.
        return psDto;
    }
}
