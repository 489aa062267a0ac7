/*
 * Runs the username-by-phone request, built from a param, an auth code, a package and a username,
 * and passes the raw response to the view's onSuccess or onError. The view is held strongly and
 * there is no release(). loadUsernameByPhone() executes the request and then attaches both
 * callbacks to the same concrete object.
 */
package com.syvevel.im.Presenter;

import com.syvevel.im.Presenter.callback.GetUsernameByPhoneCommand;
import com.syvevel.im.Presenter.request.UserNameByPhonePresenter;
import com.syvevel.im.Presenter.view.GetUsernameByPhoneCallback;

public class GetUsernameByPhonePresenter {
    private String TAG = "GetUsernameByPhonePresenter";
    private GetUsernameByPhoneCallback view;
    private GetUsernameByPhoneCommand model;

    public GetUsernameByPhonePresenter(GetUsernameByPhoneCallback view, String param, String authCode, String pkg, String username) {
        this.view = view;
        // The model is created as the concrete request class so that the casts in
        // loadUsernameByPhone() succeed.
        this.model = new UserNameByPhonePresenter(param, authCode, pkg, username);
    }

    public void loadUsernameByPhone() {
        try {
            model.execute();
            ((UserNameByPhonePresenter) model).setSuccessCallback(new UserNameByPhonePresenter.UserNameSuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // There is no null check on the view; an exception from this call is
                        // logged and swallowed.
                        view.onSuccess(response);
                    } catch (Exception e) {
                        com.log.Logger.log(TAG, e.toString());
                    }
                }
            });
            ((UserNameByPhonePresenter) model).setErrorCallback(new UserNameByPhonePresenter.UserNameErrorCallback() {
                @Override
                public void onError(String response) {
                    try {
                        // If the "message" lookup throws, view.onError is skipped and the
                        // exception is only logged.
                        com.log.Logger.log(TAG, "onError------------》回调获取数据" + com.json.JsonHelper.getString2(response, "message"));
                        view.onError(response);
                    } catch (Exception e) {
                        com.log.Logger.log(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            com.log.Logger.log(TAG, e.toString());
        }
    }
}
