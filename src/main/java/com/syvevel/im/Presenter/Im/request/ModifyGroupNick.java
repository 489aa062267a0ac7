/*
 * Forwards a group-nickname change to ModifyNickTask. execute() builds the task from the six
 * stored string arguments, registers a success and an error listener on it, and sends it. Each
 * listener logs the reply, hands it to the matching listener of this object if one is set, and
 * cancels the task afterwards.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.ModifyGroupNickCommand;
import com.syvevel.request.ModifyNickTask;
import com.log.Logger;

/**
 * Sends one ModifyNickTask per execute(). No handle is kept, so once sent the task ends only
 * through its own callbacks.
 */
public class ModifyGroupNick implements ModifyGroupNickCommand{
    private SuccessListener successListener;
    private ErrorListener errorListener;
    /**
     * Log lines from this class are written under this tag, which is the same text ModifyGroupName
     * uses, so filtering the log by it shows entries from both classes.
     */
    private String tag = "ModifyGroupNamepl";
    private String firstArg;
    private String secondArg;
    private String thirdArg;
    private String fourthArg;
    private String fifthArg;
    private String sixthArg;


    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }



    public ModifyGroupNick(String firstArg, String secondArg, String thirdArg, String fourthArg, String fifthArg, String sixthArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;
        this.sixthArg = sixthArg;
    }

    @Override
    public void execute() {
         final ModifyNickTask task = new ModifyNickTask(firstArg,secondArg,thirdArg,fourthArg,fifthArg,sixthArg
        );
        // Listeners are attached before send() below, so the reply cannot reach a task that has no
        // listener in place.
        task.setSuccessListener(new ModifyNickTask.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(tag,tag+" onSuccess------------》model回调获取数据"+result);
                    if (successListener!=null){
                        successListener.onSuccess(result);
                    }
                    // Runs after the caller's listener returns. If that listener throws, control
                    // jumps to the catch, which logs the exception and cancels instead, so the
                    // exception does not propagate into ModifyNickTask.
                    task.cancel();
                }catch (Exception e){
                    Logger.log(tag,e.toString());
                    if (task!=null){
                        task.cancel();
                    }
                }
            }
        });
        task.setErrorListener(new ModifyNickTask.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    Logger.log(tag,tag+" onError------------》model回调获取数据"+result);
                    // The field is read here at reply time, so an errorListener set after
                    // execute() still works as long as it is set before the reply.
                    if (errorListener!=null){
                        errorListener.onError(result);
                    }
                    task.cancel();
                }catch (Exception e){
                    Logger.log(tag,e.toString());
                    if (task!=null){
                        task.cancel();
                    }
                }
            }
        });
        task.send();
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String result);
    }

}
