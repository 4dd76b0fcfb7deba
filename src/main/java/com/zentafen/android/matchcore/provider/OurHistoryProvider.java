/*
 * Declares the OurHistory table name, an authority string and a content URI formed by appending
 * ".ourhistory" to the base URI, registering no matcher paths.
 */
package com.zentafen.android.matchcore.provider;

import android.net.Uri;

public class OurHistoryProvider extends MatchDataProvider
{

	
	static final String TABLE_NAME = "OurHistory";
	
	//Content Provider definitions
	static final String DATA_AUTHORITY = "com.zentafen.android.reachmobile.provider.ourhistory";
	public static final Uri CONTENT_URI = Uri.parse(MatchDataProvider.CONTENT_URI + ".ourhistory");
	
}
