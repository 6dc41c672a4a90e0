package com.norvilin.bullet;

import android.app.Application;

import com.norvilin.library.crashreporter.CrashReporter;

/**
 * Creates the process-wide crash reporter and tracks whether one of the app's activities is in
 * the foreground. BaseActivity reports every resume and pause here.
 */
public class BulletApp extends Application {

    private static boolean mActivityVisible = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed as the default uncaught exception handler for the whole process.
        CrashReporter.getInstance(this);
    }

    public static boolean isActivityVisible() {
        return mActivityVisible;
    }

    public static void activityResumed() {
        mActivityVisible = true;
    }

    public static void activityPaused() {
        mActivityVisible = false;
    }
}
