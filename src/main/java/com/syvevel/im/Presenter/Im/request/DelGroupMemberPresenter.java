/*
 * Runs a delete-group-member request with a start/stop lifecycle. start() builds a
 * GroupMemberDeleter from the stored values, including the member list, and keeps it in api. It
 * then wires the deleter's success and error callbacks to the presenter's listeners and sends it.
 * stop() cancels whatever deleter api still holds. api is shared by start(), stop() and both
 * callbacks, and whichever of a reply or stop() comes first cancels and clears it.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.PresenterLifecycle;
import com.syvevel.im.Presenter.Im.action.DelGroupMemberCommand;
import com.syvevel.request.GroupMemberDeleter;
import com.log.Logger;

import java.util.ArrayList;

public class DelGroupMemberPresenter implements PresenterLifecycle, DelGroupMemberCommand {

    private String firstValue;
    private String secondValue;
    /**
     * Stored by reference in the constructor and handed to the deleter as is.
     */
    private ArrayList<String> memberList;
    private String fifthValue;
    private String sixthValue;
    private String seventhValue;

    private String TAG = "DelGroupMemberimpl";
    private GroupMemberDeleter api;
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

    public DelGroupMemberPresenter(String firstValue, String secondValue, ArrayList<String> memberList, String fifthValue, String sixthValue, String seventhValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.memberList = memberList;
        this.fifthValue = fifthValue;
        this.sixthValue = sixthValue;
        this.seventhValue = seventhValue;
    }

    @Override
    public void start() {
        final GroupMemberDeleter deleter = new GroupMemberDeleter(firstValue, secondValue, memberList, fifthValue, sixthValue, seventhValue);
        // A second start() replaces api without cancelling the previous deleter. That deleter's
        // callbacks then see api != deleter and leave the new one alone.
        api=deleter;
        api.setSuccessListener(new GroupMemberDeleter.SuccessListener() {
            @Override
            public void onSuccess(String data) {
                try{
                    Logger.print(TAG, "onSuccess------------》model回调获取数据" + data);
                    if (successListener != null) {
                        successListener.onSuccess(data);
                    }
                }catch (Exception e){
                    // The catch only logs. Cancelling and clearing are left to finally so they run
                    // whether or not the listener threw.
                    Logger.print(TAG, e.toString());
                }finally {
                    // After either reply, finally cancels and clears api if it still holds this
                    // deleter, so a later stop() does nothing.
                    if(api==deleter){
                        api.cancel();
                        api=null;
                    }
                }

            }
        });
        api.setErrorListener(new GroupMemberDeleter.ErrorListener() {
            @Override
            public void onError(String data) {
                try{
                    Logger.print(TAG, "onError------------》model回调获取数据" + data);
                    if (errorListener!= null) {
                        errorListener.onError(data);
                    }
                }catch (Exception e){
                    Logger.print(TAG, e.toString());
                }finally {
                    // The same identity check keeps a late error from an older or stopped deleter
                    // from cancelling a newer request.
                    if(api==deleter){
                        api.cancel();
                        api=null;
                    }

                }

            }
        });
        // Sent after both listeners are attached, so a reply delivered during send() still reaches
        // them.
        api.send();
    }

    @Override
    public void stop() {
        // Calling stop() before start(), after a reply, or twice does nothing, since api is then
        // null.
        if (api!= null) {
            api.cancel();
            api = null;
        }
    }
}
