/*
 * Runs one delete-message send through DeleteMessageSender and relays the reply. The constructor
 * stores four values that execute() passes in order to a new sender. execute() attaches success
 * and error listeners that forward the result string to the presenter's own listeners and then
 * cancel the sender. Only after that does it call send().
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.DelMsgCommand;
import com.syvevel.message.DeleteMessageSender;
import com.log.Logger;

public class DelMsgModelPresenter implements DelMsgCommand {

    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String fourthValue;
    private static final String TAG = "DelMsgModelimpl";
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

    public DelMsgModelPresenter(String firstValue, String secondValue, String thirdValue, String fourthValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }

    @Override
    public void execute() {
        final DeleteMessageSender sender=new DeleteMessageSender(firstValue, secondValue, thirdValue, fourthValue);
        sender.setSuccessListener(new DeleteMessageSender.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try{
                    Logger.print(TAG, "onSuccess------------》model回调获取数据" + result);
                    // Checked at reply time; with no listener set, the reply is only logged and
                    // the sender is still cancelled.
                    if (successListener != null) {
                        successListener.onSuccess(result);
                    }
                    sender.cancel();
                }catch (Exception e){
                    // Reached when the listener threw before cancel ran, so the sender is
                    // cancelled here and the exception goes no further.
                    Logger.print(TAG, e.toString());
                    if(sender!=null){
                        sender.cancel();
                    }
                }

            }
        });
        sender.setErrorListener(new DeleteMessageSender.ErrorListener() {
            @Override
            public void onError(String result) {
                try{
                    Logger.print(TAG, "onError------------》model回调获取数据" + result);
                    // Error replies pass the same raw result string, unparsed, to errorListener.
                    if (errorListener!= null) {
                        errorListener.onError(result);
                    }
                    sender.cancel();
                }catch (Exception e){
                    Logger.print(TAG, e.toString());
                    if(sender!=null){
                        sender.cancel();
                    }

                }

            }
        });
        // send() comes last so both listeners are in place before any reply.
        sender.send();
    }
}
