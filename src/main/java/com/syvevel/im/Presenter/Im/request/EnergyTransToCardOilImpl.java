/*
 * Starts an EnergyConfRequest built from uid, energy, token and url and relays its string reply to
 * the success or error listener set on this object. execute creates the request and wraps it in a
 * SoftReference. It attaches both callbacks only if the reference still yields the request, then
 * calls startRequest. Each callback calls cancelRequest after relaying, and calls it again from
 * the catch if the listener throws. Listener fields are read when the reply arrives.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.EnergyTransToCardOil;
import com.syvevel.energy.EnergyConfRequest;
import java.lang.ref.SoftReference;

/**
 * The request object is held by a local as well as through a SoftReference, so it stays reachable
 * for the check and for both listeners.
 */
public class EnergyTransToCardOilImpl implements EnergyTransToCardOil {
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private static final String TAG = "EnergyTransToCardOilimpl";

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Values are only stored; the request is built from them on each execute.
     */
    public EnergyTransToCardOilImpl(String uid, String energy, String token, String url) {
        this.uid = uid;
        this.energy = energy;
        this.token = token;
        this.url = url;
    }
    private String uid;
    private String energy;
    private String token;
    private String url;

    @Override
    public void execute() {

        final EnergyConfRequest task = new EnergyConfRequest(uid,energy,token,url);
        final SoftReference<EnergyConfRequest> reference=new SoftReference<EnergyConfRequest>(task);
        // If this check failed, no callbacks would be attached and startRequest would not run, so
        // execute would do nothing.
        if(reference != null && reference.get() != null) {
            task.setSuccessCallback(new EnergyConfRequest.ConfSuccessCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        Logger.log(TAG,  "EnergyTransToCardOilimpl onSuccess------------》model回调获取数据" + result);
                        if (successListener != null) {
                            successListener.onResult(result);
                        }
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        // The request is cancelled through the captured local task, not through
                        // the reference.
                        if (reference != null) {
                            task.cancelRequest();
                        }
                    }
                }
            });

            task.setErrorCallback(new EnergyConfRequest.ConfErrorCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        Logger.log(TAG,  "EnergyTransToCardOilimpl onError------------》model回调获取数据" + result);
                        // A null error listener leaves the failure only in the log.
                        if (errorListener != null) {
                            errorListener.onResult(result);
                        }
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (reference != null) {
                            task.cancelRequest();
                        }
                    }
                }
            });
            task.startRequest();

        }
    }

    public interface SuccessListener {
        void onResult(String result);
    }

    public interface ErrorListener {
        void onResult(String result);
    }
}
