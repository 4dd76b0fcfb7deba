package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.ConnectionProfile;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.ProviderManager;
import com.zentafen.android.matchcore.utility.MatchLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionRequest extends RequestBase<Void>
{
	private static final String TAG = ConnectionRequest.class.getSimpleName();	
	/**
	 * The user id is taken from everything after this text up to the end of the path, so it must
	 * be the last part of the path.
	 */
	private static final String CONNECTION_USER_ID_TEXT = "otherId=";
	private static final int CONNECTION_USER_ID_TEXT_LENGTH = CONNECTION_USER_ID_TEXT.length();

	private boolean mClearCache;
	private int mPageNumber;
	private int mPageSize;

	public ConnectionRequest(Context context, Method method, String path, boolean clearCache, int pageNumber, int pageSize)
	{
		super(context, method, path);

		mClearCache = clearCache;
		mPageNumber = pageNumber;
		mPageSize = pageSize;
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
		ConnectionProfile profile;

		switch (getMethod()) {					        
		case GET:
		{
			boolean purged = false;
			while (response.hasNext())
			{
				result = response.next();
				// Get the payload array from the result
				payloadArray = result.getJSONArray("Payload");

				// The purge runs once, before the first response object's profiles are saved.
				if (mClearCache && !purged)
				{
					ConnectionProfile tmp = new ConnectionProfile();
					ProviderManager.purgeAll(getContext(), tmp);
					purged = true;
				}

				for (int i = 0; i < payloadArray.length(); i++)
				{
					// Create a ConnectionProfile instance to populate from the payload object
					profile = new ConnectionProfile();
					profile.restoreFromJson((JSONObject) payloadArray.get(i));
					
					// Gives an ordering key that runs on across pages. For example, page 2 with
					// page size 20 gives entries 40, 41 and so on, provided page numbers start at
					// 0.
					profile.mCreateTimestamp = mPageNumber*mPageSize + i;
					
					// Persist the returned profile.
					ProviderManager.save(getContext(), profile);
				}
			}
			break;
		}
		case PUT:
		{
			// Nothing
			break;
		}
		case DELETE:
		{
			while (response.hasNext()) 
			{	
				result = response.next();

				if (result instanceof JSONObject)
				{
					JSONObject payloadObject = (JSONObject) result;

					// Only connection deletions update local storage. Other DELETE paths are read
					// and ignored.
					if (payloadObject.has("Payload") && mPath.contains("connections"))
					{
						toggleRemoveConnection(true);
					}
				}
			}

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
	
	/**
	 * The parameter is not read. The profile is saved back unchanged after the connection row is
	 * removed.
	 */
	private void toggleRemoveConnection(boolean blockedFromSearch)  throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		//Get connection id from the uri
		int userIdIndex = mPath.indexOf(CONNECTION_USER_ID_TEXT);
		// Throws NumberFormatException if anything non-numeric follows the id, for example a
		// trailing '/' or a query.
		long userId = Long.parseLong(mPath.substring(userIdIndex + CONNECTION_USER_ID_TEXT_LENGTH));
		
		//Retrieve the profile from the profiles table
		Profile profile = ProfileProvider.getProfileById(getContext(), userId);

		//Delete connection from the connection table. 
		ConnectionProfile tmp = new ConnectionProfile();
		tmp.mUserId = userId;
		ProviderManager.delete(getContext(), tmp);

		//If we found the profile, save it back to the profiles table
		if (profile != null)
		{
			ProfileProvider.save(getContext(), profile);
		}
		//Otherwise, log that the profile could not be found
		else
		{
			MatchLog.Error(TAG, "Could not find profile with id: " + userId);
		}	
	}	
}
