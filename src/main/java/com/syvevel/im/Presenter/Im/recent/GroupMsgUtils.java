/*
 * Builds group-related push commands and sends them over the websocket channel through
 * PushManager.sendMsgToWs. Each method captures its arguments, submits a Runnable to
 * ThreadPoolUtils and returns immediately. The Runnable logs a marker and puts the arguments into
 * one JSON array in parameter order, list elements before the trailing strings. It stores that
 * array under a single hex-string key and sends the serialized object. Calls share nothing but the
 * constant TAG, so any thread may call any method.
 */
package com.syvevel.im.Presenter.Im.recent;

import com.syvevel.im.server.PushManager;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述： 发送群透传消息
 */

public class GroupMsgUtils {

    private static final String TAG="GroupMsgUtils";

    /**
     * Sends the one string under "0x40", e.g. sendGroupDelete("g1") sends {"0x40":["g1"]}.
     */
    public static void sendGroupDelete(final String first){

        try{
            // The outer try only guards handing the task to the pool. Exceptions thrown later
            // inside run() occur on the pool thread and never reach this catch.
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {
                    Logger.print(TAG," -----group Del----");
                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(first);
                    JSONObject jsonObject=new JSONObject();
                    // Unlike FriendManagerUtils, the send below sits outside this try. If the put
                    // ever threw, the object would still be sent, as {} without the key.
                    try {
                        jsonObject.put("0x40",jsonArray);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // toString() gives compact JSON with no spaces, which is the exact text handed
                    // to the socket.
                    PushManager.sendMsgToWs(jsonObject.toString());
                }
            });
        }catch (Exception e){
            Logger.print(TAG,e.toString());
        }
    }

    /**
     * Built the same way as sendGroupDelete but under "0x41", so "g1" gives {"0x41":["g1"]}.
     */
    public static void sendGroupQuit(final String first){
        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {
                    Logger.print(TAG," -----group Del----");
                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(first);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("0x41",jsonArray);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    PushManager.sendMsgToWs(jsonObject.toString());
                }
            });
        }catch (Exception e){
            Logger.print(TAG,e.toString());
        }
    }

    /**
     * Sends every list element, then second, under "0x42". The list ["a","b"] with second "g"
     * gives {"0x42":["a","b","g"]}, and an empty list leaves just ["g"].
     */
    public static void sendGroupExit(final List<String>list,final String second){
        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {
                    Logger.print(TAG," -----group exit----");
                    JSONArray jsonArray=new JSONArray();
                    // The list is iterated later on the pool thread, not at call time, so the
                    // caller must not change it after this call. A null list makes run() throw
                    // there, outside the outer catch.
                    for(String string:list){
                        jsonArray.put(string);
                    }
                    // Appended after the loop, so second is always the last element whatever the
                    // list size.
                    jsonArray.put(second);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("0x42",jsonArray);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    PushManager.sendMsgToWs(jsonObject.toString());
                }
            });
        }catch (Exception e){
            Logger.print(TAG,e.toString());
        }
    }

    /**
     * Sends first and second under "0x43", e.g. ("a","b") gives {"0x43":["a","b"]}.
     */
    public static void sendGroupTalk(final String first,final String second){
        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {
                    Logger.print(TAG," -----group tt----");
                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(first);
                    jsonArray.put(second);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("0x43",jsonArray);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    PushManager.sendMsgToWs(jsonObject.toString());
                }
            });
        }catch (Exception e){
            Logger.print(TAG,e.toString());
        }
    }

    /**
     * Sends the one string under "0x44", e.g. "g1" gives {"0x44":["g1"]}.
     */
    public static void sendGroupModify(final String first){
        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {
                    Logger.print(TAG," -----group modify----");
                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(first);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("0x44",jsonArray);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    PushManager.sendMsgToWs(jsonObject.toString());
                }
            });
        }catch (Exception e){
            Logger.print(TAG,e.toString());
        }
    }

    /**
     * Sends the one string under "0x45", e.g. "g1" gives {"0x45":["g1"]}.
     */
    public static void sendGroupAdd(final String first){
        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {
                    Logger.print(TAG," -----group add----");
                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(first);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("0x45",jsonArray);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    PushManager.sendMsgToWs(jsonObject.toString());
                }
            });
        }catch (Exception e){
            Logger.print(TAG,e.toString());
        }
    }

    /**
     * Flattens firstList, then secondList, then third into one array under "0x46". For example,
     * [a,b], [c] and "g" give {"0x46":["a","b","c","g"]}, so the message itself carries no list
     * boundaries.
     */
    public static void sendPullGroupAdd(final ArrayList<String>firstList,final List<String>secondList,final String third){
        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {
                    Logger.print(TAG," -----pull group add----");
                    JSONArray jsonArray=new JSONArray();
                    // Both lists are read on the pool thread, so the rules from sendGroupExit
                    // apply. The lists must not change after the call, and a null list throws only
                    // there.
                    for(String string:firstList){
                        jsonArray.put(string);
                    }
                    for(String string:secondList){
                        jsonArray.put(string);
                    }
                    jsonArray.put(third);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("0x46",jsonArray);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    PushManager.sendMsgToWs(jsonObject.toString());
                }
            });
        }catch (Exception e){
            Logger.print(TAG,e.toString());
        }
    }

    /**
     * Sends first and second under "0x42", e.g. ("a","b") gives {"0x42":["a","b"]}.
     */
    public static void sendGroupMessage(final String first,final String second){
        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {
                    Logger.print(TAG," -----send group  msg----");
                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(first);
                    jsonArray.put(second);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("0x42",jsonArray);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    PushManager.sendMsgToWs(jsonObject.toString());
                }
            });
        }catch (Exception e){
            Logger.print(TAG,e.toString());
        }
    }

    /**
     * Sends three strings in order under "0x48", e.g. ("a","b","c") gives {"0x48":["a","b","c"]}.
     */
    public static void sendGroupRedPackageTips(final String first,final String second,final String third){
        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {
                    Logger.print(TAG," -----send group  msg redpkg tips----");
                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(first);
                    jsonArray.put(second);
                    jsonArray.put(third);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("0x48",jsonArray);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    PushManager.sendMsgToWs(jsonObject.toString());
                }
            });
        }catch (Exception e){
            Logger.print(TAG,e.toString());
        }
    }

    /**
     * Sends first and second under "0x06", e.g. ("a","b") gives {"0x06":["a","b"]}.
     */
    public static void sendInputtingStatus(final String first,final String second
    ){
        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {
                    Logger.print(TAG," ----send inputting status----");
                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(first);
                    jsonArray.put(second);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("0x06",jsonArray);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    PushManager.sendMsgToWs(jsonObject.toString());
                }
            });
        }catch (Exception e){
            Logger.print(TAG,e.toString());
        }
    }

    /**
     * Sends first and second under "0x0a", e.g. ("a","b") gives {"0x0a":["a","b"]}.
     */
    public static void sendRedPackage(final String first,final String second
    ){
        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {
                    Logger.print(TAG," ----send red-package----");
                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(first);
                    jsonArray.put(second);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("0x0a",jsonArray);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    PushManager.sendMsgToWs(jsonObject.toString());
                }
            });
        }catch (Exception e){
            Logger.print(TAG,e.toString());
        }
    }

    /**
     * Sends first and second under "0x44", e.g. ("a","b") gives {"0x44":["a","b"]}.
     */
    public static void sendGroupRedPackage(final String first,final String second
    ){
        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {
                    Logger.print(TAG," ----send group red-package----");
                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(first);
                    jsonArray.put(second);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("0x44",jsonArray);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    PushManager.sendMsgToWs(jsonObject.toString());
                }
            });
        }catch (Exception e){
            Logger.print(TAG,e.toString());
        }
    }

}
