package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to changing one's nick name in a group (ModifyGroupNickPresenter).
 */
public interface ModifyGroupNickView {
    void onSuccess(String result);

    void onError(String result);
}
