package com.syvevel.im.module.yjq.util;

/**
 * EventBus event posted when one of the user's own moments is deleted: the moment's id.
 */
public class StringHolder {
    public String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
