/*
 * Submits a referral. The constructor builds a model from the user id, code, phone, name, remark
 * and extra values. submit() has the model send the request, then attaches success and error
 * callbacks that forward the reply to the view. On success the view gets the raw reply; on error
 * it gets only the reply's "message" field. Each step logs and swallows its own exceptions, so
 * nothing thrown reaches the caller.
 */
package com.syvevel.im.Presenter.refer;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.refer.model.AddReferModel;
import com.syvevel.im.Presenter.refer.model.impl.AddReferModelImpl;
import com.syvevel.im.Presenter.refer.view.AddReferView;

public class AddReferPresenter {
    private AddReferView view;
    private AddReferModel model;
    private String  tag="AddRefferPresenter";
    /**
     * The model is always an AddReferModelImpl, which is why the casts in submit() succeed.
     */
    public AddReferPresenter(AddReferView view,String userId, String code, String phone,String name, String remark, String extra) {
        this.view = view;
        this.model = new AddReferModelImpl(userId, code,phone,name,remark,extra);
    }

    public void submit() {
        try {
            model.load();
               ((AddReferModelImpl)model).setSuccessCallback(new AddReferModelImpl.SuccessCallback() {
                   @Override
                   public void onSuccess(String result) {
                       try {
                           Logger.debug(tag,"onSuccess------------》回调获取数据"+result);
                           view.onSuccess(result);
                       }catch (Exception e){
                           Logger.debug(tag,e.toString());
                       }

                   }
               });
            ((AddReferModelImpl)model).setErrorCallback(new AddReferModelImpl.ErrorCallback() {
                @Override
                public void onError(String result) {
                    try {
                        Logger.debug(tag,"onError------------》回调获取数据"+ JsonHelper.getStringValue(result,"message"));
                        // The view gets only the "message" value read from the JSON error reply,
                        // not the whole reply.
                        view.onError(JsonHelper.getStringValue(result,"message"));
                    }catch (Exception e){
                        Logger.debug(tag,e.toString());
                    }

                }
            });
        }catch (Exception e){
            Logger.debug(tag,e.toString());
        }
    }

}
