package com.zentafen.android.matchcore.dto.enums;

/**
 * Common String constants
 */
public final class Constants {
    /** male */
    public static final String MALE = "MALE";
    /** Male */
    public static final String Male = "Male";
    /** female */
    public static final String FEMALE = "FEMALE";
    /** Female */
    public static final String Female = "Female";

    // Private Constructor prevents Instantiation
    private Constants() {
    }
}
