/*
 * Empty public class; it defines no fields, methods or state.
 */
package com.syvevel.im.module.finance.e;

public class MvpHolder {
}
