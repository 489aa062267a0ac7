// Part of the Weibo SDK stand-in (see com.sina.weibo.sdk.WbSdk).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String title;
    public String text;
}
