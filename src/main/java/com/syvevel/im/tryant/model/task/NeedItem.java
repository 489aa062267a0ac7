/*
 * Plain holder of four public string fields, with no behaviour.
 */
package com.syvevel.im.tryant.model.task;

public class NeedItem {

    public String code;
    public String label;
    public String id;
    public String keyName;
}
