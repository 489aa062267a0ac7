/*
 * Runs one delete-dynamic request and relays its outcome to the caller's listeners. The
 * constructor keeps five values that execute() passes in order to a new DelDynamicRequest.
 * execute() attaches a success and an error callback, each forwarding the result string to the
 * matching presenter listener, then sends the request. Each callback cancels the request once it
 * has forwarded the result.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.model.DelDynamicCommand;
import com.syvevel.request.DelDynamicRequest;
import com.log.Logger;

public class DelDynamicPresenter implements DelDynamicCommand {

    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String fourthValue;
    private String fifthValue;
    private String TAG = "DelDynamicimpl";
    private SuccessListener successListener;
    private ErrorListener errorListener;
    public interface SuccessListener{
        void onSuccess(String data);
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public interface ErrorListener{
        void onError(String data);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public DelDynamicPresenter(String firstValue, String secondValue, String thirdValue, String fourthValue, String fifthValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.fifthValue = fifthValue;
    }

    @Override
    public void execute() {
        // Held in a final local so both anonymous callbacks can cancel this exact request.
        final DelDynamicRequest request = new DelDynamicRequest(firstValue, secondValue, thirdValue, fourthValue, fifthValue);
        request.setSuccessListener(new DelDynamicRequest.DelDynamicSuccessListener() {
            @Override
            public void onResult(String result) {
                try{
                    Logger.print(TAG, "DelDynamicimpl onSuccess------------》model回调获取数据" + result);
                    // Listeners are looked up when the reply arrives, so one set after execute()
                    // but before the reply still receives it. A null listener is skipped.
                    if (successListener != null) {
                        successListener.onSuccess(result);
                    }
                    request.cancel();
                }catch (Exception e){
                    // If the listener throws, the cancel in the try was skipped, so the catch logs
                    // and cancels instead of letting the exception escape into the request.
                    Logger.print(TAG, e.toString());
                    if(request!=null) {
                        request.cancel();
                    }
                }

            }
        });
        request.setErrorListener(new DelDynamicRequest.DelDynamicErrorListener() {
            @Override
            public void onResult(String result) {
                try{
                    Logger.print(TAG, "AddDynamicimpl onError------------》model回调获取数据" + result);
                    if (errorListener != null) {
                        errorListener.onError(result);
                    }
                    request.cancel();
                }catch (Exception e){
                    Logger.print(TAG, e.toString());
                    if(request!=null) {
                        request.cancel();
                    }
                }

            }
        });
        // Called last, so both callbacks are in place before any reply can arrive.
        request.send();
    }
}
