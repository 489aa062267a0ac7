/*
 * Fetches one page of the friend feed for a client in another process and answers only through
 * MessageReceiver callbacks. fetchInfo wires a FriendDynamicListSender with a success and an error
 * handler before calling startFetch. A good reply is parsed into DynamicInfo3 items and sent with
 * the raw JSON through onReceiveMyInfos; a sender error, or a parse failure while parsed is still
 * false, sends onFail with the raw JSON instead. Receivers are kept per instance, so a client
 * registers on the same binder it calls fetchInfo on, before the reply comes back.
 */
package com.syvevel.im.module.yjq.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.module.yjq.FriendInfoService;
import com.syvevel.im.module.yjq.MessageReceiver;
import com.syvevel.im.module.yjq.model.DynamicInfo3;
import com.syvevel.im.module.yjq.request.FriendDynamicListSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendInfoImpl extends FriendInfoService.FriendInfoStub{
    /**
     * Receivers for this instance only; RemoteCallbackList keys them by binder and prunes those
     * whose process has died.
     */
    private RemoteCallbackList<MessageReceiver> listeners = new RemoteCallbackList<>();
    private static final String TAG = "FriendInfoImpl";
    /**
     * The arguments reach FriendDynamicListSender unchanged, with no checks here.
     */
    @Override
    public void fetchInfo(String userId, String currPage, String pageSize, String token, String phoneInfo, String url) {
        FriendDynamicListSender friendDynamicListSender = new FriendDynamicListSender(userId,currPage,pageSize,token,phoneInfo,url);
        friendDynamicListSender.setSuccessCallback(new FriendDynamicListSender.FriendDynamicSuccessCallback() {
            @Override
            public void onSuccess(String json) {
                // Stays false until every item is built, and tells the catch block whether onFail
                // is due.
                boolean parsed = false;
                try {
                    ArrayList<DynamicInfo3> dynamicInfos = new ArrayList<>();
                    // data is read as text for the JSONArray parse that follows.
                    String dataInfo = JsonHelper.getString2(json, "data");
                    // "data" must be the item array itself. Any parse error drops the whole page,
                    // and listeners are sent onFail.
                    JSONArray jsonArray = new JSONArray(dataInfo);
                    // For an empty array the loop body never runs and receivers get an empty list
                    // through onReceiveMyInfos.
                    for (int idx = 0; idx < jsonArray.length(); idx++) {
                        DynamicInfo3 dynamicBean = new DynamicInfo3();
                        // A non-object element fails this cast with ClassCastException, which
                        // counts as a parse error and leaves parsed false.
                        JSONObject data = (JSONObject) jsonArray.get(idx);
                        // Each getString throws on a missing key, so all of these fields are
                        // required on each item; numeric values come back as their text.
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
                        // img_list must hold array-shaped JSON in text form; an empty one yields
                        // an empty list.
                        JSONArray imgListJsonArray = new JSONArray(img_list);
                        ArrayList<String> imgListArray = new ArrayList<>();
                        for (int j = 0; j < imgListJsonArray.length(); j++) {
                            String url = imgListJsonArray.getString(j);
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            imgListArray.add(url);
                        }
                        dynamicBean.imgList = imgListArray;
                        // Small images follow the same parsing and prefix rules as img_list.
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
                        // Profile fields are looked up in the nested user_info text through
                        // JsonHelper, not on the item itself.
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
                    // Set only after the loop completes, so anything thrown from here on is a
                    // broadcast problem rather than a parse failure.
                    parsed = true;
                    // Receivers registered after this snapshot do not get this page.
                    int listenerCount = listeners.beginBroadcast();
                    Logger.debug(TAG, "listenerCount == " + listenerCount);
                    for (int i = 0; i < listenerCount; i++) {
                        MessageReceiver listener = listeners.getBroadcastItem(i);
                        if (listener != null) {
                            try {
                                Logger.debug(TAG, "listenerCount ========================================================== ");
                                // The raw JSON travels with the list so receivers can read fields
                                // DynamicInfo3 does not hold.
                                listener.onReceiveMyInfos(dynamicInfos,json);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Pairs with the beginBroadcast above; a list left open makes the next
                    // beginBroadcast throw IllegalStateException.
                    listeners.finishBroadcast();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    // With parsed already true the exception is only logged, so no receiver gets
                    // both the items and onFail.
                    if (!parsed) {
                        int count = listeners.beginBroadcast();
                        for (int i = 0; i < count; i++) {
                            MessageReceiver listener = listeners.getBroadcastItem(i);
                            if (listener != null) {
                                try {
                                    // The raw reply stands in for the list so receivers can still
                                    // inspect it.
                                    listener.onFail(json);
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
        // Sender errors reach receivers through the same onFail as parse failures, carrying
        // whatever text the sender passes.
        friendDynamicListSender.setErrorCallback(new FriendDynamicListSender.FriendDynamicErrorCallback() {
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
                                listener.onFail(json);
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
        // Started only after both callbacks are set.
        friendDynamicListSender.startFetch();
    }

    /**
     * Per instance; each getBinder call with TYPE_FRIEND builds a new FriendInfoImpl with an empty
     * list.
     */
    @Override
    public void registerListener(MessageReceiver listener){
        listeners.register(listener);
    }

    @Override
    public void unregisterListener(MessageReceiver listener) {
        listeners.unregister(listener);
    }
}
