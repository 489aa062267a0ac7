/*
 * Runs a UnionpayUrlPresenter request built from a user id, order number, description, amount,
 * shipping company and address, and reports the outcome to an AlpayCallback through its
 * onUnionpayUrlSuccess and onUnionpayUrlError methods. The view and the request are plain strong
 * references with no null checks, so the view stays reachable for as long as this presenter does.
 * Exceptions are logged and swallowed.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.UnionpayUrlCommand;
import com.syvevel.im.Presenter.Im.view.AlpayCallback;
import com.log.Logger;

public class UnionpayUrlPresenter {
    private AlpayCallback view;
    private UnionpayUrlCommand model;
    private String TAG = "GetUnionpayUrlPresenter";
    public UnionpayUrlPresenter(AlpayCallback view, String user_id, String order_no, String order_desc, String order_amt, String shipping_company, String address) {
        this.view = view;
        this.model = new com.syvevel.im.Presenter.Im.request.UnionpayUrlPresenter(user_id,order_no, order_desc, order_amt, shipping_company,address);
    }

    public void start(){
        try {
            model.execute();
            ((com.syvevel.im.Presenter.Im.request.UnionpayUrlPresenter)model).setSuccessCallback(new com.syvevel.im.Presenter.Im.request.UnionpayUrlPresenter.SuccessCallback() {
                @Override
                public void onSuccess(String s) {
                    try {
                        // The success string is forwarded unchanged and is not logged.
                        view.onUnionpayUrlSuccess(s);
                    } catch (Exception e) {
                        Logger.log(TAG,e.toString());
                    }
                }
            });
            ((com.syvevel.im.Presenter.Im.request.UnionpayUrlPresenter)model).setErrorCallback(new com.syvevel.im.Presenter.Im.request.UnionpayUrlPresenter.ErrorCallback() {
                @Override
                public void onError(String error) {
                    try {
                        Logger.log(TAG,"onError------------》回调获取数据"+JsonHelper.getString2(error, "message"));
                        // Unlike the log line above, the view receives the full raw error string.
                        view.onUnionpayUrlError(error);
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
