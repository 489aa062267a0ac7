/*
 * Sends friend commands over the websocket push channel. Each public method captures its two
 * strings, submits a Runnable to ThreadPoolUtils and returns at once. On the pool thread the
 * Runnable puts the strings into a JSON array in parameter order, stores it under one hex-string
 * key and passes the serialized object to PushManager.sendMsgToWs. The class keeps no state, so
 * callers on any thread do not wait for the send.
 */
package com.syvevel.im.Presenter.Im.recent;

import com.syvevel.im.server.PushManager;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    好友相关的透传命令
   （1）添加好友  发送0x00透传命令。
   （2）删除好友  发送0x02透传命令。
 */

public class FriendManagerUtils {

    private static final String TAG = "FriendManagerUtils";

    /**
     * For example, sendFriendAdd("u1","u2") sends {"0x00":["u1","u2"]}, and swapping the arguments
     * swaps their places in the array.
     */
    public static void sendFriendAdd(final String first,final String second){

        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {

                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(first);
                    jsonArray.put(second);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("0x00", jsonArray);
                        // The send is inside the try, so if the put failed, nothing would be sent
                        // at all.
                        PushManager.sendMsgToWs(jsonObject.toString());
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            Logger.print(TAG,e.toString());
        }

    }

    public static void sendFriendDelete(final String first,final String second){

        try{
            ThreadPoolUtils.submitQuietly(new Runnable() {
                @Override
                public void run() {

                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(first);
                    jsonArray.put(second);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("0x02", jsonArray);
                        PushManager.sendMsgToWs(jsonObject.toString());
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            Logger.print(TAG,e.toString());
        }
    }
}
