package com.telririx.threeidphoto.listener;

/**
 * Told when GenerateUtils.generatePhoto has written an order's photos, or failed to. Both calls
 * come from the worker thread that generates them.
 */
public interface OnGenerateListener {
    void onGenerateSuccess();

    void onGenerateFail();
}
