/*
 * Fetches localized profile wizard questions for a user and keeps the newest result in a static
 * single-entry cache keyed by user id. The handler runs the request, puts the result in the
 * template, caches it and sends it through LocalBroadcastManager, so only receivers registered in
 * this process get it. getCachedWizard serves that cache, or else wraps and stores a survey cached
 * by ProfileEditService.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zentafen.android.matchcore.dto.ProfileSurvey;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileWizardLocalizedProvider;
import com.zentafen.android.matchcore.restmethod.ProfileWizardQuestionRequest;
import com.zentafen.android.matchcore.utility.MatchLog;

public class ProfileWizardQuestionService extends MatchService
{

  private static final String TAG = ProfileWizardQuestionService.class.getSimpleName();
  /**
   * Read and written together with sCachedWizardUserId only inside the synchronized static
   * methods, which share the class lock.
   */
  private static ProfileWizardLocalizedProvider sCachedWizard;
  private static long sCachedWizardUserId;

  public static void getProfileWizardQuestions(Context context, long userId)
  {
    Intent intent = new Intent(context, ProfileWizardQuestionService.class);
    intent.setAction("com.zentafen.intent.action.GET");
    intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
    intent.addCategory("com.zentafen.intent.category.CATEGORY_PROFILE_WIZARD_QUESTIONS");
    context.startService(intent);
  }

  public ProfileWizardQuestionService()
  {
    super(TAG);
  }

  /**
   * A MatchException from call leaves before caching and broadcasting, so any earlier cached
   * wizard stays in place.
   */
  @Override
  protected void doHandleIntent(Intent intent, Intent resultIntentTemplate)
      throws MatchException
  {

    long userId = intent.getLongExtra("com.zentafen.intent.extra.user.ID", 0);
    ProfileWizardQuestionRequest request =
        new ProfileWizardQuestionRequest(ProfileWizardQuestionService.this, userId);
    ProfileWizardLocalizedProvider response = request.call();
    resultIntentTemplate.addCategory("com.zentafen.intent.category.CATEGORY_PROFILE_WIZARD_QUESTIONS");
    resultIntentTemplate.putExtra("com.zentafen.intent.result.PROFILE_WIZARD_QUESTIONS", response);
    setCachedWizard(response, userId);
    LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntentTemplate);
  }

  public synchronized static void setCachedWizard(ProfileWizardLocalizedProvider localizedWizard,
                                                  long forUserId)
  {
    MatchLog.d(TAG, "setCachedWizard: %s, forId: %d", localizedWizard, forUserId);
    sCachedWizard = localizedWizard;
    sCachedWizardUserId = forUserId;
  }

  /**
   * Frees the wizard's memory through its own clearMemory but keeps the reference and the user id.
   */
  public synchronized static void clearMemory()
  {
    if (sCachedWizard != null)
    {
      sCachedWizard.clearMemory();
    }
  }

  /**
   * A matching id with a non-null cache returns at once; a different id drops the cached wizard,
   * and the survey fallback either refills it for this id or leaves it null. For example, with a
   * cache for user 7, a call for 9 with no survey returns null while the stored id stays 7.
   */
  public synchronized static ProfileWizardLocalizedProvider getCachedWizard(long forUserId)
  {
    MatchLog.d(TAG, "getCachedWizard: %s, forId: %d", sCachedWizard, forUserId);
    MatchLog.d(TAG, "cached user id: %d", sCachedWizardUserId);
    if (forUserId == sCachedWizardUserId)
    {
      if (sCachedWizard != null)
      {
        return sCachedWizard;
      }
    }
    else
    {
      sCachedWizard = null;
    }
    //Also look to see if a profile edit service cached the profile survey as
    //a profile survey. If so, set it to here and return it.
    ProfileSurvey profileSurvey = ProfileEditService.getCachedSurvey(forUserId);
    if (profileSurvey != null)
    {
      sCachedWizardUserId = forUserId;
      sCachedWizard = new ProfileWizardLocalizedProvider(profileSurvey);
    }
    return sCachedWizard;
  }
}
