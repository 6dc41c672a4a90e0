package com.norvilin.bullet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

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
    public void framesFollowTheClock() {
        // The pulsing play button animates forever: frames follow the clock, not each other.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
    }

    @Test
    public void freshInstallOpensTheShowcase() throws Exception {
        Activity opened = startAndFollow();
        assertEquals(ShowcaseActivity.class, opened.getClass());
        writeScreen(opened, "start-fresh-install.png");
    }

    @Test
    public void seenShowcaseOpensTheMainScreen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("pref_showcase_shown", true).apply();
        Activity opened = startAndFollow();
        assertEquals(MainActivity.class, opened.getClass());
        writeScreen(opened, "start-main.png");
    }

    private static Activity startAndFollow() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity opened = Robolectric.buildActivity(classOf(next), next).setup().get();
        settle();
        return opened;
    }

    /**
     * Two seconds of the main looper's clock in frame-sized steps, so that frames, reveals and
     * delayed posts run as they would on a device.
     */
    static void settle() {
        for (int i = 0; i < 125; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void writeScreen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
