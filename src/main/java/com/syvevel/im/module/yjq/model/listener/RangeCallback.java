package com.syvevel.im.module.yjq.model.listener;

/**
 * Told of a click on a comment: the comment, its row position and a second value from the adapter.
 */
public interface RangeCallback {
    void onRange(Object item, long position, long extra);
}
