package com.syvevel.im.module.yjq.model.listener;

/**
 * Told of a click on a list item: the item and its row position.
 */
public interface TimedListener {
    void onStep(Object item, long position);
}
