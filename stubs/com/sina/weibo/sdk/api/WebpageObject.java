// Part of the Weibo SDK stand-in (see com.sina.weibo.sdk.WbSdk).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public Bitmap thumb;

    public void setThumbImage(Bitmap bitmap) {
        this.thumb = bitmap;
    }
}
