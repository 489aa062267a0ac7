/*
 * Generic single-method callback that receives one value of type T.
 */
package com.syvevel.im.tryant.model.callback;

public interface ItemClickListener<T> {
    void accept(T t);
}
