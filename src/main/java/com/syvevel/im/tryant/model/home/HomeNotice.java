/*
 * String-only holder in which even the read field is a string, not a boolean.
 */
package com.syvevel.im.tryant.model.home;

// 主页公告
public class HomeNotice {
    public String id;
    public String title;
    public String date;
    public String content;
    public String url;
    public String read;
}
