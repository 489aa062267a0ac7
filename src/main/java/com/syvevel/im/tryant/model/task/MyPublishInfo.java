/*
 * Serializable holder of ten public string fields, with an explicit serialVersionUID that keeps
 * stored or passed instances compatible.
 */
package com.syvevel.im.tryant.model.task;

import java.io.Serializable;

public class MyPublishInfo implements Serializable {
    private static final long serialVersionUID = -582604638041595415L;
    public String title;
    public String content;
    public String status;
    public String reward;
    public String publishTime;
    public String id;
    public String taskIcon;
    public String totalNum;
    public String completeNum;
    public String description;
}
