/*
 * Data holder with public string fields only, all of them null until assigned.
 */
package com.syvevel.im.tryant.model.home;

// 主页群组分类
public class HomeGroup {
    public String id;
    public String name;
    public String icon;
    public String color;
    public String remark;
}
