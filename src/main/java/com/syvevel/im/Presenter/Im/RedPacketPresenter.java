/*
 * Sends a red packet request identified by hongbao_id and reports the raw response string to a
 * RedPacketView, through onRedPacketSuccess or onRedPacketError. loadRedPacket starts the request
 * and attaches both handlers. After calling the view, each handler sets the task reference to null
 * in a finally block, so one presenter serves a single request. release stops a request that is
 * still pending, and the weakly held view is skipped once it has been collected.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.syvevel.im.Presenter.Im.action.GiveRedPacket;
import com.syvevel.im.Presenter.Im.request.GiveRedPacketImpl;
import com.syvevel.im.Presenter.Im.view.RedPacketView;

import com.json.JsonHelper;
import com.log.Logger;

/**
 * 领取红包
 */
public class RedPacketPresenter {

    /**
     * Cleared by either handler or by release. Once it is null, both loadRedPacket and release do
     * nothing.
     */
    private WeakReference<GiveRedPacket> task;
    /**
     * Strong reference that keeps the request alive. The weak task reference alone would not keep
     * it reachable.
     */
    private GiveRedPacket model;
    private WeakReference<RedPacketView> view;
    private String tag = "GetRedPacketPresenter";

    /**
     * 构造函数
     */
    public RedPacketPresenter(RedPacketView view, String hongbao_id, String access_token, String text, String user_id, String capital_type){
        this.view = new WeakReference<>(view);
        Logger.d("红包id====", hongbao_id);
        model = new GiveRedPacketImpl(hongbao_id, access_token, text, user_id, capital_type);
        task = new WeakReference<GiveRedPacket>(model);
    }

    public void loadRedPacket(){
        try {
            if (task != null && task.get() != null) {
                // start pairs with the stop call in release.
                task.get().start();
                ((GiveRedPacketImpl)task.get()).setSuccessCallback(new GiveRedPacketImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String taskInfo) {
                        try {
                            if (view != null && view.get() != null) {
                                view.get().onRedPacketSuccess(taskInfo);
                            }
                        } catch (Exception e) {
                            Logger.d(tag, e.toString());
                        } finally {
                            // Runs even when the view throws, so the request counts as finished
                            // either way.
                            if (task != null){
                                task = null;
                            }
                        }
                    }
                });
                ((GiveRedPacketImpl)task.get()).setErrorCallback(new GiveRedPacketImpl.ErrorCallback() {
                    @Override
                    public void onError(String taskInfo) {
                        try {
                            // The message is extracted only for the log. The view gets the whole
                            // error response.
                            Logger.d(tag, "onError------------》回调获取数据" + JsonHelper.getString(taskInfo, "message"));
                            if (view != null && view.get() != null) {
                                view.get().onRedPacketError(taskInfo);
                            }
                        } catch (Exception e) {
                            Logger.d(tag, e.toString());
                        } finally {
                            if (task != null){
                                task = null;
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.d(tag, e.toString());
        }
    }

    /**
     * Only stops a request that no handler has completed yet. After completion, task is null and
     * this returns at once.
     */
    public void release(){
        if (task != null && task.get() != null) {
            task.get().stop();
            task = null;
        }
    }
}
