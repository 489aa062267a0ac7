/*
 * Empty public class; it holds no fields and defines no methods.
 */
package com.syvevel.im.module.finance.ui.activity;

public class ActivityHolder {
}
