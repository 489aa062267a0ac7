package com.syvevel.im.module.finance.model;

/**
 * One row of the finance account's record list (action get_account_detail_list): type "1" is money
 * in, "2" money out; status "0" unfinished, "1" in process, "2" done, "3" failed; createTime in
 * seconds.
 */
public class AccountDetailInfo {
    public String id;
    public String moneyAmt;
    public String type;
    public String status;
    public String createTime;

    public String getMoneyAmt() {
        return moneyAmt;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }
}
