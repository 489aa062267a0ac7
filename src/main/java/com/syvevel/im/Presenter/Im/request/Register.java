/*
 * Sends one RegisterTask per execute() call with the ten stored string arguments in constructor
 * order. The task's success and error listeners log the reply, pass it to the matching listener of
 * this object when one is set, and cancel the task afterwards. After execute() returns, only the
 * task's own callbacks hold it, so it cannot be stopped early from here.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.RegisterCommand;
import com.syvevel.request.RegisterTask;
import com.log.Logger;

public class Register implements RegisterCommand{
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String tag = "Registerimpl";
    /**
     * All ten fields are set once by the constructor and reused unchanged on every execute(). None
     * of them is checked for null here.
     */
    private String firstArg;
    private String secondArg;
    private String thirdArg;
    private String fourthArg;
    private String fifthArg;
    private String sixthArg;
    private String seventhArg;
    private String eighthArg;
    private String ninthArg;
    private String tenthArg;


    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }


    public Register(String firstArg, String secondArg, String thirdArg, String fourthArg, String fifthArg, String sixthArg, String seventhArg, String eighthArg, String ninthArg, String tenthArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;
        this.sixthArg = sixthArg;
        this.seventhArg = seventhArg;
        this.eighthArg = eighthArg;
        this.ninthArg = ninthArg;
        this.tenthArg = tenthArg;
    }

    @Override
    public void execute() {
         final RegisterTask task = new RegisterTask(firstArg,secondArg,thirdArg,fourthArg,fifthArg,sixthArg,seventhArg,eighthArg,ninthArg,tenthArg
        );
        // Both listeners are attached before send() below, so an early reply is still delivered.
        task.setSuccessListener(new RegisterTask.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(tag,tag+" onSuccess------------》model回调获取数据"+result);
                    if (successListener!=null){
                        successListener.onSuccess(result);
                    }
                    // This line is skipped if the caller's listener throws. The catch then logs
                    // the exception and cancels, so it does not escape into RegisterTask.
                    task.cancel();
                }catch (Exception e){
                    Logger.log(tag,e.toString());
                    if (task!=null){
                        task.cancel();
                    }
                }
            }
        });
        task.setErrorListener(new RegisterTask.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    Logger.log(tag,tag+" onError------------》model回调获取数据"+result);
                    // The listener field is read at reply time, so an errorListener set after
                    // execute() but before the reply is still used.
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
