/*
 * Fetches one user's mail folders over REST and stores them through MatchDataProcessor. It then
 * notifies the folder content URI and broadcasts the action with the folders category. getFolders
 * is the only starter and supplies the user id extra, which defaults to 0 when absent.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.dto.Folder;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.FolderProvider;
import com.zentafen.android.matchcore.provider.MatchDataProcessor;
import com.zentafen.android.matchcore.restmethod.FolderRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.Locale;

public class FolderService extends MatchService {
	private final static String TAG=PhotoService.class.getSimpleName();
	public static final String PATH_FOLDERS = "/mailfolders/userid=%d";
	
	
	public static void getFolders(Context context, long userId, int flags) {
		Intent intent=new Intent(context, FolderService.class);
		intent.setAction("com.zentafen.intent.action.GET");
		intent.addCategory("com.zentafen.intent.category.FOLDERS");
		intent.putExtra("com.zentafen.intent.extra.user.ID", userId);

		intent.setFlags(flags);
		context.startService(intent);
	}
	
	public FolderService() {
		super(TAG);
	}

	@Override
	protected void doHandleIntent(Intent intent, Intent resultIntent)
			throws MatchException {
		String action=intent.getAction();
		
		Intent actionIntent=new Intent(action).addCategory("com.zentafen.intent.category.FOLDERS");
		
		long userId=intent.getLongExtra("com.zentafen.intent.extra.user.ID", 0);
		
		// When any bit in mask 0x07 is set, the fetch and the notify are skipped, but the
		// broadcast still goes out.
		if((intent.getFlags()&0x07)==0) {
			// Locale.US keeps the id in ASCII digits whatever the device locale, e.g. user 42
			// gives /mailfolders/userid=42.
			FolderRequest request=new FolderRequest(this,RequestBase.Method.GET, userId, String.format(Locale.US, PATH_FOLDERS, userId));
			
			MatchLog.v(TAG, "FolderService, Id=" + userId + "... about to call");
			request.call();
			for(Folder folder : request.getResults()){
				MatchDataProcessor.processReceivedFolders(this, request.getResults(), true);	
			}
			
			this.getContentResolver().notifyChange(FolderProvider.CONTENT_URI, null);
		}
		
		this.sendBroadcast(actionIntent);
	
	}

}
