/*
 * Sends a friend's remark, nickname, phone and email update and reports the outcome to a
 * SetFriendMarkView. The constructor builds a SetFriendMarkModelImpl, load() starts it and then
 * registers success and error listeners, and release() stops it. The model field is shared state:
 * either listener clears it in its finally block, and release() stops and clears it only while it
 * is still set, so after any callback release() does nothing.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.SetFriendMarkCommand;
import com.syvevel.im.Presenter.Im.request.SetFriendMarkModelImpl;
import com.syvevel.im.Presenter.Im.view.SetFriendMarkView;

import java.lang.ref.WeakReference;

/**
 * 描述:设置备注接口
 */
public class SetFriendMarkPresenter {
    private SetFriendMarkView view;
    private SetFriendMarkCommand model;
    private String tag = "SetFriendMarkPresenter";

    /**
     * 构造器
     * SetFriendMarkPresenter:
     * @param view 数据回调对象
     * @param userId 用户ID
     * @param tousername 朋友ID
     * @param remark 备注
     * @param nickname 别名
     * @param phone 手机号
     * @param email 邮箱
     */
    public SetFriendMarkPresenter(SetFriendMarkView view, String userId, String tousername,
                                  String remark,String nickname, String phone, String email) {
        this.view = view;
        this.model = new SetFriendMarkModelImpl(userId,tousername,remark,nickname,phone,email);
    }

    /**
     * 执行异步数据获取
     * load:
     */
    public void load() {
        try {
            model.start();
            ((SetFriendMarkModelImpl) model).setSuccessListener(new SetFriendMarkModelImpl.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // The WeakReference is made from the strong view field at call time, so
                        // get() returns that same object. If view is null, get() is null and the
                        // resulting NullPointerException is caught and logged.
                        WeakReference<SetFriendMarkView> viewRef = new WeakReference<>(view); // 使用弱引用持有接口对象
                        viewRef.get().onSuccess(response);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    } finally {
                        // Clearing model means a later release() skips stop(), and calling load()
                        // again would throw a NullPointerException on model.start() that the outer
                        // catch logs.
                        if (model != null){
                            model = null; // 将接口对象置为 NULL 使用 GC 尽快回收
                        }
                    }
                }
            });
            ((SetFriendMarkModelImpl) model).setErrorListener(new SetFriendMarkModelImpl.ErrorCallback() {
                @Override
                public void onError(String error) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(error, "message"));
                        WeakReference<SetFriendMarkView> viewRef = new WeakReference<>(view); // 使用弱引用持有接口对象
                        viewRef.get().onFailure(error);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    } finally {
                        if (model != null){
                            model = null; // 将接口对象置为 NULL 使用 GC 尽快回收
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    /**
     * 释放资源
     * release() :
     */
    public void release(){
        if (model != null) {
            model.stop();
            model = null;
        }
    }
}
