package com.syvevel.im.tryant.model.home;

// 主页标签
public class HomeTag {
    /**
     * count is a string; parse it before any numeric use.
     */
    public String id;
    public String name;
    public String color;
    public String count;
    // a balance (the exchange page): gold, money and what each is worth in the other
    public String gold;
    public String money;
    public String moneyEqGold;
    public String goldEqMoney;
}
