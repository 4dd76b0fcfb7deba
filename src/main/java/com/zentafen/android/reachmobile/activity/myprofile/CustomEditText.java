/*
 * Lets the user type a free-text reply of at most 140 characters, seeded from the
 * "own_reason_text" extra and returned under "custom_response_text" when Save is tapped. onCreate
 * binds the views and calls setupEditor, which caps the length, places the cursor, fills the
 * counter and hint and only then attaches CharacterCountWatcher. Every later edit runs through
 * that watcher into updateCounter and updateHint and sets hasPendingEdits. Back then either
 * finishes at once or, with pending edits, shows a confirm dialog whose positive button finishes.
 */
package com.zentafen.android.reachmobile.activity.myprofile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchActivity;

public class CustomEditText extends MatchActivity implements DialogInterface.OnClickListener, View.OnClickListener {
	
	private EditText editText;
	private TextView headerView;
	private Button saveButton;
	private String mTag = CustomEditText.class.getSimpleName();
	/**
	 * Set by the watcher on any edit after setup and never cleared here; it decides whether Back
	 * asks before leaving.
	 */
	boolean hasPendingEdits;
	private TextView hintView;
	private TextView counterView;
	/**
	 * Below this count updateHint shows how many more characters are needed.
	 */
	private int minChars;
	int maxChars;
	private int charCount;
	private android.app.AlertDialog.Builder dialogBuilder;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_thanks_enter_own_reason);
		headerView = (TextView) findViewById(R.id.textHeader);
		headerView.setText(R.string.title_photo_upload);
		String savedMessage = getIntent().getStringExtra("own_reason_text");
		hintView=(TextView) findViewById(R.id.textHint);
		hintView.setText("");
		counterView=(TextView) findViewById(R.id.textTitle);
		editText = (EditText) findViewById(R.id.ownReasonText);
		editText.setText(savedMessage);
		setupEditor(savedMessage);
		
		saveButton=(Button) findViewById(R.id.buttonSave);
		saveButton.setOnClickListener(this);		
	}

	@Override
	protected String getPageName() {
		return null;
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (hasPendingEdits) {
                    // prompt user about pending update
                    showExitConfirmDialog();
                } else {
                    finish();
                }
                handled = true;
                break;
            default:
                handled = false;
        }
        return handled;
    }
	
	 private void showExitConfirmDialog() {
	        dialogBuilder = new AlertDialog.Builder(this);
	        dialogBuilder.setTitle("");
	        dialogBuilder.setMessage(getString(R.string.txt_email_no_thanks_entry_wont_be_saved));
	        dialogBuilder.setPositiveButton(getString(R.string.EXIT), this);
	        dialogBuilder.setNegativeButton(getString(R.string.CANCEL), this);
	        dialogBuilder.show();
	    }
	
	/**
	 * defaultMessage must be non-null, since its length is read. The filter is set before the text
	 * so the seeded text is already trimmed to maxChars.
	 */
	private void setupEditor(final String defaultMessage) {
	        minChars = 5;
	        maxChars = 140;

	        InputFilter[] filterArray = new InputFilter[1];
	        filterArray[0] = new InputFilter.LengthFilter(maxChars);
	        editText.setFilters(filterArray);
	        editText.setText(defaultMessage);
	        // A 200-character seed is shown trimmed to 140, so the cursor goes to position 140,
	        // the end of what is shown, and the counter reads 140 rather than 200.
	        if (defaultMessage.length() > this.maxChars) {
	            editText.setSelection(this.maxChars);
	            counterView.setText(getString(R.string.txt_email_no_thanks_custom_reply_hint, maxChars));

	        } else {
	            editText.setSelection(defaultMessage.length());
	            counterView.setText(getString(R.string.txt_email_no_thanks_custom_reply_hint, defaultMessage.length()));

	        }
	        // Attached after setText so seeding the text does not count as a user edit and does
	        // not set hasPendingEdits.
	        editText.addTextChangedListener(textWatcher);
	        updateHint(defaultMessage.length());
	    }

	 /**
	  * Built by the field initializer at construction, so it already exists when setupEditor runs
	  * from onCreate.
	  */
	 private TextWatcher textWatcher = new CharacterCountWatcher(this);
	 
	private void updateCounter(final int length) {
	        int len = length;
	        // Clamps to maxChars, so 150 is shown as 140; the length filter normally keeps the
	        // text from getting that long anyway.
	        len = (len > maxChars) ? maxChars : len;
	        counterView.setText(getString(R.string.txt_email_no_thanks_custom_reply_hint, len));
	    }
	 
	 final void updateHint(final int length) {
	        charCount = length;
	        // With minChars 5 and 3 characters typed, the hint asks for 2 more; at 5 or more it is
	        // blanked.
	        if (charCount < minChars) {
	            hintView.setText(getString(R.string.num_chars_needed, minChars - charCount));
	        } else {
	            hintView.setText("");
	        }
	    }
	 
	 @Override
	 public void onClick(final DialogInterface dialog, final int which) {
	        // Cancel does nothing, so the dialog just closes and editing carries on.
	        if (which == DialogInterface.BUTTON_NEGATIVE) {
	         
	        } else if (which == DialogInterface.BUTTON_POSITIVE) {
	           
	            // close the activity
	        	CustomEditText.this.finish();
	        }

	    }
	 @Override
	public void onHeaderClick(final View v) {
		 
	 }
	 
	 @Override
	 public void onClick(View view) {
		 if(view.getId()==R.id.buttonSave)
		 {
			 // Returns the whole current text with result code 9090, which the caller has to
			 // match.
			 Intent saveCustomText=new Intent();
			 saveCustomText.putExtra("custom_response_text", editText.getText().toString());
			 setResult(9090, saveCustomText);
			 this.finish();
		 }
	 }

	 /**
	  * Keeps the counter and the hint in step with the text and marks the entry as edited, so Back
	  * asks before discarding it.
	  */
	 static class CharacterCountWatcher implements TextWatcher {
		 private final CustomEditText activity;

		 CharacterCountWatcher(CustomEditText activity) {
			 this.activity = activity;
		 }

		 @Override
		 public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		 }

		 @Override
		 public void onTextChanged(CharSequence s, int start, int before, int count) {
		 }

		 @Override
		 public void afterTextChanged(android.text.Editable s) {
			 activity.hasPendingEdits = true;
			 activity.updateCounter(s.length());
			 activity.updateHint(s.length());
		 }
	 }
}
