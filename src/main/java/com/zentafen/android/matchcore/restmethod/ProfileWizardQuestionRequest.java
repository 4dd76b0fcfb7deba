/*
 * Fetches the profile wizard's survey questions by running a ProfileEditRequest with this
 * request's context, method (GET) and user id, then wrapping the returned ProfileSurvey in a
 * ProfileWizardLocalizedProvider. Because call() is overridden, the base class's URL building,
 * headers and doCall are bypassed here, and the inner request does the HTTP work.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.ProfileSurvey;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileWizardLocalizedProvider;

import org.json.JSONException;

public class ProfileWizardQuestionRequest extends RequestBase<ProfileWizardLocalizedProvider> {

    private final long userId;

    public ProfileWizardQuestionRequest(Context context, long userId) {
        super(context, Method.GET);
        this.userId = userId;
    }

    @Override
    protected ProfileWizardLocalizedProvider doCall(RequestImpl client) throws MatchException,
            IllegalAccessException, InstantiationException, ClassNotFoundException, JSONException {
        return null;
    }

    @Override
    public ProfileWizardLocalizedProvider call() throws MatchException {
        // Any MatchException from the inner request propagates unchanged to the caller.
        ProfileEditRequest request = new ProfileEditRequest(getContext(), getMethod(), userId, null);
        ProfileSurvey survey = request.call();
        return new ProfileWizardLocalizedProvider(survey);
    }

    @Override
    protected boolean getUseNewMatchApiFlag() {
        return false;
    }
}
