/*
 * Turns the JSON lines of a profile-list response into local provider writes, or applies removals
 * and block flags for PUT and DELETE calls. doCall pulls each line from the RequestImpl JSON
 * iterator, which has already thrown a MatchServerException for any line carrying an error node,
 * then branches first on the HTTP method and then on substrings of mPath. GET handle lookups only
 * fill mResults; other GETs build a mDtoClassName instance per row by reflection, stamp page and
 * ordering values, save it and collect its user id. After a GET, the collected ids are joined into
 * the static userIdString and, for plain profile paths, passed to ProfileBatchService.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.enums.LikesSentProfile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.ProviderManager;
import com.zentafen.android.matchcore.sync.ProfileBatchService;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for handling search requests.
 * 
 * 
 */
public class SearchRequest extends RequestBase<Void> {
	private static final String TAG = SearchRequest.class.getSimpleName();
	private static final String SEARCH_HANDLE_TEXT = "handle=";
	private static final String SEARCH_ACTION_TEXT = "action=";
	private static final String SEARCH_USER_ID_TEXT = "userId=";
	private static final String FAVORITES_USER_ID_TEXT = "otherId=";
	private static final String WINK_USER_ID_TEXT = "otherUserID=";
	private static final int SEARCH_HANDLE_TEXT_LENGTH = SEARCH_HANDLE_TEXT.length();
	private static final int SEARCH_ACTION_TEXT_LENGTH = SEARCH_ACTION_TEXT.length();
	private static final int SEARCH_USER_ID_TEXT_LENGTH = SEARCH_USER_ID_TEXT.length();
	private static final int FAVORITES_USER_ID_TEXT_LENGTH = FAVORITES_USER_ID_TEXT.length();
	private static final int WINK_USER_ID_TEXT_LENGTH = WINK_USER_ID_TEXT.length();
	private static final String LIKES_SENT_TEXT = "likessent";

	private int mPageNumber;
	private int mPageSize;

	// results collected for handle lookups
	private ArrayList<MiniProfileBase> mResults;
	/**
	 * Static, so one value is shared by every SearchRequest; each GET in doCall resets it and then
	 * rebuilds it from that request's ids.
	 */
	public static String userIdString;
	/**
	 * Per instance, and it accumulates ids across every line of one response, not just one page.
	 */
	private ArrayList<Long> userIdsList = new ArrayList<Long>();
	private String mDtoClassName;
	private boolean mForceRefresh;
	
	/**
	 * Initializes a new instance of the SearchRequest class.
	 * 
	 * @param method
	 *            The HTTP method to use.
	 * @param path
	 *            The path of the request.
	 * @param newDtoClassName
	 *            The fully qualified class name of the MiniProfileBase
	 *            implementation to use.
	 */

	public SearchRequest(Context context, Method method, String path, String newDtoClassName,
			boolean forceRefresh,int pageNumber,int pageSize,boolean logPageCode) {
		super(context, method, path,logPageCode);
		
		// Handle lookups keep page number, page size and force-refresh at their defaults of zero
		// and false, so they never purge the provider or stamp page values.
		if (!mPath.contains(SEARCH_HANDLE_TEXT)) {
			mPageNumber = pageNumber;
			mPageSize = pageSize;	
			mForceRefresh = forceRefresh;
		}
		
		mDtoClassName = newDtoClassName;
		
		// This is done in any case so we clear out all our temp results.
		mResults = new ArrayList<MiniProfileBase>();
	}

	public ArrayList<MiniProfileBase> getResults() {
		return mResults;
	}

	/**
	 * Implements
	 * {@link com.zentafen.android.matchcore.restmethod.RequestBase#getUseNewMatchApiFlag()}
	 */
	@Override
	protected boolean getUseNewMatchApiFlag() {
		return false;
	}

