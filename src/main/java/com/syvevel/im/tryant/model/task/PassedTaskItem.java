/*
 * Plain holder of ten public string fields, all null until assigned, with no methods or
 * serialization support.
 */
package com.syvevel.im.tryant.model.task;

public class PassedTaskItem {

    public String imageUrl;
    public String title;
    public String content;
    public String author;
    public String createTime;
    public String linkUrl;
    public String id;
    public String submitId;
    public String submitName;
    public String taskIcon;
}
