/*
 * Fetches the conversation users of one folder in a chosen sort order and tells listeners when
 * done. getConversationUsers starts a GET intent carrying the sort order, the folder and, only
 * when pageCode is false, a page-code extra. doHandleIntent formats the path from those extras,
 * calls ConversationUsersRequest, notifies the conversation-users content URI and broadcasts the
 * action with its category. No flag mask is checked, so every intent runs the request.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ConversationUsersProvider;
import com.zentafen.android.matchcore.restmethod.ConversationUsersRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;

import java.util.HashMap;

public class ConversationUsersService extends MatchService {

	private static final String TAG = ConversationUsersService.class
			.getSimpleName();

	private static final String GET_PATH = "/conversationusers/sortfilter=%s/folderId=%d";

	private static HashMap<String, String> mPaths = new HashMap<String, String>(
			1);

	private static final HashMap<String, Uri> mNotifyUris = new HashMap<String, Uri>(
			1);

	static {
		mNotifyUris.put("com.zentafen.intent.action.GET",
				ConversationUsersProvider.CONVERSATION_USERS_CONTENT_URI);
		mPaths.put("com.zentafen.intent.action.GET", GET_PATH);

	}

	/**
	 * The flags argument is ignored; this always asks for page code true, sort order date and
	 * folder 1.
	 */
	public static void getConversationUsers(Context context, int flags) {
		getConversationUsers(context, true, "date", 1);
	}

	public static void getConversationUsers(Context context, boolean pageCode,
			String sortOrder, int folder) {
		Intent intent = new Intent(context, ConversationUsersService.class);
		intent.setAction("com.zentafen.intent.action.GET");
		intent.addCategory("com.zentafen.intent.category.CATEGORY_CONVERSATION_USERS");
		intent.putExtra(
				"com.zentafen.intent.extra.EXTRA_SORT_ORDER",
				TextUtils.isEmpty(sortOrder) ? "date"
						: sortOrder);
		intent.putExtra("com.zentafen.intent.extra.FOLDER", folder);
		// Only a false page code is stored, so the presence of this extra alone marks the false
		// case.
		if (!pageCode) {
			intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", pageCode);
		}
		context.startService(intent);
	}

	public ConversationUsersService() {
		super(TAG);
	}

	@Override
	protected void doHandleIntent(Intent intent, Intent result)
			throws MatchException {

		String action = intent.getAction();
		Intent broadCastIntent = new Intent(action)
				.addCategory("com.zentafen.intent.category.CATEGORY_CONVERSATION_USERS");
		String sortOrder = intent
				.getStringExtra("com.zentafen.intent.extra.EXTRA_SORT_ORDER");
		// A missing folder extra means folder 1, matching the default used by the flags-only
		// overload.
		int folderId = intent.getIntExtra("com.zentafen.intent.extra.FOLDER",
				1);
		RequestBase.Method method = RequestBase.Method.GET;

		// Only the GET action has a template. Sort order date and folder 1 give
		// /conversationusers/sortfilter=date/folderId=1.
		String path = mPaths.get(action);
		path = String.format(path, sortOrder, folderId);

		ConversationUsersRequest request = new ConversationUsersRequest(this,
				method, path);
		request.call();
		// Reached only when call() returns without throwing; a MatchException skips both the
		// notification and the broadcast.
		getContentResolver().notifyChange(mNotifyUris.get(action), null);
		sendBroadcast(broadCastIntent);
	}

}
