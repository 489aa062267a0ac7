/*
 * Runs one delete-collection request and relays its outcome. The constructor stores four values
 * that execute() passes in order to a new DelCollectionRequest. execute() wires that request's
 * success and error callbacks to the presenter's own SuccessListener and ErrorListener, then sends
 * it. Whichever callback fires cancels the request afterwards. The presenter's listeners are read
 * at callback time, so they may be set after execute() if that happens before the reply.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.DelCollectionCommand;
import com.syvevel.request.DelCollectionRequest;
import com.log.Logger;

import java.lang.ref.SoftReference;

public class DelCollectionPresenter implements DelCollectionCommand {

    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String fourthValue;
    private static final String TAG = "DelCollectionimpl";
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

    public DelCollectionPresenter(String firstValue, String secondValue, String thirdValue, String fourthValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }

    @Override
    public void execute() {
        // The request is held strongly by a local as well as through this soft reference, so it
        // stays reachable for the check below and for the callbacks.
        final DelCollectionRequest task = new DelCollectionRequest(firstValue,secondValue,thirdValue,fourthValue);
        SoftReference<DelCollectionRequest>reference=new SoftReference<DelCollectionRequest>(task);
        if(reference==null||reference.get()==null){
            return;
        }
        task.setSuccessListener(new DelCollectionRequest.DelCollectionSuccessListener() {
            @Override
            public void onResult(String result) {
                try{

                    Logger.print(TAG, "DelCollectionimpl onSuccess------------》model回调获取数据" + result);
                    // A null listener is skipped, so a reply with no listener set is only logged
                    // and the request is still cancelled.
                    if (successListener != null) {
                        successListener.onSuccess(result);
                    }
                    // If the listener threw, this cancel is skipped and the catch below cancels
                    // instead, so the exception stops here rather than reaching the request.
                    task.cancel();

                }catch (Exception e){
                    Logger.print(TAG, e.toString());
                    if(reference!=null){
                        task.cancel();
                    }

                }
            }
        });


        task.setErrorListener(new DelCollectionRequest.DelCollectionErrorListener() {
            @Override
            public void onResult(String result) {

                try{
                    Logger.print(TAG, "DelCollectionimpl onError------------》model回调获取数据" + result);
                    // Same pattern for failures: the result string goes to errorListener
                    // unchanged.
                    if (errorListener!= null) {
                        errorListener.onError(result);
                    }
                    task.cancel();
                }catch (Exception e){
                    Logger.print(TAG, e.toString());
                    if(reference!=null){
                        task.cancel();
                    }
                }


            }
        });
        // Sent only after both listeners are attached, so a reply delivered during send() still
        // finds them.
        task.send();
    }

}
