/*
 * Each broadcast gets a fresh Genetics, which resets the app launch counter and the three email
 * tip flags and clears the stored GCM registration id. The receiver then calls the application's
 * MobileAppTracker.
 */
package com.zentafen.android.reachmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.Genetics;

public class OnUpgradeReceiver
  extends BroadcastReceiver
{
  private Genetics genetics;
  
  public void onReceive(Context context, Intent intent)
  {
    this.genetics = new Genetics(context);
    this.genetics.resetAppLaunchCounter();
    this.genetics.setShownEmailConversationListTip(false);
    this.genetics.setShownEmailDashTip(false);
    this.genetics.setShownEmailFolderListTip(false);
    this.genetics.setGCMRegistrationId("");
    // Any exception is swallowed, including one from a null tracker, so the resets above still
    // stand.
    try
    {
      ((MatchApplication) context.getApplicationContext()).getMobileAppTracker().c();
      return;
    }
    catch (Exception localException)
    {
    }
  }
}
