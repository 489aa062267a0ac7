package com.syvevel.im.module.yjq.util;

/**
 * Sticky EventBus event carrying the hot feed's red-packet count (hongbao_cnt).
 */
public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
