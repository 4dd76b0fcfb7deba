package com.zentafen.android.matchcore.utility;

import com.zentafen.android.matchcore.SiteTrackingDetail;

/**
 * Contains helper utility functions for app related data that is based on the site code.
 */
public final class SiteCode {
    /**
     * Site codes
     */
    public static final int DEFAULT = 1;
    public static final int EN_INTERNATIONAL = 2;
    public static final int JAPAN = 3;
    public static final int FR_CANADA = 4;
    public static final int KOREAN = 5;
    public static final int TRAD_CHINESE = 6;


    private SiteCode() {
    }

    /**
     * The siteCode is stored in the SiteTrackingDetail
     * @return current site code
     */
    public static int getSiteCode() {
        return SiteTrackingDetail.get().getSiteCode();
    }

    /**
     * Determines if the site code is one of the English sites
     * @return true if site code is DEFAULT or EN_INTERNATIONAL, false otherwise
     */
    public static boolean isEnglish() {
        int siteCode = getSiteCode();
        return (siteCode == DEFAULT || siteCode == EN_INTERNATIONAL);
    }

    /**
     * Get a default region id based on our site code
     * @param regionType type of region to return
     * @return regionId of default region
     */
    public static int getDefaultRegionCode(int regionType) {
        int siteCode = getSiteCode();
        // Zero is returned for every region type and site that has no specific default.
        int regionCode = 0;
        switch (regionType) {
            // Region type 2 is the only type with a site-dependent default.
            case 2:
                // Only the Japan site has a non-zero default for this region type
                switch (siteCode) {
                    case JAPAN:
                        regionCode = 54;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return regionCode;
    }

    /**
     * Appends site code to an open url
     * @param url starting url
     * @return url with site code
     */
    public static String addSiteCodeToUrl(String url) {
        int siteCode = SiteCode.getSiteCode();
        // The DEFAULT site returns the url untouched, even when it is null.
        if (siteCode != SiteCode.DEFAULT) {
            // For other sites, null is treated as empty, so a null url becomes "/sitecode=3" on
            // the JAPAN site.
            if (url == null) {
                url = "";
            }
            if (!url.endsWith("/")) {
                url += "/";
            }
            // For example, "abc" on site 4 becomes "abc/sitecode=4".
            url += String.format("sitecode=%d", siteCode);
        }
        return url;
    }
}
