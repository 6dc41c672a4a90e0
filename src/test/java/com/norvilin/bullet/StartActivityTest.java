/*
 * Starts StartActivity under Robolectric, takes the intent it fired, builds the activity that
 * intent names and settles the main looper, so the class assertion and the saved screenshot see
 * the finished screen. The showcase flag written to the default preferences before starting is
 * what moves the target from the showcase to the main screen.
 */
package com.norvilin.bullet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as the launcher does it: StartActivity opens the showcase on a fresh install and the
 * main screen once the showcase was seen. Each test follows the opened activity and writes its
 * screen to target/screens/ (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartActivityTest {

    @Before
    public void newProcess() {
        // Clears state that statics keep from earlier tests in the same sandbox, before anything
        // is built.
        TestHost.newProcess();
    }

    @Test
    public void freshInstallOpensTheShowcase() throws Exception {
        Activity opened = startAndFollow();
        assertEquals(ShowcaseActivity.class, opened.getClass());
        TestHost.writeScreen(opened, "start-fresh-install.png");
    }

    @Test
    public void seenShowcaseOpensTheMainScreen() throws Exception {
        // apply() updates the in-memory preferences at once, so StartActivity reads true even
        // though the disk write is asynchronous.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("pref_showcase_shown", true).apply();
        Activity opened = startAndFollow();
        assertEquals(MainActivity.class, opened.getClass());
        TestHost.writeScreen(opened, "start-main.png");
    }

    private static Activity startAndFollow() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // setup() runs the lifecycle through onResume, and by then the start screen must have
        // finished itself.
        assertTrue(start.isFinishing());
        // Robolectric records started intents instead of launching them.
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity opened = Robolectric.buildActivity(classOf(next), next).setup().get();
        TestHost.settle();
        return opened;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent is explicit, so its component names the class to build.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
