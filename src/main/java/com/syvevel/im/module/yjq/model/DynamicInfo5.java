package com.syvevel.im.module.yjq.model;

/**
 * One moment of a single user's list (UserDynamicInfoActivity); the fields are DynamicInfo's.
 */
public class DynamicInfo5 extends DynamicInfo {
}
