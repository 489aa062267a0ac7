/*
 * Sends an add-comment request for a dynamic and relays its result to a view held only weakly. The
 * constructor builds a GetDynamic request from the given fields. load() runs it, then attaches
 * success and error listeners that forward the response or error string to the view if it is still
 * reachable. Any exception in load() or in either listener is logged under TAG rather than thrown.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.AddDynamicCommentCommand;
import com.syvevel.im.Presenter.Im.request.GetDynamic;
import com.syvevel.im.Presenter.Im.view.AddDynamicCommentView;

import java.lang.ref.WeakReference;

/**
 * 描    述：弱引用持有对象 防止内存溢出
 */
public class AddDynamicCommentPresenter {
    private WeakReference<AddDynamicCommentView> viewRef; // 使用弱引用持有 UI 接口对象
    private WeakReference<AddDynamicCommentCommand> modelRef; // 使用弱引用持有 model 层请求接口对象
    /**
     * Strong reference that keeps modelRef from being cleared; without it, load() could find
     * modelRef empty and skip the request with no log.
     */
    private AddDynamicCommentCommand model;
    private static final String TAG = "AddDynamicCommentP";

    /**
     * 构造器
     * AddDynamicCommentPresenter:
     * @param getDynamicList 数据回调对象
     */
    public AddDynamicCommentPresenter(AddDynamicCommentView getDynamicList, String fromuserid, String dynamicuserid,
                                      String dynamiccommentid, String dynamicid, String content,  String uid,
                                      String randomSalt, String keystr){
        this.viewRef = new WeakReference<>(getDynamicList);
        // The request is kept strongly by this presenter and read by load() through this
        // WeakReference.
        this.model = new GetDynamic(fromuserid, dynamicuserid, dynamiccommentid, dynamicid,
                content, uid, randomSalt, keystr);
        this.modelRef = new WeakReference<>(this.model);
    }

    /**
     * load:执行异步数据获取
     */
    public void load(){
        try {

            // If the request object has been collected, load() returns without running it or
            // notifying the view.
            if (modelRef != null && modelRef.get() != null){
                modelRef.get().execute();

                ((GetDynamic)modelRef.get()).setSuccessCallback(new GetDynamic.SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // A view that has already been garbage collected makes the result drop
                            // silently, with nothing logged.
                            if (viewRef != null && viewRef.get() != null){
                                viewRef.get().onSuccess(response);
                            }
                        }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }
                    }
                });

                ((GetDynamic)modelRef.get()).setErrorCallback(new GetDynamic.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        try {
                            // JsonHelper.getString2 pulls the message field only for the log line;
                            // if it throws, the catch logs that and onFailure is never called.
                            Logger.log(TAG, "onError------------》回调获取数据" + JsonHelper.getString2(error, "message"));
                            if (viewRef != null && viewRef.get() != null){
                                viewRef.get().onFailure(error);
                            }
                        }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
            }
        }catch (Exception e){
            Logger.log(TAG, e.toString());
        }
    }
}
