/*
 * Reads daily match data and mirrors it into local providers. A GET stores either one counts
 * object (count call) or every profile in the Payload arrays under the request's pick type. It
 * keeps local ratings and, for wear, fetches full profiles for the saved ids. A PUT only logs, and
 * a DELETE removes the daily match and its profile locally. mForceRefresh decides whether stored
 * data is purged first.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.DailyFiveCounts;
import com.zentafen.android.matchcore.dto.DailyFiveProfile;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.DailyFiveProvider;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.ProviderManager;
import com.zentafen.android.matchcore.sync.ProfileBatchService;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyFiveRequest extends RequestBase<Void>
{
	private static final String TAG = DailyFiveRequest.class.getSimpleName();	

	private boolean mIsCountCall;
	private long mDailyMatchProfileId;
	private boolean mForceRefresh;
	private String mPickType;
	private int mPageNumber;
	private int mPageSize;
	
	private boolean mForWear;
	/**
	 * Static, so it is shared by every instance. Each story GET resets it to empty and, when
	 * mForWear is set, fills it with the comma-joined ids passed to the batch profile fetch.
	 */
	public static String userIdString;
	/**
	 * Filled during a story GET with the id of each saved profile, and only when mForWear is true.
	 */
	private ArrayList<Long> userIdsList = new ArrayList<Long>();
	
	public DailyFiveRequest(Context context, Method method, String path, boolean isCountCall, long dailyMatchProfileId, boolean forceRefresh, String pickType, int pageNumber, int pageSize, boolean usePageCode)
	{
		super(context, method, path, usePageCode);
		
		mIsCountCall = isCountCall;
		mDailyMatchProfileId = dailyMatchProfileId;
		mForceRefresh = forceRefresh;
		mPickType = pickType;
		mPageNumber = pageNumber;
		mPageSize = pageSize;
	}
	
	/**
	 * Same as the first constructor but also sets mForWear, which the first constructor leaves
	 * false.
	 */
	public DailyFiveRequest(Context context, Method method, String path, boolean isCountCall, long dailyMatchProfileId, boolean forceRefresh, String pickType, int pageNumber, int pageSize, boolean usePageCode,boolean isForWear)
	{
		super(context, method, path, usePageCode);
		
		mIsCountCall = isCountCall;
		mDailyMatchProfileId = dailyMatchProfileId;
		mForceRefresh = forceRefresh;
		mPickType = pickType;
		mPageNumber = pageNumber;
		mPageSize = pageSize;
		mForWear = isForWear;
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

		Object result;
		JSONObject payloadObject;
		JSONArray payloadArray;
		JSONObject json;
		String pickType;
		DailyFiveProfile profile;
		DailyFiveCounts counts;

		switch (getMethod()) {					        
		case GET:
		{
			if (mIsCountCall) // Is this a count call?
			{
				// Only the first response object is read for counts; a result without Payload
				// saves nothing and leaves stored counts untouched, even on a forced refresh.
				if (response.hasNext()) 
				{	
					result = response.next();

					if (result instanceof JSONObject)
					{
						payloadObject = (JSONObject) result;

						if (payloadObject.has("Payload"))
						{
							// On a forced refresh, drop all stored counts first
							if (mForceRefresh)
							{
								ProviderManager.purgeAll(getContext(), new DailyFiveCounts());
							}

							// In a count call Payload is a single object, while story calls expect
							// an array under the same key.
							payloadObject = (JSONObject) payloadObject.get("Payload");

							// Create a DailyFiveCounts instance to populate from the payload object
							counts = new DailyFiveCounts();
							counts.restoreFromJson(payloadObject);

							// Persist the returned counts.
							ProviderManager.save(getContext(), counts);
						}
					}
				}			        			        			        		
			} // Is this a story call? 
			else
			{
				boolean purged = false;
				while (response.hasNext())
				{
					json = response.next();
					// Get the payload array from the result
					payloadArray = (JSONArray) json.get("Payload");

					pickType = getPickType();
					
					DailyFiveProfile tmp = new DailyFiveProfile();
					tmp.mPickType = pickType;

					// On a forced refresh, drop all stored profiles of this pick type first
					if (mForceRefresh && !purged)
					{
						// The purged flag limits this to one purge per call, before the first
						// object's profiles are saved, so profiles saved from earlier objects in
						// the same response survive.
						ProviderManager.purgeAll(getContext(), tmp);
						purged = true;
					}

					for (int i = 0; i < payloadArray.length(); i++)
					{
						// Create a DailyFiveProfile instance to populate from the payload object
						profile = new DailyFiveProfile();
						profile.restoreFromJson((JSONObject) payloadArray.get(i));
						profile.mPickType = pickType;
						
						// Position key derived from paging. For example, page 2 with page size 10
						// gives i = 3 the value 2*10 + 3 = 23, so later pages get larger values
						// than earlier ones.
						profile.mCreateTimestamp = mPageNumber*mPageSize + i;
						
						// Keep a locally rated status when it differs from the one returned by G3
						if (profile.mPickType.equalsIgnoreCase("D"))
						{
							DailyFiveProfile tmpProfile;
							tmpProfile = DailyFiveProvider.getLocalProfileByIdAndType(getContext(), profile.mUserId, 2);

							// The server status is replaced only when a local row exists with a
							// non-empty status other than Unrated that differs from the server's,
							// ignoring case. In that case the local status is saved.
							if ( (tmpProfile!=null) && (!TextUtils.isEmpty(tmpProfile.mDailyFiveStatus)))
							{
								if ((!tmpProfile.mDailyFiveStatus.equalsIgnoreCase("Unrated"))) 
								{
									if ((!tmpProfile.mDailyFiveStatus.equalsIgnoreCase(profile.mDailyFiveStatus)))
									{
										MatchLog.Debug(TAG,"local profile status " + tmpProfile.mDailyFiveStatus );
										MatchLog.Debug(TAG,"G3 profile " + profile.mDailyFiveStatus);
										profile.mDailyFiveStatus = tmpProfile.mDailyFiveStatus;
									}
								}
							}
						}
						
						// Ids are collected in save order for the wear batch fetch below.
						if(mForWear){	
							userIdsList.add(profile.mUserId);
						}
						
						// Persist the returned profile.
						ProviderManager.save(getContext(), profile);
					}
				}

				// Reset on every story GET, wear or not, before it is rebuilt from userIdsList.
				userIdString ="";
				if(mForWear)
				{
					for (Long userId : userIdsList) {
						userIdString += userId + ",";
					}
					// Strips the trailing comma. For example, ids 5 and 7 build "5,7," and become
					// "5,7". With no ids the string stays empty and is still passed to the batch
					// fetch.
					if(!TextUtils.isEmpty(userIdString)){
						int length = userIdString.length();
						userIdString = userIdString.substring(0, length -1);
					}
					
					ProfileBatchService.getBatchDmProfilesById(getContext(), userIdString, 0, false);	
				}
			}
			break;
		}
		case PUT:
		{
			// Only the first response object is read, and a PUT changes nothing locally.
			result = response.next();

			if (result instanceof JSONObject)
			{
				payloadObject = (JSONObject) result;

				if (payloadObject.has("Payload"))
				{
					MatchLog.Info(TAG, "PUT response: " + result + " for request " + mPath);
				}
			}

			break;
		}
		case DELETE:
		{
			// Each response object that has Payload calls removeDailyMatchLocally again for the
			// same id and pick type.
			while (response.hasNext()) 
			{	
				result = response.next();

				if (result instanceof JSONObject)
				{
					payloadObject = (JSONObject) result;

					if (payloadObject.has("Payload"))
					{
						removeDailyMatchLocally();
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
	 * Looks the profile up first, then deletes the daily match row for mDailyMatchProfileId and
	 * the request's pick type. The profile is deleted too when found; otherwise an error is
	 * logged.
	 */
	private void removeDailyMatchLocally() throws ClassNotFoundException, InstantiationException, IllegalAccessException 
	{
		//Retrieve the profile from the profiles table
		Profile profile = ProfileProvider.getProfileById(getContext(), mDailyMatchProfileId);

		// Delete the daily match entry of this pick type.
		DailyFiveProfile tmp = new DailyFiveProfile();
		tmp.mUserId = mDailyMatchProfileId;
		tmp.mPickType = getPickType();
		ProviderManager.delete(getContext(), tmp);

		//If we found the profile, delete it from the profiles table as well
		if (profile != null)
		{
			ProfileProvider.deleteProfileById(getContext(), mDailyMatchProfileId);
		}
		//Otherwise, log that the profile could not be found
		else
		{
			MatchLog.Error(TAG, "Could not find profile with id: " + mDailyMatchProfileId);
		}
	}

	private String getPickType()
	{
		return mPickType;
	}
}
