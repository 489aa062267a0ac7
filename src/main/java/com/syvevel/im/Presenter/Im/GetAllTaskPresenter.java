/*
 * Fetches all tasks through GetAllTaskImpl, built from token, password, page, begin, end and cmd
 * in that order. It then reports to a strongly held view: onSuccess with the raw reply, or
 * onAllTaskFailed on error.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.GetAllTask;
import com.syvevel.im.Presenter.Im.request.GetAllTaskImpl;
import com.syvevel.im.Presenter.Im.view.GetAllTaskView;

/**
 * 获取所有任务Presenter
 */
public class GetAllTaskPresenter {

    /*View*/
    private GetAllTaskView view;

    /*获取所有任务请求*/
    private GetAllTask request;

    private String tag = "GetAllTaskPresenter";

    /**
     * 描述:获取所有任务Presenter构造方法
     */
    public GetAllTaskPresenter(GetAllTaskView view, String token, String password, String page, String begin, String end, String cmd){
        this.view = view;
        // No argument is checked here; empty or null strings go straight to GetAllTaskImpl.
        request = new GetAllTaskImpl(token, password, page, begin, end, cmd);
    }

    /**
     * 描述:获取所有任务
     */
    public void getAllTask(){
        try {
            // Every getAllTask call sends again on the same request object and sets new listeners.
            // The catch below logs and swallows any exception from sending.
            request.execute();
            ((GetAllTaskImpl) request).setSuccessListener(new GetAllTaskImpl.SuccessListener() {
                @Override
                public void onResult(String result) {
                    try {
                        // The success reply is passed on unlogged and unparsed. A null view throws
                        // here and is logged by the inner catch.
                        view.onSuccess(result);/*获取任务成功回调方法*/
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });

            ((GetAllTaskImpl) request).setErrorListener(new GetAllTaskImpl.ErrorListener() {
                @Override
                public void onResult(String result) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                        // Errors go to onAllTaskFailed with the full reply, after its "message"
                        // field has been logged.
                        view.onAllTaskFailed(result);/*获取任务失败回调方法*/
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
