/*
 * Fetches and deletes mutual-match and reverse-match search results through MatchService. The
 * static helpers start the service with a GET or DELETE action plus a category that names which of
 * the two lists is meant. doHandleIntent reads the category to pick the profile DTO class, the
 * search type and the broadcast category, and reads the action to pick the path and HTTP method.
 * After a request it notifies the content URI tied to the category. It broadcasts a result intent
 * whether or not a user was found.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.MutualMatchProfile;
import com.zentafen.android.matchcore.dto.ReverseMatchProfile;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.MutualNReverseMatchesProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.restmethod.MutualNReverseMatchesRequest;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class MutualNReverseMatchesService extends MatchService {
    private static final String TAG = MutualNReverseMatchesService.class.getSimpleName();

    public MutualNReverseMatchesService() {
        super(TAG);
    }

    /**
     * Keyed by category rather than action, because both lists share the same GET and DELETE
     * actions.
     */
    private static final HashMap<String, Uri> mNotifyUris = new HashMap<>(1);
    /**
     * Keyed by action. The GET template's %s receives the slash-separated parameter string from
     * buildParameterString.
     */
    private static HashMap<String, String> mPaths = new HashMap<>(1);

    private static final String GET_PATH = "/profilesearch?data=/%s";

    private static final String DELETE_PATH = "/search/userId=%d";


    private static final String PARAMETER_SORT_BY = "sortby";
    private static final String PARAMETER_SEARCH_TYPE = "searchtype";

    private static final String SEARCH_TYPE_MUTUAL_MATCH = "MutualMatch";
    private static final String SEARCH_TYPE_REVERSE_MATCH = "ReverseMatch";


    static {

        mNotifyUris.put("com.zentafen.intent.category.CATEGORY_MUTUAL_MATCHES_SEARCH", MutualNReverseMatchesProvider.MUTUAL_MATCHES_CONTENT_URI);
        mNotifyUris.put("com.zentafen.intent.category.CATEGORY_REVERSE_MATCHES_SEARCH", MutualNReverseMatchesProvider.REVERSE_MATCHES_CONTENT_URI);

        mPaths.put("com.zentafen.intent.action.GET", GET_PATH);
        mPaths.put("com.zentafen.intent.action.DELETE", DELETE_PATH);
    }

    public static void getMutualMatches(Context context, String sortOrder, int page, int requestedPageSize, int servicePriority) {
        final Intent intent = new Intent(context, MutualNReverseMatchesService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_MUTUAL_MATCHES_SEARCH");
        intent.putExtra("com.zentafen.intent.extra.PAGE", page);
        intent.putExtra("com.zentafen.intent.extra.PAGESIZE", requestedPageSize);
        if(sortOrder!=null){
            intent.putExtra("com.zentafen.intent.extra.EXTRA_SORT_ORDER", sortOrder);
        }

        // Replaces all flags on the intent. doHandleIntent treats the low three bits as the
        // priority and bit 8 as a request for a full profile update.
        intent.setFlags(servicePriority);

        context.startService(intent);
    }

    public static void getReverseMatches(Context context, String sortOrder, int page, int requestedPageSize, int servicePriority) {
        final Intent intent = new Intent(context, MutualNReverseMatchesService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_REVERSE_MATCHES_SEARCH");
        intent.putExtra("com.zentafen.intent.extra.PAGE", page);
        intent.putExtra("com.zentafen.intent.extra.PAGESIZE", requestedPageSize);
        if(sortOrder!=null){
            intent.putExtra("com.zentafen.intent.extra.EXTRA_SORT_ORDER", sortOrder);
        }

        intent.setFlags(servicePriority);

        context.startService(intent);
    }

    public static void deleteFromMutualMatchesSearch(Context context, long userId, int servicePriority) {
        final Intent intent = new Intent(context, MutualNReverseMatchesService.class);
        intent.setAction("com.zentafen.intent.action.DELETE");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_MUTUAL_MATCHES_SEARCH");
        intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
        intent.setFlags(servicePriority);
        // Looks up the cached profile before starting the service so its handle can travel with
        // the intent. When no profile is found, the intent goes without a handle and the result
        // broadcast carries none.
        MiniProfileBase searchProfile = MutualNReverseMatchesProvider.getMMProfileById(context, userId);
        if (searchProfile != null) {
            intent.putExtra("com.zentafen.intent.extra.HANDLE", searchProfile.mHandle);
        }
        context.startService(intent);
    }

    public static void deleteFromReverseMatchesSearch(Context context, long userId, int servicePriority) {
        final Intent intent = new Intent(context, MutualNReverseMatchesService.class);
        intent.setAction("com.zentafen.intent.action.DELETE");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_REVERSE_MATCHES_SEARCH");
        intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
        intent.setFlags(servicePriority);
        MiniProfileBase searchProfile = MutualNReverseMatchesProvider.getRMProfileById(context, userId);
        if (searchProfile != null) {
            intent.putExtra("com.zentafen.intent.extra.HANDLE", searchProfile.mHandle);
        }
        context.startService(intent);
    }

    @Override
    protected void doHandleIntent(Intent intent, Intent result) throws MatchException {

        User user = UserProvider.getUser(getApplicationContext());
        if (user != null) {

            String category=null;
            final String action = intent.getAction();
            // Copies each category onto the incoming result and keeps the last one in category,
            // which later selects the notify URI. The result is replaced on the next line, so only
            // category outlasts this loop.
            for(String cat: intent.getCategories()){
                result.addCategory(cat);
                category = cat;
            }

            // From here the broadcast is a fresh intent with the same action. Its category is
            // added below, and only for the two known categories.
            result = new Intent(action);
            RequestBase.Method method = RequestBase.Method.GET;
            String path = mPaths.get(action);

            int pageNumber = intent.getIntExtra("com.zentafen.intent.extra.PAGE", 0);
            // Page defaults to 0 and page size to 50 when the extras are missing, as they are on
            // DELETE intents, which never set them.
            int pageSize = intent.getIntExtra("com.zentafen.intent.extra.PAGESIZE", 50);
            String sortOrder = intent.getStringExtra("com.zentafen.intent.extra.EXTRA_SORT_ORDER");
            // Mutual is the default DTO class; only the reverse branch changes it.
            String dtoClassName = MutualMatchProfile.class.getName();

            if (intent.hasCategory("com.zentafen.intent.category.CATEGORY_MUTUAL_MATCHES_SEARCH")) {
                dtoClassName = MutualMatchProfile.class.getName();
                result.addCategory("com.zentafen.intent.category.CATEGORY_MUTUAL_MATCHES_SEARCH");

                if ("com.zentafen.intent.action.DELETE".equals(action)) {

                    // The handle saved by deleteFromMutualMatchesSearch is echoed back on the
                    // result so receivers can tell which profile was removed.
                    if (intent.hasExtra("com.zentafen.intent.extra.HANDLE")) {
                        String handle = intent.getStringExtra("com.zentafen.intent.extra.HANDLE");
                        final Bundle extras = new Bundle();
                        extras.putString("com.zentafen.intent.extra.HANDLE", handle);
                        result.putExtras(extras);
                    }

                    // DELETE_PATH is formatted with the root locale; a missing user ID extra
                    // yields "/search/userId=0".
                    path = String.format(Locale.ROOT, DELETE_PATH, intent.getLongExtra("com.zentafen.intent.extra.user.ID", 0));
                    method = RequestBase.Method.DELETE;
                }
                else {
                    // For example, no sort order, page 1 and size 20 fill the template as
                    // "/profilesearch?data=/Page=1/PageSize=20/searchtype=MutualMatch". The
                    // parameter order follows HashMap iteration, so it can differ from this.
                    path = String.format(path, buildParameterString(SEARCH_TYPE_MUTUAL_MATCH, sortOrder, pageNumber, pageSize, this));
                }
            } else if (intent.hasCategory("com.zentafen.intent.category.CATEGORY_REVERSE_MATCHES_SEARCH")) {
                // Mirrors the mutual branch, but with ReverseMatchProfile, the ReverseMatch search
                // type and the handle stored by deleteFromReverseMatchesSearch.
                dtoClassName = ReverseMatchProfile.class.getName();
                result.addCategory("com.zentafen.intent.category.CATEGORY_REVERSE_MATCHES_SEARCH");
                if ("com.zentafen.intent.action.DELETE".equals(action)) {

                    if (intent.hasExtra("com.zentafen.intent.extra.HANDLE")) {
                        String handle = intent.getStringExtra("com.zentafen.intent.extra.HANDLE");
                        final Bundle extras = new Bundle();
                        extras.putString("com.zentafen.intent.extra.HANDLE", handle);
                        result.putExtras(extras);
                    }

                    path = String.format(Locale.ROOT, DELETE_PATH, intent.getLongExtra("com.zentafen.intent.extra.user.ID", 0));
                    method = RequestBase.Method.DELETE;
                }
                else {
                    path = String.format(path,buildParameterString(SEARCH_TYPE_REVERSE_MATCH, sortOrder, pageNumber, pageSize, this));
                }

            }
            // Low three flag bits hold the service priority; only run when none is set
            if ((intent.getFlags() & 7) == 0) {
                // Bit 8 asks for a full user profile update. For example, a servicePriority of 8
                // leaves the low bits clear, so the request runs with this set. A priority of 1
                // skips the request but still broadcasts.
                final boolean requestFullUserProfileUpdate = (intent.getFlags() & 8) != 0;
                final MutualNReverseMatchesRequest mmRequest =
                        new MutualNReverseMatchesRequest(this, method, path, dtoClassName, requestFullUserProfileUpdate, pageNumber, pageSize);
                mmRequest.call();

                // Uses the category kept by the loop above, so the notified URI matches the list
                // that was requested.
                getContentResolver().notifyChange(mNotifyUris.get(category), null);
            }
        } else {
            MatchLog.Error(TAG, "Could not reissue request, User object is null.");
        }

        // When no user was found, this sends the result intent as it was passed in, because the
        // replacement happens only inside the user branch.
        sendBroadcast(result);
    }


    /**
     * Collects the search parameters into a map. sortby is left out entirely when sortOrder is
     * null, while Page, PageSize and searchtype are always present.
     */
    private static String buildParameterString(String searchType, String sortOrder, int page, int pagesize, Context context){
        final HashMap<String, String> parameters = new HashMap<>();

        if(sortOrder!=null)
            parameters.put(PARAMETER_SORT_BY, sortOrder);
        parameters.put("Page", Integer.toString(page));
        parameters.put("PageSize", Integer.toString(pagesize));
        parameters.put(PARAMETER_SEARCH_TYPE, searchType);
        String paramString = buildParameterString(parameters);
        return paramString;
    }

    /**
     * Joins the entries as key=value separated by "/", turning null values into empty text, then
     * drops the trailing slash. For example, {Page=1, PageSize=20} gives "Page=1/PageSize=20" in
     * HashMap order. The only caller supplies at least three entries, so there is always a slash
     * to remove.
     */
    private static String buildParameterString(HashMap<String, String> parameters) {
        final StringBuilder path = new StringBuilder();

        final Iterator keysetIterator = parameters.entrySet().iterator();
        while (keysetIterator.hasNext()) {
            String key = (String) ((Map.Entry) keysetIterator.next()).getKey();
            String value = parameters.get(key);
            if (value == null) {
                value = "";
            }
            path.append(key + "=" + value + "/");
        }
        path.deleteCharAt(path.length() - 1);

        return path.toString();
    }
}
