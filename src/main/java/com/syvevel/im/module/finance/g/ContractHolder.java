/*
 * Empty public class with no fields, methods or state.
 */
package com.syvevel.im.module.finance.g;

public class ContractHolder {
}
