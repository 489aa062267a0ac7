/*
 * Publishes a user ad package by running one UserAddAdv command built from the pkg_* fields and
 * uid, and reports to a PublishAdvView. The view is reached through a weak reference and the
 * command through model, with modelHolder keeping the command strongly reachable. addAdv calls
 * execute and then casts to UserAddAdv to register success and error callbacks. Each callback
 * checks that the view is still present before calling onAdvPublished or onPublishAdvFailed.
 * Exceptions are logged under tag.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.UserAddAdvCommand;
import com.syvevel.im.Presenter.Im.request.UserAddAdv;
import com.syvevel.im.Presenter.Im.view.PublishAdvView;

/**
 * Submits one ad package request built from the pkg_* fields. Success goes to onAdvPublished and
 * errors go to onPublishAdvFailed.
 */
public class UserAddAdvPresenter {

	private static final String tag = "UserAddadvPresenter";
	private WeakReference<PublishAdvView> view;
	private WeakReference<UserAddAdvCommand> model;
	private UserAddAdvCommand modelHolder;

	public UserAddAdvPresenter(PublishAdvView view, String pkg_amount,
			String pkg_title, String pkg_type, String pkg_limit_amount,
			String pkg_img, String pkg_charge, String pkg_link_url,
			String pkg_limit_type, String pkg_requirement, String uid) {
		this.view = new WeakReference<PublishAdvView>(view);

		// Arguments are forwarded in the same positional order as this constructor. All of them
		// are strings, so a swapped pair would still compile.
		modelHolder = new UserAddAdv(pkg_amount,
				pkg_title, pkg_type, pkg_limit_amount, pkg_img, pkg_charge,
				pkg_link_url, pkg_limit_type, pkg_requirement, uid);
		model = new WeakReference<UserAddAdvCommand>(modelHolder);
	}

	public void addAdv() {

		try {
			// If the command is gone, nothing is sent and no callback fires.
			if (model != null && model.get() != null) {

				model.get().execute();

				((UserAddAdv) model.get())
						.setSuccessCallback(new UserAddAdv.SuccessCallback() {
							@Override
							public void onSuccess(String e) {

								try {
									if (view != null && view.get() != null) {
										view.get().onAdvPublished(e);
									}
								} catch (Exception ex) {
									Logger.log(tag, ex.toString());
								}
							}
						});

				((UserAddAdv) model.get())
						.setErrorCallback(new UserAddAdv.ErrorCallback() {

							@Override
							public void onError(String e) {

								try {
									// Only the "message" field is logged, while the view gets the
									// full error string. If the parse throws, onPublishAdvFailed is
									// skipped.
									Logger.log(
											tag,
											"onError------------》回调获取数据"
													+ JsonHelper.getString2(e,
															"message"));
									if (view != null && view.get() != null) {
										view.get().onPublishAdvFailed(e);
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
}
