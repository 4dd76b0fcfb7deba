/*
 * Reads and changes the account's visibility on the server and mirrors the result into
 * ProfileVisibilityManager. The static launchers save the application context in mcontext and
 * start the service with a PUT or GET action; the handler uses that saved context, not the
 * service, for requests and preferences. Both branches map the status text to the stored state 0,
 * 1 or 2 and log failures instead of throwing, so a broadcast follows in either case.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zentafen.android.matchcore.dto.UserVisibility;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.UserRequestVisibility;
import com.zentafen.android.matchcore.utility.MatchLog;

/**
 * Service to read and update the profile visibility.
 * Respective request handler {@link com.zentafen.android.matchcore.restmethod.UserRequestVisibility}
 */
public class ProfileVisibilityService extends MatchService
{

  private static final String TAG = ProfileVisibilityService.class.getSimpleName();
/**
 * Holds the last caller's application context for the handler, which passes it to requests and preferences;
 * until a launcher has run it is null.
 */
private static Context mcontext;
  /**
   * The visibility text becomes the PUT request's argument and decides the stored state.
   */
  public static void updateVisibility(Context context,
                                                String visibility){
    mcontext = context.getApplicationContext();
    Intent authServiceIntent = new Intent(context, ProfileVisibilityService.class);
    authServiceIntent.setAction("com.zentafen.intent.action.PUT");
    authServiceIntent.putExtra("Visibility",visibility);
    context.startService(authServiceIntent);
  }

  public static void getVisibility(Context context){
    mcontext = context.getApplicationContext();
    Intent authServiceIntent = new Intent(context, ProfileVisibilityService.class);
    authServiceIntent.setAction("com.zentafen.intent.action.GET");
    context.startService(authServiceIntent);
  }


  /**
   * Default constructor
   */
  public ProfileVisibilityService()
  {
    super(TAG);
  }

  /**
   * Lets a subclass pass its own worker name.
   */
  public ProfileVisibilityService(String name) {
    super(name);
  }


  @Override
  protected void doHandleIntent(Intent intent, Intent resultIntentTemplate) throws MatchException
  {
    String action = intent.getAction();
    Intent resultIntent;
    if ("com.zentafen.intent.action.PUT".equals(action))
    {
      resultIntent = new Intent(action).addCategory("com.zentafen.intent.category.PROFILE_PRIVATE_MODE");
      // Stays empty when no extra is given, which maps to state 2.
      String Visibility = "";
      if (intent.hasExtra("Visibility"))
      {
        Visibility = intent.getStringExtra("Visibility");
      }
      UserRequestVisibility request = new UserRequestVisibility(mcontext, RequestBase.Method.PUT, "/profile/self/visibility", Visibility);

      try
      {
          ProfileVisibilityManager  mProfileVisibilityManager=new ProfileVisibilityManager(mcontext);
        // Case-insensitive mapping: "Visible" gives 0, "privatemode" gives 1, and any other text,
        // including the empty string, gives 2.
        int value;
        // The local state is saved only after the request has succeeded.
        if (Visibility.equalsIgnoreCase("Visible")) {
          value = 0;
        }
        else if(Visibility.equalsIgnoreCase("PrivateMode")){
          value = 1;
        }
        else {
          value = 2;
        }

          System.out.println("Value after the Put"+value);
        request.call();
        // Also sets the available flag, so IsValueAvailable reports true afterwards.
        mProfileVisibilityManager.setState(value,true);

      }
      catch (MatchException me)
      {
        // Errors end here without rethrowing, leaving the stored state unchanged, and the
        // broadcast below still runs.
        Log.e(TAG, "Error in getting response" + me);
      }
      catch (Exception me)
      {
        MatchLog.Debug(TAG, "Could not retrieve user from G3 API.", me);
      }

      // Replies with a new intent in the PROFILE_PRIVATE_MODE category, not with the template.
      sendBroadcast(resultIntent);

    }
    else  if ("com.zentafen.intent.action.GET".equals(action)){//GET Request


      // mcontext is null until a launcher has run in this process; then no request is made but the
      // template is still broadcast.
      if(mcontext!= null) {
        UserRequestVisibility request = new UserRequestVisibility(mcontext, RequestBase.Method.GET, "/profile/self/visibility");

        try {
            UserVisibility mVisibility = request.call();
          ProfileVisibilityManager  mProfileVisibilityManager=new ProfileVisibilityManager(mcontext);
          int valuetoset;
          String mstatus = mVisibility.getStatus();

          // Same mapping as the PUT branch, applied to the server's status.
          if (mstatus.equalsIgnoreCase("Visible")) {
            valuetoset = 0;
          }
          else if(mstatus.equalsIgnoreCase("PrivateMode")){
            valuetoset = 1;
          }
          else {
            valuetoset = 2;
          }
          // Stores state and subscription together and marks the value available.
          mProfileVisibilityManager.putVisibilityData(valuetoset,mVisibility.getSubsription());

          String mPrivateModeStatus = mVisibility.getStatus();

          System.out.println("BAsed URL   "+ mPrivateModeStatus + "Subscription" + mVisibility.getSubsription());


        }
        catch (MatchException me)
        {
          Log.e(TAG, "Error in getting response" + me);
        }
        catch (Exception me)
        {
          MatchLog.Debug(TAG, "Could not retrieve user from G3 API.", me);
        }

      }



      // The GET reply is the template as given, without the category the PUT reply carries.
      sendBroadcast(resultIntentTemplate);
    }

  }

}
