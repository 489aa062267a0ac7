package com.syvevel.im.module.yjq.util;

/**
 * EventBus event posted after a like or unlike succeeds: the moment's id (first), its new is_love
 * (second), its new love_cnt (third) and the event type (fourth).
 */
public class FourStrings {
    public String first;
    public String second;
    public String third;
    public String fourth;
}
