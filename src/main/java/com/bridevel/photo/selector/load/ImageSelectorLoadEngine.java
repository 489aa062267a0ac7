package com.bridevel.photo.selector.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bridevel.photo.selector.load.deque.BrideVelLIFOLinkedBlockingDeque;
import com.bridevel.photo.selector.util.ThumbnailLoader;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads photo thumbnails into the selector's image views off the main thread. The queue is last
 * in, first out, so the rows just scrolled to load first; a view recycled for another path in the
 * meantime keeps its new picture.
 */
public class ImageSelectorLoadEngine {
    private static ImageSelectorLoadEngine instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new BrideVelLIFOLinkedBlockingDeque<Runnable>());

    private ImageSelectorLoadEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageSelectorLoadEngine with(Context context) {
        if (instance == null) {
            instance = new ImageSelectorLoadEngine(context);
        }
        return instance;
    }

    public void load(final String path, final ImageView imageView) {
        imageView.setTag(path);
        imageView.setImageBitmap(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ThumbnailLoader.loadThumbnail(context, path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
