/*
 * Mostly string fields, plus a selected flag that stays false until it is set.
 */
package com.syvevel.im.tryant.model.home;

public class HomeItem {
    public String id;
    public String extra;
    public String link;
    public String title;
    public String subtitle;
    public String imageUrl;
    public boolean selected;
}
