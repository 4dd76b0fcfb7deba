package com.zentafen.android.matchcore.utility;

import java.util.List;

import org.json.JSONObject;

/**
 * String helpers for parsing server JSON and building the comma lists the server takes.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * @return the value under key as a string, or null when the key is missing or holds JSON null
     */
    public static String getJsonString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    /**
     * Joins the values with commas, e.g. [1, 3, 4] gives "1,3,4"; an empty list gives "".
     */
    public static String format(List<Integer> values) {
        StringBuilder builder = new StringBuilder();
        for (Integer value : values) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(value);
        }
        return builder.toString();
    }
}
