package com.syvevel.im.module.yjq.model.listener;

/**
 * Listener that a caller may hand to the moment detail screen (CircleDetailActivity.setDetailListener).
 */
public interface ResultCallback {
}
