package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.UserInfoAction;
import com.syvevel.im.Presenter.Im.view.UserInfoCallback;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;

import java.lang.ref.WeakReference;

/**
 * Looks a user up by account (get_user_data) and hands the profile to the view as a UserInfo.
 * The arguments go to the request in the order given: account, token, type, user info, phone
 * info, url.
 */
public class UserInfoPresenter {

    private WeakReference<UserInfoCallback> view;

    private UserInfoAction model;

    private String tag = "ImUserInfoPresenter";

    public UserInfoPresenter(UserInfoCallback view, String account, String token, String type,
                             String userInfo, String phoneInfo, String url) {
        this.view = new WeakReference<>(view);
        this.model = new com.syvevel.im.Presenter.Im.request.UserInfoPresenter(account, token, type, userInfo, phoneInfo, url);
    }

    public void loadUserInfo() {
        if (model == null) {
            return;
        }
        try {
            com.syvevel.im.Presenter.Im.request.UserInfoPresenter request = (com.syvevel.im.Presenter.Im.request.UserInfoPresenter) model;
            request.setSuccessCallback(new com.syvevel.im.Presenter.Im.request.UserInfoPresenter.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                        String data = JsonHelper.getString2(result, "data");
                        UserInfo info = new UserInfo();
                        info.setUserId(JsonHelper.getString2(data, "user_id"));
                        info.setUserName(JsonHelper.getString2(data, "user_name"));
                        info.setNickName(JsonHelper.getString2(data, "nick_name"));
                        info.setMarkName(JsonHelper.getString2(data, "mark_name"));
                        info.setImage(JsonHelper.getString2(data, "image"));
                        info.setSex(JsonHelper.getString2(data, "sex"));
                        info.setAge(JsonHelper.getString2(data, "age"));
                        info.setProvince(JsonHelper.getString2(data, "province"));
                        info.setCity(JsonHelper.getString2(data, "city"));
                        info.setArea(JsonHelper.getString2(data, "area"));
                        info.setSign(JsonHelper.getString2(data, "sign"));
                        if (view.get() != null) {
                            view.get().onUserInfoLoaded(info);
                        }
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
            request.setErrorCallback(new com.syvevel.im.Presenter.Im.request.UserInfoPresenter.ErrorCallback() {
                @Override
                public void onError(String result) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + result);
                        if (view.get() != null) {
                            view.get().onUserInfoFailed(result);
                        }
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
            model.start();
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    /**
     * Cancels a pending lookup; the view then gets no callback.
     */
    public void cancel() {
        if (model != null) {
            model.stop();
            model = null;
        }
    }
}
