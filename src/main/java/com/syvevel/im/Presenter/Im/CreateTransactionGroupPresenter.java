/*
 * Sends a request that creates a transaction group from a name, content, transaction and freight
 * amounts, pay type, and target and business ids, and reports the result to an AssureCallback. The
 * constructor builds the request, createTransactionGroup() starts it and then attaches success and
 * error listeners, and release() stops it and drops both command fields. Neither callback here
 * logs the result; each only forwards it to the view if the view is still reachable. Exceptions
 * are logged, not thrown.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.CreateTransactionGroupCommand;
import com.syvevel.im.Presenter.Im.view.AssureCallback;
import java.lang.ref.WeakReference;
import com.log.Logger;

/**
 * Creates a transaction group from the given amounts, pay type and ids. The view is weakly held,
 * as in the other group presenters; the command is also held strongly until release.
 */
public class CreateTransactionGroupPresenter {

    private WeakReference<AssureCallback> view ;

    private WeakReference<CreateTransactionGroupCommand> model ;

    /**
     * Keeps the command alive behind the weak model reference. Once release() clears both,
     * createTransactionGroup() has nothing to start.
     */
    private CreateTransactionGroupCommand command ;

    private String tag = "ImCreateTransactionGroupPresenter";

    public CreateTransactionGroupPresenter(AssureCallback view, String token, String group_name, String content, String transaction_money, String freight_money, String pay_type, String to_id, String bus_id, String imei){

        this.view = new WeakReference<>(view) ;

        // All amounts and ids are passed as strings exactly as given; no parsing or checking
        // happens here.
        command = new com.syvevel.im.Presenter.Im.request.CreateTransactionGroupPresenter(token,group_name,content,transaction_money,freight_money,pay_type,to_id,bus_id,imei);
        model = new WeakReference<CreateTransactionGroupCommand>(command);
    }

    public void createTransactionGroup(){
        try{

            // If the command has been released, nothing is sent and no callback will reach the
            // view.
            if (null != model && null != model.get()) {
                model.get().start();
            }else {
                return;
            }

            ((com.syvevel.im.Presenter.Im.request.CreateTransactionGroupPresenter)model.get()).setSuccessListener(new com.syvevel.im.Presenter.Im.request.CreateTransactionGroupPresenter.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try{
                        // The view is weakly held and may be gone when the result arrives; in that
                        // case the result is discarded.
                        if (null != view && null != view.get()) {
                            view.get().onCreateTransactionGroupSuccess(result);
                        }else {
                            return;
                        }
                    }catch (Exception e){
                        Logger.log(tag,e.toString() );
                    }
                }
            });

            ((com.syvevel.im.Presenter.Im.request.CreateTransactionGroupPresenter)model.get()).setErrorListener(new com.syvevel.im.Presenter.Im.request.CreateTransactionGroupPresenter.ErrorCallback() {
                @Override
                public void onError(String result) {
                    try{
                        if (null != view && null != view.get()) {
                            // The error text is forwarded unchanged, with no message extraction.
                            view.get().onCreateTransactionGroupError(result);
                        }else {
                            return;
                        }
                    }catch (Exception e){
                        Logger.log(tag,e.toString() );
                    }
                }
            });
        }catch (Exception e){
            Logger.log(tag,e.toString() );
        }
    }

    /**
     * Stops the command only on the first call; afterwards model is null and the method returns
     * without effect.
     */
    public void release(){
        if (null != model && null != model.get()) {
            model.get().stop();
            model = null;
            command = null;
        }else {
            return;
        }
    }
}
