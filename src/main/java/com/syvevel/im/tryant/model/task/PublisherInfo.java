/*
 * Plain holder of four public string fields, with no behaviour.
 */
package com.syvevel.im.tryant.model.task;

public class PublisherInfo {

    public String url;
    public String name;
    public String userId;
    public String userName;
}
