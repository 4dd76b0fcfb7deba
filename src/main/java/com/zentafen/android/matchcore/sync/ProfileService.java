/*
 * Builds profile fetch and update requests as service intents and, when one is handled, turns it
 * into a REST path, runs a ProfileRequest and reports back. The static launchers encode everything
 * in intent extras: a numeric or encrypted user id, a skip-WVM flag stored as the string "true" or
 * "false", an optional log-page-code flag, self-profile and notification markers, and wink target
 * data. doHandleIntent reads those extras back and picks GET or PUT from the action. It builds a
 * profile path when a user is stored and a spotlight path otherwise. It calls the server only when
 * the intent's three lowest flag bits are clear, and a normal return ends in a broadcast with the
 * same action and a PROFILE or PROFILE_NEWSFEED category.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.ProfileRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;

import java.util.Locale;

/**
 * Service to fetch and update profiles.
 * Respective request handler {@link com.zentafen.android.matchcore.restmethod.ProfileRequest}
 */
public class ProfileService extends MatchService
{

  private static final String TAG = ProfileService.class.getSimpleName();

  /**
   * Filled with the numeric user id and the skip-WVM string; user 42 with skip "false" gives
   * "/profile/userid=42/ByPassSessionCalls=false".
   */
  private static final String PATH_PROFILE = "/profile/userid=%d/ByPassSessionCalls=%s";
  /**
   * Same shape, with the encrypted id inserted as text through %s instead of as a number.
   */
  private static final String PATH_PROFILE_ENCRYPTED_USERID = "/profile/userid=%s/ByPassSessionCalls=%s";
  /**
   * Used only when no user is stored; it carries no skip-WVM part.
   */
  private static final String PATH_SPOTLIGHT_PROFILE = "/spotlight/userid=%d";

  /**
   * Appended after either profile path, so the self-profile example becomes
   * "/profile/userid=42/ByPassSessionCalls=false/viewselfpublicprofile=true".
   */
  private static final String VIEW_SELF_PUBLIC_PROFILE = "/viewselfpublicprofile=true";

  /**
   * Passes false for logPageCode, so this shorter overload stores the flag and turns page-code
   * logging off for the request.
   */
  public static void getProfileByUserId(Context context,
                                        long userId,
                                        int flags)
  {
    getProfileByUserId(context, userId, flags, false);
  }

  /**
   * Same as getProfileByUserId except for the PROFILE_NEWSFEED category, which the handler copies
   * to the result broadcast so feed listeners can tell their replies apart.
   */
  public static void getProfileByUserIdNewsFeed(Context context, long userId,
                                                int flags, boolean logPageCode)
  {
    Intent intent = new Intent(context, ProfileService.class);
    intent.setAction("com.zentafen.intent.action.GET");
    intent.addCategory("com.zentafen.intent.category.PROFILE_NEWSFEED");
    intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
    // Stored as a String because the handler reads it with getStringExtra; a boolean extra there
    // would come back null and be treated as "false".
    intent.putExtra("com.zentafen.intent.extra.user.EXTRA_SKIP_WVM", "" + false);
    // Only false is written; when the extra is absent the handler defaults to true, so logging
    // stays on.
    if(!logPageCode)
    {
      intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
    }
    intent.setFlags(flags);
    context.startService(intent);

  }

  public static void getProfileByUserIdForNotification(Context context,
                                                       long userId,
                                                       int flags,
                                                       boolean logPageCode)
  {
    Intent intent = new Intent(context, ProfileService.class);
    intent.setAction("com.zentafen.intent.action.GET");
    intent.addCategory("com.zentafen.intent.category.PROFILE");
    intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
    intent.putExtra("com.zentafen.intent.extra.user.EXTRA_SKIP_WVM", "" + false);
    // The string "true" here makes the handler pick the notification constructor of
    // ProfileRequest, unless an encrypted id is also present.
    intent.putExtra("com.zentafen.intent.extra.user.EXTRA_FOR_NOTIFICATION", "" + true);
    if(!logPageCode)
    {
      intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
    }
    intent.setFlags(flags);
    context.startService(intent);

  }

