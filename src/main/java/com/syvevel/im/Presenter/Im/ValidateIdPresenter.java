/*
 * Validates an id keyword by starting one ValidateId command and reporting to a ValidateIdView:
 * onSuccess gets the success string and onFailure gets the error string. The view and the command
 * are weakly referenced, and request keeps the command reachable until detach. detach stops the
 * command if it is still present and drops both model and request, after which validateId returns
 * without doing anything. validateId has no outer try, so an exception from start or from the
 * casts reaches the caller.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.ValidateIdCommand;
import com.syvevel.im.Presenter.Im.request.ValidateId;
import com.syvevel.im.Presenter.Im.view.ValidateIdView;

public class ValidateIdPresenter {

	private String tag="ValidateIdPresenter";
	
	private WeakReference<ValidateIdView> view;
	private WeakReference<ValidateIdCommand> model;
	private ValidateIdCommand request;

	public ValidateIdPresenter(ValidateIdView view, 
			 String keyword, String type, String duan, String time, String uid, String token) {

		this.view = new WeakReference<ValidateIdView>(view);
		request = new ValidateId(keyword, type, duan, time, uid, token);
		model = new WeakReference<ValidateIdCommand>(request);

	}

	public void validateId() {
		// Returns quietly after detach.
		if (model == null || model.get() == null) {
			return;
		}
		model.get().start();
		((ValidateId) model.get())
				.setSuccessCallback(new ValidateId.SuccessCallback() {
					@Override
					public void onSuccess(String e) {
						try {

							if (view != null && view.get() != null) {
								view.get().onSuccess(e);
							}

						} catch (Exception ex) {
							Logger.log(tag, ex.toString());
						}
					}
				});
		((ValidateId) model.get())
				.setErrorCallback(new ValidateId.ErrorCallback() {
					@Override
					public void onError(String e) {

						try {
							Logger.log(
									tag,
									"onError------------》回调获取数据"
											+ JsonHelper.getString2(e, "message"));
							if (view != null && view.get() != null) {
								view.get().onFailure(e);
							}
						} catch (Exception ex) {
							Logger.log(tag, ex.toString());
						}
					}
				});
	}
	
	public void detach() {

		if (model != null && model.get() != null) {
			model.get().stop();
			model = null;
			// Releasing request lets the stopped command be collected.
			request = null;
		}
	}

}
