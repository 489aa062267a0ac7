// Part of the CameraLibrary stand-in (see JCameraView): saves a captured photo as a JPEG.
package com.cjt2325.cameralibrary;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    private static final String DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera";

    /** The saved file's path, or "" when it could not be written. */
    public static String saveBitmap(Bitmap b) {
        File dir = new File(DIR);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, "picture_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }
}
