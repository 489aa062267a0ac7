/*
 * Fetches a coin list for a deal token and passes the content string to a view held strongly,
 * unlike the weakly held views in the sibling presenters. execute() starts the request and sets
 * success and error callbacks; release() stops it and sets the field to null.
 */
package com.syvevel.im.Presenter;

import com.log.Logger;
import com.syvevel.im.Presenter.callback.GetCoinListCommand;
import com.syvevel.im.Presenter.callback.impl.GetCoinListImpl;
import com.syvevel.im.Presenter.view.GetCoinListCallback;

public class GetCoinListPresenter {
    private GetCoinListCallback view;
    /**
     * Null after release(), which makes execute() skip the request entirely.
     */
    private GetCoinListCommand request;

    private String tag = "GetCoinListPresenter";

    public GetCoinListPresenter(GetCoinListCallback view, String deal_token) {
        this.view = view;

        // Created at construction, so release() can call stop() on the request even if execute()
        // never ran.
        this.request = new GetCoinListImpl(deal_token);
    }

    public void execute() {
        try {
            if (request != null) {
                request.start();

                ((GetCoinListImpl) request).setSuccessCallback(new GetCoinListImpl.CoinListSuccessListener() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            // The view field is only assigned in the constructor, so this check
                            // only guards against a null view passed in there.
                            if (view != null){
                                view.onSuccess(content);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
                ((GetCoinListImpl) request).setErrorCallback(new GetCoinListImpl.CoinListErrorListener() {
                    @Override
                    public void onError(String msg) {
                        try {
                            if (view != null){
                                view.onError(msg);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Catches exceptions from start() or the casts and logs them.
            Logger.log(tag,e.toString());
        }
    }

    /**
     * Calls stop() once and drops the request. Later calls find null and return.
     */
    public void release() {
        if (request != null){
            request.stop();
            request = null;
        }
    }
}
