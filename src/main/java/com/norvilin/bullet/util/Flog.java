package com.norvilin.bullet.util;

import android.util.Log;

/**
 * Thin wrapper around android.util.Log. Callers never pass passwords.
 */
public class Flog {

    public static void a(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
