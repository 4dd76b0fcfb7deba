package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.cache.HttpCache;
import com.zentafen.android.matchcore.dto.Region;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.RegionsRequest;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.SiteCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the child regions of a region (top-level when there is none) and hands them to callers
 * through sResponseCache plus a broadcast.
 */
public class RegionsService extends MatchService {

    private static final String TAG = RegionsService.class.getSimpleName();
    /**
     * Keyed by parent region, with null as the key for top-level regions, which a HashMap allows.
     * Entries stay until getRequestedRegions removes them.
     */
    private static final Map<Region, ArrayList<Region>> sResponseCache =
            Collections.synchronizedMap(new HashMap<Region, ArrayList<Region>>(5));

    /**
     * Convenience function to get top level regions.
     * @param context  Context.
     */
    public static void getRegions(Context context) {
        getRegions(context, null);
    }

    public static void getRegions(Context context, Region region) {
        Intent intent = new Intent(context, RegionsService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_REGIONS");
        if (region != null) {
            intent.putExtra("com.zentafen.intent.extra.REGION", region);
        }
        context.startService(intent);
    }

    public RegionsService() {
        super(TAG);
    }

    private HttpCache mHttpCache;
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // If opening fails, mHttpCache stays null and that null is still passed to
            // RegionsRequest.
            mHttpCache = HttpCache.open(this);
        } catch (IOException e) {
            MatchLog.e(TAG, "Error creating http cache!", e);
        }
    };

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mHttpCache != null) {
            try {
                // Flush comes before close so buffered entries are written. The field is cleared
                // even when either call throws.
                mHttpCache.flush();
                mHttpCache.close();
            } catch (IOException e) {
                MatchLog.e(TAG, "error closing HttpCache!", e);
            } finally {
                mHttpCache = null;
            }
        }
    }

    @Override
    protected void doHandleIntent(Intent intent, Intent responseIntent) throws MatchException {

        Region region = (Region) intent.getParcelableExtra("com.zentafen.intent.extra.REGION");
        Intent broadcast = new Intent(intent.getAction());
        broadcast.addCategory("com.zentafen.intent.category.CATEGORY_REGIONS");

        // The region may be null, which requests the top level.
        RegionsRequest request = new RegionsRequest(mHttpCache, region, getBaseContext());
        int regionType = request.getRegionType();
        ArrayList<Region> regions = (ArrayList<Region>) request.call();
        // Reorders the fetched list before it is cached, so readers see the default region first.
        setDefaultRegion(regionType, regions);

        broadcast.putExtra("com.zentafen.intent.result.REGION_TYPE", regionType);
        broadcast.putExtra("com.zentafen.intent.result.REGION_PARENT", region);

        // The put happens before sendBroadcast, so a receiver that calls getRequestedRegions finds
        // the list. A second request for the same parent replaces an unread list.
        sResponseCache.put(region, regions);
        sendBroadcast(broadcast);
    }

    /**
     * Get the requested regions from the cache.
     * If no regions are found, an empty list is returned.
     * After the intent sent by getRegions is processed,
     * this method should be called so the cache does not fill up.
     * @param region Region object the regions belong to.
     * @return ArrayList of requested regions.
     */
    public static ArrayList<Region> getRequestedRegions(Region region){
        // Removing rather than reading means each result can be taken once. A second call returns
        // an empty list.
        ArrayList<Region> theRegions = sResponseCache.remove(region);
        if(theRegions == null) {
            theRegions =  new ArrayList<Region>();
        }
        return theRegions;
    }


    /* Move the region whose code is the default for the given region type to the top of the list.
     */
    private void setDefaultRegion(int regionType, ArrayList<Region> regions) {

        // A code of 0 or less means no default, and the order is left as is.
        int defaultRegionCode = SiteCode.getDefaultRegionCode(regionType);

        if (defaultRegionCode > 0) {
            for (int i=0; i< regions.size(); i++) {
                Region toCheck = regions.get(i);
                if (toCheck.getCode() == defaultRegionCode) {

                    // Only the first matching region is moved. Returning at once keeps the loop
                    // from running on after the list has shifted.
                    regions.remove(i);
                    regions.add(0, toCheck);
                    return;
                }
            }
        }
    }
}
