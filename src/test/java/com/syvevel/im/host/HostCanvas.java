package com.syvevel.im.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The host's drawing of text into a picture: Robolectric's canvas keeps the text drawn on it to
 * itself, and this one also keeps it with the picture it draws into, so that the host prints what
 * a user reads in a picture on screen (a check code). Given to the host's runs by this package's
 * robolectric.properties.
 */
@Implements(value = Canvas.class, isInAndroidSdk = false)
public class HostCanvas extends ShadowLegacyCanvas {
    private static final Map<Bitmap, StringBuilder> TEXTS = Collections.synchronizedMap(new WeakHashMap<>());
    private Bitmap target;

    @Implementation
    protected void __constructor__(Bitmap bitmap) {
        super.__constructor__(bitmap);
        target = bitmap;
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        target = bitmap;
    }

    @Implementation
    protected void drawText(String text, float x, float y, Paint paint) {
        super.drawText(text, x, y, paint);
        if (target != null) {
            TEXTS.computeIfAbsent(target, b -> new StringBuilder()).append(text);
        }
    }

    /** The text drawn into the picture that DRAWABLE shows, or null. */
    static String textIn(Drawable drawable) {
        StringBuilder text = drawable instanceof BitmapDrawable ? TEXTS.get(((BitmapDrawable) drawable).getBitmap()) : null;
        return text != null ? text.toString() : null;
    }
}
