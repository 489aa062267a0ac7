/*
 * Public string fields only; amount is a string, and nothing here parses or checks it.
 */
package com.syvevel.im.tryant.model.home;

// 主页记录
public class HomeRecord {
    public String id;
    public String title;
    public String date;
    public String amount;
    public String type;
    public String remark;
}
