/*
 * Serializable line settings in which the amounts, the limit and the fee are all unparsed strings.
 */
package com.syvevel.im.tryant.model.home;

import java.io.Serializable;

// 提现线路
public class WithdrawLineInfo implements Serializable {
    public String name;
    public String desc;
    public String minAmount;
    public String maxAmount;
    public String limit;
    public String fee;
}
