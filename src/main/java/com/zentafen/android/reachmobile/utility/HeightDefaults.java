package com.zentafen.android.reachmobile.utility;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The height, in centimetres, a height picker starts at: a typical adult height for the
 * country of the locale and the gender.
 */
public class HeightDefaults {

    private static final int[] DEFAULT_HEIGHTS = { 165, 178 };

    /**
     * Female and male heights by ISO country code.
     */
    private static final Map<String, int[]> HEIGHTS_BY_COUNTRY = new HashMap<String, int[]>();

    static {
        HEIGHTS_BY_COUNTRY.put("US", new int[] { 163, 176 });
        HEIGHTS_BY_COUNTRY.put("CA", new int[] { 163, 176 });
        HEIGHTS_BY_COUNTRY.put("GB", new int[] { 164, 178 });
        HEIGHTS_BY_COUNTRY.put("IE", new int[] { 164, 178 });
        HEIGHTS_BY_COUNTRY.put("AU", new int[] { 165, 179 });
        HEIGHTS_BY_COUNTRY.put("NL", new int[] { 169, 183 });
        HEIGHTS_BY_COUNTRY.put("DE", new int[] { 166, 180 });
        HEIGHTS_BY_COUNTRY.put("FR", new int[] { 164, 177 });
        HEIGHTS_BY_COUNTRY.put("ES", new int[] { 163, 176 });
        HEIGHTS_BY_COUNTRY.put("IT", new int[] { 164, 177 });
        HEIGHTS_BY_COUNTRY.put("SE", new int[] { 167, 180 });
        HEIGHTS_BY_COUNTRY.put("MX", new int[] { 157, 170 });
        HEIGHTS_BY_COUNTRY.put("BR", new int[] { 160, 173 });
        HEIGHTS_BY_COUNTRY.put("JP", new int[] { 158, 171 });
    }

    /**
     * @return the starting height in centimetres
     */
    public int defaultIndex(Locale locale, boolean male) {
        int[] heights = HEIGHTS_BY_COUNTRY.get(locale.getCountry());
        if (heights == null) {
            heights = DEFAULT_HEIGHTS;
        }
        return male ? heights[1] : heights[0];
    }
}
