/*
 * Plain data holder for one mining reward row: address and amount.
 */
package com.syvevel.im.module.mining.model;

public class MiningRecord {
    public String address;
    public String amount;
}
