package com.syvevel.im.module.yjq.model;

/**
 * One moment of the hot feed; the fields are DynamicInfo's.
 */
public class DynamicInfo4 extends DynamicInfo {
}
