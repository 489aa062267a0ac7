package com.syvevel.im.module.wallet.yjbwallet.bean;

/**
 * One YJC trade as TradeAdapter shows it: time in seconds, type, amount and status.
 */
public class TradeRecord {
    public String time;
    public String type;
    public String amount;
    public String status;
}