	/**
	 * Implements
	 * {@link com.zentafen.android.matchcore.restmethod.RequestBase#doCall(com.zentafen.android.matchcore.restmethod.RequestImpl)}
	 */
	@Override
	protected Void doCall(RequestImpl request)
			throws MatchException, IllegalAccessException,
			InstantiationException, ClassNotFoundException, JSONException {
		// Each line of the body must parse to a JSONObject; otherwise the iterator throws
		// MatchCommException.
		RequestImpl.ResponseIterator<JSONObject> responseJSON = request
				.getResponseJSON(mContext);

		Class<?> classForName;
		MiniProfileBase mp;
		
		//process the responses
		switch (getMethod()) {

		case GET: {
			// Declared outside the loop so that a response spread over several lines purges the
			// provider at most once.
			boolean purged = false;
			while (responseJSON.hasNext()) {
						
				if(mPath.contains(SEARCH_HANDLE_TEXT)){
					Object next = responseJSON.next();
					if (next instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) next;
						if (jsonObject.has("Payload")) {
							// mDtoClassName must name a MiniProfileBase subclass with a public
							// no-argument constructor, or newInstance and the cast fail.
							classForName = Class.forName(mDtoClassName);
							mp = (MiniProfileBase) classForName.newInstance();
							mp.restoreFromJson((JSONObject) jsonObject.get("Payload"));
							// adding search results to the list
							mResults.add(mp);
						}
					}
				} else if (mPath.contains(LIKES_SENT_TEXT)) {
					
					JSONObject jsonObject = responseJSON.next();
					JSONObject jsonPayload = jsonObject.getJSONObject("Payload");
					// Likes-sent lines nest rows under Payload.Results, each row holding a Profile
					// object and a Likes array.
					JSONArray jsonResults = jsonPayload.getJSONArray("Results");
					
					// When refreshing, all cached rows for the DTO type are purged once, before the
					// first response line is saved.
					if (mForceRefresh && !purged)
					{		
						classForName = Class.forName(mDtoClassName);
						mp = (MiniProfileBase) classForName.newInstance();
						
						//one time cleanout of the provider
						ProviderManager.purgeAll(getContext(), mp);
						purged = true;
					}	
					
					//save the payload
					for (int index = 0; index < jsonResults.length(); index++) {
						classForName = Class.forName(mDtoClassName);
						// On this path the DTO class must also be a LikesSentProfile, or the cast
						// throws ClassCastException.
						LikesSentProfile likesSentProfile = (LikesSentProfile) classForName.newInstance();
						likesSentProfile.restoreFromJson(
								((JSONObject)jsonResults.get(index)).getJSONObject("Profile"), 
								((JSONObject)jsonResults.get(index)).getJSONArray("Likes"));
						userIdsList.add(likesSentProfile.mUserId);
						likesSentProfile.mPageNumber = mPageNumber;
						//this is a hack to keep the list of profiles restored sequentially
						likesSentProfile.mCreateTimestamp = (mPageNumber*mPageSize+index);
						MatchLog.Debug(TAG,"mHandle : "+likesSentProfile.mHandle+" TS : "+likesSentProfile.mCreateTimestamp);
						ProviderManager.save(getContext(), likesSentProfile);
					}					
				
				} else {
					
					JSONObject jsonObject = responseJSON.next();
					// On this path Payload must be a JSON array of profile objects.
					JSONArray jsonArray = (JSONArray) jsonObject.get("Payload");
					
					if (mForceRefresh && !purged)
					{		
						classForName = Class.forName(mDtoClassName);
						mp = (MiniProfileBase) classForName.newInstance();
						
						//one time cleanout of the provider
						ProviderManager.purgeAll(getContext(), mp);
						purged = true;
					}

					// Saving the search result in SQlite DB
					for (int index = 0; index < jsonArray.length(); index++) {
						classForName = Class.forName(mDtoClassName);
						mp = (MiniProfileBase) classForName.newInstance();
						mp.restoreFromJson((JSONObject) jsonArray.get(index));
						userIdsList.add(mp.mUserId);
						mp.mPageNumber = mPageNumber;
						//this is a hack to keep the list of profiles restored sequentially
						mp.mCreateTimestamp = (mPageNumber*mPageSize+index);
						MatchLog.Debug(TAG,"mHandle : "+mp.mHandle+" TS : "+mp.mCreateTimestamp);
						ProviderManager.save(getContext(), mp);
					}
				}			
			}
			
			userIdString = "";
			// Each id is followed by a comma, so ids 5 and 7 give "5,7," before trimming.
			for (Long l : userIdsList)
				userIdString += l + ",";
			// The empty check skips trimming when no rows were saved, since substring(0, -1) would
			// throw.
			if (!TextUtils.isEmpty(userIdString)) {
				String tempStr = userIdString;
				int strLen = tempStr.length();
				// strLen - 1 is the position of the trailing comma added above
				userIdString = tempStr.substring(0, strLen - 1);
			}

			// only profile? calls that don't use the WFM or WVM cache fetch the full profiles by id
			if (mPath.contains("profile?") && !mPath.contains("WVM") && !mPath.contains("WFM")
				&& !mPath.contains("wvm") && !mPath.contains("wfm")
				&& !TextUtils.isEmpty(userIdString)) {
				// The checks are case-sensitive, hence both upper- and lower-case cache markers
				// are tested; nothing is fetched when no ids were collected.
				ProfileBatchService.getBatchProfilesById(getContext(), userIdString, 0, false);
			}

			
			break;
		}	

		case PUT: {
			
			Object obj;
			while (responseJSON.hasNext()) {
				obj = responseJSON.next();
				if (obj instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) obj;
					if (jsonObject.has("Payload")){
						if (mPath.contains("search")){
							// PUT on a search path restores a profile to search, so the
							// blocked-from-search flag is cleared; the matching DELETE sets it.
							toggleRemoveRestoreFromSearch(false);
						}					
					}
				}
			}
			break;
		}	
		
