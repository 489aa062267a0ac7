package com.syvevel.im.module.yjq.util;

/**
 * EventBus event posted when a moment has been published; enabled true asks the feeds to reload.
 */
public class BooleanHolder {
    public boolean enabled;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
