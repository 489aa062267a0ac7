/*
 * Fetches a card id for a user, session, object and trust id through a GetCardIdModelImpl and
 * reports it to a GetCardIdView. execute() starts the model and registers two listeners: on
 * success the card_id value is pulled out of the reply's data object and passed to onCardIdLoaded,
 * and on error the full JSON goes to onCardIdFailed. Either listener clears modelRef in its
 * finally block, so after one answer a second execute() sends nothing and release() has nothing to
 * cancel. release() may be called before the answer to cancel the model and drop the reference.
 * Exceptions are logged under tag and swallowed.
 */
package com.syvevel.im.Presenter;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.api.GetCardIdModel;
import com.syvevel.im.model.impl.GetCardIdModelImpl;
import com.syvevel.im.view.GetCardIdView;
import java.lang.ref.WeakReference;

public class GetCardIdPresenter {
    private String tag = "GetCardIdPresenter";
    /**
     * Weak so the view can be collected while a request is pending; each listener then skips the
     * call.
     */
    private WeakReference<GetCardIdView> viewRef;
    private WeakReference<GetCardIdModel> modelRef;
    private GetCardIdModel model;

    public GetCardIdPresenter(GetCardIdView view, String userName, String sessionKey, String objectName, String trustId) {
        this.viewRef = new WeakReference<>(view);
        // The model is kept strongly by this presenter and read by execute() and release() through
        // this weak reference.
        this.model = new GetCardIdModelImpl(userName, sessionKey, objectName, trustId);
        this.modelRef = new WeakReference<>(this.model);
    }

    public void execute() {
        try {
            // A null modelRef means the model has already answered or been released, so execute()
            // does nothing.
            if (this.modelRef != null && this.modelRef.get() != null) {
                this.modelRef.get().execute();
                ((GetCardIdModelImpl) this.modelRef.get()).setSuccessListener(new GetCardIdModelImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            Logger.log(GetCardIdPresenter.this.tag, "onSuccess------------》回调获取数据" + json);
                            if (GetCardIdPresenter.this.viewRef != null && GetCardIdPresenter.this.viewRef.get() != null) {
                                // Reads data from the reply and then card_id from that value, so a
                                // reply whose data holds card_id 42 reaches the view as 42; the
                                // view gets only this value, not the whole reply.
                                GetCardIdPresenter.this.viewRef.get().onCardIdLoaded(JsonHelper.getString(JsonHelper.getString(json, "data"), "card_id"));
                            }
                        } catch (Exception e) {
                            Logger.log(GetCardIdPresenter.this.tag, e.toString());
                        } finally {
                            // the model is dropped once it has answered
                            if (GetCardIdPresenter.this.modelRef != null) {
                                GetCardIdPresenter.this.modelRef = null;
                            }
                        }
                    }
                });
                ((GetCardIdModelImpl) this.modelRef.get()).setErrorListener(new GetCardIdModelImpl.ErrorCallback() {
                    @Override
                    public void onError(String json) {
                        try {
                            Logger.log(GetCardIdPresenter.this.tag, "onError------------》回调获取数据" + json);
                            if (GetCardIdPresenter.this.viewRef != null && GetCardIdPresenter.this.viewRef.get() != null) {
                                // Unlike success, failure passes the whole reply JSON to the view.
                                GetCardIdPresenter.this.viewRef.get().onCardIdFailed(json);
                            }
                        } catch (Exception e) {
                            Logger.log(GetCardIdPresenter.this.tag, e.toString());
                        } finally {
                            // Clears the reference on failure too, so after any answer release()
                            // has nothing left to cancel.
                            if (GetCardIdPresenter.this.modelRef != null) {
                                GetCardIdPresenter.this.modelRef = null;
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(this.tag, e.toString());
        }
    }

    /**
     * Cancels a model that has not yet answered and drops the reference; when the model has
     * already answered, modelRef is null and nothing happens.
     */
    public void release() {
        if (this.modelRef != null && this.modelRef.get() != null) {
            this.modelRef.get().cancel();
            this.modelRef = null;
        }
    }
}
