/*
 * Wraps one RedPacketSender run behind a start/stop command. start() builds a sender from the
 * thirteen stored strings, attaches a success and an error listener, and then calls fetch(). Each
 * listener logs the result, passes it to the matching caller callback if one is set, and then
 * cancels its own sender. The task field holds the sender that is in flight. start() cancels any
 * earlier sender before replacing it, and stop() cancels the field and clears it. The callbacks
 * are read when a result arrives, not when start() runs, so a callback set after start() still
 * gets any result that arrives later.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.GiveRedPacketCommand;
import com.syvevel.request.RedPacketSender;
import com.log.Logger;

public class GiveRedPacketPresenter implements GiveRedPacketCommand {
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;
    /**
     * The sender in flight. It is null before the first start(), after stop(), and after its own
     * listener has run the cleanup.
     */
    private RedPacketSender task;
    private String TAG = "GiveRedPacketpl";

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Set once by the constructor and passed to RedPacketSender in numeric order, arg1 through
     * arg13, whatever order they are declared in here.
     */
    private String arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg11, arg12, arg13, arg10;

    public GiveRedPacketPresenter(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, String
            arg8, String arg9, String arg10, String arg11, String arg12, String arg13) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;

        this.arg7 = arg7;
        this.arg8 = arg8;
        this.arg9 = arg9;
        this.arg11 = arg11;


        this.arg12 = arg12;
        this.arg13 = arg13;
        this.arg9 = arg9;
        this.arg10 = arg10;
    }

    @Override
    public void start() {
        // An earlier sender is cancelled before the field is replaced. When its listener later
        // runs, it sees task != sender and leaves the new sender's field alone.
        if (task != null) {
            task.cancel();
        }
        task = new RedPacketSender(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13);
        // A final local pins the sender these listeners belong to. Reading the field instead would
        // reach whatever a later start() or stop() has stored there.
        final RedPacketSender sender = task;

        task.setSuccessListener(new RedPacketSender.RedPacketSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "GiveRedPacketpl onSuccess------------》model回调获取数据" + result);
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // The finally block runs even when the caller's callback throws. It cancels the
                    // sender that delivered this result, and clears the field only if that sender is
                    // still current, so a later stop() does nothing.
                    sender.cancel();
                    if (task == sender) {
                        task = null;
                    }
                }
            }
        });

        // Mirrors the success listener: it forwards to errorCallback and uses the same finally
        // cleanup keyed on sender.
        task.setErrorListener(new RedPacketSender.RedPacketErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    Logger.log(TAG, "GiveRedPacketpl onError------------》model回调获取数据" + result);
                    if (errorCallback != null) {
                        errorCallback.onError(result);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    sender.cancel();
                    if (task == sender) {
                        task = null;
                    }
                }
            }
        });

        // fetch() runs only after both listeners are attached, so each outcome the sender reports
        // has a listener to receive it.
        task.fetch();
    }

    @Override
    public void stop() {
        // With no sender in flight this does nothing, so a second stop(), or a stop() after a
        // result, changes nothing.
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Receives the sender's result string exactly as the listener got it.
     */
    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String result);
    }
}
