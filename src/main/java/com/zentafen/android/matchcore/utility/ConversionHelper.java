/*
 * Converts heights between total inches, feet plus inches, and centimetres, rounding metric
 * results to the nearest whole number. Conversions that start from feet and inches go through
 * total inches first.
 */
package com.zentafen.android.matchcore.utility;

import android.util.Pair;

public class ConversionHelper {

    public static Pair<Integer, Integer> getInchesToFeetInches(int inches) {
        int ft;
        int in = inches;
        // For 70 inches the remainder is 10 and feet are (70 - 10) / 12 = 5, giving the pair (5,
        // 10).
        int remainder = in % 12;

        ft = (in - remainder) / 12;

        return new Pair<Integer, Integer>(ft, remainder);
    }

    public static int getInchesToCentimeters(int inches) {
        // For 70 inches, 177.8 rounds to 178.
        double cm = inches * 2.54;
        return (int) Math.round(cm);
    }

    public static int getCentimetersToInches(int cm) {
        double in = cm / 2.54;
        return (int) Math.round(in);
    }

    public static int getFeetInchesToInches(int feet, int inches) {
        return (feet * 12) + inches;
    }

    public static int getFeetInchesToCentimeters(int feet, int inches) {
        int in = getFeetInchesToInches(feet, inches);
        return getInchesToCentimeters(in);
    }

}
