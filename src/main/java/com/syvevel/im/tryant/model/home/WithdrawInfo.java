/*
 * Serializable holder of three string fields, with no methods of its own.
 */
package com.syvevel.im.tryant.model.home;

import java.io.Serializable;

// 提现信息
public class WithdrawInfo implements Serializable {
    public String account;
    public String amount;
    public String status;
}
