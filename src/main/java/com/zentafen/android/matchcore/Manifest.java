/*
 * Holds a custom permission name as a constant for code to reference.
 */
package com.zentafen.android.matchcore;

/**
 * {@hide}
 */
public final class Manifest {
    public static final class permission {
		public static final String ACCESS_MATCH_CONTENT = "com.zentafen.android.permission.ACCESS_MATCH_CONTENT";
    }
}
