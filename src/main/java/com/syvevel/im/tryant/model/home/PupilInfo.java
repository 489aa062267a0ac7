package com.syvevel.im.tryant.model.home;

// 门生 (one row of the one- and two-level pupil lists)
public class PupilInfo {
    public String id;
    public String userId;
    public String name;
    public String imageUrl;
    public String time;
    public String todayGold;
    public String totalGold;
}
