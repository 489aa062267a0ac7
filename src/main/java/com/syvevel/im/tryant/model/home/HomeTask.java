/*
 * Plain holder of public string fields, reward and status among them, with no behaviour.
 */
package com.syvevel.im.tryant.model.home;

// 主页任务
public class HomeTask {
    public String id;
    public String iconUrl;
    public String title;
    public String desc;
    public String reward;
    public String status;
}
