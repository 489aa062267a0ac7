/*
 * Wraps a PullBlackFriendInfoPresenter request built from the constructor arguments and forwards
 * its outcome to a DelFriendView2. delFriend() calls execute(), then attaches success and error
 * callbacks through a cast to the concrete request type. Success passes the raw result on, while
 * error passes only the "message" value read from the result.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.PullBlackFriendCommand;
import com.syvevel.im.Presenter.Im.request.PullBlackFriendInfoPresenter;
import com.syvevel.im.Presenter.Im.view.DelFriendView2;

public class DelFriendPresenter2 {
    private PullBlackFriendCommand model;
    /**
     * The tag text differs from the class name, so log filters must match this string.
     */
    private String tag = "ImDelFriendPresenter";
    private DelFriendView2 view;

    public DelFriendPresenter2(DelFriendView2 view, String loginName, String sessionId, String dt, String locationHk, String content) {
        this.view = view;
        // This must remain a PullBlackFriendInfoPresenter, because delFriend casts the field to
        // that type.
        model = new PullBlackFriendInfoPresenter(loginName,sessionId,dt,locationHk,content);
    }

    public void delFriend() {
        try {
            model.execute();
            ((PullBlackFriendInfoPresenter) model).setSuccessCallback(new PullBlackFriendInfoPresenter.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                        view.onSuccess(result);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
            ((PullBlackFriendInfoPresenter) model).setErrorCallback(new PullBlackFriendInfoPresenter.ErrorCallback() {
                @Override
                public void onError(String result) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                        // The view gets only the "message" value here, while the success path
                        // hands over the whole result string. If reading the value throws, the
                        // catch logs it and the view is not called.
                        view.onError(JsonHelper.getString2(result,"message"));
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
