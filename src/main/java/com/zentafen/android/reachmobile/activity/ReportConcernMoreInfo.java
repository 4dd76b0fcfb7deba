/*
 * Shows the explanatory page about reporting a concern, opened from the report screen's learn-more
 * button. It only sets up its layout, toolbar and the shared report title, and holds no state.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zentafen.android.reachmobile.R;

public class ReportConcernMoreInfo extends MatchActivity
{
	
	public static void start(final Activity activity, final int requestCode)
	{
		Intent intent = new Intent(activity, ReportConcernMoreInfo.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.report_concern_more);

		super.onCreate(savedInstanceState);
		
		// As on the report screen, the layout's toolbar is installed only when no action bar
		// exists yet.
		if (getSupportActionBar() == null)
		{
			final Toolbar toolbar = (Toolbar)findViewById(R.id.match_toolbar);
			setSupportActionBar(toolbar);
		}
		setTitle(R.string.REPORT_CONCERN);
	}

	@Override
	public void onHeaderClick(View v)
	{
	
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
		return "ReportConcernMoreInfo";
	}
}
