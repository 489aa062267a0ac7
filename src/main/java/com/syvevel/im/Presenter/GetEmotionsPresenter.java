/*
 * Fetches the emoji list and turns it into FaceDownloadInfo objects for the view. loadEmotions()
 * starts the command and attaches a success listener, which parses data.emoji_list into a list,
 * and an error listener, which logs the server message and passes the raw response on. The view
 * and the command are each reached through a weak reference. The model field keeps the command
 * strongly reachable for as long as the presenter lives. There is no release(), so the view is
 * detached only when it is garbage-collected.
 */
package com.syvevel.im.Presenter;

import com.syvevel.im.Presenter.callback.GetEmotionsCommand;
import com.syvevel.im.Presenter.request.GetEmotionPresenter;
import com.syvevel.im.Presenter.view.FaceListCallback;
import com.syvevel.im.bean.FaceDownloadInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取所有表情列表
 */
public class GetEmotionsPresenter {
    private static final String TAG = "GetEmotionsPresenter";
    /**
     * Held weakly so that a pending request does not keep the view alive; once the view is
     * collected, results are dropped.
     */
    private WeakReference<FaceListCallback> viewRef;//视图层
    private WeakReference<GetEmotionsCommand> modelRef;//业务对象
    /**
     * This strong reference keeps the target of modelRef reachable; without it, the weak reference
     * could be cleared soon after construction.
     */
    private GetEmotionsCommand model;

    public GetEmotionsPresenter(FaceListCallback view, String param, String authCode, String token, String version, String pkg) {
        this.viewRef = new WeakReference<>(view);
        this.model = new GetEmotionPresenter(param, authCode, token, version, pkg);
        this.modelRef = new WeakReference<>(this.model);
    }


    public void loadEmotions() {
        try {
            // modelRef is assigned only in the constructor and model holds its referent strongly,
            // so this guard passes for every instance built by the constructor.
            if (null != modelRef && null != modelRef.get()) {
                modelRef.get().execute();//业务操作
                ((GetEmotionPresenter) modelRef.get()).setSuccessListener(new GetEmotionPresenter.GetEmotionSuccessListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The array is read in two steps: first the "data" field of the
                            // response, then "emoji_list" inside it. For example,
                            // {"data":{"emoji_list":[]}} yields an empty array, and the view
                            // receives an empty list through onSuccess.
                            JSONArray jsonArray = new JSONArray(com.json.JsonHelper.getString2(com.json.JsonHelper.getString2(response, "data"), "emoji_list"));

                            ArrayList<FaceDownloadInfo> faceDownloadInfos = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element must be an object with all six keys. A missing key
                                // or non-object element throws, so one bad entry sends the whole
                                // parse to the catch and the view gets an error.
                                JSONObject emotionJo = (JSONObject) jsonArray.get(i);
                                FaceDownloadInfo info = new FaceDownloadInfo();
                                info.faceId = emotionJo.getString("id");
                                info.savePath = emotionJo.getString("desc");
                                info.faceName = emotionJo.getString("home_url");
                                info.faceUrl = emotionJo.getString("name");
                                info.status = emotionJo.getString("status");
                                info.createTime = emotionJo.getString("create_time");
                                faceDownloadInfos.add(info);
                            }
                            // The list goes to the view in one call, and only after every element
                            // has parsed.
                            if (viewRef != null && viewRef.get() != null) {
                                viewRef.get().onSuccess(faceDownloadInfos);
                            }
                        } catch (Exception e) {
                            com.log.Logger.log(TAG, e.toString());
                            // A parse failure reaches the view through onError with the exception
                            // text, not with the server response.
                            if (viewRef != null && viewRef.get() != null) {
                                viewRef.get().onError(e.toString());
                            }
                        }
                    }
                });
                ((GetEmotionPresenter) modelRef.get()).setErrorListener(new GetEmotionPresenter.GetEmotionErrorListener() {
                    @Override
                    public void onError(String response) {
                        try {
                            com.log.Logger.log(TAG, "onError------------》回调获取数据" + com.json.JsonHelper.getString2(response, "message"));
                            if (viewRef != null && viewRef.get() != null) {
                                viewRef.get().onError(response);
                            }
                        } catch (Exception e) {
                            com.log.Logger.log(TAG, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            com.log.Logger.log(TAG, e.toString());
        }


    }


}
