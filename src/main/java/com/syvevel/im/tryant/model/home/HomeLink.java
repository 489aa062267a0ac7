/*
 * Minimal holder pairing an id string with a url string.
 */
package com.syvevel.im.tryant.model.home;

// 首页链接
public class HomeLink {
    public String id;
    public String url;
}
