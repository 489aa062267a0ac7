package com.syvevel.im.Presenter;

import com.log.Logger;
import com.syvevel.im.Presenter.callback.SetAuthInfoCommand;
import com.syvevel.im.Presenter.request.AuthInfoPresenter;
import com.syvevel.im.Presenter.view.SetAuthCallback;

import java.lang.ref.WeakReference;

/**
 * Submits the real-name details (AuthInfoPresenter, action setAuthInfo) and forwards the reply to
 * the weakly held view: onSuccess on success, onError on error.
 */
public class SetAuthTask {
    private static final String TAG = "SetAuthTask";
    private WeakReference<SetAuthCallback> view;
    private SetAuthInfoCommand model;

    public SetAuthTask(SetAuthCallback view, String token, String idNumber, String realName, String type, String frontImage,
                       String backImage, String userInfo, String phoneInfo, String url) {
        this.view = new WeakReference<>(view);
        this.model = new AuthInfoPresenter(token, idNumber, realName, type, frontImage, backImage, userInfo, phoneInfo, url);
    }

    public void execute() {
        try {
            ((AuthInfoPresenter) model).setSuccessCallback(new AuthInfoPresenter.AuthInfoSuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        if (view != null && view.get() != null) {
                            view.get().onSuccess(response);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });
            ((AuthInfoPresenter) model).setErrorCallback(new AuthInfoPresenter.AuthInfoErrorCallback() {
                @Override
                public void onError(String response) {
                    try {
                        if (view != null && view.get() != null) {
                            view.get().onError(response);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });
            model.execute();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }
}
