// Part of the Weibo SDK stand-in (see com.sina.weibo.sdk.WbSdk).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
