package com.telririx.photolib.listener;

import android.graphics.Bitmap;

/**
 * Result of PhotoProcessing.flipBitmap, delivered on the main thread.
 */
public interface OnFlipListener {
    void onSuccess(Bitmap bitmap);

    void onFail();
}
