package com.syvevel.im.tryant.model.task;

import java.io.Serializable;

/**
 * One submission of a task as the reviewer sees it (get_review_one).
 */
public class PassedTaskInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String submitId;
    public String publishId;
    public String releaseId;
    public String title;
    public String taskIcon;
    public String userName;
    public String username;
    public String gold;
    public String goldOne;
    public String content;
    public String describe;
    public String description;
    public String imageUrl;
    public String createTime;
    public String reviewStatus;
    public String reportMsg;
}
