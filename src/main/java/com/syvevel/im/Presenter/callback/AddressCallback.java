package com.syvevel.im.Presenter.callback;

/**
 * CreditImpl uses onDone to build and send a LoadImageTask.
 */
public interface AddressCallback {

    void onDone();

}
