package com.syvevel.im.module.yjq.model.listener;

/**
 * Told of a click on an item's like row: the item and its row position.
 */
public interface LongCallback {
    void onComplete(Object item, long position);
}
