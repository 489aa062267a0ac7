/*
 * Builds an AcceptGroupMemberImpl request from a group id and a users value, executes it, and
 * reports to a GroupCreateCallback2. Unlike the weak-reference presenters here, the view and the
 * request are held strongly and are never checked for null. A null view makes the callback throw,
 * and that exception is caught and logged. Calling start() again executes the same request once
 * more and registers new listeners.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.AcceptGroupMemberCommand;
import com.syvevel.im.Presenter.Im.view.GroupCreateCallback2;
import com.log.Logger;

public class ImAcceptGroupMemberPresenter {
    private GroupCreateCallback2 view;
    private AcceptGroupMemberCommand model;
    private String TAG = "ImAcceptGroupMemberPr";
    public ImAcceptGroupMemberPresenter(GroupCreateCallback2 view,String group_id,String users){
        this.view = view;
        this.model = new com.syvevel.im.Presenter.Im.request.AcceptGroupMemberImpl(group_id,users);
    }

    public void start(){
        try {
            model.execute();
            ((com.syvevel.im.Presenter.Im.request.AcceptGroupMemberImpl)model).setSuccessListener(new com.syvevel.im.Presenter.Im.request.AcceptGroupMemberImpl.SuccessListener() {
                @Override
                public void onResult(String response) {
                    try {
                        Logger.log(TAG,"onSuccess------------》回调获取数据"+response);
                        // On success the raw response string is passed on unchanged after being
                        // logged.
                        view.onGroupCreateSuccess(response);
                    } catch (Exception e) {
                        Logger.log(TAG,e.toString());
                    }
                }
            });
            ((com.syvevel.im.Presenter.Im.request.AcceptGroupMemberImpl)model).setErrorListener(new com.syvevel.im.Presenter.Im.request.AcceptGroupMemberImpl.ErrorListener() {
                @Override
                public void onResult(String error) {
                    try {
                        Logger.log(TAG,"onError------------》回调获取数据"+JsonHelper.getString2(error, "message"));
                        // The view receives only the "message" value taken from the error, not the
                        // raw error string, so getString2 runs twice on the same text.
                        view.onError(JsonHelper.getString2(error, "message"));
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
