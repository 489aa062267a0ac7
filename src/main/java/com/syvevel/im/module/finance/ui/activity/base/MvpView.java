/*
 * Empty marker interface implemented by MvpBaseActivity and MvpBaseFragment; it declares no
 * methods.
 */
package com.syvevel.im.module.finance.ui.activity.base;

public interface MvpView {
}
