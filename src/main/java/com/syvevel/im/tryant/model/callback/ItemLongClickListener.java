/*
 * Generic single-method callback, the same shape as ItemClickListener, taking one T.
 */
package com.syvevel.im.tryant.model.callback;

public interface ItemLongClickListener<T> {
    void accept(T t);
}
