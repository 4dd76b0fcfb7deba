/*
 * Chooses imperial units when the current resource locale's country is one of three listed codes,
 * and metric for every other country.
 */
package com.zentafen.android.matchcore.utility;

import android.content.Context;

public class LocalizationHelper {

    public enum UnitOfMeasure {
        Metric,
        Imperial
    }

    public static UnitOfMeasure getUnitOfMeasure(Context c) {
        // A locale with no country yields an empty code, which falls to metric.
        String country = c.getResources().getConfiguration().locale.getCountry();

        if(country.equals("US") || country.equals("LR") || country.equals("MM")) {
            return UnitOfMeasure.Imperial;
        }
        return UnitOfMeasure.Metric;
    }

    public static boolean isMetric(Context context) {
        return getUnitOfMeasure(context) == UnitOfMeasure.Metric;
    }

}
