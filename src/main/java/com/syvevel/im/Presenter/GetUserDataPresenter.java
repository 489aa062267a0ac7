/*
 * Loads the user's profile and forwards the raw response to the view. loadUserData() starts the
 * command and then attaches a success callback and an error callback. Each callback sets the model
 * field to null in its finally block once a result arrives, so a later loadUserData() on the same
 * instance throws a NullPointerException, which is only logged; each instance therefore serves one
 * request. release() stops the command and clears it, but only while no result has arrived yet.
 */
package com.syvevel.im.Presenter;

import com.syvevel.im.Presenter.callback.GetUserDataCommand;
import com.syvevel.im.Presenter.request.UserDataPresenter;
import com.syvevel.im.Presenter.view.GetUserDataCallback;

/**
 * 获取个人信息
 */
public class GetUserDataPresenter {
    private String TAG = "GetUserDataPresenter";
    private GetUserDataCallback view;
    private GetUserDataCommand model;


    public GetUserDataPresenter(GetUserDataCallback view, String param, String authCode, String token, String version, String host, String pkg) {
        this.view = view;
        this.model = new UserDataPresenter(param, authCode, token, version, host, pkg);
    }

    public void loadUserData() {
        try {
            // This command is started with start() rather than execute(); the callbacks are set on
            // it afterwards.
            model.start();//操作业务逻辑
            ((UserDataPresenter) model).setSuccessCallback(new UserDataPresenter.UserDataSuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // The "message" field is logged even on success; if that lookup throws,
                        // onUserDataLoaded is skipped, but the finally block still clears the
                        // model.
                        com.log.Logger.log(TAG, "ISuccess------------》回调获取数据" + com.json.JsonHelper.getString2(response, "message"));
                        if (view != null) {
                            view.onUserDataLoaded(response);
                        }
                    } catch (Exception e) {
                        com.log.Logger.log(TAG, e.toString());
                    } finally {
                        // Clearing the model here means that a release() after any result finds
                        // nothing to stop.
                        if (model != null) {
                            model = null;
                        }
                    }
                }
            });
            ((UserDataPresenter) model).setErrorCallback(new UserDataPresenter.UserDataErrorCallback() {
                @Override
                public void onError(String response) {
                    try {
                        com.log.Logger.log(TAG, "onError------------》回调获取数据" + com.json.JsonHelper.getString2(response, "message"));
                        if (view != null) {
                            view.onUserDataFailed(response);
                        }
                    } catch (Exception e) {
                        com.log.Logger.log(TAG, e.toString());
                    } finally {
                        if (model != null) {
                            model = null;
                        }
                    }
                }
            });

        } catch (Exception e) {
            com.log.Logger.log(TAG, e.toString());
        }
    }

    public void release() {
        try {
            // stop() is reached only if neither callback has run, because both of them set the
            // model to null.
            if (model != null) {
                model.stop();
                model = null;
            }
        } catch (Exception e) {
            com.log.Logger.log(TAG, e.toString());
        }
    }
}