  public static void getProfileByUserId(Context context,
                                        long userId,
                                        int flags,
                                        boolean logPageCode)
  {
    Intent intent = new Intent(context, ProfileService.class);
    intent.setAction("com.zentafen.intent.action.GET");
    intent.addCategory("com.zentafen.intent.category.PROFILE");
    intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
    intent.putExtra("com.zentafen.intent.extra.user.EXTRA_SKIP_WVM", "" + false);
    if(!logPageCode)
    {
      intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
    }
    intent.setFlags(flags);
    context.startService(intent);
  }

  /**
   * Puts no numeric id; the handler checks for ENCRYPTED_ID first, so this id is used both in the
   * path and in the ProfileRequest constructor.
   */
  public static void getProfileByEncryptedUserId(Context context,
                                        String encryptedUserId,
                                        int flags,
                                        boolean logPageCode)
  {
    Intent intent = new Intent(context, ProfileService.class);
    intent.setAction("com.zentafen.intent.action.GET");
    intent.addCategory("com.zentafen.intent.category.PROFILE");
    intent.putExtra("com.zentafen.intent.extra.user.ENCRYPTED_ID", encryptedUserId);
    intent.putExtra("com.zentafen.intent.extra.user.EXTRA_SKIP_WVM", "" + false);
    if(!logPageCode)
    {
      intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
    }
    intent.setFlags(flags);
    context.startService(intent);
  }

  public static void getSelfProfile(Context context, long userId, int flags, boolean logPageCode)
  {
    Intent intent = new Intent(context, ProfileService.class);
    intent.setAction("com.zentafen.intent.action.GET");
    intent.addCategory("com.zentafen.intent.category.PROFILE");
    intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
    intent.putExtra("com.zentafen.intent.extra.user.EXTRA_SKIP_WVM", "" + false);
    // Read by the handler as a boolean that appends VIEW_SELF_PUBLIC_PROFILE to the path.
    intent.putExtra("com.zentafen.intent.extra.user.self.PROFILE",true);
    if(!logPageCode)
    {
      intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", logPageCode);
    }
    intent.setFlags(flags);
    context.startService(intent);
  }

  /**
   * The UPDATE action is not GET, so the handler sends PUT; with no skip extra the path uses
   * "false".
   */
  public static void updateProfileByUserId(Context context,
                                           long userId,
                                           int flags)
  {
    Intent intent = new Intent(context, ProfileService.class);
    intent.setAction("com.zentafen.intent.action.UPDATE");
    intent.addCategory("com.zentafen.intent.category.PROFILE");
    intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
    intent.setFlags(flags);
    context.startService(intent);
  }

  /**
   * selfUserId goes into the path; the wink target id and handle ride along and are copied into
   * the result broadcast, the target id under the user ID key, whenever the target id is non-zero.
   */
  public static void updateProfileByUserIdAndTriggerWinks(Context context,long selfUserId,
                                           long sendWinkTouserId,String sendWinkToHandle,
                                           int flags)
  {
    Intent intent = new Intent(context, ProfileService.class);
    intent.setAction("com.zentafen.intent.action.UPDATE");
    intent.addCategory("com.zentafen.intent.category.PROFILE");
    intent.putExtra("com.zentafen.intent.extra.user.ID", selfUserId);
    intent.putExtra("com.zentafen.intent.extra.TOID", sendWinkTouserId);
    intent.putExtra("com.zentafen.intent.extra.HANDLE", sendWinkToHandle);
    intent.setFlags(flags);
    context.startService(intent);
  }

  /**
   * Sends "true" as the skip string and adds no log extra, so logging keeps its default of on.
   */
  public static void getProfileByUserIdSkipWVM(Context context,
      long userId, int flags)
  {
    Intent intent = new Intent(context, ProfileService.class);
    intent.setAction("com.zentafen.intent.action.GET");
    intent.addCategory("com.zentafen.intent.category.PROFILE");
    intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
    intent.putExtra("com.zentafen.intent.extra.user.EXTRA_SKIP_WVM", "" + true);
    intent.setFlags(flags);
    context.startService(intent);
  }


  public ProfileService()
  {
    super(TAG);
  }

