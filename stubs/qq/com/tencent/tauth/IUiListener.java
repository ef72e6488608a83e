// Stand-in for the QQ SDK (com.tencent.tauth), written for this project: the sign-in callbacks.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
