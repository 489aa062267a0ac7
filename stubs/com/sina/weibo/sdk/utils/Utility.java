// Part of the Weibo SDK stand-in (see com.sina.weibo.sdk.WbSdk).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
