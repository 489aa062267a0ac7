/*
 * Single-method callback interface that hands a result of type T to onResult.
 */
package com.syvevel.im.module.finance.g.a;

public interface Callback<T> {
    void onResult(T mode);
}
