/*
 * Maps a device locale to a fixed record of per-site tracking values and the install referrer
 * query string built from them. SITES holds sixteen locale-specific records. DEFAULT, whose locale
 * is null, is returned for any locale with no exact match. get() looks the locale up in a shared
 * concurrent cache; on a miss it scans SITES under a lock and caches the result, so each distinct
 * locale is scanned at most once. Records are immutable once built, and two records are equal when
 * their site code and locale agree.
 */
package com.zentafen.android.matchcore;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Site tracking information</p>
 */
public class SiteTrackingDetail
{
    /**
     * Fallback record with a null locale. It is not in SITES, so find returns it only after every
     * listed site fails to match.
     */
    public static final SiteTrackingDetail      DEFAULT             = new SiteTrackingDetail(null, 1, "1", "1024636", "525952", "671501");
    public static final SiteTrackingDetail      EN_AUSTRALIA        = new SiteTrackingDetail(new Locale("en", "AU"), 2, "54", "1027348", "528920", "2878766"); 
    public static final SiteTrackingDetail      EN_INDIA            = new SiteTrackingDetail(new Locale("en", "IN"), 2, "41", "1027349", "528921", "2878767");
    public static final SiteTrackingDetail      EN_INDONESIA        = new SiteTrackingDetail(new Locale("en", "ID"), 2, "40", "1027350", "528922", "2878768");
    public static final SiteTrackingDetail      EN_CHINA            = new SiteTrackingDetail(new Locale("en", "CN"), 2, "120", "1027351", "528923", "2878770");
    public static final SiteTrackingDetail      EN_MALAYSIA         = new SiteTrackingDetail(new Locale("en", "MY"), 2, "55", "1027352", "528924", "2878771");
    public static final SiteTrackingDetail      EN_NEW_ZEALAND      = new SiteTrackingDetail(new Locale("en", "NZ"), 2, "56", "1027353", "528925", "2878772");
    public static final SiteTrackingDetail      EN_PHILLIPINES      = new SiteTrackingDetail(new Locale("en", "PH"), 2, "42", "1027354", "528926", "2878773");
    public static final SiteTrackingDetail      EN_SINGAPORE        = new SiteTrackingDetail(new Locale("en", "SG"), 2, "57", "1027355", "528927", "2878774");
    public static final SiteTrackingDetail      EN_SOUTH_AFRICA     = new SiteTrackingDetail(new Locale("en", "ZA"), 2, "45", "1027356", "528928", "2878775");
    public static final SiteTrackingDetail      EN_THAILAND         = new SiteTrackingDetail(new Locale("en", "TH"), 2, "43", "1027357", "528929", "2878776");
    public static final SiteTrackingDetail      EN_VIETNAM          = new SiteTrackingDetail(new Locale("en", "VN"), 2, "44", "1027358", "528930", "2878777");
    public static final SiteTrackingDetail      JA_JAPAN            = new SiteTrackingDetail(new Locale("ja", "JP"), 3, "94", "1027240", "528809", "2871384");
    public static final SiteTrackingDetail      FR_CANADA           = new SiteTrackingDetail(new Locale("fr", "CA"), 4, "107", "1027359", "528931", "2878778");
    public static final SiteTrackingDetail      KO_KOREAN           = new SiteTrackingDetail(new Locale("ko", "KR"), 5, "114", "1028159", "529752", "3156018");
    public static final SiteTrackingDetail      ZH_TRAD_CHINESE_HK  = new SiteTrackingDetail(new Locale("zh", "HK"), 6, "118", "1028157", "529750", "3156016");
    public static final SiteTrackingDetail      ZH_TRAD_CHINESE_TW  = new SiteTrackingDetail(new Locale("zh", "TW"), 6, "115", "1028158", "529751", "3156017");

    /**
     * Search order for find, where the first record whose locale matches wins. No two entries
     * share a locale, so reordering does not change any result.
     */
    public static final SiteTrackingDetail[] SITES = {
            EN_AUSTRALIA,
            EN_INDIA,
            EN_INDONESIA,
            EN_CHINA,
            EN_MALAYSIA,
            EN_NEW_ZEALAND,
            EN_PHILLIPINES,
            EN_SINGAPORE,
            EN_SOUTH_AFRICA,
            EN_THAILAND,
            EN_VIETNAM,
            JA_JAPAN,
            FR_CANADA,
            KO_KOREAN,
            ZH_TRAD_CHINESE_HK,
            ZH_TRAD_CHINESE_TW
    };

    /**
     * Caches the result of find for each locale, including DEFAULT for unmatched ones, with
     * initial capacity 10, load factor 0.9 and concurrency level 1. ConcurrentHashMap accepts no
     * null keys, so get(Locale) needs a non-null locale.
     */
    private static final Map<Locale, SiteTrackingDetail> SITES_CACHE = new ConcurrentHashMap<Locale, SiteTrackingDetail>(10, 0.9F, 1);

