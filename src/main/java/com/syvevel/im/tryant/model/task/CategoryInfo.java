/*
 * Plain holder of six public string fields, with no behaviour, methods or serialization support.
 */
package com.syvevel.im.tryant.model.task;

public class CategoryInfo {

    public String orderNo;
    public String status;
    public String remark;
    public String id;
    public String keyName;
    public String levelName;
}
