/*
 * Reads an image file fully into a byte array and decodes it with power-of-two downsampling so
 * that neither side exceeds 1500 pixels. Any exception while reading or decoding is printed, and
 * null is returned.
 */
package com.bridevel.photo.selector.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader {

    public static Bitmap loadBitmap(Context context, String path) {

        Bitmap bitmap = null;
        FileInputStream fileInputStream = null;
        try {
            File file = new File(path);
            fileInputStream = new FileInputStream(file);
            int length = fileInputStream.available();
            byte[] picture = new byte[length];
            fileInputStream.read(picture);
            bitmap = decodeBitmap(picture);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public static Bitmap decodeBitmap(byte[] picture) {
        int inSampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
        int height = options.outHeight;
        int width = options.outWidth;

        // Doubling keeps the factor a power of two; a 4000x3000 image goes through 1, 2 and 4 and
        // stops at 4, decoding to about 1000x750.
        while (height / inSampleSize > 1500 || width / inSampleSize > 1500) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap2 = BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
        return bitmap2;
    }
}
