package com.syvevel.im.tryant.model.task;

public class TurnedTaskInfo {

    public String taskName;
    public String taskType;
    public String taskDesc;
    public String rewardAmount;
    public String startTime;
    public String endTime;
}
