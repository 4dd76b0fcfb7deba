/*
 * Sends a user's report of concern about another member to the server in the background. The two
 * static reportConcern helpers pack the user id, reason code and optional complaint text into a
 * PUT intent for this service. doHandleIntent, run through MatchService, reads those extras back,
 * makes the ReportRequest call and then broadcasts the response intent tagged with the
 * report-concern category.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.ReportRequest;

public class ReportService extends MatchService {
	/** Report concern reason codes */
	public static int ReportConcernReasonEmail = 1;
	/**
	 * Like Email above, each reason is a distinct power of two, so a sum of several reasons can be
	 * split back into its parts.
	 */
	public static int ReportConcernReasonPortrait = 2;
	public static int ReportConcernReasonPhoto = 4;
	public static int ReportConcernReasonMisrepresentation = 8;
	public static int ReportConcernReasonOther = 16;
	public static int ReportConcernReasonLocation = 32;
	public static int ReportConcernReasonScam = 64;
	public static int ReportConcernReasonSolicitation = 128;
	public static int ReportConcernReasonDoesntAdd = 256;
        public static int ReportConcernReasonFraud = 1024;
        public static int ReportConcernReasonAbuse = 2048;

    private static final String TAG = ReportService.class.getSimpleName();

	public static final String EXTRA_USERID = "com.zentafen.intent.extra.USER_ID";
	public static final String EXTRA_REASONCODE = "com.zentafen.intent.extra.REASON_CODE";
	public static final String EXTRA_COMPLAINTTEXT = "com.zentafen.intent.extra.COMPLAINT_TEXT";
	
	/**
	 * Leaves the complaint text extra unset, so the handler reads it as null.
	 */
	public static void reportConcern(Context context, String userId, String reasonCode) {
        MatchIntent intent = new MatchIntent(context, ReportService.class);
        intent.setAction("com.zentafen.intent.action.PUT");
        intent.addCategory("com.zentafen.intent.category.REPORT_CONCERN");
        intent.putExtra(EXTRA_USERID, userId);
        intent.putExtra(EXTRA_REASONCODE, reasonCode);
        context.startService(intent);		
	}
	
	/**
	 * Identical to the overload above except that it also attaches the free-form complaint text.
	 */
	public static void reportConcern(Context context, String userId, String reasonCode, String complaintText) {
        MatchIntent intent = new MatchIntent(context, ReportService.class);
        intent.setAction("com.zentafen.intent.action.PUT");
        intent.addCategory("com.zentafen.intent.category.REPORT_CONCERN");
        intent.putExtra(EXTRA_USERID, userId);
        intent.putExtra(EXTRA_REASONCODE, reasonCode);
        intent.putExtra(EXTRA_COMPLAINTTEXT, complaintText);
        context.startService(intent);		
	}

	public ReportService() {
		super(TAG);
		}
	/**
	 * The response is broadcast only after call returns; a MatchException from the request
	 * propagates out before sendBroadcast, so nothing is broadcast from this method on failure.
	 */
	@Override
	protected void doHandleIntent(Intent intent, Intent response)
			throws MatchException {
        // Adding the category lets receivers filtering on report-concern results pick up the
        // response broadcast.
        response.addCategory("com.zentafen.intent.category.REPORT_CONCERN");
		// The extra holds the reported user's id, which is passed on to ReportRequest as userName.
		final String userName = intent.getStringExtra(EXTRA_USERID);
		final String reasonCode = intent.getStringExtra(EXTRA_REASONCODE);
		final String complaintText = intent.getStringExtra(EXTRA_COMPLAINTTEXT);


		ReportRequest reportRequest = new ReportRequest(this, userName, reasonCode, complaintText);
		reportRequest.call();
		sendBroadcast(response);

	}
}
