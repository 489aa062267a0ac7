/*
 * Plain holder for one credits-history row, either a header or an entry.
 */
package com.syvevel.im.module.wallet.creditsexchange.model;

public class CreditsRecord {

    public boolean isTimeBar;
    public String title;
    public String amount;

}
