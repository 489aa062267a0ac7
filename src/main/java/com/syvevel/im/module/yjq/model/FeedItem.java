package com.syvevel.im.module.yjq.model;

/**
 * One moment of the user's own feed; the fields are DynamicInfo's.
 */
public class FeedItem extends DynamicInfo {
}
