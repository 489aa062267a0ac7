/*
 * Empty public class that declares no members or state.
 */
package com.syvevel.im.module.finance.ui;

public class UiHolder {
}
