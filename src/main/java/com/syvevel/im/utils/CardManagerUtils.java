/*
 * Sends two kinds of two-party messages over the push channel. Each method starts a new thread
 * that builds a JSON object mapping one key ("0x12" in sendCardRequest, "0x14" in sendCardQuery)
 * to the array [from, to], then passes its string form to PushManager.sendMsgToWs. Calls return at
 * once and report nothing to the caller, and errors raised inside the thread never reach the outer
 * catch, which covers only thread creation.
 */
package com.syvevel.im.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.syvevel.im.server.PushManager;

import com.log.Logger;

public class CardManagerUtils {

    private static String TAG="CardManagerUtils";

    /**
     * str:from;to
     *
     * @param from
     * @param to
     */
    public static void sendCardRequest(final String from, final String to) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONArray list = new JSONArray();
                    // Order is fixed: from is element 0 and to is element 1, so from "a" and to
                    // "b" send {"0x12":["a","b"]}.
                    list.put(from);
                    list.put(to);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("0x12", list);
                        PushManager.sendMsgToWs(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            Logger.log(TAG,e.toString());
        }

    }



    /**
     * str:from;to
     *
     * @param from
     * @param to
     */
    public static void sendCardQuery(final String from, final String to) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONArray list = new JSONArray();
                    list.put(from);
                    list.put(to);
                    JSONObject json = new JSONObject();
                    try {
                        // Same payload shape as sendCardRequest, differing only in the key.
                        json.put("0x14", list);
                        PushManager.sendMsgToWs(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            Logger.log(TAG,e.toString());
        }

    }
}
