/*
 * Callback that receives the result string when a send succeeds or fails.
 */
package com.syvevel.im.share.callback;

public interface SendMutilMsgVariantView {
    void onSuccess(String result);
    void onError(String result);
}
