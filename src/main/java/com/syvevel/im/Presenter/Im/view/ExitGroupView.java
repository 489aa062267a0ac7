package com.syvevel.im.Presenter.Im.view;

/**
 * Takes one string argument for success and one for error.
 */
public interface ExitGroupView {
    void onSuccess(String str);

    void onError(String str);
}
