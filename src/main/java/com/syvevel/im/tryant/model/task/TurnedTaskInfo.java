/*
 * Plain holder of twelve public string fields, all null until assigned, with no methods or
 * serialization support.
 */
package com.syvevel.im.tryant.model.task;

public class TurnedTaskInfo {

    public String taskName;
    public String taskType;
    public String taskDesc;
    public String rewardAmount;
    public String startTime;
    public String endTime;
    public String id;
    public String submitId;
    public String submitName;
    public String createTime;
    public String taskIcon;
    public String title;
}
