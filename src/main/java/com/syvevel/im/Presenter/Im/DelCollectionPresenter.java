/*
 * Builds a delete-collection request from the token, user, type and cmd strings, sends it, and
 * routes the reply to a weakly held view. On success the view's onSuccess gets the raw reply. On
 * error the reply's "message" field is logged and onFailure gets the whole reply. If the view has
 * been collected or was never given, the reply is dropped.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.DelCollectionCommand;
import com.syvevel.im.Presenter.Im.view.DelCollectionView;

public class DelCollectionPresenter {

	private WeakReference<DelCollectionView> view;
	private WeakReference<DelCollectionCommand> request;
	private DelCollectionCommand command;
	private static final String tag = "DelCollectionPresenter";

	public DelCollectionPresenter(DelCollectionView handler,String token, String user, String type, String cmd) {
		view = new WeakReference<DelCollectionView>(handler);
		command = new com.syvevel.im.Presenter.Im.request.DelCollectionPresenter(token,user,type,cmd);
		request = new WeakReference<DelCollectionCommand>(command);
	}

	/**
	 * Every call sends the request again on the same request object and sets both listeners again.
	 * Any exception thrown while sending or attaching is logged and swallowed.
	 */
	public void deleteCollection() {
		try {
			// The command field keeps the request alive, so it is always sent.
			if (request != null && request.get() != null) {
				request.get().execute();
				((com.syvevel.im.Presenter.Im.request.DelCollectionPresenter) request.get()).setSuccessListener(new com.syvevel.im.Presenter.Im.request.DelCollectionPresenter.SuccessListener() {
					@Override
					public void onSuccess(String result) {
						try {
							if (view != null && view.get() != null) {
								view.get().onSuccess(result);
							}
						} catch (Exception e) {
							Logger.log(tag, e.toString());
						}
					}
				});

				((com.syvevel.im.Presenter.Im.request.DelCollectionPresenter) request.get()).setErrorListener(new com.syvevel.im.Presenter.Im.request.DelCollectionPresenter.ErrorListener() {
					@Override
					public void onError(String result) {
						try {
							Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
							if (view != null && view.get() != null) {
								view.get().onFailure(result);
							}
						} catch (Exception e) {
							Logger.log(tag, e.toString());
						}
					}
				});
			}
		} catch (Exception e) {
			Logger.log(tag, e.toString());
		}
	}
}
