package com.log;

import android.util.Log;

/**
 * The app's logger. Every caller passes its own tag; each method writes one line to
 * Android's log at the level its name gives (error and e at ERROR, info at INFO, the rest at DEBUG).
 */
public class Logger {

    private Logger() {
    }

    public static void log(Object msg) {
        Log.d("Logger", String.valueOf(msg));
    }

    public static void log(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void print(Object msg) {
        Log.d("Logger", String.valueOf(msg));
    }

    public static void print(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void println(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void a(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void write(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logMessage(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logTagged(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
