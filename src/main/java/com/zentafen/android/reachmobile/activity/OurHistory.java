/*
 * Shows one connection's summary screen: handle, age and location, photo, and a sentence about the
 * last interaction between the signed-in user and the other person. onCreate passes the parcelled
 * ConnectionProfile extra to populateFromExtras, which fills the views and routes both click
 * targets to onClick. getConnectionReason builds the interaction sentence. Back in onCreate, an
 * empty sentence hides the event, contact and history views and shows the empty-state view. The
 * userId stored while populating is the profile that a later tap on the profile area opens.
 */
package com.zentafen.android.reachmobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.ConnectionProfile;
import com.zentafen.android.matchcore.dto.enums.Gender;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.utility.GenderSeekingTextHelper;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.utility.ProfileNavigator;
import com.zentafen.android.reachmobile.view.BezelImageView2;

public class OurHistory extends MatchActivity implements OnClickListener
{
   public static final String logTag = OurHistory.class.getSimpleName();

   BezelImageView2 profileImage;
   Button messagesButton;
   RelativeLayout profileArea;
   /**
    * Copied from the profile in populateFromExtras and read by onClick; it stays 0 when the screen
    * starts without extras.
    */
   long userId;
   boolean hasExtras = false;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // get the layout ready
      setContentView(R.layout.our_history);
      Bundle extras = getIntent().getExtras();

      // Without extras nothing is populated, and the views keep their layout contents.
      if (extras != null)
      {
         populateFromExtras(extras);
      }

      UserProvider.getUser(getApplicationContext());

      // a connection without a last event shows neither the event nor a history, only the empty state
      boolean noHistory = TextUtils.isEmpty(((TextView)findViewById(R.id.last_event_text)).getText());
      // The test reads the text that populateFromExtras wrote, so it must run after that call.
      // With extras, the sentence is empty exactly when the profile has no activity text, because
      // any activity text is appended even for an unrecognised action.
      if(noHistory)
      {
         findViewById(R.id.last_event_label).setVisibility(View.GONE);
         findViewById(R.id.last_event_text).setVisibility(View.GONE);
         // A full-width layout with weight 1 lets the handle take the space in its LinearLayout
         // that the hidden event views gave up.
         findViewById(R.id.handle_label).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

         findViewById(R.id.email_area).setVisibility(View.GONE);
         findViewById(R.id.matchphone_area).setVisibility(View.GONE);
      }

