/*
 * Fetches conversation users and replaces the local table with them. A GET reads every response
 * object and purges the table before the first object's users are saved. It then restores and
 * saves each Payload element and notifies observers of the conversation users content URI after
 * each object. PUT and DELETE do nothing, other methods are only logged, and the result is always
 * null.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.ConversationUser;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ConversationUsersProvider;
import com.zentafen.android.matchcore.provider.ProviderManager;
import com.zentafen.android.matchcore.utility.MatchLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationUsersRequest extends RequestBase<Void>
{
	private static final String TAG = ConversationUsersRequest.class.getSimpleName();	

	public ConversationUsersRequest(Context context, Method method, String path)
	{
		super(context, method, path);
	}

	@Override
	protected boolean getUseNewMatchApiFlag()
	{
		return false;
	}

	@Override
	protected Void doCall(RequestImpl requestImpl) throws MatchException, ClassNotFoundException, InstantiationException, IllegalAccessException,
	JSONException
	{	
		RequestImpl.ResponseIterator<JSONObject> response = requestImpl.getResponseJSON(mContext);

		JSONObject result;
		JSONArray payloadArray;
		ConversationUser cu;

		switch (getMethod()) {					        
		case GET:
		{
			boolean purged = false;
			while (response.hasNext())
			{
				result = response.next();
				// Get the payload array from the result
				payloadArray = result.getJSONArray("Payload");

				// This blank instance is only passed to purgeAll to select what is purged; each
				// saved user gets its own instance below.
				cu = new ConversationUser();

				// The whole table is replaced once, before the first response object's users are saved.
				if (!purged) {
					ProviderManager.purgeAll(getContext(), cu);
					purged = true;
				}

				for (int i = 0; i < payloadArray.length(); i++)
				{
					// Create a ConversationUser instance to populate from the payload object
					cu = new ConversationUser();
					cu.restoreFromJson((JSONObject) payloadArray.get(i));

					// Persist the returned conversation user.
					ProviderManager.save(getContext(), cu);
				}
				
				// The notification fires after every response object, not only once at the end, so
				// observers can react before later objects are saved.
				getContext().getContentResolver().notifyChange(ConversationUsersProvider.CONVERSATION_USERS_CONTENT_URI, null);
			}
			break;
		}
		case PUT:
		{
			break;
		}
		case DELETE:
		{
			break;
		}
		default:
		{
			MatchLog.Error(TAG, "Did not recognize request method");
			break;
		}		
		} 

		return null;
	}
}
