/*
 * Public string fields only, with no methods, defaults or checks on the values.
 */
package com.syvevel.im.tryant.model.home;

// 主页入口
public class HomeEntry {
    public String id;
    public String title;
    public String date;
    public String amount;
    public String type;
    public String remark;
}
