/*
 * Returns ExternalStorageHelper.getPath(context) in both branches, so the result is the same
 * whether or not isAvailable() is true.
 */
package com.bridevel.photo.selector.util;

import android.content.Context;

public class StoragePathUtil {

    public static String getStoragePath(Context context){
        if(ExternalStorageHelper.isAvailable()){
            return ExternalStorageHelper.getPath(context);
        }else{
            return ExternalStorageHelper.getPath(context);
        }
    }
}
