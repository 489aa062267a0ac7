package com.syvevel.im.tryant.model.task;

import java.io.Serializable;

/**
 * One task that the user takes part in (get_involve_list).
 */
public class TakeinInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String releaseId;
    public String publishId;
    public String publishName;
    public String title;
    public String taskIcon;
    public String taskType;
    public String goldOne;
    public String createTime;
    public String reviewStatus;
}
