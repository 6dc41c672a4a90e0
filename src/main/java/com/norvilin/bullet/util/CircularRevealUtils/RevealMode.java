/*
 * Integer modes: DEFAULT toggles by visibility, SHOW reveals, HIDE conceals.
 */
package com.norvilin.bullet.util.CircularRevealUtils;

public class RevealMode {
    public static final int DEFAULT = 0;
    public static final int SHOW = 1;
    public static final int HIDE = 2;
}
