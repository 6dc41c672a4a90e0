package com.norvilin.bullet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The ad banner of the main screen, shown and slid in for a user who is not premium and left gone
 * for a premium one, and the boot broadcast reaching BootReceiver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BannerAndBootTest {

    @Before
    public void newProcess() {
        TestHost.newProcess();
    }

    @Test
    public void bannerSlidesInForAUserWhoIsNotPremium() {
        View banner = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.admob_main);
        TestHost.settle(16);
        assertNotNull(banner.getAnimation());
        TestHost.settle();
        assertTrue(banner.isShown() && banner.getHeight() > 0);
    }

    @Test
    public void premiumUserGetsNoBanner() {
        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit().putBoolean("pref_is_premium", true).apply();
        View banner = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.admob_main);
        TestHost.settle();
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(banner.getAnimation());
    }

    @Test
    public void bootCompletedRunsBootReceiver() throws Exception {
        TestHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestHost.settle(16);
        // Its only work: raising the priority of the AsyncTask pool thread that runs it.
        boolean raised = false;
        for (int i = 0; i < 100 && !raised; i++) {
            Thread.sleep(20);
            for (Thread thread : Thread.getAllStackTraces().keySet())
                raised |= Process.getThreadPriority((int) thread.getId()) == Process.THREAD_PRIORITY_URGENT_AUDIO;
        }
        assertTrue(raised);
    }
}
