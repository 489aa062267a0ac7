package com.syvevel.im.module.yjq.model;

/**
 * EventBus event posted when a moment's red packet has been taken.
 */
public class FlagHolder {
    public boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
