/*
 * Sends message-related push commands over the websocket channel. Each of the four methods takes
 * three strings, submits a Runnable to ThreadPoolUtils and returns at once. On the pool thread the
 * Runnable puts the strings into a JSON array in parameter order and stores it under the key in
 * the method's name. It then passes the serialized object to PushManager.sendMsgToWs. The methods
 * differ only in that key and share no state.
 */
package com.syvevel.im.Presenter.Im.recent;

import com.syvevel.im.server.PushManager;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    消息相关的透传命令：0x04、0x80、0x0e、0x10
 */
public class MessageUtils {

    private static final String TAG="MessgaeUtils";

    /**
     * For example, sendMessageType04("a","b","c") sends {"0x04":["a","b","c"]}.
     */
    public static void sendMessageType04(final String first,final String second,final String third){

        try{
            // The outer catch covers only handing the task to the pool. Anything thrown inside
            // run() happens later on the worker thread and is not logged by it.
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {

                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(first);
                    jsonArray.put(second);
                    jsonArray.put(third);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("0x04",jsonArray);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // This is called after the catch, so a failed put would still send the object,
                    // then lacking the key.
                    PushManager.sendMsgToWs(jsonObject.toString());
                }
            });
        }catch (Exception e){
            Logger.print(TAG,e.toString());
        }

    }

    /**
     * Same layout under "0x80", so ("a","b","c") gives {"0x80":["a","b","c"]}.
     */
    public static void sendMessageType80(final String first,final String second,final String third){

        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {

                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(first);
                    jsonArray.put(second);
                    jsonArray.put(third);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("0x80",jsonArray);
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
     * Same layout under "0x0e", so ("a","b","c") gives {"0x0e":["a","b","c"]}.
     */
    public static void sendMessageType0e(final String first,final String second,final String third){

        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {

                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(first);
                    jsonArray.put(second);
                    jsonArray.put(third);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("0x0e",jsonArray);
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
     * Same layout under "0x10", so ("a","b","c") gives {"0x10":["a","b","c"]}.
     */
    public static void sendMessageType10(final String first,final String second,final String third){

        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {

                    JSONArray jsonArray=new JSONArray();
                    jsonArray.put(first);
                    jsonArray.put(second);
                    jsonArray.put(third);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("0x10",jsonArray);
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
