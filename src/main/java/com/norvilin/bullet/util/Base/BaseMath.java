package com.norvilin.bullet.util.Base;

import java.util.Locale;

public class BaseMath {

    /**
     * part as a percentage of total, on a 0 to 100 scale. A total of 0 gives 0. The result is not
     * clamped, so a part larger than total gives more than 100.
     */
    public static float percentage(long part, long total) {
        if (total == 0) {
            return 0f;
        }
        return (float) ((double) part / total * 100d);
    }

    /**
     * Always exactly decimals digits after the point, with a '.' whatever the device locale, so
     * 5 with 2 decimals gives "5.00".
     */
    public static String roundWithTrailingZeros(float value, int decimals) {
        return String.format(Locale.US, "%." + Math.max(decimals, 0) + "f", value);
    }

    /**
     * Share of the time from startMillis to endMillis that has passed by now, on a 0 to 100
     * scale, measured with the wall clock. An empty or reversed range counts as finished.
     */
    public static double getPercentageTimePassed(double startMillis, double endMillis) {
        double duration = endMillis - startMillis;
        if (duration <= 0) {
            return 100d;
        }
        return (System.currentTimeMillis() - startMillis) / duration * 100d;
    }
}
