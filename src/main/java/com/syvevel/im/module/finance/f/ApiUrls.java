/*
 * String constants for request paths, each built by prefixing the shared api/ base, plus a KEY
 * constant; no code here sends a request.
 */
package com.syvevel.im.module.finance.f;

/**
 * API URL related information
 */

public class ApiUrls {
    /**
     * Changing this prefix moves every path below at once.
     */
    private static final String BASE_PATH = "api/";

    public static final String UNIONPAY_PATH = BASE_PATH + "unionpay.php";

    public static final String KEY = "YOUR_API_KEY";

    public static final String DEBIT_PATH = BASE_PATH + "debit.php";
    public static final String LOAN_PATH = BASE_PATH + "loan.php";

    public static final String CREDIT_PATH = BASE_PATH + "credit.php";
    public static final String MONEY_PATH = BASE_PATH + "money.php";
}
