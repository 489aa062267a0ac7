/*
 * Loads bitmaps into ImageViews, first from an in-memory map of soft references keyed by path,
 * otherwise on a new background thread. A non-empty path is decoded at full size, with a
 * downsampled decode of orPath as fallback; if path is empty, only orPath is decoded downsampled.
 * Decoded bitmaps are cached under the chosen key and handed to the callback through a Handler
 * that posts to the thread that created this object.
 */
package com.quatenix.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import com.log.Logger;

public class BitmapCache extends Activity {
    
    /**
     * Created at construction, so callbacks from the loader thread run on the Looper of the thread
     * that built this object.
     */
    public Handler handler = new Handler();
    public final String tag = getClass().getSimpleName();

    /**
     * Soft references let the system reclaim cached bitmaps under memory pressure, and a cleared
     * entry counts as a miss. Access is synchronized on the map because loader threads write to
     * it.
     */
    private HashMap<String, SoftReference<Bitmap>> memoryCache = new HashMap<String, SoftReference<Bitmap>>();

    public void putCache(String path, Bitmap b) {
        // Empty keys and null bitmaps are never stored, so a failed decode leaves no entry.
        if (!TextUtils.isEmpty(path) && b != null) {
            synchronized (memoryCache) {
                memoryCache.put(path, new SoftReference<Bitmap>(b));
            }
        }
    }

    public void loadBitmap(final ImageView iv, final String path, final String orPath,
            final ImageLoadCallback callback) {

        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(orPath)) {
            Logger.log(tag, "no paths pass in");
            return;
        }

        boolean needLoad;
        final String newPath;
        // path wins when both are given; the cache key is then path, otherwise orPath.
        if (!TextUtils.isEmpty(path)) {
            needLoad = true;
            newPath = path;
        } else if (!TextUtils.isEmpty(orPath)) {
            needLoad = false;
            newPath = orPath;
        } else {
            return;
        }

        // 过内存缓存
        SoftReference<Bitmap> sb;
        synchronized (memoryCache) {
            sb = memoryCache.get(newPath);
        }
        if (sb != null) {
            Bitmap b = sb.get();
            // On a hit, the callback runs synchronously on the caller's thread before the bitmap
            // is set on the view.
            if (b != null) {

                if (callback != null) {
                    callback.onImageLoaded(iv, b, orPath);
                }

                iv.setImageBitmap(b);
                Log.d(tag, "hit cache");
                return;
            }
        }

        // Clears any previous image from the view while the decode runs.
        iv.setImageBitmap(null);

        final boolean fromLocal = needLoad;
        new Thread() {
            public void run() {

                Bitmap b = null;
                try {

                    // If path cannot be decoded, decodeFile returns null and the downsampled
                    // orPath is tried instead.
                    if (fromLocal) {
                        b = BitmapFactory.decodeFile(path);
                        if (b == null) {
                            b = decodeSampledFile(orPath);
                        }
                    } else {
                        b = decodeSampledFile(orPath);
                    }
                } catch (Exception e) {
                    Log.e(tag, "failed to decode bitmap", e);
                }

                if (b == null) {
                }

                putCache(newPath, b);

                // The callback receives the bitmap even when it is null, so callers must handle a
                // failed load; the view itself is not set on this path.
                if (callback != null) {
                    final Bitmap bb = b;
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onImageLoaded(iv, bb, orPath);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Decodes in two passes: bounds only, then pixels with a power-of-two sample size so that
     * neither side exceeds 256. Example: 1000x600 needs scale 2 (1000>>2 is 250, 600>>2 is 150),
     * giving inSampleSize 4 and a 250x150 bitmap.
     */
    public Bitmap decodeSampledFile(String file) throws IOException {

        final int destWidth = 256;
        final int destHeight = 256;

        BufferedInputStream is = new BufferedInputStream(new FileInputStream(new File(file)));

        // decode image size
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opts);

        // Closed and reopened because the bounds pass has already consumed the stream.
        is.close();

        // calculate scale size
        int scale = 0;
        while ((opts.outWidth >> scale) > destWidth || (opts.outHeight >> scale) > destHeight) {
            scale++;
        }

        is = new BufferedInputStream(new FileInputStream(new File(file)));
        opts.inSampleSize = (int) Math.pow(2.0, scale);
        opts.inJustDecodeBounds = false;
        Bitmap resizeBmp;
        try {
            resizeBmp = BitmapFactory.decodeStream(is, null, opts);
        } finally {
            is.close();
        }
        return resizeBmp;

    }

    public interface ImageLoadCallback {
        public void onImageLoaded(ImageView iv, Bitmap bitamp, Object... params);
    }
}
