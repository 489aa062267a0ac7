/*
 * Declares a log tag, a context field and a static handleMessage whose body performs no work.
 */
package com.syvevel.im.utils;

import android.content.Context;

public class ChatMessageUtils {

    private static final String TAG="ChatMesaageUtils";

    private Context context;


    public static void handleMessage(String str){
    }



}
