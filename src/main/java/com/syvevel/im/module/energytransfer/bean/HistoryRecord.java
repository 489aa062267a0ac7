package com.syvevel.im.module.energytransfer.bean;

/**
 * One row of the energy history, as EnergyHistoryRequest reads it from the reply.
 */
public class HistoryRecord {
    public String amount;
    public String direction;
    public String changeType;
    public String status;
    public String introduct;
    public String createTime;
}
