package com.zentafen.android.matchcore;

import android.app.Activity;
import android.widget.Toast;

/**
 * Runnable that shows a long toast, so it can be posted to the activity's UI thread from
 * elsewhere.
 */
final class Genetics$1
  implements Runnable
{
  final Activity activity;
  final String text;

  Genetics$1(Activity paramActivity, String paramString)
  {
    this.activity = paramActivity;
    this.text = paramString;
  }
  
  public void run()
  {
    Toast.makeText(this.activity, this.text, Toast.LENGTH_LONG).show();
  }
}
