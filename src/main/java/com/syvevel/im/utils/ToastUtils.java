/*
 * Shows toasts through one shared Toast kept in a static field. The first call to any show method
 * creates it from the application context. Later calls only swap the text and show it again, so a
 * new message replaces the visible one instead of queueing behind it. The duration is fixed when
 * the Toast is created, so later calls asking for LENGTH_LONG or another duration keep the first
 * one. cancelToast hides the toast but keeps the instance for reuse. The tag is a separate static
 * value that callers set and read.
 */
package com.syvevel.im.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtils {
    /**
     * Created lazily and never set back to null, so every later call reuses this instance.
     */
    private static Toast toast;
    private static String tag;


    public static void showToast(Context context, CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }


    public static void showToast(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }


    public static void showLongToast(Context context, CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
        }
        toast.show();
    }


    public static void showLongToast(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    public static void showToastWithDuration(Context context, CharSequence text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, duration);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void showToastWithDuration(Context context, int resId, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, duration);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    /**
     * Does nothing when no toast has been shown yet.
     */
    public static void cancelToast(){
        if(toast != null) {
            toast.cancel();
        }
    }

    public static void setTag(String name){
        tag = name;
    }

    public static String getTag(){
        return tag;
    }
}
