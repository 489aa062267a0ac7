/*
 * Plain data holder made only of public string fields, with no methods.
 */
package com.syvevel.im.tryant.model.home;

public class HomeDetail {
    public String id;
    public String title;
    public String author;
    public String time;
    public String imageUrl;
    public String content;
}
