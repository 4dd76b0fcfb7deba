/*
 * Lets the user report a concern about the member whose profile arrives in the launch intent,
 * choosing fraud, abuse or other and adding details. Radio clicks and text watchers keep the
 * submit button in step with the chosen reason: fraud can be sent at once, while abuse and other
 * need non-blank details. Submitting shows progress and hands the reason code and details to
 * ReportService. The answer comes back as a broadcast, picked up only while the screen is resumed.
 * It either shows an error and allows a retry, or shows an info dialog whose OK closes the screen
 * with RESULT_OK.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.exceptions.MatchError;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.sync.ReportService;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.R;

public class ReportConcern extends MatchActivity
{
	private final int timeout = 30 * 60;
	String tag = getClass().getSimpleName();
	Profile profile = null;
	
	private RadioButton fraudButton = null;
	private RadioButton abusiveButton = null;
	private RadioButton otherButton = null;
	
	private TextView fraudDescription;
	private TextView abuseDescription;
	private TextView otherDescription;
	
	private EditText fraudDetails;
	private EditText abuseDetails;
	private EditText otherDetails;
	
	private Button learnMoreButton;
	
	Button submitButton;
	
	/**
	 * Registered in onResume and unregistered in onPause, so a report result broadcast while the
	 * screen is paused does not reach it.
	 */
	public BroadcastReceiver receiver = new ConcernReceiver(this);
	
	/**
	 * Callers must launch through here, because onCreate reads the profile extra and uses mHandle
	 * and mUserId with no null check. The requestCode comes back with RESULT_OK once the user
	 * acknowledges a successful report.
	 */
	public static void start(final Activity activity, final Profile profile, final int requestCode)
	{
		Intent intent = new Intent(activity, ReportConcern.class);
		intent.putExtra("com.zentafen.intent.extra.user.PROFILE", profile);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.report_concern_view);

		super.onCreate(savedInstanceState);
		
		// The layout's toolbar becomes the action bar only when none is set yet, so the up button
		// enabled below has a bar to attach to.
		if (getSupportActionBar() == null)
		{
			final Toolbar toolbar = (Toolbar)findViewById(R.id.match_toolbar);
			setSupportActionBar(toolbar);
		}

		profile = (Profile)getIntent().getParcelableExtra("com.zentafen.intent.extra.user.PROFILE");

		fraudButton = (RadioButton)findViewById(R.id.rac_fraud_button);
		abusiveButton = (RadioButton)findViewById(R.id.rac_abusive_button);
		otherButton = (RadioButton)findViewById(R.id.rac_other_button);
		fraudDescription = (TextView)findViewById(R.id.rac_fraud_description);
		abuseDescription = (TextView)findViewById(R.id.rac_abuse_description);
		otherDescription = (TextView)findViewById(R.id.rac_other_description);
		
		fraudDetails = (EditText)findViewById(R.id.rac_add_details_fraud);
		abuseDetails = (EditText)findViewById(R.id.rac_add_details_abuse);
		otherDetails = (EditText)findViewById(R.id.rac_add_details_other);
		
		fraudDetails.addTextChangedListener(createTextWatcher(fraudDetails));
		abuseDetails.addTextChangedListener(createTextWatcher(abuseDetails));
		otherDetails.addTextChangedListener(createTextWatcher(otherDetails));
			
		
		submitButton = (Button)findViewById(R.id.submit_concern);
		submitButton.setOnClickListener(new SubmitClickListener(this));
		learnMoreButton = (Button)findViewById(R.id.concern_learn_more);
		learnMoreButton.setOnClickListener(new LearnMoreClickListener(this));
		
		setTitle(R.string.REPORT_CONCERN);
		//set back button for Action Bar
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		//The username is passed through the intent.
		TextView username = (TextView) findViewById(R.id.username);
		MatchLog.Debug(tag, "Username being reported is : " + profile.mHandle);
		username.setText(profile.mHandle);
		
		// Logs a page view each time onCreate runs, so a re-created screen logs again.
		AnalyticsService.sendAnalytics(this, new AnalyticsData("ReportaConcernMorePV"));
	}

	/**
	 * Every click first hides all detail fields and disables submit, then reopens only the field
	 * of the checked reason. Fraud enables submit at once. Abuse and other enable it only if their
	 * field already holds non-blank text, for example text kept from an earlier selection, so
	 * switching back does not force retyping.
	 */
	public void onRadioButtonClick(View view) 
	{
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    resetVisibility();
	    
	    submitButton.setEnabled(false);
	    
	    switch(view.getId()) 
	    {
	    	case R.id.rac_fraud_button:
	    		if (checked)
	    		{
	    			submitButton.setEnabled(true);
	    			fraudDescription.setVisibility(View.GONE);
	    			fraudDetails.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.rac_abusive_button:
				if (checked)
				{
					submitButton.setEnabled(hasText(abuseDetails));
					abuseDescription.setVisibility(View.GONE);
					abuseDetails.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.rac_other_button:
				if (checked)
				{
					submitButton.setEnabled(hasText(otherDetails));
					otherDescription.setVisibility(View.GONE);
					otherDetails.setVisibility(View.VISIBLE);
				}
				break;
	    }
	}
	
	private void resetVisibility()
	{
		fraudDescription.setVisibility(View.VISIBLE);
		fraudDetails.setVisibility(View.GONE);
		
		abuseDescription.setVisibility(View.VISIBLE);
		abuseDetails.setVisibility(View.GONE);
		
		otherDescription.setVisibility(View.VISIBLE);
		otherDetails.setVisibility(View.GONE);
	}
	
	private TextWatcher createTextWatcher(EditText editText)
	{
		return new DetailsTextWatcher(this, editText);
	}

	/**
	 * Trims before measuring, so whitespace-only text counts as empty: "   " trims to length 0 and
	 * gives false.
	 */
	public boolean hasText(TextView textview)
	{
		int size = 0;
		size = textview.getText().toString().trim().length();
		return size > 0;
	}
	
	/**
	 * Adds the ReportService constant of each checked button. With one button checked the result
	 * is just that constant, and with none it stays 0.
	 */
	protected int getReasonCode()
	{
		int reason = 0;
		
		if (fraudButton.isChecked())
		{
			reason += ReportService.ReportConcernReasonFraud;
		}
		
		if (abusiveButton.isChecked())
		{
			reason += ReportService.ReportConcernReasonAbuse;
		}
		
		if (otherButton.isChecked())
		{
			reason += ReportService.ReportConcernReasonOther;
		}
		
		MatchLog.v(tag,"REASON CODE = " + reason);
		return reason;
	}
	
	/**
	 * Returns the untrimmed text of the first checked reason's field, in the order fraud, abuse,
	 * other. It returns an empty string when nothing is checked.
	 */
	protected String getDetails()
	{
		String details = "";
		
		if (fraudButton.isChecked())
		{
			details = fraudDetails.getText().toString();
		}
		else if (abusiveButton.isChecked())
		{
			details = abuseDetails.getText().toString();
		}
		else if (otherButton.isChecked())
		{
			details = otherDetails.getText().toString();
		}
		return details;
	}
	
	@Override
	public void onHeaderClick(View v)
	{
	
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Must stay paired with the register call in onResume, since Android throws when
		// unregistering a receiver that is not registered.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		registerReceiver(receiver, createReceiverFilter());
		
	}
	
	@Override
	protected String getPageName()
	{
		return "ReportAConcern";
	}

	private IntentFilter createReceiverFilter()
	{
		// Matches broadcasts with the PUT action. A broadcast carrying any category other than
		// REPORT_CONCERN does not match.
		final IntentFilter filter = new IntentFilter("com.zentafen.intent.action.PUT");
		filter.addCategory("com.zentafen.intent.category.REPORT_CONCERN");

		return filter;
	}

	//opens a popup with some informative text
	final void showInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The two message strings are joined with a blank line between them.
		StringBuilder info = new StringBuilder().append(getString(R.string.rac_dialog_text_1)).append("\n").append("\n").append(getString(R.string.rac_dialog_text_2));
		builder.setTitle("");
		builder.setMessage(info);
		// OK hands control to InfoDialogOkListener, which ends the screen.
		builder.setPositiveButton(getString(android.R.string.ok), new InfoDialogOkListener(this));
		builder.show();
	}

	private void sendReport(Long userId, int reason, String details)
	{
		// The user id and reason are sent as decimal strings, so user id 42 becomes "42". The
		// outcome arrives later through ConcernReceiver, not as a return value.
		ReportService.reportConcern(ReportConcern.this, Long.toString(userId), Integer.toString(reason), details);
	}

	/**
	 * Sends the report for the reported member with the chosen reason and details.
	 */
	static class SubmitClickListener implements View.OnClickListener
	{
		private final ReportConcern activity;

		SubmitClickListener(ReportConcern activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View view)
		{
			// Submit is disabled before the request so repeated taps cannot send duplicates, and
			// ConcernReceiver enables it again only on error. The progress shown here is hidden by
			// ConcernReceiver when the answer arrives.
			activity.submitButton.setEnabled(false);
			activity.showProgress();
			activity.sendReport(activity.profile.mUserId, activity.getReasonCode(), activity.getDetails());
		}
	}

	/**
	 * Opens the page that explains how reports are handled.
	 */
	static class LearnMoreClickListener implements View.OnClickListener
	{
		private final ReportConcern activity;

		LearnMoreClickListener(ReportConcern activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View view)
		{
			ReportConcernMoreInfo.start(activity, 0);
		}
	}

	/**
	 * Abuse and other reports need details, so submit follows whether their text is filled in.
	 */
	static class DetailsTextWatcher implements TextWatcher
	{
		private final ReportConcern activity;
		private final EditText details;

		DetailsTextWatcher(ReportConcern activity, EditText details)
		{
			this.activity = activity;
			this.details = details;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// The fraud field is skipped because fraud needs no details. Hidden fields are skipped
			// so only the field of the selected reason drives submit.
			if (details != activity.fraudDetails && details.getVisibility() == View.VISIBLE)
			{
				activity.submitButton.setEnabled(activity.hasText(details));
			}
		}
	}

	/**
	 * Answer of the report: once it is through, the member is told how it will be handled.
	 */
	static class ConcernReceiver extends BroadcastReceiver
	{
		private final ReportConcern activity;

		ConcernReceiver(ReportConcern activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Progress is hidden for either outcome before any dialog appears.
			activity.hideProgress();
			if (intent.hasExtra("com.zentafen.intent.extra.ERROR"))
			{
				MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
				ErrorHandler.showErrorDialog(activity, ErrorHandler.getErrorMessage(activity, error), null);
				// Re-enabled so the user can retry after dismissing the error dialog.
				activity.submitButton.setEnabled(true);
			}
			else
			{
				activity.showInfoDialog();
			}
		}
	}

	/**
	 * The report is done, so the screen returns to the profile.
	 */
	static class InfoDialogOkListener implements DialogInterface.OnClickListener
	{
		private final ReportConcern activity;

		InfoDialogOkListener(ReportConcern activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			// RESULT_OK is set before finish so the caller that launched through start receives it
			// with its request code.
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}
}
