/*
 * Rate-limits refreshes per string tag: canRefresh answers true at most once per five minutes for
 * each tag. It uses a static map of last allowed times that all callers share.
 */
package com.zentafen.android.matchcore.utility;

import java.util.concurrent.ConcurrentHashMap;

public class RefreshTimer {
    static ConcurrentHashMap<String, Long> sRefreshMap = new ConcurrentHashMap<String,Long>();

    /**
     * 5*60*1000 = 300,000 ms, which is five minutes.
     */
    private static long REFRESH_TIME = 5*60*1000;

    /**
     * The first call for a tag returns true and records the time. Later calls return true only
     * after five minutes and restamp the time then; a refused call leaves the stored time
     * unchanged.
     */
    public static boolean canRefresh(String tag){
        boolean result = true;
        long currentTime = System.currentTimeMillis();
        if (sRefreshMap != null) {
            if (sRefreshMap.containsKey(tag)) {
                Long longObj = sRefreshMap.get(tag);
                long savedTime;
                // ConcurrentHashMap holds no null values, so a null here means the tag was removed
                // between containsKey and get.
                if (longObj != null) {
                    savedTime = longObj.longValue();
                } else {
                    return true;
                }
                if(savedTime!=0){
                    long elapsedTime = currentTime - savedTime;
                    MatchLog.Info(tag, "elapsed time " + elapsedTime);
                    if (elapsedTime >= REFRESH_TIME) {
                        result = true;
                        sRefreshMap.remove(tag);
                        sRefreshMap.put(tag, currentTime);
                    } else {
                        result = false;
                    }
                }else{
                    result = true;
                }
            } else {
                result = true;
                sRefreshMap.put(tag, currentTime);
            }
        }

        return result;
    }

    /**
     * Restarts the window only for a tag already present, so the next canRefresh within five
     * minutes returns false; unknown tags stay absent.
     */
    public static void reset(String tag){
        if (sRefreshMap != null && sRefreshMap.containsKey(tag)){
            sRefreshMap.remove(tag);
            sRefreshMap.put(tag, System.currentTimeMillis());
        }

    }
    /**
     * After removal, the next canRefresh for this tag returns true at once.
     */
    public static void removeTagFromMap(String tag){
        if (sRefreshMap != null && sRefreshMap.containsKey(tag)){
            sRefreshMap.remove(tag);
        }

    }
    public static void deleteMap(){
        if (sRefreshMap != null){
            sRefreshMap.clear();
        }

    }








}
