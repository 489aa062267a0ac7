package com.syvevel.im.tryant.model.home;

// 用户详情 (the detail page: grade, gold, money, credit, experience and pupil counts)
public class UserInfo2 {
    public String username;
    public String totalGold;
    public String firstGold;
    public String money;
    public String grade;
    public String reputation;
    public String exper;
    public String direct;
    public String indirect;
}
