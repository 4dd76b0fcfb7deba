/*
 * Lets the user write a free-text reason when declining a message, capped at 400 characters with a
 * live count, and returns a reply to the caller. start packs the prefilled text and the message
 * parcel into an intent. onCreate reads them back, wires up the input and count label through
 * setupInput, and picks the analytics page from the message's folder. On submit, blank input only
 * shows a prompt. Otherwise sendReply posts analytics and sends the reply, and sendReason builds a
 * local threaded copy, sets it as the result and finishes. Pressing Back after editing asks for
 * confirmation through a dialog whose buttons call back into onClick.
 */
package com.zentafen.android.reachmobile.activity.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.EmailMessage;
import com.zentafen.android.matchcore.dto.EmailThreadedMessage;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.EmailThreadService;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchActivity;

import java.util.Date;

public class CustomReason extends MatchActivity implements DialogInterface.OnClickListener {
	
	 private AlertDialog.Builder dialogBuilder;

	 ImageButton sendButton;
	 
	 private EmailMessage emailMessage;
	 
     private String TAG = CustomReason.class.getSimpleName();
     
     
     
     /**
      * The extra keys must match those read in onCreate, and the caller gets the outcome in
      * onActivityResult under the same requestCode.
      */
     public static void start(Activity activity, String editTextValue, EmailMessage emailMessage, int requestCode){
     	Intent intent = new Intent(activity, CustomReason.class);
     	intent.putExtra("own_reason_text", editTextValue);
    	intent.putExtra("com.zentafen.intent.extra.EMAIL", emailMessage);
     	
     	activity.startActivityForResult(intent, requestCode);
     }
     
     
     @Override
     protected String getPageName() {
         return "CustomReason";
     }
     
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         setContentView(R.layout.no_thanks_enter_own_reason);
         super.onCreate(savedInstanceState);
         // emailMessage is used without a check here and in sendReason, so the caller must always
         // pass the message extra.
         emailMessage = getIntent().getParcelableExtra("com.zentafen.intent.extra.EMAIL");

		
         sendButton = (ImageButton)findViewById(R.id.sendButton);
 		setTitle(R.string.txt_email_no_thanks_title);

         String ownReason = getIntent().getStringExtra("own_reason_text");
         countView = (TextView)findViewById(R.id.textTitle);
         reasonInput = (EditText)findViewById(R.id.ownReasonText);
         reasonInput.addTextChangedListener(new CharCountWatcher(CustomReason.this));
         reasonInput.setText(ownReason);
         // setupInput calls value.length(), so the own_reason_text extra must be non-null.
         setupInput(ownReason);
         
 		 // 99 is the filtered folder, 1 the inbox
 		 if (emailMessage.getFolderId() == 99) {
             // Any other folder leaves analyticsPage empty, so the event sent in sendReply is just
             // "Custom".
             analyticsPage = "NoThanksEmailFiltered";  
         } else if (emailMessage.getFolderId() == 1) {
             analyticsPage = "NoThanksEmailInbox";  
         }

     }
     
     /**
      * Read by onKeyDown: when true, Back opens the discard dialog instead of finishing straight
      * away.
      */
     boolean edited;
     EditText reasonInput;
     int maxLength;
     private TextView countView;
     private String analyticsPage = "";
     
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only Back is consumed; every other key returns false so default handling still runs.
    boolean consumed = true;
    if (keyCode==KeyEvent.KEYCODE_BACK) {
    	if (edited) {
    		showDiscardDialog();
    	} else {
    		finish();
    	}
    } else {
    	consumed = false;
    }
    return consumed;
}

/**
 * This activity listens to both buttons, so the choice arrives in onClick, where only Discard
 * finishes.
 */
private void showDiscardDialog() {
	
	dialogBuilder = new AlertDialog.Builder(this);
	dialogBuilder.setTitle(""); 
	dialogBuilder.setMessage(getString(R.string.txt_email_no_thanks_entry_wont_be_saved));
	dialogBuilder.setPositiveButton(getString(R.string.DISCARD), this);
	dialogBuilder.setNegativeButton(getString(R.string.CANCEL), this);
	dialogBuilder.show();

		
}

/**
 * Built when the activity is constructed, but attached only at the end of setupInput, after the
 * initial text and count are in place.
 */
private TextWatcher textWatcher = new ReasonTextWatcher(this);

private void setupInput(String value) {
	maxLength = 400;
	InputFilter[] FilterArray = new InputFilter[1];
	FilterArray[0] = new InputFilter.LengthFilter(maxLength);
	// The filter is set before setText, so a 450-character prefilled reason is cut to 400, and
	// setSelection(400) stays within the text while the label shows 400.
	reasonInput.setFilters(FilterArray);
	
	reasonInput.setText(value);
	if (value.length() > maxLength) {
		reasonInput.setSelection(maxLength);
		countView.setText(getString(R.string.txt_email_no_thanks_custom_reply_hint, maxLength));
	} else {
		reasonInput.setSelection(value.length());
		countView.setText(getString(R.string.txt_email_no_thanks_custom_reply_hint, value.length()));
	}
	reasonInput.addTextChangedListener(textWatcher);
}
	
