/*
 * Data for one showcase page; ShowcasePagerAdapter displays its image, title and content.
 */
package com.norvilin.bullet.data.model;

public class ShowcaseItem {

    public int imageResId;
    public int backgroundResId;
    public String title;
    public String content;
}
