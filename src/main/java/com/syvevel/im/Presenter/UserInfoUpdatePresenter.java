package com.syvevel.im.Presenter;

import com.log.Logger;
import com.syvevel.im.Presenter.request.SetUserDataPresenter;
import com.syvevel.im.Presenter.view.SubmitCallback;

import java.lang.ref.WeakReference;

/**
 * Saves the user's own profile (set_user_data) and reports the reply to the edit screen. The
 * thirteen strings go to SetUserDataPresenter in the order given.
 */
public class UserInfoUpdatePresenter {

    private String tag = "UserInfoUpdatePresenter";

    private WeakReference<SubmitCallback> view;

    private SetUserDataPresenter model;

    public UserInfoUpdatePresenter(SubmitCallback view, String p1, String p2, String p3, String p4, String p5,
                                   String p6, String p7, String p8, String p9, String p10, String p11,
                                   String p12, String p13) {
        this.view = new WeakReference<>(view);
        this.model = new SetUserDataPresenter(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13);
    }

    public void updateUserInfo() {
        try {
            model.setSuccessCallback(new SetUserDataPresenter.SetUserDataSuccessCallback() {
                @Override
                public void onSuccess(String successData) {
                    if (view.get() != null) {
                        view.get().onSubmitSuccess(successData);
                    }
                }
            });
            model.setErrorCallback(new SetUserDataPresenter.SetUserDataErrorCallback() {
                @Override
                public void onError(String errorMsg) {
                    if (view.get() != null) {
                        view.get().onSubmitError(errorMsg);
                    }
                }
            });
            model.execute();
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }
}
