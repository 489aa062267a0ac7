package com.syvevel.cardview.mininfo.model;

/**
 * One row of the card's mining detail: the credit spent, the yjc gained and when.
 */
public class MininfoDetailItem {
    private String credit;
    private String yjc;
    private String time;

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getYjc() {
        return yjc;
    }

    public void setYjc(String yjc) {
        this.yjc = yjc;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
