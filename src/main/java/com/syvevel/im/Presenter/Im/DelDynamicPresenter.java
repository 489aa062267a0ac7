/*
 * Sends a delete-dynamic request built from the token, user, type, hotId and cmd strings and
 * passes the raw reply to the view. Success goes to onDynamicDeleted; on error the reply's
 * "message" field is logged first and the reply goes to onDeleteDynamicFailed. Unlike the
 * weak-reference presenters, the view and request are held by plain fields, so the view stays
 * reachable as long as this presenter is.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.model.DelDynamicCommand;
import com.syvevel.im.Presenter.Im.view.DelDynamicView;

public class DelDynamicPresenter {

    /**
     * view
     */
    private DelDynamicView view;

    /**
     * 发送的请求
     */
    private DelDynamicCommand request;

    private String tag = "DelDynamicePresenter";

    public DelDynamicPresenter(DelDynamicView view, String token, String user,
                               String type, String hotId,String cmd){
        this.view = view;
        request = new com.syvevel.im.Presenter.Im.request.DelDynamicPresenter(token, user, type, hotId, cmd);
    }

    /**
     * 删除动态
     */
    public void deleteDynamic(){
        try {
            // No null check is needed because the constructor always sets request, so each call
            // sends again.
            request.execute();
            ((com.syvevel.im.Presenter.Im.request.DelDynamicPresenter) request).setSuccessListener(new com.syvevel.im.Presenter.Im.request.DelDynamicPresenter
                    .SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // With a null view this throws a NullPointerException, which the catch
                        // logs, so the reply is lost without breaking the callback.
                        view.onDynamicDeleted(result);/*删除动态成功回调方法*/
                    } catch (Exception e) {
                        Logger.log(tag,e.toString());
                    }
                }
            });

            ((com.syvevel.im.Presenter.Im.request.DelDynamicPresenter) request).setErrorListener(new com.syvevel.im.Presenter.Im.request.DelDynamicPresenter
                    .ErrorListener() {
                @Override
                public void onError(String result) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(result,
                                "message"));
                        view.onDeleteDynamicFailed(result);/*删除动态失败回调方法*/
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });

        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

}
