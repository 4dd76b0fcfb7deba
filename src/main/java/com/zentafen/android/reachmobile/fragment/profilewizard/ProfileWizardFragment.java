/*
 * An abstract base for the profile wizard pages that reads the question text, the working and
 * saved profiles and the Page from the fragment arguments, hides the keyboard on pause and reports
 * start and stop to ApplicationStateMonitor. Subclasses call loadArguments before they touch these
 * fields; a missing key is logged and leaves its field as it was, null on a new fragment.
 */
package com.zentafen.android.reachmobile.fragment.profilewizard;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.zentafen.android.matchcore.dto.Page;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.utility.KeyboardHelper;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public abstract class ProfileWizardFragment
    extends Fragment
    implements ProfileWizard.ProfileSection, TraceFieldInterface
{
    private static final String LOG_TAG = ProfileWizardFragment.class.getSimpleName();

    /**
     * Package-private so the pages in this package read them directly; each stays null until
     * loadArguments finds its key.
     */
    String questionText;
    Profile profileData;
    Profile savedProfileData;
    
    Page page;

    
    /**
     * Initialize from the passed in Bundle.
     */
    void loadArguments()
    {
        Bundle args = this.getArguments();

        // Without arguments nothing is logged and every field keeps its value.
        if (args != null)
        {
            MatchLog.e(LOG_TAG, "wiz: initFromBundle()");
            if (args.containsKey("com.zentafen.wizard.question.text"))
            {
                questionText = args.getString("com.zentafen.wizard.question.text");
            }
            else
            {
                MatchLog.e(LOG_TAG, "wiz: ERROR: No question text in bundle");
            }

            if (args.containsKey("com.zentafen.profile.data"))
            {
                profileData = args.getParcelable("com.zentafen.profile.data");
            }
            else
            {
                MatchLog.e(LOG_TAG, "wiz: ERROR: No profile data in bundle");
            }
            
            if (args.containsKey("com.zentafen.profile.save.data"))
            {
                savedProfileData = args.getParcelable("com.zentafen.profile.save.data");
            }
            else
            {
                MatchLog.e(LOG_TAG, "wiz: ERROR: No profile save data in bundle");
            }

            if (args.containsKey("com.zentafen.android.matchcore.dto.Page"))
            {
                Parcelable parcelableObject = args.getParcelable("com.zentafen.android.matchcore.dto.Page");
                // A value of another type is ignored without a log and page stays as it was,
                // unlike a missing key, which is logged.
                if (parcelableObject != null && parcelableObject instanceof Page)
                {
                    page = (Page) parcelableObject;
                }
            }
            else
            {
                MatchLog.e(LOG_TAG, "wiz: ERROR: No Page in bundle");
            }
        }
    }

    @Override
    public void onPause()
    {
        // Hides the keyboard before the page is paused, so it does not stay open over the next
        // screen.
        KeyboardHelper.hideKeyboard(this.getActivity());
        super.onPause();
    }

	@Override
	public void onStart() {
		super.onStart();
		// Reports the start after the fragment's own onStart, matching the stop report in onStop
		// below.
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}

}
