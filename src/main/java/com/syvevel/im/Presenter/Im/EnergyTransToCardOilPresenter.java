/*
 * Converts energy into card oil by sending an EnergyTransToCardOilImpl request built from the
 * token, type, num and cmd strings. The model field keeps the request target reachable, so the
 * null checks on request pass for the presenter's whole life, while the view is reachable only
 * through a weak reference. Errors log just the reply's "message" field but hand the whole raw
 * reply to the view.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.EnergyTransToCardOil;
import com.syvevel.im.Presenter.Im.request.EnergyTransToCardOilImpl;
import com.syvevel.im.Presenter.Im.view.EnergyTransToCardOilView;

/**
 * Submits the energy-to-card-oil request and forwards the reply to the weakly held view:
 * onEnergyTransToCardOilDone on success, onEnergyTransToCardOilFailed on error.
 */
public class EnergyTransToCardOilPresenter {
	private WeakReference<EnergyTransToCardOilView> view;
	private WeakReference<EnergyTransToCardOil> request;
	private EnergyTransToCardOil model;
	private static final String tag = "EnergyTransToCardOilPresenter";
	
	public EnergyTransToCardOilPresenter(EnergyTransToCardOilView handler, String token, String type, String num, String cmd){
		view = new WeakReference<EnergyTransToCardOilView>(handler);
		// The request built here is also kept strongly by this presenter.
		model = new EnergyTransToCardOilImpl(token, type, num, cmd);
		request = new WeakReference<EnergyTransToCardOil>(model);
	}
	
	/**
	 * 描述：提交信息给后台
	 * 
	 */
	public void energyTransToCardOil(){
		try {
            // request is never reassigned after construction, so this branch is taken on every
            // call and each call sends the request again.
            if (request != null && request.get() != null) {
                request.get().execute();
                ((EnergyTransToCardOilImpl) request.get()).setSuccessListener(new EnergyTransToCardOilImpl.SuccessListener() {
                    @Override
                    public void onResult(String result) {
                        try {
                            // If the view has been collected or was null, the reply is dropped
                            // silently; nothing is kept for a later view.
                            if (view != null && view.get() != null) {
                                view.get().onEnergyTransToCardOilDone(result);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
                ((EnergyTransToCardOilImpl) request.get()).setErrorListener(new EnergyTransToCardOilImpl.ErrorListener() {
                    @Override
                    public void onResult(String result) {
                        try {
                            Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                            if (view != null && view.get() != null) {
                                view.get().onEnergyTransToCardOilFailed(result);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions from execute() or from attaching the listeners end up here and are only
            // logged.
            Logger.log(tag, e.toString());
        }
	}

}
