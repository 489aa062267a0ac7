package com.syvevel.im.Presenter.view;

/**
 * Either onSuccess receives the result string or onError receives the message.
 */
public interface ApplyCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
