package com.syvevel.im.module.yjq.model.listener;

/**
 * Told of a click on an item's comment row: the item and its row position.
 */
public interface TimedAction {
    void onTick(Object item, long position);
}
