package com.syvevel.im.module.yjq.model.listener;

/**
 * Told of a click on an item's delete button: the item and its row position.
 */
public interface TimedCallback {
    void onUpdate(Object item, long position);
}
