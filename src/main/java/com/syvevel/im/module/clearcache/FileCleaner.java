package com.syvevel.im.module.clearcache;

import java.io.File;

/**
 * Clears the app's cache folders: everything inside the folder is deleted, the folder stays.
 */
public class FileCleaner {

    public static void clearDirectory(String path) {
        File[] children = path == null ? null : new File(path).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clearDirectory(child.getPath());
            }
            child.delete();
        }
    }
}
