package com.bridevel.photo.selector.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the photo selector keeps its files: the app's external files folder, or its internal one
 * when there is none.
 */
public class ExternalStorageHelper {

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
