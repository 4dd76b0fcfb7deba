/*
 * Loads a region list through a cached GET: countries when no parent is given, states for a
 * country parent and cities for a state parent. The parent picks the URL path and the expected
 * region type, and both are handed to Region.parseRegions along with the JSON response. For
 * country lists the result is then reshaped by site code: kept as is, cut down to one country, or
 * reordered so the device locale's country comes first.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.cache.HttpCache;
import com.zentafen.android.matchcore.dto.Region;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.SiteCode;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionsRequest extends CachedRequestBase<ArrayList<Region>> {

    private static final String TAG              = RegionsRequest.class.getSimpleName();
    private static final String COUNTRIES_PATH   = "/region";
    private static final String STATES_PATH      = COUNTRIES_PATH + "/countryCode=%d";
    /**
     * Both placeholders take integers, country code first. For example, a state with code 5 under
     * country 12 gives "/region/countryCode=12/stateCode=5".
     */
    private static final String CITIES_PATH      = STATES_PATH + "/stateCode=%d";

    /**
     * Region type this request returns; 1 means countries and is the default when no subtype is
     * found.
     */
    private int mType;
    private Region mParent;

    public RegionsRequest(HttpCache cache, Context context) {
        this(cache, null, context);
    }

    public RegionsRequest(HttpCache cache, Region parent, Context context) {
        // The path is worked out in a static helper because the super call needs it before the
        // instance fields exist.
        super(cache, context, Method.GET, getPath(parent));
        mType = getRegionType(parent);
        mParent = parent;
    }

    @Override
    protected ArrayList<Region> doCall(RequestImpl client) throws MatchException,
                                                                  IllegalAccessException, InstantiationException,
                                                                  ClassNotFoundException, JSONException {
        ArrayList<Region> regions;

        switch (getMethod()) {
            case GET:
                RequestImpl.ResponseIterator<JSONObject> response = client.getResponseJSON(mContext);
                regions = Region.parseRegions(mType, mParent, response);

                // Only country lists (type 1) are reshaped; state and city lists keep the server's
                // order.
                if (getRegionType() == 1) {
                    switch (SiteCode.getSiteCode()) {
                        case 1:
                            break;
                        case 3:
                            // Only the country with code 109 is offered on this site
                            Region japan = getCountryWithCode(109, regions);
                            // If no country has code 109, the full list is kept.
                            if(japan != null) {
                                regions.clear();
                                regions.add(japan);
                            }
                            break;
                        default: // Other sites
                            // For example, with a device locale whose country is FR, the region
                            // with ISO2 FR moves to index 0 and the others keep their relative
                            // order. When there is no match, the list is left untouched.
                            moveCountryToTopWithIso2(Locale.getDefault().getCountry(), regions);
                            break;
                    }
                }
                break;
            default:
                // Non-GET methods give an empty list rather than null.
                regions = new ArrayList<Region>();
                MatchLog.Error(TAG, "Could not recognize request method");
        }

        return regions;
    }

    @Override
    protected boolean requiresToken() {
        // Region lists need no user token, so the base sends an Authorization header without one.
        return false;
    }

    @Override
    protected boolean getUseNewMatchApiFlag() {
        return false;
    }

    @Override
    protected String addSiteCodeToUrl (String path){
        // Unlike the base, no site code is added to the URL.
        return path;
    }

    public Region getParent() {
        return mParent;
    }

    public int getRegionType() {
        return mType;
    }

    private static String getPath(Region region) {
        String path = COUNTRIES_PATH;

        // A country parent (type 1) yields the states path, and a state parent (type 2) yields the
        // cities path, which also needs the state's parent country. Any other case, including a
        // state with no parent, falls back to the countries path.
        if (region != null) {
            switch (region.getType()) {
                case 1:
                    path = String.format(STATES_PATH, region.getCode());
                    break;
                case 2:
                    Region country = region.getParent();

                    if (country != null) {
                        path = String.format(CITIES_PATH, country.getCode(), region.getCode());
                    }
                    break;
            }
        }

        return path;
    }

    private static int getRegionType(Region region) {
        int type = 1;
        Region.SubType sub = Region.getSubType(region);
        if (sub != null) {
            type = sub.getType();
        }

        return type;
    }

    private static Region getCountryWithCode(int code, ArrayList<Region> countries) {
        Region country = null;
        for (Region c : countries) {
            if (c.getCode() == code) {
                country = c;
                break;
            }
        }

        return country;
    }

    private static int getCountryIndexWithIso2(String iso2, ArrayList<Region> countries) {
        int index = -1;
        for (int i = 0; i < countries.size(); i++) {
            Region country = countries.get(i);

            // Because the comparison is iso2.equals, a country whose ISO2 code is null never
            // matches.
            if (iso2.equals(country.getIso2())) {
                index = i;
                break;
            }
        }

        return index;
    }

    private static void moveCountryToTopWithIso2(String iso2, ArrayList<Region> countries) {
        int index = getCountryIndexWithIso2(iso2, countries);
        if (index != -1) {
            // remove(int) returns the removed element, which is then re-inserted at the front.
            Object country = countries.remove(index);
            if (country != null) {
                countries.add(0, (Region)country);
            }
        }
    }

}
