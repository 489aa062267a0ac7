/*
 * The coin history result or error arrives as a single string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface CoinHistoryCallback {
    void onSuccess(String str);

    void onError(String str);
}
