/*
 * Holder whose count and total are strings that this class leaves unparsed.
 */
package com.syvevel.im.tryant.model.home;

// 主页统计摘要
public class HomeSummary {
    public String id;
    public String title;
    public String summary;
    public String count;
    public String total;
}
