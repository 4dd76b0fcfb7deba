/*
 * Uploads an ID photo for the signed-in user and reports the outcome through a local broadcast.
 * submitIdForVerification passes a file path as an extra. doHandleIntent loads the current user
 * from UserProvider, hands the file to IdVerificationRequest as a file Uri and broadcasts a
 * success boolean under the ID-verification category.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.IdVerificationRequest;

import java.io.File;
import java.io.FileNotFoundException;

public class IdVerificationService extends MatchService {

	private static final String TAG = IdVerificationService.class.getSimpleName();
	
	public IdVerificationService() {
		super(TAG);
	}
		
	public static void submitIdForVerification(Context context , String photoPath){
		Intent intent=new Intent(context, IdVerificationService.class);
		intent.setAction("com.zentafen.intent.action.POST");
		intent.addCategory("com.zentafen.intent.category.CATEGORY_ID_VERIFICATION");
		intent.putExtra("com.zentafen.intent.extra.ID_IMAGE_PATH", photoPath);	
		context.startService(intent);
	}

	@Override
	protected void doHandleIntent(Intent intent, Intent resultIntent)
			throws MatchException {
		
		User user;
		// Stays false when the file cannot be found, so the broadcast still goes out and reports
		// failure.
		boolean submitSuccess = false;
		String idPhotoPath;
		
		String action=intent.getAction();
		// Built with no component and sent through LocalBroadcastManager, so only receivers
		// registered in this process get it.
		Intent actionIntent=new Intent();
		actionIntent.setAction(intent.getAction());
		
		
		// Any action other than POST does nothing and sends no broadcast.
		if("com.zentafen.intent.action.POST".equals(action)){	
			
			user = UserProvider.getUser(this);
			idPhotoPath = intent.getStringExtra("com.zentafen.intent.extra.ID_IMAGE_PATH");
			
			IdVerificationRequest request;
			
			try {
				// The extra is a file path; the request opens its stream through a file Uri.
				request = new IdVerificationRequest(this, user, Uri.fromFile(new File(idPhotoPath)));
				Boolean success = request.call();
				submitSuccess = success.booleanValue();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			actionIntent.addCategory("com.zentafen.intent.category.CATEGORY_ID_VERIFICATION");
			actionIntent.putExtra("com.zentafen.intent.result.ID_VERIFICATION_SUCCESS",submitSuccess);

			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
			localBroadcastManager.sendBroadcast(actionIntent);
		}		
	
	}
}
