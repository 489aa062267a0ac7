/*
 * Cancels one love entry by running the request-package CancelLovePresenter. That class shares
 * this class's simple name, so it is always written fully qualified. The answer reaches a
 * CancelLoveView in one of two ways. On success, onLoveCancelled gets the raw string. On error,
 * the "message" field is logged and onCancelLoveFailed gets the raw string. The request is held
 * strongly, and every exception is logged under tag rather than thrown.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.CancelLoveCommand;
import com.syvevel.im.Presenter.Im.view.CancelLoveView;

public class CancelLovePresenter {

	private String tag = "CancleLovePresenter";
	private CancelLoveView view;
	private CancelLoveCommand model;

	public CancelLovePresenter(CancelLoveView view,  String uid,
			String token, String duan, String love_id,String love_name) {
		this.view = view;
		// Fully qualified because the simple name would resolve to this class itself.
		model = new  com.syvevel.im.Presenter.Im.request.CancelLovePresenter( uid,
			 token,  duan,  love_id,love_name);
	}
	
	public void cancelLove(){
		try {
			model.execute();

			((com.syvevel.im.Presenter.Im.request.CancelLovePresenter) model)
					.setSuccessListener(new com.syvevel.im.Presenter.Im.request.CancelLovePresenter.SuccessCallback() {
						@Override
						public void onSuccess(String e) {

							try {

								view.onLoveCancelled(e);

							} catch (Exception ex) {
								Logger.log(tag, ex.toString());
							}
						}
					});

			((com.syvevel.im.Presenter.Im.request.CancelLovePresenter) model)
					.setErrorListener(new com.syvevel.im.Presenter.Im.request.CancelLovePresenter.ErrorCallback() {
						@Override
						public void onError(String e) {

							try {
								Logger.log(
										tag,
										"onError------------》回调获取数据"
												+ JsonHelper.getString2(e,
														"message"));
								view.onCancelLoveFailed(e);

							} catch (Exception ex) {
								Logger.log(tag, ex.toString());
							}

						}
					});

		} catch (Exception e) {
			Logger.log(tag, e.toString());
		}
	}
}
