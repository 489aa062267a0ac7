/*
 * Starts a wallet charge request and hands the outcome to a ChargeMoneyView. The constructor
 * builds the command from the caller's parameters, and charge() executes it and then attaches a
 * success listener and an error listener. On success the url nested under data is passed to the
 * view; on error the raw result text is passed. Exceptions in charge() and in both callbacks are
 * logged under tag and never reach the caller.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.ChargeMoneyCommand;
import com.syvevel.im.Presenter.Im.view.ChargeMoneyView;
import com.json.JsonHelper;
import com.log.Logger;

/**
 * 钱包充值
 */
public class ChargeMoneyPresenter {

    private ChargeMoneyView view ;

    private ChargeMoneyCommand model ;

    private String tag = "ImChargeMoneyPresenter";


    public ChargeMoneyPresenter(ChargeMoneyView view,String token,String user_id,String money,String imei,String image_ip,String pwd){

        this.view = view ;

        // The command is declared as ChargeMoneyCommand but built as the request class, which is
        // what lets charge() cast it back to register listeners.
        model = new com.syvevel.im.Presenter.Im.request.ChargeMoneyPresenter(token,user_id,money,imei,image_ip,pwd);
    }

    public void charge(){
        try{
            model.execute();
            ((com.syvevel.im.Presenter.Im.request.ChargeMoneyPresenter)model).setSuccessListener(new com.syvevel.im.Presenter.Im.request.ChargeMoneyPresenter.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try{
                        Logger.log(tag,"onSuccess------------》回调获取数据" + result);
                        // This is a two-step read: data is taken as JSON text, and url is then
                        // read from that text. For {"data":{"url":"u"}} the view gets "u". If
                        // either read throws, the view is not called.
                        String data = JsonHelper.getString2(result, "data");
                        String url = JsonHelper.getString2(data, "url");
                        view.onChargeSuccess(url);
                    }catch (Exception e){
                        Logger.log(tag,e.toString() );
                    }
                }
            });

            ((com.syvevel.im.Presenter.Im.request.ChargeMoneyPresenter)model).setErrorListener(new com.syvevel.im.Presenter.Im.request.ChargeMoneyPresenter.ErrorCallback() {
                @Override
                public void onError(String result) {
                    try{
                        Logger.log(tag,"onError------------》回调获取数据" + result);
                        view.onChargeError(result);
                    }catch (Exception e){
                        Logger.log(tag,e.toString() );
                    }
                }
            });
        }catch (Exception e){
            Logger.log(tag,e.toString() );
        }
    }
}
