/*
 * Integer constants naming reveal origins; calculateValues has no branch for CUSTOM.
 */
package com.norvilin.bullet.util.CircularRevealUtils;

public class RevealCorner {
    public static final int BOTTOM_RIGHT = 1;
    public static final int BOTTOM_LEFT = 2;
    public static final int TOP_RIGHT = 3;
    public static final int TOP_LEFT = 4;
    public static final int CENTER = 5;
    public static final int CUSTOM = 6;
}
