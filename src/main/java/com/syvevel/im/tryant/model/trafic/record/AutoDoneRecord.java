/*
 * Plain holder of six string fields, each prefixed with detail, with no behaviour.
 */
package com.syvevel.im.tryant.model.trafic.record;

public class AutoDoneRecord {

    public String detailName;
    public String detailType;
    public String detailStatus;
    public String detailTime;
    public String detailAmount;
    public String detailRemark;
}
