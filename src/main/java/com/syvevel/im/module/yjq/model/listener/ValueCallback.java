package com.syvevel.im.module.yjq.model.listener;

/**
 * Told of a click on an item's shared link.
 */
public interface ValueCallback {
    void onSuccess(Object item);
}
