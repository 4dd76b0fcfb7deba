/*
 * Handles three operations on a cached list of profiles whose DTO class is named at run time. GET
 * saves each payload entry as that class, then asks ProfileBatchService for the full profiles of
 * the saved IDs. PUT and DELETE with a Payload remove one user from the list and set its
 * search-block flag. DELETE without a Payload sets a contact-block flag from an action letter in
 * the path. Parameters are read out of mPath by searching for fixed key prefixes such as handle=
 * and userId=.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.ProviderManager;
import com.zentafen.android.matchcore.sync.ProfileBatchService;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MutualNReverseMatchesRequest extends RequestBase<Void> {
    private static final String TAG = MutualNReverseMatchesRequest.class.getSimpleName();
    private static final String SEARCH_HANDLE_TEXT = "handle=";
    private static final String SEARCH_ACTION_TEXT = "action=";
    private static final String SEARCH_USER_ID_TEXT = "userId=";

    /**
     * These lengths are used to skip past each key prefix when slicing its value out of mPath.
     */
    private final static int SEARCH_HANDLE_TEXT_LENGTH = SEARCH_HANDLE_TEXT.length();
    private final static int SEARCH_ACTION_TEXT_LENGTH = SEARCH_ACTION_TEXT.length();
    private final static int SEARCH_USER_ID_TEXT_LENGTH = SEARCH_USER_ID_TEXT.length();

    private boolean mForceRefresh;
    /**
     * A fully qualified class name loaded with Class.forName. It must name a MiniProfileBase
     * subclass with an accessible no-argument constructor, or doCall throws.
     */
    private String mDtoClassName;
    private ArrayList<MiniProfileBase> mResults;
    /**
     * Rebuilt on each GET response. Because it is public and static, readers see the last value
     * written by any instance.
     */
    public static String userIdString;
    private int mPageNumber;
    private int mPageSize;
    /**
     * Only grows and is never cleared, so each response's ID string also includes IDs from earlier
     * responses in the same call.
     */
    private ArrayList<Long> userIdsList = new ArrayList<Long>();

    public MutualNReverseMatchesRequest(Context context, Method method, String path,
                                        String newDtoClassName, boolean forceRefresh, int pageNumber, int pageSize) {
        super(context, method, path);

        mPageNumber = pageNumber;
        mPageSize = pageSize;
        mForceRefresh = forceRefresh;
        mDtoClassName = newDtoClassName;
        mResults = new ArrayList<>();
    }

    public ArrayList<MiniProfileBase> getResults() {
        return mResults;
    }

    protected boolean getUseNewMatchApiFlag(){
        return false;
    }

    @Override
    protected Void doCall(RequestImpl connection) throws MatchException,
            IllegalAccessException, InstantiationException, ClassNotFoundException, JSONException {
        RequestImpl.ResponseIterator<JSONObject> responses = connection.getResponseJSON(mContext);
        switch (getMethod()) {
            case GET: {
                boolean purged = false;
                while (responses.hasNext()) {
                    JSONObject jsonResult = responses.next();
                    // Payload must be a JSON array; any other type fails the cast.
                    JSONArray payLoadArray = (JSONArray) jsonResult.get("Payload");

                    // With forceRefresh set, rows of the DTO class are purged once, before
                    // anything is saved. The throwaway instance tells ProviderManager which kind
                    // of rows to purge.
                    if (mForceRefresh && !purged) {

                        Class aClass = Class.forName(mDtoClassName);
                        MiniProfileBase mpb = (MiniProfileBase) aClass.newInstance();
                        ProviderManager.purgeAll(getContext(), mpb);
                        purged = true;
                    }

                    for (int i = 0; i < payLoadArray.length(); i++) {
                        Class aClass = Class.forName(mDtoClassName);
                        MiniProfileBase mpb = (MiniProfileBase) aClass.newInstance();

                        mpb.restoreFromJson((JSONObject) payLoadArray.get(i));
                        mpb.mPageNumber = mPageNumber;
                        // Uses the same position formula as the sent-likes list: page 1 with size
                        // 25 puts index 4 at 1*25+4 = 29.
                        mpb.mCreateTimestamp = (mPageNumber * mPageSize) + i;
                        MatchLog.Debug(TAG, "mHandle : " + mpb.mHandle + " TS : " + mpb.mCreateTimestamp);

                        userIdsList.add(mpb.mUserId);
                        ProviderManager.save(getContext(), mpb);
                    }
                    // Example: IDs 7, 12 and 30 build "7,12,30," and the trailing comma is then
                    // cut to give "7,12,30". With no IDs, the string stays empty and is not
                    // trimmed.
                    userIdString = "";
                    for (Long id : userIdsList) {
                        userIdString += id + ",";
                    }
                    if (!TextUtils.isEmpty(userIdString)) {
                        int indexPosition = userIdString.length();
                        userIdString = userIdString.substring(0, indexPosition - 1);
                    }
                    // The batch fetch is skipped only when this response's payload is empty, even
                    // if the ID string still holds IDs from earlier responses.
                    if (payLoadArray.length() > 0) {
                        ProfileBatchService.getBatchProfilesById(getContext(), userIdString, 0, false);
                    }
                }
                break;
            }
            case PUT:{
                while(responses.hasNext()) {
                    Object result = responses.next();
                    // Only paths containing "search" with a Payload response clear the search
                    // block; other PUT responses are read and ignored.
                    if (result instanceof JSONObject && ((JSONObject) result).has("Payload") && mPath.contains("search")) {
                        toggleRemoveRestoreFromSearch(false);
                }

                }
                break;
            }
            case DELETE: {
                while (responses.hasNext()) {
                    JSONObject result = responses.next();
                    if (result != null) {
                        // A Payload means the user is removed from the list and marked as blocked
                        // from search; continue skips the contact-block handling.
                        if (result.has("Payload")) {
                            toggleRemoveRestoreFromSearch(true);
                            continue;
                        }
                        // No payload: apply the contact block action to the profile named in the path
                        int handleIndex = mPath.indexOf(SEARCH_HANDLE_TEXT);
                        // Everything after handle= up to the end of the path is taken as the
                        // handle, so handle must be the last parameter. If the key is absent,
                        // indexOf gives -1 and the slice starts at index 6.
                        String handle = mPath.substring(handleIndex + SEARCH_HANDLE_TEXT_LENGTH);
                        Profile profile = ProfileProvider.getProfileByHandle(getContext(), handle);
                        if (profile != null) {
                            int actionIndex = mPath.indexOf(SEARCH_ACTION_TEXT);
                            // Only the one character after action= is read. "A" in either case
                            // sets the block, and any other letter clears it. Example:
                            // action=a&handle=x yields "a", so the profile is blocked.
                            String action = mPath.substring(actionIndex + SEARCH_ACTION_TEXT_LENGTH,
                                    actionIndex + SEARCH_ACTION_TEXT_LENGTH + 1);
                            profile.mBlockedFromContact = action.equalsIgnoreCase("A");
                            ProfileProvider.save(getContext(), profile);
                        } else {
                            MatchLog.Error(TAG, "Could not find profile with handle: " + handle);
                        }
                    }
                }
                break;
            }
            default:
                MatchLog.Error(TAG, "Did not recognize request method");
                break;
        }
        return null;

    }
    /**
     * Everything after userId= up to the end of mPath is parsed as a long, so userId must be the
     * last parameter; a non-numeric tail throws NumberFormatException. The cached list entry is
     * deleted by user ID whether or not a full Profile is found, and only the Profile gets the
     * search flag.
     */
    private void toggleRemoveRestoreFromSearch(boolean shouldBlockFromSearch) throws ClassNotFoundException, InstantiationException, IllegalAccessException {

        int userIdIndex = mPath.indexOf(SEARCH_USER_ID_TEXT);
        long userId = Long.parseLong(mPath.substring(userIdIndex + SEARCH_USER_ID_TEXT_LENGTH));
        Profile profile = ProfileProvider.getProfileById(getContext(), userId);

        Class aClass = Class.forName(mDtoClassName);
        MiniProfileBase mpb = (MiniProfileBase) aClass.newInstance();
        mpb.mUserId = userId;
        ProviderManager.delete(getContext(),mpb);

        if (profile != null) {
            profile.mBlockedFromSearch = shouldBlockFromSearch;
            ProfileProvider.save(getContext(), profile);
        } else {
            MatchLog.Error(TAG, "Could not find profile with id: " + userId);
        }

    }
}