/**
 * Clamps the shown count, so 412 shows as 400; the same hint string is used as in setupInput.
 */
private void updateCharCount(int currentCount) {
	if (currentCount > maxLength) {
		currentCount = maxLength;
	}
	countView.setText(getString(R.string.txt_email_no_thanks_custom_reply_hint, currentCount));
}


@Override
public void onClick(DialogInterface dialog, int which) {
	switch(which) {
	// Cancel only dismisses the dialog and the input keeps its text; Discard finishes without
	// sending anything.
	case AlertDialog.BUTTON_NEGATIVE:
		//do nothing
		break;
	case AlertDialog.BUTTON_POSITIVE:
		finish();
		break;
	}
	
	
}
		
     @Override
     public void onHeaderClick(View v) {
    	 //nothing here
     };

     /**
      * Overload taking a View so it can serve as a click handler; the view itself is ignored.
      */
     public void saveAndSubmit(View v) {
         saveAndSubmit();
     }


     
 
 
     private void saveAndSubmit() {
         // check if someone has actually entered anything
         if (TextUtils.isEmpty(reasonInput.getText().toString().trim())) {
             // Whitespace-only input counts as empty, so "   " shows the required-reason alert and
             // the screen stays open.
             showReasonRequiredAlert();
         } else {
             Intent intent = new Intent();
             intent.putExtra("custom_response_text", reasonInput.getText().toString());
             setResult(21, intent);            	
             sendReason(reasonInput.getText().toString());
         }
     }

     private void sendReason(String reason) {
         // Sends to the other user of the original message and threads the reply under its parent
         // header.
         sendReply(reason, emailMessage.getOtherUserId(), emailMessage.getParentEmailHeaderId());
         // The body is taken from the live input, so the local copy holds exactly the text that
         // was sent.
         emailMessage.setBody(reasonInput.getText().toString());
         Intent intent = new Intent();
         EmailThreadedMessage message = new EmailThreadedMessage();
         message.setBody(emailMessage.getBody());
         message.setSubject("RE: " + emailMessage.getSubject());
         message.setParentEmailHeaderId(emailMessage.getParentEmailHeaderId());
         message.setFolderId(2);
         message.setId(0L);
         message.setVIP(emailMessage.isVIP());
         message.setSendDate(new Date(System.currentTimeMillis()));
         message.setEmailReadString(getResources().getString(R.string.not_yet_read));
         // The sender is set to the original message's receiver, so the copy is attributed to the
         // side that received it.
         message.setSenderId(emailMessage.getReceiverId());
         message.setRead(true);
         intent.putExtra("email", message);
         // The caller receives result code 10 with the threaded copy under the "email" extra.
         setResult(10, intent);
         finish();
     }

     private void sendReply(String bodyText, final long targetUserId, final long parentEmailHeaderId) {
         // The event name is the page plus "Custom", for example "NoThanksEmailInboxCustom".
         AnalyticsService.sendAnalytics(getApplicationContext(), new AnalyticsData(analyticsPage + "Custom"));
         showProgress();
         String subject = getString(R.string.txt_re_prefix) + " " + emailMessage.getSubject();
         if (targetUserId != 0) { // only send when there is a recipient
             EmailThreadService.sendMessage(getApplicationContext(), targetUserId, subject, bodyText, false,
                     parentEmailHeaderId);
         }
     }

 
 
     /**
      * shows an alert that explains that the custom reject reason is a required field
      */
     private void showReasonRequiredAlert() {
         AlertDialog.Builder adb = new AlertDialog.Builder(this);
         String message = getString(R.string.txt_email_no_thanks_you_must_provide_reason);
         adb.setMessage(message);
         // The OK listener is empty, so the dialog just closes and editing continues.
         adb.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {

             }
         });
         adb.show();
     }
	

	/**
	 * Keeps the character count label in step with the text, including the prefilled reason.
	 */
	static class CharCountWatcher implements TextWatcher {
		private final CustomReason screen;

		CharCountWatcher(CustomReason screen) {
			this.screen = screen;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (screen.countView != null) {
				screen.updateCharCount(s.length());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Attached after the prefilled text is in place, so only the user's own typing marks the
	 * reason as edited.
	 */
	static class ReasonTextWatcher implements TextWatcher {
		private final CustomReason screen;

		ReasonTextWatcher(CustomReason screen) {
			this.screen = screen;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			screen.edited = true;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
