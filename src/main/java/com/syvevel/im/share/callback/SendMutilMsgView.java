/*
 * Callback that receives the result string after a multi-message send completes or fails.
 */
package com.syvevel.im.share.callback;

public interface SendMutilMsgView {
        void onMultiMsgSent(String result);
        void onSendMultiMsgFailed(String result);
}