		case DELETE: {
			
			while (responseJSON.hasNext()) {
				JSONObject jsonObject = responseJSON.next();			
				if (jsonObject.has("Payload")) {
					
					if (mPath.contains("search")){
						toggleRemoveRestoreFromSearch(true);				
					} 
					else if (mPath.contains("favorite")){
						toggleRemoveFavoritesOrWinks(true, "favorite");
					}
					else if (mPath.contains("wink")){
						toggleRemoveFavoritesOrWinks(true, "wink");
					}
					else
					{
						// Takes everything after "handle=" to the end of the path; for a path
						// ending "handle=bob" the handle is "bob".
						int searchIndex = mPath.indexOf(SEARCH_HANDLE_TEXT);
						String handle = mPath.substring(searchIndex + SEARCH_HANDLE_TEXT_LENGTH);
						Profile p = ProfileProvider.getProfileByHandle(this.getContext(), handle);
					
						if (null != p) {
							
							// Checking for block profile request
							int blockActionIndex = mPath.indexOf(SEARCH_ACTION_TEXT);
							// Reads the single character right after "action="; "A" in either case
							// marks the profile blocked from contact, and any other character
							// unblocks it.
							String action = mPath.substring(blockActionIndex + SEARCH_ACTION_TEXT_LENGTH, blockActionIndex + SEARCH_ACTION_TEXT_LENGTH + 1);
							if (action.equalsIgnoreCase("A")){
								p.mBlockedFromContact = true;
							} else {
								p.mBlockedFromContact = false;
							}
						
							ProfileProvider.save(getContext(), p);
						} 
						else 
						{
							MatchLog.Error(TAG, "Could not find profile with handle: " + handle);
						}
					}	
				}
			}
			
			break;
		}
		
		default:
			MatchLog.Error(TAG, "Did not recognize request method");
		}
		
		return null;
	}
	
	/**
	 * Reads the id from everything after "userId=" to the end of the path, so "search?userId=42"
	 * gives 42, and a non-numeric tail throws NumberFormatException. The cached list row is
	 * deleted using a fresh DTO whose only set field is the user id; the full profile is then
	 * updated only if one is found for that id.
	 */
	private void toggleRemoveRestoreFromSearch( boolean flag  )
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		
		int searchIndex = mPath.indexOf(SEARCH_USER_ID_TEXT);
		String handle = mPath.substring(searchIndex + SEARCH_USER_ID_TEXT_LENGTH);
		long userId = Long.parseLong(handle);
		
		Profile p = ProfileProvider.getProfileById(this.getContext(), userId);
		//part 1: remove the profile from the cached list
		Class<?> classForName = Class.forName(mDtoClassName);
		MiniProfileBase searchList = (MiniProfileBase) classForName.newInstance();
		searchList.mUserId = userId;
		ProviderManager.delete(this.getContext(), searchList);
	
		//part 2: update the blockedFromSearch flag
		if (p != null) {
			p.mBlockedFromSearch = flag;
		
			ProfileProvider.save(this.getContext(), p);
		} else {
			MatchLog.Error(TAG, "Could not find profile with id: " + userId);		
		} 
	}

	/**
	 * Picks the id parameter by command: "otherId=" for favorites and "otherUserID=" for winks,
	 * each read to the end of the path. Any other command leaves the id at 0. The flag argument is
	 * not read here; deletion happens in every case.
	 */
	private void toggleRemoveFavoritesOrWinks( boolean flag, String cmd  )
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		
		long userId = 0;
		if (cmd.equalsIgnoreCase("favorite")) {			
			int searchIndex = mPath.indexOf(FAVORITES_USER_ID_TEXT);
			String handle = mPath.substring(searchIndex + FAVORITES_USER_ID_TEXT_LENGTH);
			userId = Long.parseLong(handle);
		} 
		else if (cmd.equalsIgnoreCase("wink")) {	
			int searchIndex = mPath.indexOf(WINK_USER_ID_TEXT);
			String handle = mPath.substring(searchIndex + WINK_USER_ID_TEXT_LENGTH);
			userId = Long.parseLong(handle);
		}
		
		Class<?> classForName = Class.forName(mDtoClassName);
		MiniProfileBase searchList = (MiniProfileBase) classForName.newInstance();
		searchList.mUserId = userId;
		ProviderManager.delete(this.getContext(), searchList);
		
	}
	
	/**
	 * Implements
	 * {@link com.zentafen.android.matchcore.restmethod.RequestBase#requiresToken()}
	 */
	@Override
	protected boolean requiresToken() {
		// The match is case-sensitive, so only paths containing "Spotlight" exactly are reported
		// as needing no token.
		return !(mPath.contains("Spotlight"));
	}
}
