/*
 * Reads the Type and Url query parameters of a parcelable URI extra, fetches the image with
 * ImageRequest and passes the result to MatchDataProcessor, then broadcasts the bare action.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.MatchDataProcessor;
import com.zentafen.android.matchcore.restmethod.ImageRequest;

/**
 * Fetches one image described by the query parameters of the URI extra and stores it in the Image table.
 */
public class ImageService extends MatchService {

	private static String TAG=ImageService.class.getSimpleName();
	
	public ImageService() {
		super(TAG);
	}

	@Override
	protected void doHandleIntent(Intent intent, Intent resultIntent) throws MatchException {
		String action=intent.getAction();
		Uri uri=intent.getParcelableExtra("com.zentafen.intent.extra.URI");
		Intent actionIntent=new Intent(action);
		// Any bit in mask 0x07 skips the fetch, but the broadcast is still sent.
		if((intent.getFlags()&0x07)==0) {
			String temp=uri.getQueryParameter("Type");
			int type=0;
			if (!TextUtils.isEmpty(temp))
				type=Integer.parseInt(temp);
			temp=uri.getQueryParameter("Url");
			if (TextUtils.isEmpty(temp)) {}
			ImageRequest ir = new ImageRequest(this,temp,type);
			MatchDataProcessor.processReceivedImage(this, ir.call());
		}
		this.sendBroadcast(actionIntent);
	}

}
