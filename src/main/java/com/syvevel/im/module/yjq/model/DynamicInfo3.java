package com.syvevel.im.module.yjq.model;

/**
 * One moment of the friends' feed; the fields are DynamicInfo's.
 */
public class DynamicInfo3 extends DynamicInfo {
}
