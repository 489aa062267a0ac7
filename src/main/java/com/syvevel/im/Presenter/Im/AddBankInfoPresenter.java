/*
 * Submits bank-card details through a request object and relays the outcome to a BankInfoCallback.
 * The constructor passes its eleven strings unchanged to the request. fetchData starts the request
 * with execute() and then registers success and error listeners. Those listeners forward the
 * payload string to the callback's onSuccess or onError. The callback is held strongly, and every
 * exception is logged under the tag and swallowed.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.AddBankInfoModel;
import com.syvevel.im.Presenter.Im.view.BankInfoCallback;

public class AddBankInfoPresenter {

    private AddBankInfoModel model;

    private BankInfoCallback view;


    private String tag = "AddBankInfoPresenter";

    public AddBankInfoPresenter(BankInfoCallback view, String mUserID, String mToken, String bankName, String bankAccount,
                                String bankCode, String bankBranch, String province, String city, String truename,
                                String cardId, String codeVal) {
        this.view = view;
        // The request class has the same simple name as this presenter, so it must be written
        // fully qualified. The field is typed as the AddBankInfoModel interface.
        model = new com.syvevel.im.Presenter.Im.request.AddBankInfoPresenter(mUserID,mToken,bankName,bankAccount,bankCode,bankBranch,province,city,truename,cardId,codeVal);

    }


    public void fetchData() {
        try {
            model.execute();
            ((com.syvevel.im.Presenter.Im.request.AddBankInfoPresenter)model).setOnSuccessListener(new com.syvevel.im.Presenter.Im.request.AddBankInfoPresenter.SuccessCallback() {
                @Override
                public void onSuccess(String encryptData) {
                    try{
                        view.onSuccess(encryptData);
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                    }

                }
            });
            ((com.syvevel.im.Presenter.Im.request.AddBankInfoPresenter)model).setOnErrorListener(new com.syvevel.im.Presenter.Im.request.AddBankInfoPresenter.ErrorCallback() {
                @Override
                public void onError(String encryptData) {
                    try{
                        // The message lookup shares this try block with the view call, so an
                        // exception while logging skips onError.
                        Logger.log(tag,"onError------------》回调获取数据"+ JsonHelper.getString2(encryptData,"message"));
                        view.onError(encryptData);
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                    }

                }
            });
        }catch (Exception e){
            Logger.log(tag,e.toString());
        }
    }

}