  /**
   * A MatchException from the request call leaves this method before the content notification and
   * the broadcast.
   */
  @Override
  protected void doHandleIntent(Intent intent, Intent resultIntentTemplate)
    throws MatchException
  {
    String action = intent.getAction();
    String skipWvmPath =
        intent.getStringExtra("com.zentafen.intent.extra.user.EXTRA_SKIP_WVM");
    // The update launchers set no skip extra, and the path still needs a value for its %s.
    if (skipWvmPath == null)
    {
      skipWvmPath = "false";
    }
    // A fresh intent rather than the template, carrying only the action, one category and, for
    // wink updates, the target data.
    Intent resultIntent = new Intent(action);
    if (intent.getCategories().contains(
      "com.zentafen.intent.category.PROFILE_NEWSFEED"))
    {
      resultIntent.addCategory("com.zentafen.intent.category.PROFILE_NEWSFEED");
    }
    else
    {
      resultIntent.addCategory("com.zentafen.intent.category.PROFILE");
    }

    // True means logging is on; callers store false here only to turn it off.
    boolean logPageCode = intent.getBooleanExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", true); //default to log

    RequestBase.Method method;

    // Every non-GET action, including UPDATE, becomes PUT.
    if ("com.zentafen.intent.action.GET".equals(action))
    {
      method = RequestBase.Method.GET;
    }
    else
    {
      method = RequestBase.Method.PUT;
    }

    String path;

    // With a stored user the profile path is built; without one the spotlight path is used and the
    // encrypted id, self and wink extras are ignored.
    if(UserProvider.getUser(getApplicationContext()) != null)
    {
      if(intent.hasExtra("com.zentafen.intent.extra.user.ENCRYPTED_ID"))
      {
        path = String.format(PATH_PROFILE_ENCRYPTED_USERID,
            intent
                .getStringExtra("com.zentafen.intent.extra.user.ENCRYPTED_ID"),
            skipWvmPath);
      }
      else
      {
        // Locale.US keeps the number in ASCII digits whatever the device locale; a missing id
        // formats as 0.
        path = String.format(Locale.US, PATH_PROFILE, intent.getLongExtra(
            "com.zentafen.intent.extra.user.ID", 0), skipWvmPath);
      }


      if(intent.getBooleanExtra("com.zentafen.intent.extra.user.self.PROFILE",false))
      {
        path = path + VIEW_SELF_PUBLIC_PROFILE;
      }

      String displayname = intent.getStringExtra("com.zentafen.intent.extra.HANDLE");
      // 0 is the getLongExtra default, so only the wink launcher, which sets TOID, reaches the
      // block below.
      long toId = intent.getLongExtra("com.zentafen.intent.extra.TOID", 0);
      if (toId != 0)
      {
        final Bundle extras = new Bundle();
        extras.putString("com.zentafen.intent.extra.HANDLE", displayname);
        extras.putLong("com.zentafen.intent.extra.user.ID", toId);

        resultIntent.putExtras(extras);
      }
    }
    else
    {
      // A user id of 42 gives "/spotlight/userid=42"; this format call passes no Locale.
      path = String.format(PATH_SPOTLIGHT_PROFILE, intent.getLongExtra(
              "com.zentafen.intent.extra.user.ID", 0));
    }



    // request only when none of the three lowest flag bits are set
    if ((intent.getFlags() & 7)
      == 0)
    {

      // Constructor choice is ordered: an encrypted id wins over the notification marker, which
      // must equal "true" exactly, and all other requests take the four-argument form.
      ProfileRequest request;
      if (intent.hasExtra("com.zentafen.intent.extra.user.ENCRYPTED_ID"))
      {
        request = new ProfileRequest(this, method, path, logPageCode, intent.getStringExtra(
            "com.zentafen.intent.extra.user.ENCRYPTED_ID"));
      }
      else if (intent.hasExtra("com.zentafen.intent.extra.user.EXTRA_FOR_NOTIFICATION")
          && intent.getStringExtra("com.zentafen.intent.extra.user.EXTRA_FOR_NOTIFICATION").equals("true"))
      {
        request = new ProfileRequest(this, method, path, logPageCode, true);
      }
      else
      {
        request = new ProfileRequest(this, method, path, logPageCode);
      }

      request.call();
      // Notified only after call returns, so observers of the profile URI reload once the response
      // has been handled.
      getContentResolver().notifyChange(
        ProfileProvider.PROFILE_CONTENT_URI, null);

    }

    // Sent whether or not the flag bits skipped the request, so callers are answered either way.
    sendBroadcast(resultIntent);
  }
}