    private static final String TAG = SiteTrackingDetail.class.getSimpleName();
    
    private static final String REFERRER_FORMAT     = "utm_source=%s&utm_medium=%s&utm_campaign=%s";

    private final int           mSiteCode;
    private final Locale        mLocale;
    private final String        mUrlCode;
    private final String        mTrackingId;
    private final String        mBrandId;
    private final String        mBannerId;
    private final String        mReferrer;

    public static SiteTrackingDetail get()
    {
        // Determine our locale
        final Locale        locale            = Locale.getDefault();
        
        // Defer to get with locale
        return get(locale);
    }
    
    /**
     * A cache hit returns without locking. On a miss, the second lookup inside the lock keeps two
     * threads from both running find and writing the same key. For example, fr_FR matches nothing
     * in SITES because FR_CANADA needs country CA, so DEFAULT is cached and returned for it.
     */
    public static SiteTrackingDetail get(final Locale locale)
    {
        // Find in cache
        SiteTrackingDetail  trackingDetail  = SITES_CACHE.get(locale);
        if (trackingDetail == null)
        {
            // Double-locked check
            synchronized (SITES_CACHE)
            {
                // Find in cache (again)
                trackingDetail  = SITES_CACHE.get(locale);
                
                // Should we search?
                if (trackingDetail == null)
                {
                    // Find corresponding tracking detail
                    trackingDetail  = find(locale);
                    
                    // Update cache
                    SITES_CACHE.put(locale, trackingDetail);
                }
            }
        }
        
        // Return to caller
        return trackingDetail;
    }
    
    /**
     * Scans SITES linearly with equalsLocale, so both language and country must match exactly, and
     * returns DEFAULT when nothing does.
     */
    private static SiteTrackingDetail find(final Locale locale)
    {
        // Search for locale
        for (final SiteTrackingDetail site : SITES)
        {
            if (site.equalsLocale(locale))
            {
                return site;
            }
        }
        
        // Not found, return default
        return DEFAULT;
    }
    
    private static String formatReferrer(final String bannerId, final String trackingId)
    {
        // The source label is inserted unchanged, so its %20 sequences stay encoded. For DEFAULT
        // this yields utm_source=Match%20Direct%20Domain&utm_medium=671501&utm_campaign=525952.
        return String.format(Locale.US, REFERRER_FORMAT, "Match%20Direct%20Domain", bannerId, trackingId);
    }

    /**
     * The last two arguments are the tracking id and then the banner id, but the referrer built
     * below puts the banner id under utm_medium and the tracking id under utm_campaign. The table
     * above depends on this argument order.
     */
    public SiteTrackingDetail(final Locale locale,
            final int siteCode,
            final String urlCode,
            final String brandId,
            final String trackingId,
            final String bannerId)
    {
        mLocale         = locale;
        mSiteCode       = siteCode;
        mUrlCode        = urlCode;
        mBrandId        = brandId;
        mTrackingId     = trackingId;
        mBannerId       = bannerId;
        mReferrer       = formatReferrer(mBannerId, mTrackingId);
    }

    public Locale getLocale()
    {
        return mLocale;
    }

    public int getSiteCode()
    {
        return mSiteCode;
    }

    public String getUrlCode()
    {
        return mUrlCode;
    }

    public String getBrandId()
    {
        return mBrandId;
    }

    public String getTrackingId()
    {
        return mTrackingId;
    }

    public String getBannerId()
    {
        return mBannerId;
    }

    public String getReferrer()
    {
        return mReferrer;
    }
   
    /**
     * Two null locales match, a null record locale matches only null, and otherwise Locale.equals
     * decides.
     */
    public boolean equalsLocale(final Locale locale)
    {
        // Null, reference or value equality?
        return ((mLocale == locale) || ((mLocale != null) && mLocale.equals(locale)));
    }

    @Override
    public boolean equals(final Object object)
    {
        // Reference equality?
        if (this == object)
            return true;
        
        // Null or mismatch?
        if ((object == null) || (getClass() != object.getClass()))
            return false;
        
        // Cast value and check instance attributes
        final SiteTrackingDetail    value   = (SiteTrackingDetail)object;
        // URL code and the brand, tracking and banner ids are ignored. EN_AUSTRALIA and EN_INDIA
        // share site code 2 but differ by locale, so they are unequal.
        return ((mSiteCode == value.mSiteCode) && equalsLocale(value.mLocale));
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal records hash alike. DEFAULT, with a null
        // locale and site code 1, hashes to 0 * 31 + 1 = 1.
        return (mLocale != null ? mLocale.hashCode() : 0) * 31 + mSiteCode;
    }
    
    @Override
    public String toString()
    {
        // Default
        return "SiteTrackingDetail{" +
                "mLocale=" + mLocale +
                ", mSiteCode=" + mSiteCode +
                '}';
    }
}
