package com.zentafen.android.matchcore.utility;

import android.util.Log;

/**
 * Logging used across the app; every call hands on to android.util.Log. The lower-case d and v
 * take String.format arguments after the message.
 */
public final class MatchLog {

    private MatchLog() {
    }

    public static void Verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void Debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void Debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void Info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void Info(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void Warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void Warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void Error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void Error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void v(String tag, String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * A message without arguments is logged as given, so a literal '%' in it is kept.
     */
    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        return String.format(format, args);
    }
}
