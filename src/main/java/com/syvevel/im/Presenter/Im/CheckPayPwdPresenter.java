/*
 * Checks a package payment password by starting one request-package CheckPayPwdPresenter command.
 * It reports to a CheckPayPwdView: onPayPwdChecked on success and onFailure on error. The view and
 * the command are held weakly, and request keeps the command reachable. After any answer, success
 * or error, a finally block sets model to null, so a second checkPayPwd call does nothing. detach
 * stops a command that is still referenced and clears model, which also blocks later calls.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.CheckPayPwdCommand;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;

public class CheckPayPwdPresenter {

	private String tag = "CheckPayPwdPresenter";

	private WeakReference<CheckPayPwdView> view;
	private WeakReference<CheckPayPwdCommand> model;
	// Strong reference that keeps the request alive for as long as this presenter exists.
	private CheckPayPwdCommand request;

	public CheckPayPwdPresenter(CheckPayPwdView view, String pkg_id,
			String pkg_password, String duan, String uid, String token) {
		this.view = new WeakReference<CheckPayPwdView>(view);
		// Fully qualified because the request class shares this presenter's simple name.
		request = new com.syvevel.im.Presenter.Im.request.CheckPayPwdPresenter(
				pkg_id, pkg_password, duan, uid, token);
		model = new WeakReference<CheckPayPwdCommand>(request);

	}

	public void checkPayPwd() {
		try {
			// Does nothing once model has been cleared by an answer or by detach.
			if (model != null && model.get() != null) {

				// Uses start rather than execute; start is the call that detach pairs with stop.
				model.get().start();
				((com.syvevel.im.Presenter.Im.request.CheckPayPwdPresenter) model
						.get())
						.setSuccessListener(new com.syvevel.im.Presenter.Im.request.CheckPayPwdPresenter.SuccessCallback() {
							@Override
							public void onSuccess(String e) {

								try {
									if (view != null && view.get() != null) {

										view.get().onPayPwdChecked(e);
									}
								} catch (Exception ex) {
									Logger.log(tag, ex.toString());
								} finally {

									// the request is used once; drop it after any answer
									if (model != null) {
										model = null;
									}

								}
							}
						});

				((com.syvevel.im.Presenter.Im.request.CheckPayPwdPresenter) model
						.get())
						.setErrorListener(new com.syvevel.im.Presenter.Im.request.CheckPayPwdPresenter.ErrorCallback() {
							@Override
							public void onError(String e) {

								try {
									Logger.log(
											tag,
											"onError------------》回调获取数据"
													+ JsonHelper.getString2(e,
															"message"));

									if (view != null && view.get() != null) {
										view.get().onFailure(e);
									}
								} catch (Exception ex) {
									Logger.log(tag, ex.toString());
								} finally {

									if (model != null) {
										model = null;
									}

								}

							}
						});
			}
		} catch (Exception e) {
			Logger.log(tag, e.toString());
		}
	}

	public void detach() {
		if (model != null && model.get() != null) {
			// stop is only reached while model still points at the command; after an answer model
			// is null, so detach does nothing.
			model.get().stop();
			model = null;
		}
	}
}
