package com.zentafen.android.reachmobile.utility;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Checks of the registration fields: email address, postal code and age.
 */
public class EmailValidator {

    /**
     * Letters and digits with inner spaces or hyphens, 3 to 10 characters: US, Canadian and UK
     * style codes among others.
     */
    private static final Pattern POSTAL_CODE = Pattern.compile("[A-Za-z0-9][A-Za-z0-9 -]{1,8}[A-Za-z0-9]");

    public boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public boolean isValidPostalCode(String postalCode) {
        return !TextUtils.isEmpty(postalCode) && POSTAL_CODE.matcher(postalCode.trim()).matches();
    }

    /**
     * Age checks on a birthday given as year, month (0 for January, as DatePicker gives it) and
     * day of month.
     */
    public static class AgeValidator {

        private AgeValidator() {
        }

        public static boolean isAtLeast18(int year, int month, int day) {
            return isAtLeast(18, year, month, day);
        }

        public static boolean isAtLeast25(int year, int month, int day) {
            return isAtLeast(25, year, month, day);
        }

        /**
         * True when the birthday of the given age falls on or before today.
         */
        private static boolean isAtLeast(int years, int year, int month, int day) {
            Calendar birthday = Calendar.getInstance();
            birthday.clear();
            birthday.set(year + years, month, day);
            return !birthday.after(Calendar.getInstance());
        }
    }
}
