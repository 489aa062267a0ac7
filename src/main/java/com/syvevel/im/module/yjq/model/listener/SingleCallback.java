package com.syvevel.im.module.yjq.model.listener;

/**
 * Told of a click on an item's repost row.
 */
public interface SingleCallback {
    void onValue(Object item);
}
