/*
 * Two string callbacks: onSuccess for a result, onError otherwise.
 */
package com.syvevel.im.Presenter.Im.view;

public interface AddCollectionView {
    void onSuccess(String str);

    void onError(String str);
}
