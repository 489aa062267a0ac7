/*
 * Reads an image file into a byte array and decodes a thumbnail, downsampled by a power of two
 * until neither side exceeds 300 pixels; failures are printed and give null.
 */
package com.bridevel.photo.selector.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;

public class ThumbnailLoader {

    public static Bitmap loadThumbnail(Context context, String path) {

        Bitmap bitmap = null;
        try {
            File file = new File(path);
            // try-with-resources closes the stream even when reading or decoding throws.
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                int length = fileInputStream.available();
                byte[] picture = new byte[length];
                fileInputStream.read(picture);
                bitmap = decodeThumbnail(picture);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap decodeThumbnail(byte[] picture) {
        int inSampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
        int height = options.outHeight;
        int width = options.outWidth;

        // For a 4000x3000 image the factor doubles through 2, 4 and 8 to 16, giving about 250x187.
        while (height / inSampleSize > 300 || width / inSampleSize > 300) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The decoder uses the factor to skip pixels, so the full-size bitmap is never allocated.
        options.inSampleSize = inSampleSize;
        Bitmap bitmap2 = BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
        return bitmap2;
    }
}
