package com.zentafen.android.reachmobile.utility;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

/**
 * Formats message dates relative to now: the time for today, month and day for this year, the
 * short date otherwise, after a label such as "Received".
 */
public class DateFormatUtil {

    private DateFormatUtil() {
    }

    /**
     * @return label and date, e.g. "Received 3:15 PM" or "Sent Mar 2"; the label alone when date
     *         is null
     */
    public static String formatDate(Context context, Date date, Date now, String label) {
        String prefix = TextUtils.isEmpty(label) ? "" : label + " ";
        if (date == null) {
            return prefix.trim();
        }
        return prefix + formatRelative(context, date, now);
    }

    /**
     * Same as formatDate.
     */
    public static String formatDateWithLabel(Context context, Date date, Date now, String label) {
        return formatDate(context, date, now, label);
    }

    private static String formatRelative(Context context, Date date, Date now) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar current = Calendar.getInstance();
        current.setTime(now);

        boolean sameYear = then.get(Calendar.YEAR) == current.get(Calendar.YEAR);
        if (sameYear && then.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR)) {
            return DateFormat.getTimeFormat(context).format(date);
        } else if (sameYear) {
            return DateFormat.format("MMM d", date).toString();
        }
        return DateFormat.getDateFormat(context).format(date);
    }
}
