/*
 * Sends profile search, lookup, delete, restore and block requests to the server on the service
 * side and tells listeners when they finish. Each static helper packs one action, exactly one
 * category and some extras into an intent, stores the caller's priority as the intent flags, and
 * starts this service. doHandleIntent then reads the category and action and chooses a REST path,
 * a result class and an HTTP method. It may call SearchRequest, then notifies the content URI that
 * mNotifyUris maps to the category and broadcasts returnIntent. Nothing happens at all unless a
 * current user profile is stored.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.SearchProfile;
import com.zentafen.android.matchcore.dto.WhoFavoritedMeProfile;
import com.zentafen.android.matchcore.dto.WhoViewedMeProfile;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.ProfileProvider;
import com.zentafen.android.matchcore.provider.SearchProvider;
import com.zentafen.android.matchcore.restmethod.RequestBase;
import com.zentafen.android.matchcore.restmethod.SearchRequest;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.SiteCode;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * All request handling runs in the overridden doHandleIntent; the static methods below only build
 * and start intents.
 */
public class SearchService extends MatchService {

    /**
     * Filled with the handle string exactly as given; the handle is not URL-encoded before it is
     * formatted in.
     */
    private static final String LOAD_BY_HANDLE_PATH = "/profile/handle=%s";

    /**
     * Placeholders in order: the key=value parameter string, the order-by extra, ViewedMe or
     * FavoredMe, the page number and the page size.
     */
    private static final String PROFILES_PATH = "/profile/%s/orderBy=%s/type=%s/page=%d/pagesize=%d";

    /**
     * The parameter string goes after a '/' inside the data query value, for example
     * /profile?data=/Gender=1/Seeking=2/...
     */
    private static final String SEARCH_PATH = "/profile?data=/%s";

    /**
     * Sent as the value of the type parameter in every My Matches search.
     */
    private static final String SEARCH_ONE_WAY = "OneWay";

    /**
     * Shared by deletes from Who Viewed Me and Who Favorited Me, and by both delete and restore in
     * the search category; only the HTTP method chosen in doHandleIntent tells them apart. It is
     * always formatted with Locale.ROOT, so the digits of the ID stay ASCII.
     */
    private static final String DELETE_PATH = "/search/userId=%d";

    /**
     * The first placeholder is A for a DELETE action and R otherwise; the second is the handle.
     */
    private static final String BLOCK_PATH = "/profile/action=%s/handle=%s";

    /**
     * Lowercase keys like this one sit in the same map as capitalized keys such as Gender, and
     * each key is sent exactly as spelled.
     */
    public static final String SEARCH_PROFILE_PARAMETER_EDU = "edu";

    private static final String SEARCH_PROFILE_PARAMETER_EXERCISEFREQUENCY = "exercisefrequency";

    private static final String SEARCH_PROFILE_PARAMETER_FROMFEET = "fromfeet";

    private static final String SEARCH_PROFILE_PARAMETER_FROMINCH = "frominch";

    private static final String SEARCH_PROFILE_PARAMETER_ONLINE = "online";

    private static final String SEARCH_PROFILE_PARAMETER_PHOTO = "photo";

    private static final String SEARCH_PROFILE_PARAMETER_POSTAL = "postal";

    private static final String SEARCH_PROFILE_PARAMETER_TOFEET = "tofeet";

    private static final String SEARCH_PROFILE_PARAMETER_TOINCH = "toinch";

    private static final String SEARCH_PROFILE_PARAMETER_TYPE = "type";

    /**
     * Used for logging purposes.
     */
    private static final String TAG = SearchService.class.getSimpleName();

    /**
     * Filled once in the static block and only read after that. MY_MATCHES, PROFILE and SEARCH
     * share one URI, so a change in any of them notifies the same observers.
     */
    private static final HashMap<String, Uri> mNotifyUris = new HashMap<String, Uri>();

