/*
 * Holds the app's custom permission name as a constant, so code can refer to it by name.
 */
package com.zentafen.android.reachmobile;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_MATCH_CONTENT = "com.zentafen.android.permission.ACCESS_MATCH_CONTENT";
    }
}
