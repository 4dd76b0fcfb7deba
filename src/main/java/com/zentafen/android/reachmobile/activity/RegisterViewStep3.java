package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.InstallReceiver;
import com.zentafen.android.matchcore.SiteTrackingDetail;
import com.zentafen.android.matchcore.dto.AnalyticsData;
import com.zentafen.android.matchcore.dto.Credentials;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.CredentialsProvider;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.RequestImpl;
import com.zentafen.android.matchcore.sync.AnalyticsService;
import com.zentafen.android.matchcore.utility.Analytics;
import com.zentafen.android.matchcore.utility.CredentialsHelper;
import com.zentafen.android.matchcore.utility.ErrorHandler;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.reachmobile.LoginActivity;
import com.zentafen.android.reachmobile.MatchApplication;
import com.zentafen.android.reachmobile.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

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
		if (pendingHandler != null) {
			pendingHandler.rebind(this);
		}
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
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing() && pendingHandler != null && pendingHandler.step == this) {
			pendingHandler = null;
		}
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
		pendingHandler = (SignupHandler) handler;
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
				LoginActivity.class);
		landingViewIntent.putExtra("selectedOffer",
				selectedOfferId);
		landingViewIntent.putExtra("landingUrl",
				landingUrl);
		// Launch the start screen in a new task, clearing the activities above it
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

	// Handler of the signup request in flight; a recreated screen takes it over.
	private static SignupHandler pendingHandler;

	/**
	 * Runs the signup request away from the UI thread and reports the outcome to the handler: the
	 * server's result bundle, an invalid postal code, or an error message.
	 */
	static class SignupThread extends Thread {
		static final int SIGNUP_SUCCESS = 0;
		static final int SIGNUP_INVALID_POSTAL = 1;
		static final int SIGNUP_ERROR = 2;
		/**
		 * Server error number for a postal code it does not know.
		 */
		static final int INVALID_POSTAL_ERROR = 1002;

		private final Bundle userData;
		private final Handler handler;

		SignupThread(Bundle userData, Handler handler) {
			this.userData = userData;
			this.handler = handler;
		}

		@Override
		public void run() {
			Context context = MatchApplication.getInstance();
			Message message;
			try {
				Bundle result = new SignupRequest(context, userData).call();
				if (result == null) {
					message = handler.obtainMessage(SIGNUP_ERROR, ErrorHandler.getErrorMessage(context, (String) null));
				} else {
					// Stored for the start screen, which signs the new member in with them.
					Credentials credentials = CredentialsHelper.getCredentials(context);
					credentials.mHandle = userData.getString("Handle");
					credentials.mPassword = userData.getString("Password");
					CredentialsProvider.save(context, credentials);
					message = handler.obtainMessage(SIGNUP_SUCCESS, result);
				}
			} catch (MatchException e) {
				message = handler.obtainMessage(e.getNumber() == INVALID_POSTAL_ERROR ? SIGNUP_INVALID_POSTAL : SIGNUP_ERROR,
						ErrorHandler.getErrorMessage(context, e));
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * POST /register with every value collected by the three steps as a form field. The server's
	 * payload comes back as a bundle with UserId, Handle, selected_offer and landing_url.
	 */
	static class SignupRequest extends RequestBase<Bundle> {
		private final Bundle userData;

		SignupRequest(Context context, Bundle userData) {
			super(context, Method.POST, "/register");
			this.userData = userData;
		}

		@Override
		protected boolean getUseNewMatchApiFlag() {
			return false;
		}

		@Override
		protected boolean requiresToken() {
			return false;
		}

		@Override
		protected HttpEntity getHttpEntity() {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			for (String key : userData.keySet()) {
				Object value = userData.get(key);
				if (value != null) {
					params.add(new BasicNameValuePair(key, String.valueOf(value)));
				}
			}
			try {
				return new UrlEncodedFormEntity(params, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}

		@Override
		protected Bundle doCall(RequestImpl request) throws MatchException, JSONException {
			JSONObject payload = request.getResponseJSON(mContext).next().getJSONObject("Payload");
			Bundle result = new Bundle();
			result.putLong("UserId", payload.getLong("UserId"));
			result.putString("Handle", payload.optString("Handle"));
			result.putString("selected_offer", payload.optString("selected_offer"));
			result.putString("landing_url", payload.optString("landing_url"));
			return result;
		}
	}

	/**
	 * Receives the signup outcome on the UI thread: success opens the start screen with the offer,
	 * an unknown postal code asks for another one, anything else shows the server's message.
	 */
	static class SignupHandler extends Handler {
		private RegisterViewStep3 step;
		private final Runnable timeoutTask;

		SignupHandler(RegisterViewStep3 step) {
			this.step = step;
			this.timeoutTask = step.timeoutTask;
		}

		void rebind(RegisterViewStep3 newStep) {
			((SignupTimeoutTask) timeoutTask).step = newStep;
			step = newStep;
		}

		@Override
		public void handleMessage(Message msg) {
			removeCallbacks(timeoutTask);
			if (pendingHandler == this) {
				pendingHandler = null;
			}
			step.removeErrorDialog();
			if (step.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case SignupThread.SIGNUP_SUCCESS:
				step.offerData = (Bundle) msg.obj;
				step.openLanding();
				break;
			case SignupThread.SIGNUP_INVALID_POSTAL:
				showInvalidZip(step, null, (String) msg.obj);
				break;
			default:
				ErrorHandler.showErrorDialog(step, (String) msg.obj, null);
				break;
			}
		}
	}

	/**
	 * Ends the wait when the signup request has not answered in time.
	 */
	static class SignupTimeoutTask implements Runnable {
		private RegisterViewStep3 step;

		SignupTimeoutTask(RegisterViewStep3 step) {
			this.step = step;
		}

		@Override
		public void run() {
			step.removeErrorDialog();
			if (!step.isFinishing()) {
				ErrorHandler.showErrorDialog(step, step.getString(R.string.reach_alert_time_out_message), null);
			}
		}
	}

	/**
	 * Sends the signup again with the postal code typed into the invalid-zip dialog.
	 */
	static class InvalidZipPositiveListener implements DialogInterface.OnClickListener {
		private final RegisterViewStep3 step;
		private final EditText postalInput;

		InvalidZipPositiveListener(RegisterViewStep3 step, EditText postalInput) {
			this.step = step;
			this.postalInput = postalInput;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			step.userData.putString("Postal", postalInput.getText().toString().trim());
			sendCredentials(step, step.userData);
			step.showErrorDialog();
		}
	}

	/**
	 * Closes the invalid-zip dialog and leaves the member on this step.
	 */
	static class InvalidZipNegativeListener implements DialogInterface.OnClickListener {
		private final RegisterViewStep3 step;

		InvalidZipNegativeListener(RegisterViewStep3 step) {
			this.step = step;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			step.handleField.requestFocus();
		}
	}

	/**
	 * Opens a link of the legal text (terms of use, privacy policy) in the browser; with several
	 * links the member picks one.
	 */
	static class LegalLinkClickListener implements View.OnClickListener {
		private final RegisterViewStep3 step;

		LegalLinkClickListener(RegisterViewStep3 step) {
			this.step = step;
		}

		@Override
		public void onClick(View view) {
			CharSequence text = ((TextView) view).getText();
			if (!(text instanceof Spanned)) {
				return;
			}
			final Spanned spanned = (Spanned) text;
			final URLSpan[] links = spanned.getSpans(0, spanned.length(), URLSpan.class);
			if (links.length == 1) {
				openLink(links[0].getURL());
			} else if (links.length > 1) {
				String[] titles = new String[links.length];
				for (int i = 0; i < links.length; i++) {
					titles[i] = spanned.subSequence(spanned.getSpanStart(links[i]), spanned.getSpanEnd(links[i])).toString();
				}
				new AlertDialog.Builder(step).setItems(titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openLink(links[which].getURL());
					}
				}).show();
			}
		}

		private void openLink(String url) {
			step.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
}
