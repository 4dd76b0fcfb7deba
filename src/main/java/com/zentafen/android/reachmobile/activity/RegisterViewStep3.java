package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.InstallReceiver;
import com.zentafen.android.matchcore.SiteTrackingDetail;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reach.activity.LandingActivity;
import com.zentafen.android.reachmobile.R;

/**
 * Handle registration information input and selected offer to send registration
 * request
 * 
 */

public class RegisterViewStep3 extends MatchActivity implements View.OnClickListener {
	/**
	 * Third registration screen; collects handle and password, then sends the signup request on a
	 * background thread.
	 */
	final String tag = RegisterViewStep3.class.getSimpleName();
	EditText handleField;
	EditText passwordField;
	private Button viewSinglesButton;

	Bundle userData = null;
	Bundle offerData = null;
	private Genetics genetics;
	private String analyticsPath = "";
	int flow = 0;

	// Let the listener classes reach the private methods
	static void showInvalidZip(RegisterViewStep3 step, String title,
			String message) {
		step.showInvalidZipDialog(title, message);
	}

	static void sendCredentials(RegisterViewStep3 step, Bundle userData) {
		step.submitCredentials(userData);
	}

	/**
	 * Launch this activity for a result with the given registration flow.
	 * 
	 * @param context
	 *            the activity that receives the result
	 * @param userData
	 *            the values collected so far
	 * @param flow
	 *            the registration flow id
	 */
	public static void start(Activity context, Bundle userData, int flow) {
		Intent intent = new Intent(context, RegisterViewStep3.class);
		intent.putExtra("com.registration.screen.flow", flow);
		intent.putExtra("userdata", userData);
		// Request code 24.
		context.startActivityForResult(intent,
				24);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_view_step_three);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		genetics = new Genetics(getApplication());
		flow = getIntent().getIntExtra("com.registration.screen.flow", 0);

		// Set analytics path based on current flow activity
		switch (flow) {
		// Same flow-to-path mapping as the first two steps, with the "/Reg3PV" prefix.
		case 75:
			analyticsPath = String.format("/Reg3PV%s",
					"Landing");
			break;
		case 76:
			analyticsPath = String
					.format("/Reg3PV%s",
							Analytics.PAGE_REQUESTS[76]);
			break;
		case 191:
			analyticsPath = String.format("/Reg3PV%s",
					"fromSignIn");
			break;
		default:
			analyticsPath = String.format("/Reg3PV%s",
					"");
			break;
		}

		userData = getIntent().getBundleExtra("userdata");

		handleField = (EditText) findViewById(R.id.editUsername);
		passwordField = (EditText) findViewById(R.id.editPassword);
		viewSinglesButton = (Button) findViewById(R.id.buttonViewSingles);
		viewSinglesButton.setOnClickListener(this);

		TextView legalText = (TextView) findViewById(R.id.textLegal2);

		legalText.setText(Html
				.fromHtml(getString(R.string.html_link_privacy_and_terms)));

		legalText.setOnClickListener(new LegalLinkClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected String getPageName() {
		return "signupemail/step3";
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// send the page view for this step.
		AnalyticsService.sendAnalytics(this, new AnalyticsData(analyticsPath));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonViewSingles:
			submitCredentials(userData);
			// Dialog id 1 is shown straight after the request starts, while it runs;
			// removeErrorDialog removes the same id.
			showErrorDialog();

			break;
		default:
			break;
		}
	}

	private void submitCredentials(Bundle userData) {
		userData.putString("Handle", handleField.getText().toString().trim());
		userData.putString("Password", passwordField.getText().toString()
				.trim());

		String referrerString = "";
		// When genetics is null the referrer stays empty, so the site tracking fallback is used on
		// that call.
		if (genetics == null) {
			genetics = Genetics.getInstance(this);
		} else {
			referrerString = genetics.getReferrer();
			MatchLog.v(tag, "Referrer: " + referrerString);
		}
		if ((referrerString != null) && !TextUtils.isEmpty(referrerString)) {
			userData.putString(
					"BannerId",
					InstallReceiver.parseReferrer(referrerString,
							"utm_medium="));
			userData.putString(
					"TrackingId",
					InstallReceiver.parseReferrer(referrerString,
							"utm_campaign="));
			userData.putString(
					"Cpv",
					InstallReceiver.parseReferrer(referrerString,
							"utm_content="));
		} else {
			// Try to get the site tracking parameters
			SiteTrackingDetail details = SiteTrackingDetail.get();

			// Set the site details as the referrer parameters
			InstallReceiver.setReferrer(getApplicationContext(),
					details.getReferrer());

			// Set the parameters in the screen's user data
			this.userData.putString("BannerId", details.getBannerId());
			this.userData.putString("TrackingId", details.getTrackingId());
			this.userData.putString("Cpv", "");
		}

		startSignupTask(getApplicationContext(), handler,
				genetics.getAuthToken(), userData);
		// The timeout task runs 45 seconds after the request starts unless the handler removes it
		// first.
		handler.postDelayed(timeoutTask, 45000L);
	}

	public static void startSignupTask(Context context, Handler handler,
			String authToken, Bundle userData) {
		// Run the signup request on a background thread
		SignupThread signupThread = new SignupThread(userData, handler);
		signupThread.start();
	}

	final void openLanding() {
		// Relies on offerData having been set before this is called; it starts out null.
		String selectedOfferId = offerData
				.getString("selected_offer");
		String landingUrl = offerData
				.getString("landing_url");
		Intent landingViewIntent = new Intent(RegisterViewStep3.this,
				LandingActivity.class);
		landingViewIntent.putExtra("selectedOffer",
				selectedOfferId);
		landingViewIntent.putExtra("landingUrl",
				landingUrl);
		// Launch LandingActivity in a new task, clearing the activities above it
		landingViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(landingViewIntent);
		finish();
	}

	@Override
	public void onHeaderClick(View view) {

	}

	/**
	 * Displays a dialog asking the user to re-enter their zip/postal code.
	 */
	private void showInvalidZipDialog(String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// The title and message arguments are not used; the message always comes from the invalid
		// zip string.
		dialog.setMessage(getString(R.string.invalid_zip_reenter));

		EditText inputText = new EditText(this);
		inputText.setSingleLine();
		inputText.setTextColor(getResources().getColor(R.color.dark_gray));
		inputText.setTextSize(14);
		inputText.setPadding(10, 0, 10, 0);

		dialog.setView(inputText);

		dialog.setPositiveButton(
				getResources().getString(R.string.OK),
				new InvalidZipPositiveListener(this, inputText));
		dialog.setNegativeButton(getResources()
				.getString(R.string.CANCEL), new InvalidZipNegativeListener(
				this));
		dialog.show();
	}

	final void showErrorDialog() {
		showDialog(1);
	}

	protected void removeErrorDialog() {
		removeDialog(1);
	}

	final Runnable timeoutTask = new SignupTimeoutTask(this);

	public final Handler handler = new SignupHandler(this);
}
