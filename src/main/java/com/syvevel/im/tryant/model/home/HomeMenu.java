/*
 * Public string fields only; sort is kept as a string, not as a number.
 */
package com.syvevel.im.tryant.model.home;

// 主页菜单
public class HomeMenu {
    public String id;
    public String name;
    public String icon;
    public String url;
    public String sort;
}