      // The history list is swapped for the empty-state view under the same condition.
      if(noHistory)
      {
         findViewById(R.id.history_container).setVisibility(View.GONE);
         findViewById(R.id.our_history_empty_state).setVisibility(View.VISIBLE);
      }
   }

   private void populateFromExtras(Bundle in)
   {
      // Every field shown below comes from this one parcelled profile.
      ConnectionProfile connectionProfile = in.getParcelable("ConnectionProfile");

      this.userId = connectionProfile.mUserId;

      TextView handle = (TextView)findViewById(R.id.handle_label);
      TextView about = (TextView)findViewById(R.id.short_about_label);
      TextView reason = (TextView)findViewById(R.id.last_event_text);
      profileImage = (BezelImageView2)findViewById(R.id.profile_image);

      messagesButton = (Button)findViewById(R.id.messages_button);
      // This activity listens to both the messages button and the profile area, and onClick tells
      // them apart by view id.
      messagesButton.setOnClickListener(this);

      profileArea = (RelativeLayout)findViewById(R.id.profile_area);
      profileArea.setOnClickListener(this);

      handle.setText(connectionProfile.mHandle);

      // For example, an age of 34 and a location of Austin give the line "34 - Austin".
      String shortAboutText = connectionProfile.mAge + " - " + connectionProfile.mLocation;
      about.setText(shortAboutText);

      String connectionReason = getConnectionReason(connectionProfile);
      reason.setText(connectionReason);
      String profileImageUrl = connectionProfile.mImageUrl;
      // Only a present URL is rewritten by getImageUrlWithType with type 3. A null URL still goes
      // to loadImage, and the no_img resource set next serves as the error image.
      if (profileImageUrl != null)
      {
         profileImageUrl = ServerData.getImageUrlWithType(profileImageUrl, 3);
      }
      profileImage.loadImage(profileImageUrl, MatchApplication.getInstance().getImageLoader());
      profileImage.setErrorImageResId(R.drawable.no_img);
      profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
   }

   @Override
   protected void onPause()
   {
      super.onPause();

   }

   @Override
   protected void onResume()
   {
      super.onResume();

   }

   @Override
   protected String getPageName()
   {
      return "OurHistory";
   }

   @Override
   public void onClick(View view)
   {
      switch (view.getId())
      {
      case R.id.profile_area:
         // Opens the profile for the stored userId, passing 9998 to the navigator.
         ProfileNavigator.showProfile(OurHistory.this, userId, 9998);
         MatchLog.d(logTag, "profile area tapped");
         break;
      
      case R.id.messages_button:
         // The messages button only logs the tap.
         MatchLog.d(logTag, "messages button tapped");
         break;

      default:

         break;
      }
   }
   
   /**
    * Builds the last-interaction sentence. mYouActedLast decides who is subject and who is object,
    * the other person's gender picks the pronoun, and mLastActivityTypeAction picks the format
    * string.
    */
   public String getConnectionReason(ConnectionProfile connectionProfile)
   {
      Context context = getApplicationContext();
      String subject = ""; //the person who made the last action
      String object = ""; //the person acted upon

      // Any gender that does not match Gender.MALE gets the female forms.
      boolean isMale = Gender.MALE.equalsIgnoreCase(connectionProfile.mGender);
      if (connectionProfile.mYouActedLast)
      {
         //if you acted last then you are the subject, them is the object
         subject = getString(R.string.txt_capitalized_you);
         // Example: if you acted last on a male profile, the subject is txt_capitalized_you and
         // the object is the lowercased MALE_HIM text.
         if (isMale)
            object = GenderSeekingTextHelper.MALE_HIM.toLowerCase().toString(context);
         else
            object = GenderSeekingTextHelper.FEMALE_OBJECTIVE.toLowerCase().toString(context);
      }
      else
      {
         //if they acted last, then they are the subject, you are the object
         object = getString(R.string.txt_you);
         if (isMale)
            subject = GenderSeekingTextHelper.HE.toString(context);
         else
            subject = GenderSeekingTextHelper.SHE.toString(context);
      }

      String returnValue = "";
      
      // With no activity text the result stays empty, which onCreate treats as having no history.
      if (!TextUtils.isEmpty(connectionProfile.mLastActivityText))
      {
         // Action names match ignoring case, and the first match wins. The MatchTalk and Game
         // formats take no names, while Like and MatchRatedYes each have one form per actor.
         if (connectionProfile.mLastActivityTypeAction.equalsIgnoreCase("Email"))
            returnValue = getString(R.string.txt_connection_reason_email, subject, object);
         else if (connectionProfile.mLastActivityTypeAction.equalsIgnoreCase("Favorite"))
            returnValue = getString(R.string.txt_connection_reason_favorite, subject, object);
         else if (connectionProfile.mLastActivityTypeAction.equalsIgnoreCase("Wink"))
            returnValue = getString(R.string.txt_connection_reason_wink, subject, object);
         else if (connectionProfile.mLastActivityTypeAction.equalsIgnoreCase("MatchTalk"))
            returnValue = getString(R.string.txt_connection_reason_phonebook);
         else if (connectionProfile.mLastActivityTypeAction.equalsIgnoreCase("VipEmail"))
            returnValue = getString(R.string.txt_connection_reason_vip_email, subject, object);
         else if (connectionProfile.mLastActivityTypeAction.equalsIgnoreCase("Game"))
            returnValue = getString(R.string.txt_connection_reason_game);
         else if (connectionProfile.mLastActivityTypeAction.equalsIgnoreCase("Like") && connectionProfile.mYouActedLast)
            returnValue = getString(R.string.txt_connection_reason_photo_like, subject, object);
         else if (connectionProfile.mLastActivityTypeAction.equalsIgnoreCase("Like") && !connectionProfile.mYouActedLast)
            returnValue = getString(R.string.txt_connection_reason_photo_like_them, subject, object);
         else if (connectionProfile.mLastActivityTypeAction.equalsIgnoreCase("Chat"))
            returnValue = getString(R.string.txt_connection_reason_sent_a_chat, subject, object);
         else if (connectionProfile.mLastActivityTypeAction.equalsIgnoreCase("MatchRatedYes") && connectionProfile.mYouActedLast)
            returnValue = getString(R.string.txt_connection_reason_dm, subject, object);
         else if (connectionProfile.mLastActivityTypeAction.equalsIgnoreCase("MatchRatedYes") && !connectionProfile.mYouActedLast)
            returnValue = getString(R.string.txt_connection_reason_dm_them, subject, object);

         // The activity text is appended in parentheses, so action Wink with text Hello gives the
         // wink sentence followed by " (Hello)". An unlisted action leaves only the space and the
         // parenthesized text.
         if (!TextUtils.isEmpty(connectionProfile.mLastActivityText))
            returnValue += " (" + connectionProfile.mLastActivityText + ")";
      }
      
      return returnValue;
   }

}
