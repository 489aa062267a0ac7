package com.syvevel.im.tryant.model.task;

import java.io.Serializable;

/**
 * The detail of a task the user takes part in (get_involve_one).
 */
public class TaskDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String doneId;
    public String pubId;
    public String title;
    public String taskIcon;
    public String userName;
    public String goldOne;
    public String isVip;
    public String content;
    public String description;
    public String imageUrl;
    public String createTime;
    public String reviewStatus;
    public String reportMsg;
}