    /**
     * A map of search service intent categories mapped to the uri which
     * listener clients should be waiting on for changes to the underlying data.
     */
    static {
        mNotifyUris.put("com.zentafen.intent.category.MY_MATCHES",
                SearchProvider.SEARCH_CONTENT_URI);
        mNotifyUris.put("com.zentafen.intent.category.PROFILE",
                SearchProvider.SEARCH_CONTENT_URI);
        mNotifyUris.put("com.zentafen.intent.category.WHOS_VIEWED_ME",
                SearchProvider.WVM_CONTENT_URI);
        mNotifyUris.put("com.zentafen.intent.category.WHOS_FAVORITED_ME",
                SearchProvider.WFM_CONTENT_URI);
        mNotifyUris.put("com.zentafen.intent.category.SEARCH",
                SearchProvider.SEARCH_CONTENT_URI);
        // Blocking and unblocking a contact notifies the profile provider's URI, not a search URI.
        mNotifyUris.put("com.zentafen.intent.category.CONTACT",
                ProfileProvider.PROFILE_CONTENT_URI);
    }

    /**
     * Take the mapped HashMap and build a string to delimit the values by.
     *
     * @param parameters
     * @return Build a string as key=value/key=value/...
     */
    private static String buildParameterString(HashMap<String, String> parameters) {
        // The map must have at least one entry: with an empty map the trailing-slash removal calls
        // deleteCharAt(-1), which throws StringIndexOutOfBoundsException. Example: {Gender=1,
        // Seeking=2} yields Gender=1/Seeking=2.
        StringBuilder path = new StringBuilder();

        // HashMap iteration order is unspecified, so the pairs in the result do not come in a
        // fixed order.
        for (Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> param = iterator.next();
            String paramKey = param.getKey();
            String paramValue = parameters.get(paramKey);
            // A null value becomes empty, so a null profile field is sent as "Miles=" rather than
            // "Miles=null".
            if (paramValue == null) paramValue = "";
            path.append(paramKey + "=" + paramValue + "/");
        }

        // remove last '/'
        path.deleteCharAt(path.length() - 1);

        return path.toString();
    }

    /**
     * Method overload to build query parameter list. In this usage, the user
     * profile supplies most, but not even, all of the query parameters.
     *
     * @param profile    contains user parameters to add to query
     * @param pageNumber indicates the page number of results to load
     * @param pageSize   indicates the size of the page to load
     * @return a valid parameter string for the Search request
     */
    private static String buildParameterString(Profile profile, int pageNumber, int pageSize,
                                               Context context) {
        // create hash map and add all of the parameters to it
        HashMap<String, String> parameters = new HashMap<String, String>();
        // ServerData turns gender and seeking into server integers; the Seeking value depends on
        // both the gender and the seeking fields.
        parameters.put("Gender", Integer.toString(ServerData.getGenderValue(profile.mGender)));
        parameters.put("Seeking", Integer.toString(ServerData.getSeekingValue(profile.mGender, profile.mSeeking)));
        parameters.put("LAge", Integer.toString(profile.mLAge));
        parameters.put("UAge", Integer.toString(profile.mUAge));

        int siteCode = SiteCode.getSiteCode();
        // The postal code is picked in order: the seek postal code, then the profile's own postal
        // code, and either one only when the site code is 1. Failing both, an empty
        // UseCurrentLocation is set to "true". The last two branches write the changed profile
        // back through saveFilterProfile, so building the string also changes the stored filter
        // settings.
        if (!TextUtils.isEmpty(profile.mSeekPostalCode) && siteCode == 1) {
            parameters.put("postal", URLEncoder.encode(profile.mSeekPostalCode));
        } else if (!TextUtils.isEmpty(profile.mPostalCode) && siteCode == 1) {
            parameters.put("postal", URLEncoder.encode(profile.mPostalCode));
            //and save the location in the seeking profile
            profile.mSeekPostalCode = profile.mPostalCode;
            ProfileProvider.saveFilterProfile(context, profile);
        } else if (TextUtils.isEmpty(profile.mSeekUseCurrentLocation)) {
            // Set only when empty; an existing value such as "false" is kept and sent as it is.
            profile.mSeekUseCurrentLocation = "true";
            ProfileProvider.saveFilterProfile(context, profile);
        }

        // Sent in every case, even when postal is also set.
        parameters.put("UseCurrentLocation", profile.mSeekUseCurrentLocation);
        parameters.put("Miles", profile.mMiles);

        parameters.put(SEARCH_PROFILE_PARAMETER_TYPE, SEARCH_ONE_WAY);

        parameters.put(SEARCH_PROFILE_PARAMETER_PHOTO, profile.mSeekPhotoOnly);

        // Height
        parameters.put(SEARCH_PROFILE_PARAMETER_FROMFEET, Integer
                .toString(profile.mLHeightFt));
        // Heights are ints, so all four height parameters are always present; a zero height is
        // sent as 0, never left empty.
        parameters.put(SEARCH_PROFILE_PARAMETER_FROMINCH, Integer
                .toString(profile.mLHeightIn));
        parameters.put(SEARCH_PROFILE_PARAMETER_TOFEET, Integer
                .toString(profile.mUHeightFt));
        parameters.put(SEARCH_PROFILE_PARAMETER_TOINCH, Integer
                .toString(profile.mUHeightIn));

        // Page and PageSize go into the data string, and doHandleIntent also passes them to
        // SearchRequest on their own.
        parameters.put("Page", Integer.toString(pageNumber));
        parameters.put("PageSize", Integer.toString(pageSize));

        // Online
        parameters.put(SEARCH_PROFILE_PARAMETER_ONLINE, profile.mSeekOnlineNow);

        // Marital status
        parameters.put("Marital", profile.mSeekMarital);

        parameters.put("BodyType", profile.mSeekBodyType);

        parameters.put("Ethnic", profile.mSeekEthnic);

        // Education
        parameters.put(SEARCH_PROFILE_PARAMETER_EDU, profile.mSeekEducation);

        // Income
        parameters.put("Income", profile.mSeekIncome);

        // Smoker/Drinker/Religion
        parameters.put("Drink", profile.mSeekDrink);

        parameters.put("Smoke", profile.mSeekSmoke);

        parameters.put("Religion", profile.mSeekReligion);

        // Kids
        parameters.put("haskids", profile.mSeekHasKids);

        parameters.put("WantKids", profile.mSeekWantKids);

        // Political View
        parameters.put("PoliticalView", profile.mSeekPoliticalView);
        parameters.put(SEARCH_PROFILE_PARAMETER_EXERCISEFREQUENCY, profile.mSeekExerciseHabits);
        parameters.put("OrderBy", profile.mSeekOrderBy);

        parameters.put("CountryCode", String.valueOf(profile.mCountryCode));
        // StateCode and CityCode are sent only when the site code is not 1, the reverse of the
        // postal condition above; CountryCode is always sent.
        if (SiteCode.getSiteCode() != 1)
        {
            parameters.put("StateCode", String.valueOf(profile.mStateCode));
            parameters.put("CityCode", String.valueOf(profile.mCityCode));
        }

        // set up string with all parameters to return
        return buildParameterString(parameters);
    }

