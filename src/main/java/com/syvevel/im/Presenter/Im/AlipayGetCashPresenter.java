/*
 * Runs one cash-out through an AlipayCashPresenter command object and passes the outcome to an
 * AlipayGetCashView. The command is created once in the constructor and held strongly.
 * alipayGetCash calls execute and then casts model back to AlipayCashPresenter to register
 * listeners with setSuccessListener and setErrorListener. Every exception is logged under tag and
 * swallowed, so the view callbacks are the only failure signal a caller receives.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.AlipayCashCommand;
import com.syvevel.im.Presenter.Im.request.AlipayCashPresenter;
import com.syvevel.im.Presenter.Im.view.AlipayGetCashView;

/**
 * Runs one cash-out request built from the real name, number and amount. Success goes to
 * onCashOutDone and errors go to onCashOutFailed.
 */
public class AlipayGetCashPresenter {

	private String tag = "AlipayGetCashPresenter";

	private AlipayGetCashView view;
	private AlipayCashCommand model;

	public AlipayGetCashPresenter(AlipayGetCashView view,  String uid,
			String token, String duan, String realname, String number,
			String amount, String time) {
		this.view = view;

		// Arguments are forwarded in the same order the constructor takes them. model must remain
		// an AlipayCashPresenter for the casts in alipayGetCash to work.
		model = new AlipayCashPresenter( uid,  token,
			 duan,  realname,  number,
			 amount, time);
	}

	public void alipayGetCash() {

		try {
			model.execute();

			((AlipayCashPresenter) model)
					.setSuccessListener(new AlipayCashPresenter.SuccessCallback() {
						@Override
						public void onSuccess(String e) {

							try {

								view.onCashOutDone(e);

							} catch (Exception ex) {
								Logger.log(tag, ex.toString());
							}
						}
					});

			((AlipayCashPresenter) model)
					.setErrorListener(new AlipayCashPresenter.ErrorCallback() {
						@Override
						public void onError(String e) {

							try {
								// If reading "message" throws, onCashOutFailed is skipped.
								Logger.log(
										tag,
										"onError------------》回调获取数据"
												+ JsonHelper.getString2(e,
														"message"));
								view.onCashOutFailed(e);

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
