/*
 * Runs one RepealMsgModel request and passes its success or error string unchanged to the
 * RepealMsgView given at construction; run() starts the request and then sets both listeners on
 * it.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.RepealMsgCommand;
import com.syvevel.im.Presenter.Im.request.RepealMsgModel;
import com.syvevel.im.Presenter.Im.view.RepealMsgView;

public class FeaturePresenter {

    /**
     * Typed as the command interface but always created as RepealMsgModel, so the casts in run()
     * hold.
     */
    private RepealMsgCommand presenter = new RepealMsgModel();

    private RepealMsgView view;

    public FeaturePresenter(RepealMsgView view) {
        this.view = view;
    }

    public void run() {
        presenter.execute();
        ((RepealMsgModel) presenter).setSuccessListener(new RepealMsgModel.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                view.onSuccess(result);
            }
        });
        ((RepealMsgModel) presenter).setErrorListener(new RepealMsgModel.ErrorListener() {
            @Override
            public void onError(String result) {
                view.onError(result);
            }
        });
    }
}
