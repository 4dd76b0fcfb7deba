/*
 * Declares an empty public interface; it defines no constants, methods or types.
 */
package com.zentafen.android.matchcore;

public interface Constant {
}
