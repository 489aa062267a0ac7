/*
 * Fetches one page of a dynamic feed for a client in another process and hands the result back
 * only through MessageReceiver callbacks, never as a return value. setInfo builds an
 * AllDynamicListIpcLoader from the caller's paging and session arguments, attaches a success and
 * an error handler, and then calls request(). On success the items in the reply become DynamicInfo
 * objects, broadcast through onReceiveHotItems together with the raw JSON. A loader error, or any
 * exception inside the success handler, ends in onFinish with the raw JSON instead. Receivers live
 * in this instance's listeners, so a client must register on this same binder before the reply
 * arrives.
 */
package com.syvevel.im.module.yjq.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.module.yjq.GetAllInfo;
import com.syvevel.im.module.yjq.MessageReceiver;
import com.syvevel.im.module.yjq.model.DynamicInfo;
import com.syvevel.im.module.yjq.request.AllDynamicListIpcLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllInfoImpl extends GetAllInfo.GetAllInfoStub {
    /**
     * Registered receivers, keyed by their binders; RemoteCallbackList drops an entry when its
     * process dies, and any walk over it has to sit between beginBroadcast and finishBroadcast.
     */
    private RemoteCallbackList<MessageReceiver> listeners = new RemoteCallbackList<>();
    private static final String TAG = "AllInfoImpl";

    /**
     * The six arguments go to the loader unchanged; none of them is checked here.
     */
    @Override
    public void setInfo(String userId, String currPage, String pageSize, String token, String phoneInfo, String url) {
        AllDynamicListIpcLoader allDynamicListIpcLoader = new AllDynamicListIpcLoader(userId,currPage,pageSize,token,phoneInfo,url);
        // Both handlers are attached before request() so the loader has somewhere to report
        // whichever outcome it reaches.
        allDynamicListIpcLoader.setSuccessListener(new AllDynamicListIpcLoader.SuccessCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    ArrayList<DynamicInfo> dynamicInfos = new ArrayList<>();
                    // The top-level data field is taken as text so it can be parsed again as an
                    // array just below.
                    String dataInfo = JsonHelper.getString2(json, "data");
                    // Here "data" must itself be the item array. Any parse error drops the whole
                    // page, and listeners are told through onFinish.
                    JSONArray jsonArray = new JSONArray(dataInfo);
                    // An empty array skips the loop but still reaches the broadcast, so receivers
                    // get an empty list rather than onFinish.
                    for (int idx = 0; idx < jsonArray.length(); idx++) {
                        DynamicInfo dynamicBean = new DynamicInfo();
                        // An element that is not a JSON object makes this cast throw
                        // ClassCastException, which the outer catch treats like any other parse
                        // error.
                        JSONObject data = (JSONObject) jsonArray.get(idx);
                        // getString throws when a key is absent, so every field read from data
                        // here is required on every item; Android's org.json turns a non-string
                        // value into text, so a number 12 becomes "12".
                        dynamicBean.infoId = data.getString("id");
                        dynamicBean.userId = data.getString("user_id");
                        dynamicBean.type = data.getString("type");
                        dynamicBean.title = data.getString("title");
                        dynamicBean.content = data.getString("content");
                        dynamicBean.blogUrl = data.getString("blog_url");
                        dynamicBean.hongbaoId = data.getString("hongbao_id");
                        dynamicBean.status = data.getString("status");
                        dynamicBean.remark = data.getString("remark");
                        dynamicBean.createTime = data.getString("create_time");
                        // img_list is read as text and parsed as a separate array, so it must hold
                        // array-shaped JSON; an empty array gives an empty list, not null.
                        String img_list = data.getString("img_list");
                        JSONArray imgListJsonArray = new JSONArray(img_list);
                        ArrayList<String> imgListArray = new ArrayList<>();
                        for (int j = 0; j < imgListJsonArray.length(); j++) {
                            String url = imgListJsonArray.getString(j);
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            imgListArray.add(url);
                        }
                        dynamicBean.imgList = imgListArray;
                        String small_img_list = data.getString("small_img_list");
                        JSONArray smallListJsonArray = new JSONArray(small_img_list);
                        ArrayList<String> smallImgListArray = new ArrayList<>();
                        for (int k = 0; k < smallListJsonArray.length(); k++) {
                            String url = smallListJsonArray.getString(k);
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            smallImgListArray.add(url);
                        }
                        dynamicBean.smallImgList = smallImgListArray;
                        // The four profile fields come from the nested user_info object, read as
                        // text and queried through JsonHelper, not from the item itself.
                        String user_info = data.getString("user_info");
                        dynamicBean.userName = JsonHelper.getString2(user_info, "user_name");
                        dynamicBean.nickName = JsonHelper.getString2(user_info, "nick_name");
                        dynamicBean.markName = JsonHelper.getString2(user_info, "mark_name");
                        dynamicBean.image = JsonHelper.getString2(user_info, "image");

                        // Counters and flags stay strings; nothing here parses them as numbers or
                        // booleans.
                        dynamicBean.loveCnt = data.getString("love_cnt");
                        dynamicBean.reviewCnt = data.getString("review_cnt");
                        dynamicBean.rewardCnt = data.getString("reward_cnt");
                        dynamicBean.isLove = data.getString("is_love");
                        dynamicBean.loveType = data.getString("love_type");
                        dynamicBean.isHongbao = data.getString("is_hongbao");
                        dynamicInfos.add(dynamicBean);
                    }
                    // This snapshot fixes who hears this page; a receiver registered after this
                    // call misses it.
                    int listenerCount = listeners.beginBroadcast();
                    Logger.debug(TAG, "listenerCount == " + listenerCount);
                    for (int i = 0; i < listenerCount; i++) {
                        MessageReceiver listener = listeners.getBroadcastItem(i);
                        if (listener != null) {
                            try {
                                Logger.debug(TAG, "listenerCount ========================================================== ");
                                // Each receiver gets the same list plus the unparsed JSON, so
                                // fields not copied into DynamicInfo can still be read.
                                listener.onReceiveHotItems(dynamicInfos, json);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Has to follow every beginBroadcast; a list left in broadcast state makes the
                    // next beginBroadcast throw IllegalStateException.
                    listeners.finishBroadcast();
                }catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    // Receivers get the raw reply in place of a list, so they can still inspect
                    // what the server sent.
                    notifyFinish(json);
                }
            }

        });
        // A loader error sends the same onFinish as a parse failure, so a receiver cannot tell the
        // two apart from the callback alone.
        allDynamicListIpcLoader.setErrorListener(new AllDynamicListIpcLoader.ErrorCallback() {
            @Override
            public void onError(String json) {
                try {
                    int listenerCount = listeners.beginBroadcast();
                    Logger.debug(TAG, "listenerCount == " + listenerCount);
                    for (int i = 0; i < listenerCount; i++) {
                        MessageReceiver listener = listeners.getBroadcastItem(i);
                        if (listener != null) {
                            try {
                                Logger.debug(TAG, "listenerCount ========================================================== ");
                                listener.onFinish(json);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    listeners.finishBroadcast();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
        allDynamicListIpcLoader.request();
    }

    /**
     * Applies to this instance only; BinderPoolImpl creates a new AllInfoImpl for each getBinder
     * call, each with its own list.
     */
    @Override
    public void registerListener(MessageReceiver listener) {
        listeners.register(listener);
    }

    @Override
    public void unregisterListener(MessageReceiver listener) {
        listeners.unregister(listener);
    }

    /**
     * Sends onFinish to every current receiver; any exception, including one from beginBroadcast,
     * is logged and swallowed so it never escapes into the loader's success handler.
     */
    private void notifyFinish(String json) {
        try {
            int listenerCount = listeners.beginBroadcast();
            for (int i = 0; i < listenerCount; i++) {
                MessageReceiver listener = listeners.getBroadcastItem(i);
                if (listener != null) {
                    try {
                        listener.onFinish(json);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            listeners.finishBroadcast();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
