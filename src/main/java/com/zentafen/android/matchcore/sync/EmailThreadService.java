/*
 * Turns email-thread operations into explicit intents for this service and, when they arrive, into
 * REST calls through EmailThreadRequest. The static starters pack ids, folders and message text
 * into extras under an action string. doHandleIntent branches on that action, picks an HTTP method
 * and fills a path template looked up in mPaths. After a GET or MOVE call it notifies the message
 * content URI from mNotifyUris and broadcasts; SEND broadcasts the caller-supplied result intent,
 * and TRIGGER_MESSAGE_READ only makes the call. Two starters hand their intent to EmailService
 * instead of this class.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.EmailThreadProvider;
import com.zentafen.android.matchcore.restmethod.EmailThreadRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;

import java.util.HashMap;

public class EmailThreadService extends MatchService {
	private final static String TAG=EmailThreadService.class.getSimpleName();
	/**
	 * Only GET and MOVE have entries, matching the two branches that call notifyChange; a lookup
	 * for any other action returns null.
	 */
	private final static HashMap<String,Uri> mNotifyUris=new HashMap<String, Uri>(1);
	/**
	 * Filled with the other user's id and then the folder id; the page size is fixed in the
	 * template.
	 */
	private static final String GET_PATH = "/emailthread/otheruserid=%d/folderId=%d/pagesize=1000";
	private static final String POST_PATH = "/email";
	/**
	 * Filled with a folder id and then an email header id, e.g. folder 3 and header 500 give
	 * /email/folderid=3/emailheaderid=500.
	 */
	private static final String MOVE_PATH = "/email/folderid=%d/emailheaderid=%d";
	/**
	 * Action string to path template. TRIGGER_MESSAGE_READ shares the folder/header id template
	 * used by MOVE.
	 */
	private static HashMap<String,String> mPaths = new HashMap<String,String>(1);
	/**
	 * Takes the GUID as a string through %s, with the folder id fixed at 1. The SEND branch uses
	 * it only when the notification flag and a GUID are both present.
	 */
	private static final String GET_BY_GUID_PATH = "/email/emailheaderid=%s/folderid=1/excludeemailread=true";
	
	static{
		mNotifyUris.put("com.zentafen.intent.action.GET",EmailThreadProvider.MESSAGE_CONTENT_URI);
		mNotifyUris.put("com.zentafen.intent.action.MOVE",EmailThreadProvider.MESSAGE_CONTENT_URI);
		mPaths.put("com.zentafen.intent.action.GET", GET_PATH);
		mPaths.put("com.zentafen.intent.action.SEND", POST_PATH);
		mPaths.put("com.zentafen.intent.action.MOVE", MOVE_PATH);
		mPaths.put("com.zentafen.intent.action.TRIGGER_MESSAGE_READ", MOVE_PATH);
	}
	
	public EmailThreadService() {
		super(TAG);
	}
	
	/**
	 * Queues a thread fetch; the handler formats GET_PATH with the userid and FOLDER extras, so
	 * these keys must stay in step with what doHandleIntent reads.
	 */
	public static void getEmailThread(Context context, long userId, int flags, int emailFolder) {
		Intent intent=new Intent(context, EmailThreadService.class);
		intent.setAction("com.zentafen.intent.action.GET");
		intent.addCategory("com.zentafen.intent.category.EMAIL");
		intent.putExtra("com.zentafen.intent.extra.FOLDER", emailFolder);
		intent.putExtra("userid", userId);
		intent.putExtra("com.zentafen.intent.extra.PAGE", 1);
		intent.putExtra("com.zentafen.intent.extra.PAGESIZE", 1);
		intent.setFlags(flags);
		context.startService(intent);
	}
	
	/**
	 * Both folders travel in one int array, source first and target second; the MOVE branch reads
	 * only the target at index 1.
	 */
	public static void moveMessage(Context context, long emailHeaderId, int emailFolder, int targetFolder) {
		Intent intent=new Intent(context, EmailThreadService.class);
		intent.setAction("com.zentafen.intent.action.MOVE");
		intent.addCategory("com.zentafen.intent.category.EMAIL");
		intent.putExtra("com.zentafen.intent.extra.FOLDER", new int[]{emailFolder, targetFolder});
		intent.putExtra("com.zentafen.intent.extra.EMAIL", emailHeaderId);
		context.startService(intent);
	}
	
	/**
	 * Leads to a GET on the MOVE_PATH template built from this folder and header id; the parent
	 * header id is passed along to the request.
	 */
	public static void triggerMessageRead(Context context , int emailFolder, long emailHeaderId, 
			long emailThreadParentHeaderId, int flags) {
		Intent intent=new Intent(context, EmailThreadService.class);
		intent.setAction("com.zentafen.intent.action.TRIGGER_MESSAGE_READ");
		intent.addCategory("com.zentafen.intent.category.EMAIL");
		intent.putExtra("com.zentafen.intent.extra.FOLDER", emailFolder);
		intent.putExtra("com.zentafen.intent.extra.EMAIL", emailHeaderId);
		intent.putExtra("com.zentafen.intent.extra.EXTRA_PARENT_EMAIL_HEADER",emailThreadParentHeaderId);
		intent.setFlags(flags);
		context.startService(intent);
	}
	
	/**
	 * Forwards with no handle, so the TO_HANDLE extra is left out.
	 */
	public static void sendMessage(Context context, long toId, String subject, String message,
			boolean saveToDrafts, int originationType, long emailThreadParentHeaderId) {
		sendMessage(context, null, toId, subject, message, saveToDrafts, originationType, emailThreadParentHeaderId);
	}
	
	/**
	 * Forwards with no handle and an origin type of 0.
	 */
	public static void sendMessage(Context context, long toId, String subject, String message, 
			boolean saveToDrafts, long emailThreadParentHeaderId) {
		sendMessage(context, null, toId, subject, message, saveToDrafts, 0, emailThreadParentHeaderId);
	}
	
	/**
	 * Forwards with an origin type of 0.
	 */
	public static void sendMessage(Context context, String toHandle, long toId, String subject, String message, 
			boolean saveToDrafts, long emailThreadParentHeaderId) {
		sendMessage(context, toHandle, toId, subject, message, saveToDrafts, 0, emailThreadParentHeaderId);
	}
	
	public static void sendMessage(Context context, String toHandle, long toId, String subject, String message, 
			boolean saveToDrafts, int originType, long emailThreadParentHeaderId) {
		Intent intent=new Intent(context, EmailThreadService.class);
		intent.setAction("com.zentafen.intent.action.SEND");
		intent.addCategory("com.zentafen.intent.category.EMAIL");
		// A null handle leaves the extra absent; the handler then reads null and copies nothing
		// into the result intent.
		if (toHandle != null)
			intent.putExtra("com.zentafen.intent.extra.TO_HANDLE", toHandle);
		intent.putExtra("com.zentafen.intent.extra.TOID", toId);
		intent.putExtra("android.intent.extra.SUBJECT", subject);
		intent.putExtra("com.zentafen.intent.extra.MESSAGE", message);
		intent.putExtra("com.zentafen.intent.extra.SAVE_TO_DRAFTS", saveToDrafts);
		intent.putExtra("com.zentafen.intent.extra.EMAIL_ORIGIN_TYPE", originType);
		intent.putExtra("com.zentafen.intent.extra.EXTRA_PARENT_EMAIL_HEADER", emailThreadParentHeaderId);
		context.startService(intent);
	}
	
	
	/**
	 * Uses the same SEND action as sendMessage but also passes the draft's header id as the EMAIL
	 * extra, which the handler forwards to the request. A plain send leaves that extra out, so the
	 * handler reads 0. No origin type is set here, so it also reads 0.
	 */
	public static void sendDraftMessage(Context context, long toId, String subject, String message,
			boolean saveToDrafts, long emailHeaderId, long emailThreadParentHeaderId) {
		Intent intent=new Intent(context, EmailThreadService.class);
		intent.setAction("com.zentafen.intent.action.SEND");
		intent.addCategory("com.zentafen.intent.category.EMAIL");
		intent.putExtra("com.zentafen.intent.extra.TOID", toId);
		intent.putExtra("android.intent.extra.SUBJECT", subject);
		intent.putExtra("com.zentafen.intent.extra.MESSAGE", message);
		intent.putExtra("com.zentafen.intent.extra.SAVE_TO_DRAFTS", saveToDrafts);
		intent.putExtra("com.zentafen.intent.extra.EMAIL", emailHeaderId);
		intent.putExtra("com.zentafen.intent.extra.EXTRA_PARENT_EMAIL_HEADER", emailThreadParentHeaderId);
		context.startService(intent);
	}
	
	
	/**
	 * Unlike the other starters, this targets EmailService rather than this class, with the
	 * notification extra set to false.
	 */
	public static void getMessage(Context context ,int emailFolder, long emailHeaderId, 
			long emailThreadParentHeaderId, int flags) {
		Intent intent=new Intent(context, EmailService.class);
		intent.setAction("com.zentafen.intent.action.GET");
		intent.addCategory("com.zentafen.intent.category.EMAIL");
		intent.putExtra("com.zentafen.intent.extra.FOLDER", emailFolder);
		intent.putExtra("com.zentafen.intent.extra.EMAIL", emailHeaderId);
		intent.putExtra("com.zentafen.intent.extra.EXTRA_PARENT_EMAIL_HEADER", emailThreadParentHeaderId);
		intent.putExtra("com.zentafen.intent.extra.user.EXTRA_FOR_NOTIFICATION",false);
		intent.setFlags(flags);
		context.startService(intent);
	}
	
	/**
	 * Also targets EmailService; the message is named by its GUID and the notification extra is
	 * true.
	 */
	public static void getMessageByGuid(Context context ,int emailFolder, String emailGuid, 
			long emailThreadParentHeaderId, int flags) {
		Intent intent=new Intent(context, EmailService.class);
		intent.setAction("com.zentafen.intent.action.GET");
		intent.addCategory("com.zentafen.intent.category.EMAIL");
		intent.putExtra("com.zentafen.intent.extra.FOLDER", emailFolder);
		intent.putExtra("com.zentafen.intent.extra.EMAIL_GUID", emailGuid);
		intent.putExtra("com.zentafen.intent.extra.EXTRA_PARENT_EMAIL_HEADER", emailThreadParentHeaderId);	
		intent.putExtra("com.zentafen.intent.extra.user.EXTRA_FOR_NOTIFICATION",true);		
		intent.setFlags(flags);
		context.startService(intent);
	}
	
	/**
	 * One if/else chain handles every action, and any action other than MOVE, SEND and
	 * TRIGGER_MESSAGE_READ takes the final GET branch. Each branch formats its template before
	 * constructing the request.
	 */
	@Override
	protected void doHandleIntent(Intent intent, Intent resultIntent)
			throws MatchException {
		String action=intent.getAction();
		// Read once up front; only the SEND branch consults it.
		String emailGuid = null;
		if(intent.hasExtra("com.zentafen.intent.extra.EMAIL_GUID")){
			emailGuid = intent.getStringExtra("com.zentafen.intent.extra.EMAIL_GUID");
		}
		
		if("com.zentafen.intent.action.MOVE".equals(action)){
			// A move is sent as DELETE against the target folder's path.
			RequestBase.Method method = RequestBase.Method.DELETE;
			int[] folders = intent.getIntArrayExtra("com.zentafen.intent.extra.FOLDER");
			long emailHeaderId = intent.getLongExtra("com.zentafen.intent.extra.EMAIL",0);
			String path = mPaths.get(action);			
			// The array needs at least two entries, and moveMessage always supplies two. Example:
			// [1, 3] with header 500 gives /email/folderid=3/emailheaderid=500.
			path = String.format(path, folders[1], emailHeaderId);
			
			EmailThreadRequest request = new EmailThreadRequest(this, method, path);
			request.call();

			// Runs only after call returns, so observers of the message URI reload once the server
			// has answered. If call throws, neither the notify nor the broadcast happens.
			this.getContentResolver().notifyChange(mNotifyUris.get(action), null);
			this.sendBroadcast(resultIntent);
			
		}else if("com.zentafen.intent.action.SEND".equals(action)){
			RequestBase.Method method = RequestBase.Method.POST;
			String path = mPaths.get(action);
			// The POST switches to GET_BY_GUID_PATH only when the notification flag is true and a
			// GUID was read. None of this class's SEND starters set either extra, so their
			// messages post to /email.
			if(intent.getBooleanExtra("com.zentafen.intent.extra.user.EXTRA_FOR_NOTIFICATION", false) && emailGuid != null) {
				path = GET_BY_GUID_PATH;
				path = String.format(path, emailGuid);
			}
			String toHandle=intent.getStringExtra("com.zentafen.intent.extra.TO_HANDLE");
			// Defaults to true when absent, which is the case for every starter in this class.
			boolean logPageCode = intent.getBooleanExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", true);
			// A null or empty handle is not copied into the result intent.
			if(toHandle!=null && toHandle.length()>0)
				resultIntent.putExtra("com.zentafen.intent.extra.TO_HANDLE", toHandle);
			long toId = intent.getLongExtra("com.zentafen.intent.extra.TOID", 0);
			String subject = intent.getStringExtra("android.intent.extra.SUBJECT");
			String message = intent.getStringExtra("com.zentafen.intent.extra.MESSAGE");
			boolean saveToDrafts = intent.getBooleanExtra("com.zentafen.intent.extra.SAVE_TO_DRAFTS", false);
			// Echoed into the result intent under the EMAIL_SAVE_TO_DRAFTS key rather than the
			// request's key.
			resultIntent.putExtra("com.zentafen.intent.extra.EMAIL_SAVE_TO_DRAFTS", saveToDrafts);
			long emailHeaderId = intent.getLongExtra("com.zentafen.intent.extra.EMAIL", 0);
			long emailThreadParentHeaderId = intent.getLongExtra("com.zentafen.intent.extra.EXTRA_PARENT_EMAIL_HEADER", 0);
			int originationType = intent.getIntExtra("com.zentafen.intent.extra.EMAIL_ORIGIN_TYPE", 0);
			
			EmailThreadRequest request = new EmailThreadRequest(this, method, path, toId, subject, 
					message, saveToDrafts, emailHeaderId, originationType, emailThreadParentHeaderId, logPageCode);
			
			request.call();
			// Broadcasts the caller-supplied result intent rather than a new action intent; no
			// content URI is notified for SEND.
			this.sendBroadcast(resultIntent);
			
		}else if("com.zentafen.intent.action.TRIGGER_MESSAGE_READ".equals(action)){
			// The folder defaults to 1 when absent.
			int emailFolder=intent.getIntExtra("com.zentafen.intent.extra.FOLDER", 1);
			String path = mPaths.get(action);			
			long emailHeaderId = intent.getLongExtra("com.zentafen.intent.extra.EMAIL", 0L);		
			// Example: folder 1 and header 77 give /email/folderid=1/emailheaderid=77, requested
			// with GET.
			path = String.format(path, emailFolder, emailHeaderId);			
			RequestBase.Method method = RequestBase.Method.GET;
			boolean logPageCode = intent.getBooleanExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", true);
			long toId = intent.getLongExtra("com.zentafen.intent.extra.TOID", 0);
			String subject = intent.getStringExtra("android.intent.extra.SUBJECT");
			String message = intent.getStringExtra("com.zentafen.intent.extra.MESSAGE");
			long emailThreadParentHeaderId = intent.getLongExtra("com.zentafen.intent.extra.EXTRA_PARENT_EMAIL_HEADER", 0L);
			int originationType = intent.getIntExtra("com.zentafen.intent.extra.EMAIL_ORIGIN_TYPE", 0);
			// saveToDrafts is fixed to false. triggerMessageRead sets no TOID, subject or message,
			// so these read as 0 and null.
			EmailThreadRequest request = new EmailThreadRequest(this, method , path,
					toId, subject, message, false, emailHeaderId, originationType,emailThreadParentHeaderId, logPageCode);
			
			// No notifyChange or broadcast follows in this branch.
			request.call();
		}else{			
			RequestBase.Method method = RequestBase.Method.GET;
			// The broadcast is a fresh intent with the action and the email-thread category, and
			// it carries the target user id rather than the incoming extras.
			Intent actionIntent=new Intent(action).addCategory("com.zentafen.intent.category.CATEGORY_EMAIL_THREAD");
			int emailFolder=intent.getIntExtra("com.zentafen.intent.extra.FOLDER", 1);
			// userid and the folder both default to 1 when absent.
			long userId=intent.getLongExtra("userid", 1);
			actionIntent.putExtra("targetUserId", userId);
			String path = mPaths.get(action);			
			// Example: user 42 and folder 1 give
			// /emailthread/otheruserid=42/folderId=1/pagesize=1000.
			path = String.format(path, userId, emailFolder);
			EmailThreadRequest request = new EmailThreadRequest(this, method, path);
			request.call();
			this.getContentResolver().notifyChange(mNotifyUris.get(action), null);
			this.sendBroadcast(actionIntent);
		}
	}
}
