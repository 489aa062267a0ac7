/*
 * Asks for a card to be added through an AskAddCardInfoModelImpl built from the phone, dataFrom,
 * dataInfo, isAuthed, object name and user name values, and reports the result to an
 * AskAddCardView. execute() starts the model and registers listeners that log the reply and
 * forward it to the view. The view is held weakly and checked on each reply, so replies arriving
 * after it is collected are dropped. Exceptions thrown during setup or by the view are caught and
 * logged under tag.
 */
package com.syvevel.im.Presenter;

import com.log.Logger;
import com.syvevel.im.api.AskAddCardInfoModel;
import com.syvevel.im.model.impl.AskAddCardInfoModelImpl;
import com.syvevel.im.view.AskAddCardView;
import java.lang.ref.WeakReference;

public class ImAskAddCardPresenter {
    private String tag = "ImAskAddCardPresenter";
    /**
     * Weak so the view can be collected while a request is still pending.
     */
    private WeakReference<AskAddCardView> viewRef;
    private WeakReference<AskAddCardInfoModel> modelRef;
    private AskAddCardInfoModel model;

    public ImAskAddCardPresenter(AskAddCardView view, String phone, String dataFrom, String dataInfo, String isAuthed, String objectName, String userName) {
        this.viewRef = new WeakReference<>(view);
        // The model is kept strongly by this presenter and read by execute() through this weak
        // reference.
        this.model = new AskAddCardInfoModelImpl(phone, dataFrom, dataInfo, isAuthed, objectName, userName);
        this.modelRef = new WeakReference<>(this.model);
    }

    public void execute() {
        try {
            // Nothing is sent when the reference is null or cleared; the casts below rely on the
            // constructor always creating an AskAddCardInfoModelImpl.
            if (this.modelRef != null && this.modelRef.get() != null) {
                this.modelRef.get().execute();
                ((AskAddCardInfoModelImpl) this.modelRef.get()).setSuccessListener(new AskAddCardInfoModelImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            Logger.log(ImAskAddCardPresenter.this.tag, "onSuccess------------》回调获取数据" + json);
                            // Success is reported as onAddCardAsked and failure as
                            // onAskAddCardFailed, each with the raw JSON.
                            if (ImAskAddCardPresenter.this.viewRef != null && ImAskAddCardPresenter.this.viewRef.get() != null) {
                                ImAskAddCardPresenter.this.viewRef.get().onAddCardAsked(json);
                            }
                        } catch (Exception e) {
                            Logger.log(ImAskAddCardPresenter.this.tag, e.toString());
                        }
                    }
                });
                ((AskAddCardInfoModelImpl) this.modelRef.get()).setErrorListener(new AskAddCardInfoModelImpl.ErrorCallback() {
                    @Override
                    public void onError(String json) {
                        try {
                            // Both listeners here log the full reply, not only its message field
                            // as the entrust presenters do on error.
                            Logger.log(ImAskAddCardPresenter.this.tag, "onError------------》回调获取数据" + json);
                            if (ImAskAddCardPresenter.this.viewRef != null && ImAskAddCardPresenter.this.viewRef.get() != null) {
                                ImAskAddCardPresenter.this.viewRef.get().onAskAddCardFailed(json);
                            }
                        } catch (Exception e) {
                            Logger.log(ImAskAddCardPresenter.this.tag, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(this.tag, e.toString());
        }
    }
}
