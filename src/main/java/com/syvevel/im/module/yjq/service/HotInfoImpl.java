/*
 * Loads one page of the hot feed for a client in another process and answers only through
 * MessageReceiver callbacks. fetchInfo sets a success and an error callback on a
 * HotDynamicListIpcSender and then calls startFetch. A good reply's items are parsed into
 * DynamicInfo4 objects and sent with the raw JSON through onReceiveMessages. A sender error, or a
 * parse failure while parsed is still false, sends onStart with the raw JSON. Receivers belong to
 * this instance, so a client must register on the same binder it fetches through, before the reply
 * arrives.
 */
package com.syvevel.im.module.yjq.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.module.yjq.HotInfoService;
import com.syvevel.im.module.yjq.MessageReceiver;
import com.syvevel.im.module.yjq.model.DynamicInfo4;
import com.syvevel.im.module.yjq.request.HotDynamicListIpcSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotInfoImpl extends HotInfoService.HotInfoStub {
    /**
     * RemoteCallbackList keyed by each receiver's binder; entries from dead processes are removed
     * automatically.
     */
    private RemoteCallbackList<MessageReceiver> listeners = new RemoteCallbackList<>();
    private static final String TAG = "HotInfoImpl";

    @Override
    public void fetchInfo(String userId, String currPage, String pageSize, String token, String phoneInfo, String url){
        // Logs the id of the process running this call.
        Logger.debug(TAG, "reqHotDynamicInfo======所在进程" + android.os.Process.myPid());
        // The six arguments go to the sender unchanged; nothing is validated here.
        HotDynamicListIpcSender sender = new HotDynamicListIpcSender(userId,currPage,pageSize,token,phoneInfo,url);
        sender.setSuccessCallback(new HotDynamicListIpcSender.HotDynamicIpcSuccessCallback() {
            @Override
            public void onSuccess(String json) {
                // False until the whole page is parsed; the catch block reads it to decide whether
                // onStart goes out.
                boolean parsed = false;
                try {
                    ArrayList<DynamicInfo4> dynamicInfos = new ArrayList<>();
                    // Only data is pulled from the top level; the item array is looked up inside
                    // it next.
                    String dataInfo = JsonHelper.getString2(json, "data");
                    // Unlike the other feeds, the items sit one level deeper, under
                    // data.dynamic_list. Any parse error drops the whole page, and listeners are
                    // sent onStart.
                    String dynamicList = JsonHelper.getString2(dataInfo, "dynamic_list");
                    // With an empty dynamic_list array receivers still get onReceiveMessages,
                    // carrying an empty list.
                    JSONArray jsonArray = new JSONArray(dynamicList);
                    for (int idx = 0; idx < jsonArray.length(); idx++) {
                        DynamicInfo4 dynamicBean = new DynamicInfo4();
                        // An element that is not a JSONObject throws ClassCastException here, and
                        // parsed stays false.
                        JSONObject data = (JSONObject) jsonArray.get(idx);
                        // Missing keys make getString throw, so every field read from data is
                        // mandatory per item; numeric values are returned as text.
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
                        String img_list = data.getString("img_list");
                        // The text of img_list is parsed as a second array; an empty array leaves
                        // imgList empty but not null.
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
                        // The small image list gets the same parsing and prefixing as img_list.
                        JSONArray smallListJsonArray = new JSONArray(small_img_list);
                        ArrayList<String> smallImgListArray = new ArrayList<>();
                        for (int k = 0; k < smallListJsonArray.length(); k++) {
                            String url = smallListJsonArray.getString(k);
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            smallImgListArray.add(url);
                        }
                        dynamicBean.smallImgList = smallImgListArray;
                        // Name, nickname, mark name and image are read from the nested user_info
                        // text, not from the item.
                        String user_info = data.getString("user_info");
                        dynamicBean.userName = JsonHelper.getString2(user_info, "user_name");
                        dynamicBean.nickName = JsonHelper.getString2(user_info, "nick_name");
                        dynamicBean.markName = JsonHelper.getString2(user_info, "mark_name");
                        dynamicBean.image = JsonHelper.getString2(user_info, "image");
                        dynamicBean.loveCnt = data.getString("love_cnt");
                        dynamicBean.reviewCnt = data.getString("review_cnt");
                        dynamicBean.rewardCnt = data.getString("reward_cnt");
                        dynamicBean.isLove = data.getString("is_love");
                        dynamicBean.loveType = data.getString("love_type");
                        dynamicBean.isHongbao = data.getString("is_hongbao");
                        dynamicInfos.add(dynamicBean);
                    }

                    // Reached only after every item is built; from here an exception no longer
                    // counts as a parse failure.
                    parsed = true;
                    // The snapshot decides who receives this page; later registrations miss it.
                    int listenerCount = listeners.beginBroadcast();
                    Logger.debug(TAG, "listenerCount == " + listenerCount);
                    for (int i = 0; i < listenerCount; i++) {
                        MessageReceiver listener = listeners.getBroadcastItem(i);
                        if (listener != null) {
                            try {
                                Logger.debug(TAG, "listenerCount ========================================================== ");
                                // Each receiver gets the list plus the unparsed reply.
                                listener.onReceiveMessages(dynamicInfos,json);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Must pair with beginBroadcast, or the next beginBroadcast throws
                    // IllegalStateException.
                    listeners.finishBroadcast();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    // When parsing had already finished, the exception is just logged and no
                    // onStart follows, so no receiver gets both outcomes.
                    if (!parsed) {
                        int count = listeners.beginBroadcast();
                        for (int i = 0; i < count; i++) {
                            MessageReceiver listener = listeners.getBroadcastItem(i);
                            if (listener != null) {
                                try {
                                    listener.onStart(json);
                                } catch (RemoteException re) {
                                    re.printStackTrace();
                                }
                            }
                        }
                        listeners.finishBroadcast();
                    }
                }
            }

        });
        // Unlike the success handler, this one has no outer catch, so a runtime exception from the
        // broadcast leaves onError toward the sender.
        sender.setErrorCallback(new HotDynamicListIpcSender.HotDynamicIpcErrorCallback() {
            @Override
            public void onError(String json) {
                int listenerCount = listeners.beginBroadcast();
                Logger.debug(TAG, "listenerCount == " + listenerCount);
                for (int i = 0; i < listenerCount; i++) {
                    MessageReceiver listener = listeners.getBroadcastItem(i);
                    if (listener != null) {
                        try {
                            Logger.debug(TAG, "listenerCount ========================================================== ");
                            // Sender errors share onStart with parse failures, carrying whatever
                            // text the sender passed.
                            listener.onStart(json);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                listeners.finishBroadcast();
            }
        });
        // The fetch starts only after both callbacks exist.
        sender.startFetch();
    }

    /**
     * Registration is per instance; getBinder with TYPE_HOT makes a new HotInfoImpl each time.
     */
    @Override
    public void registerListener(MessageReceiver listener){
        Logger.debug(TAG, "========注册回调监听======");
        listeners.register(listener);
    }

    @Override
    public void unregisterListener(MessageReceiver listener) {
        Logger.debug(TAG, "========解注册回调监听========");
        listeners.unregister(listener);
    }
}
