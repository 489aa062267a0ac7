package com.syvevel.im.share.callback;

public interface SendMutilMsgView {
        void onSuccess7(String result);
        void onError13(String result);
}
