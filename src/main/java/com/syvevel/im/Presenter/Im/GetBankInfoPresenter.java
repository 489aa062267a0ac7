/*
 * Builds an AddCollectionComment from four strings and keeps it together with a GetBankInfoView,
 * both held by strong references. fetch runs the request and then attaches listeners that pass the
 * reply string to the view. The field is typed as GroupSettings, so fetch casts it back to
 * AddCollectionComment to reach the listener setters. Any Exception thrown while running, while
 * registering or inside either callback is written to Logger under TAG and not rethrown.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.GroupSettings;
import com.syvevel.im.Presenter.Im.request.AddCollectionComment;
import com.syvevel.im.Presenter.Im.view.GetBankInfoView;
import com.json.JsonHelper;
import com.log.Logger;

/**
 * Connects an AddCollectionComment request to a GetBankInfoView. A success calls onBankInfoLoaded
 * and an error calls onBankInfoLoadFailed.
 */
public class GetBankInfoPresenter {
    private String TAG = "GetBankInfoPresenter";
    /**
     * Declared as GroupSettings, but the constructor is the only place that assigns it and always
     * stores an AddCollectionComment, which is what lets the casts in fetch succeed.
     */
    private GroupSettings model;
    private GetBankInfoView view;

    public GetBankInfoPresenter(GetBankInfoView view,String str, String str2, String str3, String str4) {
        this.view = view;
        // The four strings go to the request unchanged and in order; this presenter never reads
        // them.
        this.model = new AddCollectionComment(str, str2, str3, str4);
    }

    public void fetch() {
        try {
            this.model.execute();
            ((AddCollectionComment) this.model).setSuccessListener(new AddCollectionComment.SuccessListener() {
                @Override
                public void onSuccess(String str) {
                    try {
                        view.onBankInfoLoaded(str);
                    } catch (Exception e) {
                        // A view callback that throws is only logged, so the exception never
                        // leaves the listener.
                        Logger.info(TAG, e.toString());
                    }

                }
            });
            ((AddCollectionComment) this.model).setErrorListener(new AddCollectionComment.ErrorListener() {
                @Override
                public void onError(String str) {
                    try {
                        // Only the "message" field is logged. onBankInfoLoadFailed still receives
                        // the whole error string.
                        Logger.info(TAG, "onError------------》回调获取数据" + JsonHelper.getString2(str,"message"));
                        view.onBankInfoLoadFailed(str);
                    } catch (Exception e) {
                        Logger.info(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures from execute or from setting the listeners; in that case this
            // presenter invokes neither view callback.
            Logger.info(this.TAG, e.toString());
        }

    }
}
