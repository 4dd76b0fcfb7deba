/*
 * Saves a profile through the profile wizard endpoint, optionally submitting it for approval. The
 * Profile object does not travel in the intent: saveProfile parks it in a static map under a fresh
 * id and passes only that id. The handler looks it up, runs a ProfileWizardRequest on a path built
 * from the submit flag, removes the entry and broadcasts the template.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.ProfileWizardRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;

public class ProfileWizardService extends MatchService
{

  private static final String TAG = ProfileWizardService.class.getSimpleName();

  private static final String PATH_PROFILE = "/profilewizard/submitforapproval=%s";
  private static final String EXTRA_PROFILE_ID = "com.zentafen.intent.extra.PROFILE_ID";
  /**
   * incrementAndGet starts at 1, so id 0, the getInt default, never names a parked profile.
   */
  private static final AtomicInteger sProfileIds = new AtomicInteger();
  /** Each request's own profile, kept under an id carried by its intent. */
  private static final Map<Integer, Profile> sPendingProfiles =
      Collections.synchronizedMap(new HashMap<Integer, Profile>());
  public static final String EXTRA_SUBMIT_PROFILE = "SUBMIT_PROFILE";

  /**
   * Keeps page-code logging on by passing true.
   */
  public static void saveProfile(Context context, Profile profile, boolean submitProfile)
  {
    saveProfile(context, profile, submitProfile, true);
  }

  public static void saveProfile(Context context, Profile profile, boolean submitProfile,
      boolean logPageCode)
  {
    int profileId = sProfileIds.incrementAndGet();
    // Stored before startService so the entry exists when the handler reads it.
    sPendingProfiles.put(profileId, profile);
    Intent intent = new Intent(context, ProfileWizardService.class);
    intent.putExtra(EXTRA_PROFILE_ID, profileId);
    intent.setAction("com.zentafen.intent.action.PUT");
    intent.addCategory("com.zentafen.intent.category.PROFILE");
    intent.putExtra(EXTRA_SUBMIT_PROFILE, submitProfile);
    if(!logPageCode)
    {
      intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
    }
    context.startService(intent);
  }

  public ProfileWizardService()
  {
    super(TAG);
  }

  @Override
  protected void doHandleIntent(Intent intent, Intent resultIntentTemplate)
      throws MatchException
  {

    Bundle extras = intent.getExtras();
    boolean submitValue = extras.getBoolean(EXTRA_SUBMIT_PROFILE, false);

    resultIntentTemplate.addCategory("com.zentafen.intent.category.PROFILE");
    // Echoed so receivers know whether this save was a submission.
    resultIntentTemplate.putExtra(EXTRA_SUBMIT_PROFILE, submitValue);
    RequestBase.Method method = RequestBase.Method.PUT;
    String path = String.format(PATH_PROFILE, "false"); //default value
    boolean logPageCode = intent.getBooleanExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", true);

    if(submitValue)
    {
       // A submission gives "/profilewizard/submitforapproval=true".
       path = String.format(PATH_PROFILE,"true" );
    }


    // Removed only after success: on error 7777 MatchService restarts this same intent.
    int profileId = extras.getInt(EXTRA_PROFILE_ID);
    // An intent without the id reads 0 and gets null here.
    Profile profile = sPendingProfiles.get(profileId);
    ProfileWizardRequest request =
        new ProfileWizardRequest(this, method,path, profile, logPageCode);
    // If the call throws, removal and broadcast are skipped and the entry stays in the map.
    request.call();
    sPendingProfiles.remove(profileId);

    sendBroadcast(resultIntentTemplate);
  }
}
