/*
 * Each test calls a utility directly with fixed inputs and asserts exact results. The date test
 * changes the JVM-wide default zone and locale and restores them in finally, so later tests keep
 * their own defaults. The two view tests build a bare Activity with native graphics, drive
 * animations by advancing the main looper with TestHost.settle, and then read the listener events
 * or the final view sizes.
 */
package com.norvilin.bullet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.norvilin.bullet.R;
import com.norvilin.bullet.TestHost;
import com.norvilin.bullet.util.Base.Base;
import com.norvilin.bullet.util.Base.BaseMath;
import com.norvilin.bullet.util.Base.DateUtil;
import com.norvilin.bullet.util.CircularRevealUtils.CircularRevealAnimationUtility;
import com.norvilin.bullet.util.CircularRevealUtils.RevealCorner;
import com.norvilin.bullet.util.CircularRevealUtils.RevealMode;
import com.norvilin.bullet.util.Encryption.Encryptor;
import com.norvilin.bullet.util.MorphingButtonUtils.Morpheus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The rules the jobs rest on: blank input counts as missing, progress of an empty total, the
 * shown percentage, the QR code's encryption shared by every install, dates read the same in
 * every zone and locale, the screens' circular reveal and the morphing button's resize.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void blankTextCountsAsMissing() {
        assertTrue(Base.isNull((String) null));
        assertTrue(Base.isNull(""));
        assertTrue(Base.isNull("   "));
        // Whitespace alone counts as blank, but one visible character among spaces makes the text
        // present.
        assertFalse(Base.isNull(" a "));
    }

    @Test
    public void percentageOfAnEmptyTotalIsZeroAndShownWithTwoDecimals() {
        // Zero of zero must give 0, not the NaN that a plain 0f / 0f yields; a delta of 0 demands
        // an exact match.
        assertEquals(0f, BaseMath.percentage(0, 0), 0f);
        assertEquals(50f, BaseMath.percentage(1, 2), 0f);
        // Trailing zeros are kept, so 5 is shown as 5.00 rather than 5.
        assertEquals("5.00", BaseMath.roundWithTrailingZeros(5f, 2));
        // 100 / 3 is 33.333…, which two decimals show as 33.33.
        assertEquals("33.33", BaseMath.roundWithTrailingZeros(100f / 3, 2));
    }

    @Test
    public void anotherInstallDecryptsTheCodeButNotForeignText() throws Exception {
        String line = "ftps://127.0.0.1<separator>2222<separator>user<separator>pass";
        // Encryption and decryption use separate Encryptor instances, so the round trip proves
        // that decryption does not depend on the instance that encrypted.
        String code = new Encryptor().encrypt(line);
        assertNotEquals(line, code);
        assertEquals(line, new Encryptor().decrypt(code));
        // Text that was never encrypted gives null instead of an exception.
        assertNull(new Encryptor().decrypt("ftps://127.0.0.1<separator>2222"));
        // A code with its last four characters replaced must also give null, so a damaged code is
        // rejected rather than read.
        assertNull(new Encryptor().decrypt(code.substring(0, code.length() - 4) + "AAAA"));
    }

    @Test
    public void datesReadTheSameInEveryZoneAndLocale() {
        // setDefault changes these for the whole JVM, so they are saved first and restored in
        // finally, even when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            // Berlin is an hour ahead of UTC in January 1970, so formatting 5000 ms as a time of
            // day in the default zone would show 01:00:05 instead of 00:00:05.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            Locale.setDefault(Locale.US);
            assertEquals("Sunday", DateUtil.getDayNameFromInt(Calendar.SUNDAY));
            assertEquals("Saturday", DateUtil.getDayNameFromInt(Calendar.SATURDAY));
            assertEquals("00:00:05", DateUtil.millisToSoundFileDuration(5000));
            // With German as the default, parsing Mar and PM still has to succeed.
            Locale.setDefault(Locale.GERMANY);
            // The expected value is built in the Berlin default zone, so the string is read as
            // local time: 10:30PM is hour 22, minute 30.
            assertEquals(new GregorianCalendar(2020, Calendar.MARCH, 5, 22, 30).getTimeInMillis(),
                    DateUtil.dateStringToMillisGreatBritain("05-Mar-2020 10:30PM"));
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aHidingRevealReportsHiddenAndNeverShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        final List<String> heard = new ArrayList<>();
        CircularRevealAnimationUtility reveal = new CircularRevealAnimationUtility();
        reveal.setOnCircularAnimationListener(new CircularRevealAnimationUtility.OnCircularAnimationListener() {
            public void onStart(View pView) {
                heard.add("start");
            }

            public void onEnd(View pView) {
                heard.add("end");
            }

            public void onHidden(View pView) {
                heard.add("hidden");
            }

            public void onShown(View pView) {
                heard.add("shown");
            }
        });
        reveal.displayCircularReveal(view, view, RevealCorner.CENTER, RevealMode.HIDE);
        // One second of looper time in 16 ms frames lets the reveal's animation reach its end.
        TestHost.settle(1000);
        assertEquals(Arrays.asList("start", "end", "hidden"), heard);
        // The hidden view must be GONE, taking no layout space, not merely INVISIBLE.
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aButtonMorphsToItsNewSizeInAnAppBarAsInAnyParent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Views read the theme only when they are constructed, so it is set before any parent is
        // built.
        activity.setTheme(R.style.AppTheme);
        for (ViewGroup parent : new ViewGroup[]{new AppBarLayout(activity), new CoordinatorLayout(activity)}) {
            View button = new View(activity);
            button.setBackground(new ColorDrawable(Color.RED));
            parent.addView(button, 100, 100);
            // Replacing the content view detaches the previous parent, so each round lays out only
            // its own button.
            activity.setContentView(parent);
            // The first layout pass gives the button its 100 by 100 size before the morph starts
            // from it.
            TestHost.settle(100);
            Morpheus morpheus = new Morpheus(activity);
            morpheus.withSizeChange(true);
            morpheus.setDuration(300);
            morpheus.setStartingView(button);
            morpheus.setEndingView(button, 0);
            morpheus.setWidth(100, 200);
            morpheus.setHeight(100, 50);
            morpheus.morph();
            // 1000 ms is well past the 300 ms duration, so the morph has finished before the sizes
            // are read.
            TestHost.settle(1000);
            assertEquals(200, button.getWidth());
            assertEquals(50, button.getHeight());
        }
    }
}
