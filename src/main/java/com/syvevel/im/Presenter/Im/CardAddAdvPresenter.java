/*
 * Publishes a card ad package by running a CardAddAdPresenter command built from the pkg_* fields,
 * uid, duan and time, and reports to a PublishAdvView. The view and the command are reached
 * through weak references. modelHolder keeps the command strongly reachable, so model.get() stays
 * non-null for the presenter's lifetime. cardAddAdv starts the command and then sets its success
 * and error listeners. Each listener checks that the view is still present before calling it.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.CardAddAdvCommand;
import com.syvevel.im.Presenter.Im.request.CardAddAdPresenter;
import com.syvevel.im.Presenter.Im.view.PublishAdvView;

/**
 * Submits one card ad package request. Success goes to onAdvPublished and errors go to
 * onPublishAdvFailed.
 */
public class CardAddAdvPresenter {

	private static final String tag = "CardAddadvPresenter";
	/**
	 * Weak so the presenter never prolongs the view's life; once the view is collected, the
	 * callbacks drop the answer.
	 */
	private WeakReference<PublishAdvView> view;
	private WeakReference<CardAddAdvCommand> model;
	/**
	 * Strong reference that keeps the command from being collected while model points at it
	 * weakly.
	 */
	private CardAddAdvCommand modelHolder;

	public CardAddAdvPresenter(PublishAdvView view, String pkg_type,
			String pkg_amount, String pkg_img, String pkg_title,
			String pkg_number, String pkg_password, String pkg_bank_id,
			String uid, String duan, String time) {
		this.view = new WeakReference<PublishAdvView>(view);
		modelHolder = new CardAddAdPresenter(
				pkg_type, pkg_amount, pkg_img, pkg_title, pkg_number,
				pkg_password, pkg_bank_id, uid, duan, time);
		model = new WeakReference<CardAddAdvCommand>(modelHolder);

	}

	public void cardAddAdv() {

		try {

			// When the command is gone, nothing is sent and no listener is set.
			if (model != null && model.get() != null) {

				model.get().execute();

				((CardAddAdPresenter) model.get())
						.setSuccessListener(new CardAddAdPresenter.SuccessCallback() {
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

				((CardAddAdPresenter) model.get())
						.setErrorListener(new CardAddAdPresenter.ErrorCallback() {

							@Override
							public void onError(String e) {

								try {
									// Only "message" is logged, while the view gets the full error
									// string. A parse error skips onPublishAdvFailed.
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
