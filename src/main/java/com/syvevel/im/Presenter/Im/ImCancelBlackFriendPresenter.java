/*
 * Runs a CancelBlackFriendPresenter request built from two user ids, a friend id, a password and a
 * type, and reports the result to a CancelBlackFriendView. The view and the request are held
 * strongly with no null checks. Exceptions, including one thrown by a null view inside a callback,
 * are logged and swallowed. start() can be called repeatedly, and each call executes the same
 * request and attaches new listeners.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.CancelBlackFriendCommand;
import com.syvevel.im.Presenter.Im.view.CancelBlackFriendView;
import com.log.Logger;

public class ImCancelBlackFriendPresenter {
    private CancelBlackFriendView view;
    private CancelBlackFriendCommand model;
    private String TAG = "ImCancelBlackFriendPre";
    public ImCancelBlackFriendPresenter(CancelBlackFriendView view, String user_id, String friend_user_id,String user_id1,String mpwd ,String type) {
        this.view = view;
        this.model = new com.syvevel.im.Presenter.Im.request.CancelBlackFriendPresenter(user_id,friend_user_id, user_id1, mpwd,type);
    }

    public void start(){
        try {
            model.execute();
            ((com.syvevel.im.Presenter.Im.request.CancelBlackFriendPresenter)model).setSuccessListener(new com.syvevel.im.Presenter.Im.request.CancelBlackFriendPresenter.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Logger.log(TAG,"onSuccess------------》回调获取数据"+response);
                        // On success the raw response string is passed on unchanged.
                        view.onCancelBlackFriendSuccess(response);
                    } catch (Exception e) {
                        Logger.log(TAG,e.toString());
                    }
                }
            });
            ((com.syvevel.im.Presenter.Im.request.CancelBlackFriendPresenter)model).setErrorListener(new com.syvevel.im.Presenter.Im.request.CancelBlackFriendPresenter.ErrorCallback() {
                @Override
                public void onError(String error) {
                    try {
                        Logger.log(TAG,"onError------------》回调获取数据"+JsonHelper.getString2(error, "message"));
                        // On failure the view receives only the "message" value of the error,
                        // which is also what is logged, so getString2 runs twice on the same
                        // string.
                        view.onCancelBlackFriendError(JsonHelper.getString2(error, "message"));
                    } catch (Exception e) {
                        Logger.log(TAG,e.toString());
                    }
                }
            });
        }catch (Exception e){
            Logger.log(TAG,e.toString());
        }
    }

}
