package com.syvevel.im.module.energytransfer.bean;

/**
 * A month in the energy detail list: its year and its 1-based month.
 */
public class DetailItem {
    private int year;
    private int month;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