    /**
     * This overload passes logPageCode=false, so the LOG_PAGE_CODE extra is put as false. The
     * handler treats a missing extra as true.
     */
    public static void getMyMatches(Context context, int pageNumber, int pageSize, int priority) {
        getMyMatches(context, pageNumber, pageSize, priority, false);
    }

    /**
     * The search criteria come from the stored filter profile when the intent is handled, not from
     * this call. priority becomes the intent flags, which doHandleIntent masks: if any of the bits
     * 1, 2 or 4 is set, the server call is skipped, and bit 8 is passed to SearchRequest as a
     * boolean.
     */
    public static void getMyMatches(Context context, int pageNumber, int pageSize, int priority,
                                    boolean logPageCode) {
        Intent intent = new Intent(context, SearchService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.MY_MATCHES");
        intent.putExtra("com.zentafen.intent.extra.PAGE", pageNumber);
        intent.putExtra("com.zentafen.intent.extra.PAGESIZE", pageSize);

        if (!logPageCode) {
            intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", false);
        }
        intent.setFlags(priority);
        context.startService(intent);

    }

    /**
     * PROFILE is the only category whose server results are put into the reply broadcast.
     */
    public static void getProfileByHandle(Context context, String handle, int priority) {

        Intent intent = new Intent(context, SearchService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.PROFILE");
        intent.putExtra("com.zentafen.intent.extra.HANDLE", handle);
        intent.setFlags(priority);
        context.startService(intent);
    }

    /**
     * Same as the long form with logPageCode=false.
     */
    public static void getWhosViewedMe(Context context, String orderBy, int pageNumber, int pageSize,
                                       int priority) {
        getWhosViewedMe(context, orderBy, pageNumber, pageSize, priority, false);
    }

    /**
     * orderBy is put into PROFILES_PATH verbatim; if the extra is null it is formatted as the text
     * null.
     */
    public static void getWhosViewedMe(Context context, String orderBy, int pageNumber, int pageSize,
                                       int priority, boolean logPageCode) {
        Intent intent = new Intent(context, SearchService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.WHOS_VIEWED_ME");
        intent.putExtra("com.zentafen.intent.extra.ORDER_BY", orderBy);
        intent.putExtra("com.zentafen.intent.extra.PAGE", pageNumber);
        intent.putExtra("com.zentafen.intent.extra.PAGESIZE", pageSize);

        if (!logPageCode) {
            intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", false);
        }
        intent.setFlags(priority);
        context.startService(intent);
    }

    public static void getWhosFavoritedMe(Context context, String orderBy, int pageNumber, int pageSize,
                                          int priority) {
        getWhosFavoritedMe(context, orderBy, pageNumber, pageSize, priority, false);
    }

    /**
     * Differs from getWhosViewedMe only in the category, which makes the handler choose type
     * FavoredMe and WhoFavoritedMeProfile.
     */
    public static void getWhosFavoritedMe(Context context, String orderBy, int pageNumber, int pageSize,
                                          int priority, boolean logPageCode) {
        Intent intent = new Intent(context, SearchService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.WHOS_FAVORITED_ME");
        intent.putExtra("com.zentafen.intent.extra.ORDER_BY", orderBy);
        intent.putExtra("com.zentafen.intent.extra.PAGE", pageNumber);
        intent.putExtra("com.zentafen.intent.extra.PAGESIZE", pageSize);

        if (!logPageCode) {
            intent.putExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", false);
        }
        intent.setFlags(priority);
        context.startService(intent);
    }

    /**
     * The server path uses only userId. The handle is read from the cached WFM row and, when that
     * row exists, is sent back in the reply broadcast.
     */
    public static void deleteFromWFM(Context context, long userId, int priority) {
        Intent intent = new Intent(context, SearchService.class);
        intent.setAction("com.zentafen.intent.action.DELETE");
        intent.addCategory("com.zentafen.intent.category.WHOS_FAVORITED_ME");
        intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
        intent.setFlags(priority);
        // attach the cached profile's handle when it is known
        MiniProfileBase base = SearchProvider.getWFMProfileById(context, userId);
        if (base != null) {
            intent.putExtra("com.zentafen.intent.extra.HANDLE", base.mHandle);
        }
        context.startService(intent);
    }

    /**
     * Same as deleteFromWFM, but the handle comes from the WVM cache.
     */
    public static void deleteFromWVM(Context context, long userId, int priority) {
        Intent intent = new Intent(context, SearchService.class);
        intent.setAction("com.zentafen.intent.action.DELETE");
        intent.addCategory("com.zentafen.intent.category.WHOS_VIEWED_ME");
        intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
        intent.setFlags(priority);
        // attach the cached profile's handle when it is known
        MiniProfileBase base = SearchProvider.getWVMProfileById(context, userId);
        if (base != null) {
            intent.putExtra("com.zentafen.intent.extra.HANDLE", base.mHandle);
        }
        context.startService(intent);
    }

    /**
     * The SEARCH category with the DELETE action sends an HTTP DELETE to DELETE_PATH with this ID.
     */
    public static void deleteFromSearch(Context context, long userId, int priority) {
        Intent intent = new Intent(context, SearchService.class);
        intent.setAction("com.zentafen.intent.action.DELETE");
        intent.addCategory("com.zentafen.intent.category.SEARCH");
        intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
        intent.setFlags(priority);
        // attach the cached profile's handle when it is known
        MiniProfileBase base = SearchProvider.getSearchProfileById(context, userId);
        if (base != null) {
            intent.putExtra("com.zentafen.intent.extra.HANDLE", base.mHandle);
        }
        context.startService(intent);
    }

    /**
     * Uses the same path as deleteFromSearch; the RESTORE action switches the method to PUT. No
     * handle is attached, so the reply carries none.
     */
    public static void restoreToSearch(Context context, long userId, int priority) {
        Intent intent = new Intent(context, SearchService.class);
        intent.setAction("com.zentafen.intent.action.RESTORE");
        intent.addCategory("com.zentafen.intent.category.SEARCH");
        intent.putExtra("com.zentafen.intent.extra.user.ID", userId);
        intent.setFlags(priority);
        context.startService(intent);
    }

    /**
     * Formats BLOCK_PATH with A and sends an HTTP DELETE. The handle extra is always put, so the
     * broadcast carries it back even when it is null.
     */
    public static void blockFromContact(Context context, String userHandle, int priority) {
        Intent intent = new Intent(context, SearchService.class);
        intent.setAction("com.zentafen.intent.action.DELETE");
        intent.addCategory("com.zentafen.intent.category.CONTACT");
        intent.putExtra("com.zentafen.intent.extra.HANDLE", userHandle);
        intent.setFlags(priority);
        context.startService(intent);
    }

    /**
     * Formats R but still sends an HTTP DELETE, so the action letter in the path, not the method,
     * tells a block from an unblock.
     */
    public static void unblockFromContact(Context context, String userHandle, int priority) {
        Intent intent = new Intent(context, SearchService.class);
        intent.setAction("com.zentafen.intent.action.RESTORE");
        intent.addCategory("com.zentafen.intent.category.CONTACT");
        intent.putExtra("com.zentafen.intent.extra.HANDLE", userHandle);
        intent.setFlags(priority);
        context.startService(intent);
    }


    public SearchService() {
        super(TAG);
    }

    /**
     * Returns without a notification or broadcast when no current user profile is stored. If
     * SearchRequest.call throws MatchException, the exception leaves this method before the
     * notification and the broadcast below.
     */
    @Override
    protected void doHandleIntent(Intent intent, Intent returnIntent) throws MatchException {
        // get current user profile to build up path
        Profile currentProfile = ProfileProvider
                .getCurrentUserProfile(SearchService.this);
        if (null == currentProfile) {
            return;
        }

        // process intents for profile search
        // extract action, path and whether the request should be logged
        String action = intent.getAction();
        String resultCategory = null;

        String path;
        String objectClassName;
        String searchProfileClassName = SearchProfile.class.getName();
        RequestBase.Method method = RequestBase.Method.GET;

        // Every static helper adds exactly one category, so resultCategory ends up as that
        // category. It is also copied to returnIntent so receivers can filter the broadcast.
        for (String category : intent.getCategories()) {
            returnIntent.addCategory(category);
            resultCategory = category;
        }

        path = null;
        objectClassName = null;

        // When an extra is absent, as in PROFILE, DELETE and RESTORE intents, these default to
        // logging on, page 0 and page size 50.
        boolean logPageCode = intent.getBooleanExtra("com.zentafen.intent.extra.LOG_PAGE_CODE", true);
        int pageNumber = intent.getIntExtra("com.zentafen.intent.extra.PAGE", 0);
        int pageSize = intent.getIntExtra("com.zentafen.intent.extra.PAGESIZE", 50);

        // for my matches, get list of profiles
        if (intent
                .hasCategory("com.zentafen.intent.category.MY_MATCHES")) {

            Profile filterProfile = ProfileProvider.getFilterProfile(this);

            // A missing filter profile is re-initialized and read again; the second read is used
            // without another null check.
            if (filterProfile == null) {
                MatchLog.Error(TAG, "Filter Profile is null. Re-initializing the filter profile.");
                ProfileProvider.initFilterProfile(this);
                filterProfile = ProfileProvider.getFilterProfile(this);
            }

            // Example: parameters LAge=25 and UAge=35 give /profile?data=/LAge=25/UAge=35/...,
            // with the pairs in map iteration order.
            path = String.format(SEARCH_PATH, buildParameterString(filterProfile, pageNumber,
                    pageSize, this));

            objectClassName = searchProfileClassName;
        }

        // else for a specific profile load, get the profile
        else if (intent
                .hasCategory("com.zentafen.intent.category.PROFILE")) {
            path = String.format(LOAD_BY_HANDLE_PATH,
                    intent.getStringExtra("com.zentafen.intent.extra.HANDLE"));
            objectClassName = searchProfileClassName;
        }

        // else for viewed or favorited me, get list of profiles
        else if (intent
                .hasCategory("com.zentafen.intent.category.WHOS_VIEWED_ME")
                || intent
                .hasCategory("com.zentafen.intent.category.WHOS_FAVORITED_ME")) {
            // Only Gender and Seeking, taken from the current user's profile rather than the
            // filter profile.
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters
                    .put("Gender", Integer.toString(ServerData.getGenderValue(currentProfile.mGender)));
            parameters.put("Seeking", Integer.toString(ServerData.getSeekingValue(currentProfile.mGender, currentProfile.mSeeking)));

            // A delete ignores the parameters and the order-by and targets the user ID alone; a
            // missing ID is formatted as 0.
            if ("com.zentafen.intent.action.DELETE".equals(action)) {
                path = String.format(Locale.ROOT, DELETE_PATH,
                        intent.getLongExtra("com.zentafen.intent.extra.user.ID", 0L));
            } else {
                // Example: order-by X, page 2, size 50 for WHOS_VIEWED_ME gives
                // /profile/Gender=1/Seeking=2/orderBy=X/type=ViewedMe/page=2/pagesize=50, where
                // the two pairs may come in either order.
                path = String.format(PROFILES_PATH,
                        buildParameterString(parameters),
                        intent.getStringExtra("com.zentafen.intent.extra.ORDER_BY"),
                        intent.hasCategory("com.zentafen.intent.category.WHOS_VIEWED_ME") ? "ViewedMe"
                                : "FavoredMe", pageNumber, pageSize);
            }

            // The result class follows the category, for a delete as well.
            if (intent.hasCategory("com.zentafen.intent.category.WHOS_VIEWED_ME")) {
                objectClassName = WhoViewedMeProfile.class.getName();
            } else {
                objectClassName = WhoFavoritedMeProfile.class.getName();
            }
        } else if (intent.hasCategory("com.zentafen.intent.category.SEARCH")) {

            // Delete and restore share this path; the method set below tells them apart.
            path = String.format(Locale.ROOT, DELETE_PATH, intent.getLongExtra("com.zentafen.intent.extra.user.ID", 0L));
            objectClassName = searchProfileClassName;
        } else if (intent.hasCategory("com.zentafen.intent.category.CONTACT")) {
            // objectClassName stays null for CONTACT, so SearchRequest gets no result class.
            path = String.format(BLOCK_PATH,
                    "com.zentafen.intent.action.DELETE".equals(action) ? "A" : "R",
                    intent.getStringExtra("com.zentafen.intent.extra.HANDLE"));
        }

        // The handle is copied to returnIntent only for DELETE actions, so a restore's broadcast
        // carries no handle.
        if ("com.zentafen.intent.action.DELETE".equals(action)) {
            if (intent.hasExtra("com.zentafen.intent.extra.HANDLE")) {
                String userHandle = intent.getStringExtra("com.zentafen.intent.extra.HANDLE");
                Bundle bundle = new Bundle();
                bundle.putString("com.zentafen.intent.extra.HANDLE", userHandle);
                returnIntent.putExtras(bundle);
            }

            method = RequestBase.Method.DELETE;
        }
        else if ("com.zentafen.intent.action.RESTORE".equals(action)) {
            if (intent.hasCategory("com.zentafen.intent.category.CONTACT")) {
                method = RequestBase.Method.DELETE;
            } else {
                method = RequestBase.Method.PUT;
            }
        }

        // only call the server when none of the low three flag bits are set
        if ((intent.getFlags() & 7) == 0) {

            // Flag bit 8 becomes the boolean argument; the page values are the ones read above,
            // defaults included.
            SearchRequest serverCallRequest = new SearchRequest(this,
                    method,
                    path,
                    objectClassName,
                    (intent.getFlags() & 8) != 0,
                    pageNumber, pageSize, logPageCode);
            serverCallRequest.call();

            // Other categories put no results into the broadcast.
            if (null != resultCategory
                    && resultCategory
                    .equalsIgnoreCase("com.zentafen.intent.category.PROFILE")) {
                returnIntent
                        .putExtra("com.zentafen.intent.extra.EXTRA_SEARCH_PROFILES",
                                serverCallRequest.getResults());
            }
        }

        // This notification runs whether or not the flags skipped the server call.
        Uri notifyUri = mNotifyUris.get(resultCategory);
        if (null != notifyUri) {
            getContentResolver().notifyChange(notifyUri, null);
        }

        sendBroadcast(returnIntent);
    }
}
