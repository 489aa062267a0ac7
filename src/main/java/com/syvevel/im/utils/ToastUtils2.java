/*
 * Keeps one shared Toast, created once with the application context, and swaps its text on each
 * call so that a new message replaces the showing one instead of queueing behind it.
 */
package com.syvevel.im.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils2 {  
    private static Toast toast;  
	
    public static void showToast(Context context, String text) {
        // 复用同一个Toast，避免重复弹出
        if(toast==null){  
            toast=Toast.makeText(context.getApplicationContext(),"", Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }  
  
    public static void cancelToast() {  
        if (toast != null) {
			toast.cancel();  
		}
    }  
}
