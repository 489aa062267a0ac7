/*
 * Submits a Register request built from the ten constructor strings, then routes its result string
 * to a RegisterView: onSuccess on success, onFailure on error. View and request are held strongly,
 * and any exception from starting the request or from a callback is logged under logTag instead of
 * thrown.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.RegisterCommand;
import com.syvevel.im.Presenter.Im.request.Register;
import com.syvevel.im.Presenter.Im.view.RegisterView;

public class RegisterPresenter {

    /**
     * Created as Register, which the casts in register() need.
     */
    private RegisterCommand presenter;
    private RegisterView view;
    private String logTag = "RegisterPresenter";

    public RegisterPresenter(RegisterView view, String mobile, String authcode, String password, String versionCode, String regsource, String deviceBind, String srcChannel, String regImei, String agentId, String invitecode) {
        this.view = view;
        this.presenter = new Register(mobile, authcode, password, versionCode, regsource, deviceBind, srcChannel, regImei, agentId, invitecode);
    }

    public void register() {
        try {
            presenter.execute();
            ((Register) presenter).setSuccessListener(new Register.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // An exception thrown by the view is logged and not rethrown.
                        view.onSuccess(result);
                    } catch (Exception e) {
                        Logger.log( logTag, e.toString());
                    }
                }
            });
            ((Register) presenter).setErrorListener(new Register.ErrorListener() {
                @Override
                public void onError(String result) {
                    try {
                        // The log line carries only the "message" field of the error JSON; if
                        // extracting it throws, onFailure is not reached.
                        Logger.log(logTag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                        view.onFailure(result);
                    } catch (Exception e) {
                        Logger.log( logTag, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log( logTag, e.toString());
        }
    }
}
