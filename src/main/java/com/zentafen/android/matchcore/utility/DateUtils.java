package com.zentafen.android.matchcore.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private static final String TAG = DateUtils.class.getSimpleName();
    /**
     * Shared formatter with no zone suffix; parseUtcDate sets it to UTC, and SimpleDateFormat is
     * not thread-safe, so concurrent callers share its state.
     */
    public static final SimpleDateFormat UTC_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    
    /**
     * Returns null when the input cannot be parsed.
     */
    public static Date parseUtcDate(String input) {

        UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = UTC_FORMAT.parse(input);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }
    
    /**
     * Appends "Z" to the time formatted in UTC by the shared formatter.
     * Returns an empty string if formatting fails, such as for a null date.
     */
    public static String toUtcDateString(Date date) {
        
        MatchLog.v(TAG, "converting date to utc string: " + date);
        UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateString = "";
        try {
            dateString = UTC_FORMAT.format(date);
            dateString = dateString + "Z";
        } catch (Exception ex) {
            MatchLog.v(TAG, "Couldn't convert date: " + ex.getMessage());
            ex.printStackTrace();
        }
        return dateString;
    }
}
