/*
 * Sends one add-bank-info request built from eleven strings captured at construction and relays
 * its reply to optional success or error listeners. The listener fields are read when a callback
 * runs, not when execute() is called. Each call to execute() builds and sends a fresh
 * BankInfoRequest. The presenter keeps no reference to it, so a sent request cannot be cancelled
 * from here and is cancelled only by its own callbacks.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request.BankInfoRequest;
import com.syvevel.im.Presenter.Im.action.AddBankInfoModel;

public class AddBankInfoPresenter implements AddBankInfoModel {

    private String userId;
    private String token;
    private String bankName;
    private String bankAccount;
    private String accountName;
    private String branchName;
    private String province;
    private String city;
    private String phone;
    private String idCard;
    private String remark;

    private SuccessCallback successListener;
    private ErrorCallback errorListener;

    private String logTag = "AddBankInfopl";

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String error);
    }

    public AddBankInfoPresenter(String userId, String token, String bankName, String bankAccount,
                                String accountName, String branchName, String province, String city,
                                String phone, String idCard, String remark) {
        this.userId = userId;
        this.token = token;
        this.bankName = bankName;
        this.bankAccount = bankAccount;
        this.accountName = accountName;
        this.branchName = branchName;
        this.province = province;
        this.city = city;
        this.phone = phone;
        this.idCard = idCard;
        this.remark = remark;
    }

    public void setOnSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setOnErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void execute() {
        // Arguments go through in the constructor's order. Because all eleven are Strings,
        // swapping two of them still compiles, so keep both argument lists aligned.
        final BankInfoRequest request = new BankInfoRequest(userId, token, bankName, bankAccount, accountName, branchName, province, city, phone, idCard, remark);
        request.setSuccessListener(new BankInfoRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                // The request is cancelled after the listener returns. If the listener throws, the
                // exception is logged instead of reaching BankInfoRequest, and the catch branch
                // cancels the request, so it is released on both paths.
                try {
                    Logger.log(logTag, "AddBankInfopl onSuccess------》model回调获取数据" + result);
                    if (successListener != null) {
                        successListener.onSuccess(result);
                    }
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        });
        request.setErrorListener(new BankInfoRequest.ErrorListener() {
            @Override
            public void onError(String error) {
                // Same release rule as the success path: the error text is handed over unchanged,
                // then the request is cancelled whether or not the listener throws.
                try {
                    Logger.log(logTag, "AddBankInfopl onError------------》model回调获取数据=" + error);
                    if (errorListener != null) {
                        errorListener.onError(error);
                    }
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        });
        request.send();
    }
}
