/*
 * Sends one GetRefCode request built from uid, mobile, ref_mobile, duan, timestamp and key, and
 * reports the answer to an AddRefCodeView. The view and the request are both reached through weak
 * references. The request field and the two callback fields hold strong references, so these
 * objects stay reachable while a call is in flight. After detach, answers are still logged but are
 * no longer delivered to the view.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.AddRefCodeCommand;
import com.syvevel.im.Presenter.Im.request.GetRefCode;
import com.syvevel.im.Presenter.Im.view.AddRefCodeView;

/**
 * Runs one GetRefCode request. Success goes to onRefCodeAdded and errors go to onFailure.
 */
public class AddRefCodePresenter {

	private String tag = "AddRefCodePresenter";
	/**
	 * Held weakly so this presenter does not keep the view alive; every callback checks for null
	 * before using it.
	 */
	private WeakReference<AddRefCodeView> view;
	private WeakReference<AddRefCodeCommand> model;
	/**
	 * Strong reference that keeps the request reachable, since model alone would let it be
	 * collected.
	 */
	private AddRefCodeCommand request;
	// GetRefCode holds its callbacks only weakly, so the presenter keeps them.
	private GetRefCode.SuccessCallback successCallback;
	private GetRefCode.ErrorCallback errorCallback;
	
	public AddRefCodePresenter(AddRefCodeView view, String uid,
			String mobile, String ref_mobile, String duan, String timestamp,
			String key) {
		this.view = new WeakReference<AddRefCodeView>(view);
		request = new GetRefCode(uid, mobile, ref_mobile, duan, timestamp, key);
		model = new WeakReference<AddRefCodeCommand>(request);
	}

	public void addRefCode() {

		try {

			// If no request is held, nothing is sent.
			if (model != null && model.get() != null) {
				model.get().execute();

				((GetRefCode) model.get())
						.setSuccessCallback(successCallback = new GetRefCode.SuccessCallback() {
							@Override
							public void onSuccess(String e) {
								try {
									// Each success string is logged in full before it is handed
									// on.
									Logger.log(tag,
											"onSuccess------------》回调获取数据" + e);

									if (view != null && view.get() != null) {
										view.get().onRefCodeAdded(e);
									}

								} catch (Exception ex) {
									Logger.log(tag, ex.toString());
								}
							}
						});

				((GetRefCode) model.get())
						.setErrorCallback(errorCallback = new GetRefCode.ErrorCallback() {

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
								}
							}
						});
			}
		} catch (Exception e) {
			Logger.log(tag, e.toString());
		}
	}

	public void detach() {
		try {

			if (view != null) {

				// From here on, both callbacks see view == null and drop the answer without
				// calling the view.
				view = null;
			}
		} catch (Exception e) {
			Logger.log(tag, e.toString());
		}
	}
}
