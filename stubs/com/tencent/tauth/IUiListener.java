// Part of the QQ SDK stand-in (see com.tencent.tauth.Tencent).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
